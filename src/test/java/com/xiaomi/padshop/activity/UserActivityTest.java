/*
 * Drives the user centre, an option list with a fragment in the detail pane, against the server
 * data. start builds UserActivity with a defaultOptionResId extra and keeps the controller, so
 * tests can pause, stop, restart and resume the centre around other screens. choose clicks an
 * option by its string resource id, while pane, list, rows, row and tap reach the pane fragment's
 * list only once that fragment has a view. The tests cover the header name and badges, each
 * option's pane, the push and update settings, logout, and the return from a login started in the
 * centre.
 */
package com.xiaomi.padshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.ShopTestCase;
import com.xiaomi.mishop.pushapi.PushClient;
import com.xiaomi.padshop.R;
import com.xiaomi.padshop.fragment.UserFavoriteListFragment;
import com.xiaomi.padshop.fragment.UserOrderListFragment;
import com.xiaomi.padshop.fragment.UserSettingFragment;
import com.xiaomi.shop.model.AddressInfo;
import com.xiaomi.shop.xmsf.account.LoginManager;
import com.xiaomi.shop.xmsf.account.ui.LoginActivity;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.shop2.util.Device;
import com.xiaomi.shop2.util.PreferenceUtil;
import com.xiaomi.shop2.util.ThreadPool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;

@Config(qualifiers = "w1280dp-h800dp-land")
public class UserActivityTest extends ShopTestCase {

