/*
 * Drives the address editor end to end under Robolectric against the stub server's data in
 * server.data. One test adds an address from a checkout that has none and follows it into the
 * placed order. The other edits an address reached from the address list, then deletes it from a
 * second editor. Both get their editor through open, which relies on the region table the @Before
 * method loads. address reads an entry back from user 10001's stored list, so saved edits and
 * deletions can be checked on the server side.
 */
package com.xiaomi.padshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xiaomi.ShopTestCase;
import com.xiaomi.padshop.R;
import com.xiaomi.shop.db.RegionDBHelper;
import com.xiaomi.shop.model.AddressInfo;
import com.xiaomi.shop.xmsf.account.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs every test on a landscape 1280 by 800 dp screen, so resources resolve for that
 * configuration.
 */
@Config(qualifiers = "w1280dp-h800dp-land")
public class AddressEditActivityTest extends ShopTestCase {

    @Before
    public void fillTheRegionTable() {
        // Loads the region rows from the app's bundled resource into the region database before
        // each test, so the province and district wheels have entries to show.
        RegionDBHelper regions = RegionDBHelper.getInstance(RuntimeEnvironment.getApplication());
        regions.updateRegionDB(regions.readFromResource());
    }

    static AddressEditActivity open(Intent intent) throws Exception {
        final AddressEditActivity edit = Robolectric.buildActivity(AddressEditActivity.class, intent).setup().get();
        // open hands waitFor a check on provinceWheel, because the tests move the wheel as soon as
        // they get the editor.
        waitFor("the region wheels", () -> edit.provinceWheel != null);
        return edit;
    }

    JSONObject address(String addressId) {
        // Picks the entry of user 10001's stored addresses whose address_id matches; the delete
        // test expects null once that entry is gone.
        return find(server.data.getJSONObject("addresses").getJSONArray("10001"), "address_id", addressId);
    }

    @Test
    public void anAddressAddedFromCheckoutIsShownThereAndTheOrderGoesToIt() throws Exception {
        // User 10002 gets a one-line cart and, as the empty-address view shows, no address to ship
        // to yet.
        server.data.getJSONObject("carts").put("10002", JSONArray.parseArray("[{\"product_id\": \"1004\", \"num\": 1}]"));
        LoginManager.getInstance().onAccountLoginSucceed("10002", "st-10002", "sec-10002");
        final CheckoutActivity checkout = CheckoutActivityTest.open();
        assertTrue(checkout.findViewById(R.id.checkout_address_empty).isShown());

        checkout.findViewById(R.id.checkout_address_empty).performClick();
        // The request intent is kept so the editor's result can later be delivered to checkout as
        // the answer to that same request.
        Intent asked = shadowOf(checkout).getNextStartedActivityForResult().intent;
        final AddressEditActivity edit = open(asked);
        // Moving the province wheel to its second entry updates both labels: the province becomes
        // Shanghai and the district falls to Huangpu.
        edit.provinceWheel.setCurrentItem(1);
        assertEquals("Shanghai", text(edit, R.id.province));
        assertEquals("Huangpu", text(edit, R.id.district));
        ((EditText) edit.findViewById(R.id.nameInput)).setText("Wang Fang");
        ((EditText) edit.findViewById(R.id.streetInput)).setText("7 Nanjing Road, Flat 5");
        ((EditText) edit.findViewById(R.id.postInput)).setText("200001");
        ((EditText) edit.findViewById(R.id.cellphoneInput)).setText("13700000007");
        edit.headerRightBtn.performClick();
        waitFor("the address added", edit::isFinishing);
        // The editor reports the new address's id, 20004, as its result intent's action.
        assertEquals("20004", shadowOf(edit).getResultIntent().getAction());

        // Robolectric does not route results between activities here, so the editor's result is
        // handed to checkout by hand, paired with the request it answers.
        shadowOf(checkout).receiveResult(asked, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        waitFor("the new address", () -> checkout.findViewById(R.id.checkout_address).isShown());
        assertEquals("Shanghai Shanghai City Huangpu", text(checkout, R.id.checkout_address_middle));
        assertEquals(89, CheckoutActivityTest.yuan(checkout, R.id.summary_total), 0);

        checkout.headerRightBtn.performClick();
        waitFor("the order", checkout::isFinishing);
        JSONObject order = CheckoutActivityTest.lastOrder(server, "10002");
        assertEquals("Wang Fang", order.getString("consignee"));
        assertEquals("7 Nanjing Road, Flat 5", order.getString("address"));
        assertEquals(402, order.getJSONObject("district").getIntValue("id"));
    }

    @Test
    public void anAddressIsSavedInItsOwnRegionAndDeletedAfterConfirming() throws Exception {
        DetailActivityTest.login();
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.list);
        // User 10001's list holds three addresses, and row 1 is the one stored as 20002.
        waitFor("the addresses", () -> rows.getAdapter().getCount() == 3);
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.edit).performClick();
        final AddressEditActivity edit = open(shadowOf(list).getNextStartedActivityForResult().intent);
        assertEquals("Tianhe", text(edit, R.id.district));
        ((EditText) edit.findViewById(R.id.streetInput)).setText("90 Tianhe Road, Room 8");
        edit.headerRightBtn.performClick();
        waitFor("the address saved", edit::isFinishing);
        assertEquals("90 Tianhe Road, Room 8", address("20002").getString("address"));
        // Only the street was changed, so the district id the editor started with, 2386, is
        // written back unchanged.
        assertEquals(2386, address("20002").getJSONObject("district").getIntValue("id"));

        // the user centre's list opens it with a delete button
        final AddressEditActivity delete = open(new Intent(list, AddressEditActivity.class)
                .putExtra("editAddress", (AddressInfo) rows.getAdapter().getItem(1)).putExtra("canDelete", true));
        // The second header button asks for confirmation first; the deletion only goes to the
        // server after the dialog's positive button.
        delete.headerRightSecondBtn.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        waitFor("the address deleted", delete::isFinishing);
        assertEquals(null, address("20002"));
    }
}
