/*
 * Exercises the phone top-up screen against the server data. open waits for the denomination radio
 * buttons; enter types a number and waits for the price-check progress to hide; rechargeOrders
 * reads the top-up orders stored under key 10001 straight from the server's JSON. The tests follow
 * the home cell through login, price checks per number and amount, local and server-side number
 * checks, order creation and the hand-off to a direct payment. They also cover the number history,
 * kept in two comma-separated preferences whose numbers and carriers line up by position.
 */
package com.xiaomi.padshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobilepay.MobilePayActivity;
import com.xiaomi.ShopTestCase;
import com.xiaomi.padshop.R;
import com.xiaomi.shop.util.Utils.Preference;
import com.xiaomi.shop.xmsf.account.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "w1280dp-h800dp-land")
public class PrepaidRechargeActivityTest extends ShopTestCase {

    static PrepaidRechargeActivity open() throws Exception {
        final PrepaidRechargeActivity recharge = Robolectric.buildActivity(PrepaidRechargeActivity.class).setup().get();
        // The radio buttons are added only once the denominations arrive, so an empty group means
        // the screen is still loading.
        waitFor("the denominations", () -> ((RadioGroup) recharge.findViewById(R.id.choose_price_radiogroup)).getChildCount() > 0);
        return recharge;
    }

    /** Types the number and waits for the server's price check to answer. */
    static void enter(final PrepaidRechargeActivity recharge, String number) throws Exception {
        ((EditText) recharge.findViewById(R.id.phone_number)).setText(number);
        // The progress view being hidden is taken as the end of the server's answer for this
        // number.
        waitFor("the price check", () -> !recharge.findViewById(R.id.submit_progress).isShown());
    }

    /** The user's top-up orders on the server, newest first. */
    JSONArray rechargeOrders() {
        return server.data.getJSONObject("rechargeOrders").getJSONArray("10001");
    }

    @Test
    public void theHomeRechargeCellOpensTheRechargeScreenAfterLogin() throws Exception {
        // The first cell of the third home section is turned into the top-up cell, since the home
        // data has none by default.
        JSONObject event = server.data.getJSONObject("home").getJSONArray("sections").getJSONObject(2)
                .getJSONArray("cells").getJSONObject(0);
        event.put("product_id", "cellphoneRecharge");
        event.put("link_url", "http://m.vendor.example/recharge.html");
        MainActivity main = HomeScreenTest.openHome();
        HomeScreenTest.cell(main, "cellphoneRecharge").performClick();
        // Without a login, the cell starts LoginActivity instead of the top-up screen.
        assertEquals(LoginActivity.class.getName(), PaymentActivityTest.started(main).getComponent().getClassName());

        DetailActivityTest.login();
        // After login, the same cell reaches the top-up screen.
        HomeScreenTest.cell(main, "cellphoneRecharge").performClick();
        assertEquals(PrepaidRechargeActivity.class.getName(), PaymentActivityTest.started(main).getComponent().getClassName());
    }