    /** The user centre as UserActivity.launch opens it on the given option. */
    static ActivityController<UserActivity> start(int option) {
        // The option is a string resource id, the same kind of value the option list holds as its
        // items.
        return Robolectric.buildActivity(UserActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UserActivity.class).putExtra("defaultOptionResId", option)).setup();
    }

    static UserActivity open(int option) {
        return start(option).get();
    }

    static void choose(UserActivity user, int option) {
        ListView options = (ListView) user.findViewById(R.id.optionList);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            // Items are Integer resource ids, so the unboxed value is compared with the requested
            // option.
            if ((Integer) options.getAdapter().getItem(i) == option) {
                options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
                return;
            }
        }
        // Fails the test when the option isn't in the list.
        throw new AssertionError("no option " + option);
    }

    /** The fragment in the right pane once it has its view, or null. */
    static Fragment pane(UserActivity user) {
        Fragment f = user.getFragmentManager().findFragmentById(R.id.detail);
        // Returns null both before the fragment is added and before it has created its view, so
        // waits can poll it while the pane is still loading.
        return f == null || f.getView() == null ? null : f;
    }

    static ListView list(UserActivity user) {
        // Expects the pane to be present; callers reach it only after rows has waited for it.
        return (ListView) pane(user).getView().findViewById(R.id.list);
    }

    /** Waits for the pane's list to hold this many rows. */
    static void rows(final UserActivity user, final int count) throws Exception {
        // The pane is checked first, so list is never reached while the pane is still missing.
        waitFor(count + " rows", () -> pane(user) != null && list(user).getAdapter().getCount() == count);
    }

    static View row(UserActivity user, int position) {
        // Each call builds a fresh row view from the adapter, because the list's own rows aren't
        // attached to a window here.
        return list(user).getAdapter().getView(position, null, list(user));
    }

    static void tap(UserActivity user, int position) {
        // The position is also passed as the row id.
        list(user).performItemClick(row(user, position), position, position);
    }

    static String started(UserActivity user) {
        Intent next = shadowOf(user).getNextStartedActivity();
        // Gives the class name of the next started screen, or null when nothing was started.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The non-empty texts of a view and its visible children (list rows are not attached, so not "shown"). */
    static String name(UserActivity user) {
        // Reads the header's user name; it stays empty until the server's answer fills it, which
        // the tests poll with length() > 0.
        return ((TextView) user.findViewById(R.id.userName)).getText().toString();
    }

    @Test
    public void theNavBarOpensTheCentreWithTheServersNameOrdersAndBadgesThatOpenTheirLists() throws Exception {
        DetailActivityTest.login();
        MainActivity main = HomeScreenTest.openHome();
        main.user.performClick();
        // The centre is built from the intent the nav bar's user button started.
        final UserActivity user = Robolectric.buildActivity(UserActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor("the name", () -> name(user).length() > 0);
        assertEquals("reader@example.com", name(user));
        // The badges are shown only once the order counts arrive; here each count is 1.
        waitFor("the badges", () -> user.findViewById(R.id.unpayNum).isShown() && user.findViewById(R.id.shipmentNum).isShown());
        assertEquals("1", ((TextView) user.findViewById(R.id.unpayNum)).getText().toString());
        assertEquals("1", ((TextView) user.findViewById(R.id.shipmentNum)).getText().toString());

        // Opened without an option extra, the centre shows the order list pane.
        assertTrue(pane(user) instanceof UserOrderListFragment);
        rows(user, 3);
        assertEquals("Status: Waiting for payment", text(row(user, 0), R.id.order_status));
        assertEquals("Amount: 2077 yuan", text(row(user, 1), R.id.order_price));

        user.findViewById(R.id.unpayBtn).performClick();
        // The unpaid badge starts its list for a result, passing list type "7"; shipments open
        // with a plain start and an empty order id.
        Intent unpaid = shadowOf(user).getNextStartedActivityForResult().intent;
        assertEquals("7", unpaid.getStringExtra("com.xiaomi.shop.extra_order_list_type"));
        user.findViewById(R.id.shipmentBtn).performClick();
        Intent shipment = shadowOf(user).getNextStartedActivity();
        assertEquals(OrderDeliverListActivity.class.getName(), shipment.getComponent().getClassName());
        assertEquals("", shipment.getStringExtra("com.xiaomi.shop.extra_order_id"));
    }

    @Test
    public void theRechargePaneListsTheTopUpsAndARowOpensItsOrder() throws Exception {
        DetailActivityTest.login();
        UserActivity user = open(R.string.user_option_recharge);
        rows(user, 2);
        assertEquals("China Mobile 100元", text(row(user, 0), R.id.recharge_name));
        assertEquals("Waiting for payment", text(row(user, 0), R.id.recharge_status));
        // Only the top-up waiting for payment shows a pay button in its row.
        assertEquals(View.VISIBLE, row(user, 0).findViewById(R.id.recharge_pay).getVisibility());
        assertEquals(View.GONE, row(user, 1).findViewById(R.id.recharge_pay).getVisibility());

        tap(user, 1);
        Intent view = shadowOf(user).getNextStartedActivity();
        assertEquals(RechargeViewActivity.class.getName(), view.getComponent().getClassName());
        // Tapping a row opens that top-up's screen with its order_id.
        assertEquals("5140000001", view.getStringExtra("order_id"));
    }

    @Test
    public void theCouponPaneListsTheUsersCouponsWithTheirState() throws Exception {
        DetailActivityTest.login();
        UserActivity user = open(R.string.user_option_coupons);
        rows(user, 4);
        assertEquals("20 off", text(row(user, 0), R.id.coupon_name));
        // Row 2 is a used coupon and row 3 an expired one.
        assertEquals("Used", text(row(user, 2), R.id.coupon_expired));
        assertEquals("Expired", text(row(user, 3), R.id.coupon_expired));
    }

    @Test
    public void theFavouritePaneOpensAProductUnlessItIsOffSale() throws Exception {
        DetailActivityTest.login();
        // Product 1111 is added to the favourites before the centre opens, so it lists first and
        // shows as off the shelves.
        server.data.getJSONObject("favorites").getJSONArray("10001").add("1111");
        UserActivity user = open(R.string.user_option_fav);
        rows(user, 2);
        assertEquals(user.getString(R.string.off_shelves), text(row(user, 0), R.id.price));
        tap(user, 0);
        // Tapping the off-sale favourite starts nothing.
        assertNull(started(user));

        assertEquals("Pad 7.9", text(row(user, 1), R.id.name));
        tap(user, 1);
        Intent detail = shadowOf(user).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // An on-sale favourite opens its product detail under the "id" extra.
        assertEquals("1003", detail.getStringExtra("id"));
    }

    @Test
    public void aFavouriteDroppedOnItsProductPageLeavesTheListOnReturn() throws Exception {
        DetailActivityTest.login();
        ActivityController<UserActivity> controller = start(R.string.user_option_fav);
        final UserActivity user = controller.get();
        rows(user, 1);
        tap(user, 0);
        Intent asked = shadowOf(user).getNextStartedActivity();
        // Pausing and stopping the centre matches it being covered by the product page.
        controller.pause().stop();
        final DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, asked).setup().get();
        // The favourite mark has to be selected before the click, so the click removes the
        // favourite rather than adding one.
        waitFor("the favourite mark", () -> detail.findViewById(R.id.buyInfoFav).isSelected());
        detail.findViewById(R.id.buyInfoFav).performClick();
        waitFor("no favourite", () -> server.data.getJSONObject("favorites").getJSONArray("10001").isEmpty());
        // The pane's private isFavChange field is read by reflection as the sign that the centre's
        // list was told of the change.
        waitFor("the list told", () -> (Boolean) ReflectionHelpers.getField(pane(user), "isFavChange"));

        // The restart and resume bring the centre back to the front, which reloads the now-empty
        // list and shows the warn view.
        controller.restart().start().resume();
        rows(user, 0);
        assertTrue(pane(user).getView().findViewById(R.id.warn).isShown());
    }

    @Test
    public void theAddressPaneOpensTheEditorOrForAnInstallationAreaTheTvEditor() throws Exception {
        DetailActivityTest.login();
        UserActivity user = open(R.string.user_option_addresses);
        rows(user, 3);
        assertEquals("Lin Mei  13900000003", text(row(user, 2), R.id.address_item_up));
        // Only an installation-area address, row 2 here, shows the TV tips container.
        assertEquals(View.GONE, row(user, 0).findViewById(R.id.tv_address_tips_container).getVisibility());
        assertEquals(View.VISIBLE, row(user, 2).findViewById(R.id.tv_address_tips_container).getVisibility());

        tap(user, 0);
        Intent edit = shadowOf(user).getNextStartedActivity();
        assertEquals(AddressEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("20001", ((AddressInfo) edit.getParcelableExtra("editAddress")).getAddressId());
        // Tapping the installation-area row opens AddressTvActivity with the address under
        // editTvAddress instead of editAddress.
        tap(user, 2);
        Intent tv = shadowOf(user).getNextStartedActivity();
        assertEquals(AddressTvActivity.class.getName(), tv.getComponent().getClassName());
        assertEquals("20003", ((AddressInfo) tv.getParcelableExtra("editTvAddress")).getAddressId());
    }

    @Test
    public void theSettingsPushSwitchTurnsPushOffAndOn() throws Exception {
        DetailActivityTest.login();
        final UserActivity user = open(R.string.user_option_setting);
        waitFor("the settings", () -> pane(user) instanceof UserSettingFragment);
        View push = pane(user).getView().findViewById(R.id.push_layout);
        // Push starts switched on and registered after login.
        assertTrue(push.findViewById(R.id.pushCheck).isSelected());
        assertTrue(PushClient.getInstance().isRegistered());
        // The registration id is read from the mipush_stub preferences that the push client
        // writes.
        final String regId = ShopApp.instance.getSharedPreferences("mipush_stub", 0).getString("reg_id", null);
        // The server's pushRegIds must hold the id, and the regid state preference must reach 3,
        // before the switch is turned off.
        waitFor("the reg id on the server", () -> server.data.getJSONObject("pushRegIds") != null
                && server.data.getJSONObject("pushRegIds").containsKey(regId)
                && PreferenceUtil.getIntPref(ShopApp.instance, "pref_mipush_regid_set_state", 0) == 3);

        push.performClick();
        assertFalse(push.findViewById(R.id.pushCheck).isSelected());
        // Switching off unregisters the client and removes the stored id, after which the server
        // drops it.
        assertFalse(PushClient.getInstance().isRegistered());
        assertFalse(ShopApp.instance.getSharedPreferences("mipush_stub", 0).contains("reg_id"));
        waitFor("the reg id cancelled", () -> !server.data.getJSONObject("pushRegIds").containsKey(regId));

        push.performClick();
        assertTrue(push.findViewById(R.id.pushCheck).isSelected());
        // Switching back on registers the client again.
        assertTrue(PushClient.getInstance().isRegistered());
    }

    @Test
    public void theSettingsOpenTheFeedbackForumShowTheVersionAndCheckForUpdates() throws Exception {
        DetailActivityTest.login();
        final UserActivity user = open(R.string.user_option_setting);
        waitFor("the settings", () -> pane(user) instanceof UserSettingFragment);
        View settings = pane(user).getView();
        assertEquals(Device.SHOP_VERSION_STRING, text(settings, R.id.version));
        settings.findViewById(R.id.feedback).performClick();
        // The forum is opened with ACTION_VIEW through the application context, so it is read from
        // the application's started list.
        Intent forum = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, forum.getAction());
        assertEquals("http://bbs.shop.example/thread-9649004-1-1.html", forum.getDataString());

        settings.findViewById(R.id.checkUpgrade).performClick();
        // The server's newest version is not newer yet, so the check only shows the no_update
        // toast.
        waitFor("no update", () -> user.getString(R.string.no_update).equals(ShadowToast.getTextOfLatestToast()));
        // Raising the server's newest version to 9.9 makes the next check start
        // AppUpdaterActivity.
        server.data.getJSONObject("newestApk").put("version", "9.9");
        settings.findViewById(R.id.checkUpgrade).performClick();
        waitFor("the update offer", () -> AppUpdaterActivity.class.getName().equals(started(user)));
    }

    @Test
    public void loggingOutFromTheSettingsEmptiesTheHeaderForTheNextUser() throws Exception {
        DetailActivityTest.login();
        ActivityController<UserActivity> controller = start(R.string.user_option_setting);
        final UserActivity user = controller.get();
        // The header must be fully loaded, name and badges, so logout has something to clear.
        waitFor("the name and badges", () -> user.findViewById(R.id.userName).isShown() && user.findViewById(R.id.unpayNum).isShown());
        // The logout click opens a confirm dialog; the logout itself happens on its positive
        // button.
        pane(user).getView().findViewById(R.id.logout).performClick();
        // Robolectric's cookie store, unlike Android's, can't take the app's pool thread and the click at once:
        // the pool's four threads wait until the click is done
        final CountDownLatch clicked = new CountDownLatch(1);
        for (int i = 0; i < 4; i++) {
            // Each task blocks on the latch and holds one pool thread, so work the click queues on
            // the pool waits until countDown.
            ThreadPool.execute(() -> {
                try {
                    // An interrupt just ends the wait early, freeing that thread.
                    clicked.await();
                } catch (InterruptedException e) {
                }
            });
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        // Released only after the click has returned, so the queued work runs after the click.
        clicked.countDown();
        assertFalse(LoginManager.getInstance().hasLogin());
        // Logging out also starts MainActivity.
        assertEquals(MainActivity.class.getName(), started(user));

        // back on the centre: the login panel covers the header, no badge, no pane
        controller.pause().stop().restart().start().resume();
        assertTrue(user.findViewById(R.id.unloginView).isShown());
        assertFalse(user.findViewById(R.id.unpayNum).isShown());
        assertFalse(user.findViewById(R.id.shipmentNum).isShown());
        assertFalse(user.findViewById(R.id.detail).isShown());

        // the next user sees his own name, not the one kept from before
        LoginManager.getInstance().onAccountLoginSucceed("10002", "st-10002", "sec-10002");
        waitFor("the next name", () -> "13800000002".equals(name(user)));
        // The new user's counts aren't shown, so no badge carries over from the previous user.
        assertFalse(user.findViewById(R.id.unpayNum).isShown());
    }

    @Test
    public void afterALoginFromItsPanelTheCentreShowsTheOptionItWasOpenedOn() throws Exception {
        ActivityController<UserActivity> controller = start(R.string.user_option_fav);
        final UserActivity user = controller.get();
        // Without a login, the login panel covers the header and the detail pane is hidden.
        assertTrue(user.findViewById(R.id.unloginView).isShown());
        assertFalse(user.findViewById(R.id.detail).isShown());
        // an option asks for the login too
        choose(user, R.string.user_option_orders);
        assertEquals(LoginActivity.class.getName(), started(user));
        assertNull(pane(user));

        user.findViewById(R.id.unloginView).performClick();
        // The panel starts the login for a result, so the intent comes from the for-result list.
        Intent asked = shadowOf(user).getNextStartedActivityForResult().intent;
        // The centre is stopped while the login screen is in front.
        controller.pause().stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked).setup().get();
        ((EditText) login.findViewById(R.id.account_name)).setText("reader@example.com");
        ((EditText) login.findViewById(R.id.account_password)).setText("reader-pass");
        login.headerRightBtn.performClick();
        waitFor("the login", login::isFinishing);
        // The result is delivered after start and before resume, the same order Android uses for
        // onActivityResult.
        controller.restart().start();
        shadowOf(user).receiveResult(asked, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        controller.resume();

        assertFalse(user.findViewById(R.id.unloginView).isShown());
        // After the login, the pane shows the favourites the centre was opened on, not the orders
        // option chosen while logged out.
        waitFor("the favourites pane", () -> pane(user) instanceof UserFavoriteListFragment);
        // The logged-in user has one favourite.
        rows(user, 1);
        waitFor("the name", () -> name(user).length() > 0);
    }
}
