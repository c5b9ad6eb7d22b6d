/*
 * Exercises checkout for the logged-in user 10001 against the stub server. It covers placing an
 * order and going on to payment, the payment, delivery-time and invoice choices, and how another
 * address or a store pickup changes the fees. Tests here and in other classes open the screen
 * through open, pick radio options by their visible text with choose, and read money amounts with
 * yuan. lastOrder inspects what the server stored, taking element 0 of the user's orders.
 */
package com.xiaomi.padshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xiaomi.ShopTestCase;
import com.xiaomi.padshop.R;
import com.xiaomi.stubs.server.ShopServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@Config(qualifiers = "w1280dp-h800dp-land")
public class CheckoutActivityTest extends ShopTestCase {

    static CheckoutActivity open() throws Exception {
        final CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class).setup().get();
        // open waits for the bottom area to be shown, the point at which the tests treat the form
        // as loaded.
        waitFor("the checkout form", () -> checkout.findViewById(R.id.bottomArea).isShown());
        return checkout;
    }

    /** The sum a "… yuan" text shows. */
    static double yuan(CheckoutActivity checkout, int id) {
        // Takes the text before the first space, so "1977 yuan" gives 1977.0; a text without a
        // leading number throws NumberFormatException.
        return Double.parseDouble(((TextView) checkout.findViewById(id)).getText().toString().split(" ")[0]);
    }

    /** Checks the group's button whose text is the given one. */
    static void choose(CheckoutActivity checkout, int group, String title) {
        RadioGroup buttons = (RadioGroup) checkout.findViewById(group);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Texts are compared whole and exactly, so a title must match including any bracketed
            // store name.
            if (((RadioButton) buttons.getChildAt(i)).getText().toString().equals(title)) {
                buttons.getChildAt(i).performClick();
                return;
            }
        }
        // No match fails the test at once instead of leaving the previous choice checked.
        throw new AssertionError("no choice " + title);
    }

    /** The newest order of the user on the server, or null. */
    static JSONObject lastOrder(ShopServer server, String userId) {
        JSONObject orders = server.data.getJSONObject("orders");
        // A missing orders object, a user without orders and an empty list all give null.
        JSONArray mine = orders == null ? null : orders.getJSONArray(userId);
        return mine == null || mine.isEmpty() ? null : mine.getJSONObject(0);
    }

    @Test
    public void submittingOpensPaymentForTheServersNewOrderAndEmptiesTheCart() throws Exception {
        DetailActivityTest.login();
        final CheckoutActivity checkout = open();
        assertEquals("Beijing Beijing City Haidian", text(checkout, R.id.checkout_address_middle));
        // Four payment options are offered for this cart and address.
        assertEquals(4, ((RadioGroup) checkout.findViewById(R.id.checkout_form_radiogroup_payment)).getChildCount());
        assertEquals(2077, yuan(checkout, R.id.summary_price), 0);
        // The total is 50 below the goods price of 2077.
        assertEquals(2027, yuan(checkout, R.id.summary_total), 0);

        checkout.headerRightBtn.performClick();
        waitFor("the order", checkout::isFinishing);
        Intent payment = shadowOf(checkout).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        JSONObject order = lastOrder(server, "10001");
        assertEquals(order.getString("order_id"), payment.getStringExtra("com.xiaomi.shop.extra_payment_order_id"));
        assertEquals(2027, order.getDoubleValue("fee"), 0);
        assertEquals("Lin Hua", order.getString("consignee"));
        assertTrue(server.data.getJSONObject("carts").getJSONArray("10001").isEmpty());
        // The basket counter on BaseActivity is read by reflection and must be back at 0.
        assertEquals(0, (int) ReflectionHelpers.getStaticField(BaseActivity.class, "sShoppingCount"));
    }

    @Test
    public void anOrderSubmittedWhileAnotherPaymentsShipmentsLoadIsPlaced() throws Exception {
        DetailActivityTest.login();
        final CheckoutActivity checkout = open();
        choose(checkout, R.id.checkout_form_radiogroup_payment, "Cash on delivery");
        checkout.headerRightBtn.performClick();
        waitFor("the order", checkout::isFinishing);
        // Cash on delivery must reach the server as pay_id "2".
        assertEquals("2", lastOrder(server, "10001").getString("pay_id"));
    }

    @Test
    public void aDeliveryTimeNoLongerOfferedAfterAReloadGivesWayToTheFirst() throws Exception {
        DetailActivityTest.login();
        final CheckoutActivity checkout = open();
        choose(checkout, R.id.checkout_form_radiogroup_delivertime, "Weekends and holidays only");
        // Removing the chosen time from the server's list means the reload after the address
        // change no longer offers it.
        server.data.getJSONArray("deliveryTimes").remove(2);
        checkout.findViewById(R.id.checkout_address).performClick();
        Intent asked = shadowOf(checkout).getNextStartedActivityForResult().intent;
        // The address list is skipped: a result carrying only the address id 20002 is delivered
        // straight to checkout.
        shadowOf(checkout).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("com.xiaomi.shop.extra_address_id", "20002"));
        waitFor("the Guangzhou form", () -> text(checkout, R.id.checkout_address_middle).startsWith("Guangdong"));
        checkout.headerRightBtn.performClick();
        waitFor("the order", checkout::isFinishing);
        // With the chosen entry gone, the order falls back to the first time offered.
        assertEquals("Any day", lastOrder(server, "10001").getString("delivery_time"));
    }

    @Test
    public void aStoreTheServerMarksCheckedIsTheDefaultPayment() throws Exception {
        DetailActivityTest.login();
        // Marking the first pickup store as checked on the server makes that store's option the
        // checked payment when the form loads.
        server.data.getJSONArray("pickupStores").getJSONObject(0).put("checked", true);
        CheckoutActivity checkout = open();
        RadioGroup payments = (RadioGroup) checkout.findViewById(R.id.checkout_form_radiogroup_payment);
        assertEquals("Collect at a store(Haidian store)",
                ((RadioButton) payments.findViewById(payments.getCheckedRadioButtonId())).getText().toString());
    }

    @Test
    public void anotherAddressOrAStorePickupChangesTheShipmentFeeAndTheTotal() throws Exception {
        DetailActivityTest.login();
        // Dropping the cart's first line leaves goods worth 78, so the shipping fee of 10 gives a
        // total of 88.
        server.data.getJSONObject("carts").getJSONArray("10001").remove(0);
        final CheckoutActivity checkout = open();
        assertEquals(10, yuan(checkout, R.id.summary_shipfee), 0);
        assertEquals(88, yuan(checkout, R.id.summary_total), 0);

        // the address list, opened from the address, hands back the Guangzhou address
        checkout.findViewById(R.id.checkout_address).performClick();
        Intent asked = shadowOf(checkout).getNextStartedActivityForResult().intent;
        final AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, asked).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.list);
        waitFor("the addresses", () -> rows.getAdapter().getCount() == 3);
        // Clicking row 1 picks address 20002 and closes the list with it as the result.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        assertTrue(list.isFinishing());
        // The list's result goes back to checkout as the answer to the request checkout opened.
        shadowOf(checkout).receiveResult(asked, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        // Shipping to the Guangzhou address costs 12, so the total becomes 78 plus 12, or 90.
        waitFor("the Guangzhou fee", () -> yuan(checkout, R.id.summary_shipfee) == 12);
        assertEquals("Guangdong Guangzhou Tianhe", text(checkout, R.id.checkout_address_middle));
        assertEquals(90, yuan(checkout, R.id.summary_total), 0);

        choose(checkout, R.id.checkout_form_radiogroup_payment, "Collect at a store(Tianhe store)");
        // Store pickup drops the fee to 0, so the total equals the 78 of goods, and the only
        // shipment left is collection at the store.
        waitFor("the pickup shipment", () -> yuan(checkout, R.id.summary_shipfee) == 0);
        assertEquals(78, yuan(checkout, R.id.summary_total), 0);
        RadioGroup shipments = (RadioGroup) checkout.findViewById(R.id.checkout_form_radiogroup_shipment);
        assertEquals(1, shipments.getChildCount());
        assertEquals("Collect at the store", ((RadioButton) shipments.getChildAt(0)).getText().toString());
    }

    @Test
    public void aCompanyInvoiceNeedsATitleAndAnElectronicOneShowsItsTips() throws Exception {
        DetailActivityTest.login();
        final CheckoutActivity checkout = open();
        choose(checkout, R.id.checkout_form_radiogroup_invoice, "Electronic invoice (电子发票)");
        assertTrue(checkout.findViewById(R.id.elec_invoice_tips_text).isShown());

        choose(checkout, R.id.checkout_form_radiogroup_invoice, "Company paper invoice");
        assertFalse(checkout.findViewById(R.id.elec_invoice_tips_text).isShown());
        assertTrue(checkout.findViewById(R.id.checkout_form_invoice_title).isShown());
        // The last order is kept so identity can show that the refused submit stored nothing new.
        JSONObject before = lastOrder(server, "10001");
        checkout.headerRightBtn.performClick();
        // A company invoice without a title is stopped by a toast, and the screen stays open.
        assertEquals(checkout.getString(R.string.checkout_form_invoice_title_input_pleases), ShadowToast.getTextOfLatestToast());
        assertFalse(checkout.isFinishing());
        assertSame(before, lastOrder(server, "10001"));

        ((EditText) checkout.findViewById(R.id.checkout_form_invoice_title)).setText("Acme Ltd");
        checkout.headerRightBtn.performClick();
        waitFor("the order", checkout::isFinishing);
        assertEquals("Acme Ltd", lastOrder(server, "10001").getString("invoice_title"));
    }
}