    @Test
    public void toppingUpAValidNumberCreatesTheServersOrderAndPaysItInAlipay() throws Exception {
        DetailActivityTest.login();
        final PrepaidRechargeActivity recharge = open();
        RadioGroup amounts = (RadioGroup) recharge.findViewById(R.id.choose_price_radiogroup);
        assertEquals(6, amounts.getChildCount());
        // The default denomination's tag holds a face value and a price range: "100,98.50,99.50"
        // shows as 98.50 to 99.50 until a number picks the carrier.
        assertEquals("100,98.50,99.50", amounts.findViewById(amounts.getCheckedRadioButtonId()).getTag());
        assertEquals("Price: 98.50 to 99.50 yuan", text(recharge, R.id.price_range));
        // The button stays disabled until a valid number has been priced.
        assertFalse(recharge.findViewById(R.id.recharge_now).isEnabled());
        recharge.findViewById(R.id.notice).performClick();
        // The notice link starts its own screen, built here to check its title.
        RechargeNoticeActivity notice = Robolectric.buildActivity(RechargeNoticeActivity.class,
                PaymentActivityTest.started(recharge)).setup().get();
        assertEquals(notice.getString(R.string.recharge_notice), notice.headerTitle.getText().toString());

        enter(recharge, "18912345678");
        // The number is regrouped 3-4-4 as it is typed, and the carrier comes from the server's
        // check.
        assertEquals("189 1234 5678", text(recharge, R.id.phone_number));
        assertEquals("China Telecom", text(recharge, R.id.operator));
        // Once the carrier is known, the range narrows to one price, here 98.50 for the 100
        // denomination.
        assertEquals("Price: 98.50 yuan", text(recharge, R.id.price_range));
        // another amount asks the price again
        ((RadioButton) amounts.getChildAt(0)).setChecked(true);
        waitFor("the 10 yuan price", () -> "Price: 9.85 yuan".equals(text(recharge, R.id.price_range)));
        assertTrue(recharge.findViewById(R.id.recharge_now).isEnabled());

        recharge.findViewById(R.id.recharge_now).performClick();
        // The screen closes once the server has created the order.
        waitFor("the order", recharge::isFinishing);
        JSONObject order = rechargeOrders().getJSONObject(0);
        // The new order comes first in the list, with the next id after the seeded ones.
        assertEquals("5150000001", order.getString("order_id"));
        assertEquals("18912345678", order.getString("recharge_name"));
        assertEquals("10", order.getString("pervalue"));
        assertEquals(1, order.getIntValue("order_status"));
        Intent pay = PaymentActivityTest.started(recharge);
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("com.xiaomi.shop.action_direct", pay.getAction());
        assertEquals("5150000001", pay.getStringExtra("com.xiaomi.shop.extra_payment_order_id"));
        // The fee passes as a double, 9.85 for the 10 face value.
        assertEquals(9.85, pay.getDoubleExtra("com.xiaomi.shop.extra_payment_fee", 0), 0);
        assertEquals("18912345678", Preference.getStringPref(recharge, "pref_key_recharge_history", ""));
        // The carrier is stored as a key without spaces, unlike the name shown on screen.
        assertEquals("ChinaTelecom", Preference.getStringPref(recharge, "pref_key_recharge_history_carrier", ""));

        // the payment screen goes straight to Alipay with the server's order string; unpaid, it shows the top-up
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
        // A direct payment starts the provider at once, with no pay button click.
        Intent asked = PaymentActivityTest.started(payment);
        assertEquals("com.alipay.mobilepay.android", asked.getAction());
        assertTrue(asked.getStringExtra("order_info").contains("out_trade_no=\"5150000001\""));
        MobilePayActivity alipay = Robolectric.buildActivity(MobilePayActivity.class, new Intent(asked)).setup().get();
        shadowOf(payment).receiveResult(asked, shadowOf(alipay).getResultCode(), shadowOf(alipay).getResultIntent());
        // An unpaid direct payment still closes the payment screen and opens the top-up's own
        // screen.
        assertTrue(payment.isFinishing());
        Intent view = PaymentActivityTest.started(payment);
        assertEquals(RechargeViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("5150000001", view.getStringExtra("order_id"));
        assertEquals(1, rechargeOrders().getJSONObject(0).getIntValue("order_status"));
    }

    @Test
    public void onlyAnElevenDigitNumberTheServerAcceptsIsToppedUp() throws Exception {
        DetailActivityTest.login();
        final PrepaidRechargeActivity recharge = open();
        View rechargeNow = recharge.findViewById(R.id.recharge_now);
        // Ten digits, and eleven digits not starting with 1, are both refused on the device.
        for (String wrong : new String[] {"1380000000", "23800000001"}) {
            enter(recharge, wrong);
            // Clearing the toasts makes the assertion see only the toast this click raised.
            ShadowToast.reset();
            // performClick reaches the listener even while the button is disabled, so the number
            // check itself is exercised.
            rechargeNow.performClick();
            assertEquals(recharge.getString(R.string.phone_error_prompt), ShadowToast.getTextOfLatestToast());
        }
        // Neither wrong number gets a carrier.
        assertEquals("", text(recharge, R.id.operator));
        assertFalse(rechargeNow.isEnabled());

        // eleven digits, but no carrier's: the server's refusal is shown instead of an order
        enter(recharge, "12000000000");
        assertFalse(rechargeNow.isEnabled());
        rechargeNow.performClick();
        // The server's refusal text is shown as the toast, and no order is created: the two seeded
        // orders remain.
        assertEquals("12000000000 is not a mobile number that can be topped up", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rechargeOrders().size());
        assertFalse(recharge.isFinishing());
    }

    @Test
    public void theHistoryKeepsThreeNumbersNewestFirstWithTheirCarriers() throws Exception {
        DetailActivityTest.login();
        // Three seeded numbers with their carriers at the same positions.
        Preference.setStringPref(RuntimeEnvironment.getApplication(), "pref_key_recharge_history",
                "18912345678,13900000000,13800000001");
        Preference.setStringPref(RuntimeEnvironment.getApplication(), "pref_key_recharge_history_carrier",
                "ChinaTelecom,ChinaMobile,ChinaMobile");
        PrepaidRechargeActivity recharge = open();
        // The third history number is topped up again.
        enter(recharge, "13800000001");
        recharge.findViewById(R.id.recharge_now).performClick();
        waitFor("the order", recharge::isFinishing);
        // A repeated number moves to the front without being duplicated: "a,b,c" plus c gives
        // "c,a,b", still three long.
        assertEquals("13800000001,18912345678,13900000000",
                Preference.getStringPref(recharge, "pref_key_recharge_history", ""));
        // The carriers are reordered the same way, so each stays paired with its number.
        assertEquals("ChinaMobile,ChinaTelecom,ChinaMobile",
                Preference.getStringPref(recharge, "pref_key_recharge_history_carrier", ""));

        // the number field lists the clipboard's number, then the history; a history row can be removed
        ((ClipboardManager) recharge.getSystemService(Context.CLIPBOARD_SERVICE)).setText("+86 150 0000 0002");
        recharge = open();
        recharge.findViewById(R.id.phone_number).performClick();
        ListView rows = (ListView) recharge.findViewById(R.id.history_panel).findViewById(R.id.list);
        // Row 1 is the clipboard number, stripped of the prefix and regrouped; rows 2 to 4 are the
        // three history numbers.
        assertEquals(5, rows.getAdapter().getCount());
        assertEquals("150 0000 0002", text(OrdersTest.row(rows, 1), R.id.number));
        // The clipboard row has no remove button, only history rows do.
        assertEquals(View.GONE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.remove).getVisibility());
        // removing China Telecom's number leaves the next number's carrier in its place
        rows.getAdapter().getView(3, null, rows).findViewById(R.id.remove).performClick();
        assertEquals("13800000001,13900000000", Preference.getStringPref(recharge, "pref_key_recharge_history", ""));
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals("139 0000 0000", text(OrdersTest.row(rows, 3), R.id.number));
        assertEquals("ChinaMobile", text(OrdersTest.row(rows, 3), R.id.name));

        // a picked row fills the number and its carrier
        rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3);
        assertEquals("139 0000 0000", text(recharge, R.id.phone_number));
        assertEquals("ChinaMobile", text(recharge, R.id.operator));
        assertFalse(recharge.findViewById(R.id.history_panel).isShown());
    }
}
