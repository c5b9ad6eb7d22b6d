/*
 * Drives the order payment flow under Robolectric against the server data, building each next
 * screen by hand from the intent the previous one started. payUnpaidOrder logs in, opens order
 * 1140000003's detail and follows its pay button into a PaymentActivity that lists two pay modes.
 * started pops that intent, and confirmDialog and check wait for the confirm dialog and the
 * settled result screen. Each test hands results back with receiveResult, then checks which screen
 * comes next and the order_status the server keeps.
 */
package com.xiaomi.padshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.mobilepay.MobilePayActivity;
import com.xiaomi.ShopTestCase;
import com.xiaomi.padshop.R;
import com.xiaomi.shop.widget.BaseAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Every test runs in a 1280x800dp landscape configuration, so Android resolves the resources
 * qualified for that size.
 */
@Config(qualifiers = "w1280dp-h800dp-land")
public class PaymentActivityTest extends ShopTestCase {

    /** The payment screen the unpaid order's detail opens with its pay button, its pay modes loaded. */
    static PaymentActivity payUnpaidOrder() throws Exception {
        DetailActivityTest.login();
        // setup() runs the activity through create, start and resume, so its loading begins at
        // once.
        final OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                OrderDetailActivity.getIntentToMe(RuntimeEnvironment.getApplication(), "1140000003")).setup().get();
        // The header button being shown is taken as the sign that the order has loaded; clicking
        // it earlier would not be the pay button's real state.
        waitFor("the order", () -> detail.headerRightBtn.isShown());
        detail.headerRightBtn.performClick();
        // Robolectric records a start without running it, so the payment screen is built from the
        // intent the click recorded.
        final PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, started(detail)).setup().get();
        // Exactly two pay modes must appear; the tests address them by index, 0 and 1.
        waitFor("the pay modes", () -> ((ViewGroup) payment.findViewById(R.id.pay_type_container)).getChildCount() == 2);
        return payment;
    }

    /**
     * The next activity the app started, taken off both of Robolectric's lists (it keeps every
     * start among those for a result too), so that the next one is the next start.
     */
    static Intent started(Activity activity) {
        shadowOf(activity).getNextStartedActivityForResult();
        // Returns null when nothing was started since the last call.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The "did it go through?" dialog, once the provider's answer has come back. */
    static Dialog confirmDialog() throws Exception {
        // Both conditions matter: another dialog type or a dismissed alert could be the latest one
        // while the answer is still on its way.
        waitFor("the confirm dialog", () -> ShadowDialog.getLatestDialog() instanceof BaseAlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checking the message makes any other alert, such as an error, fail here instead of
        // having its buttons clicked.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.payment_in_progress),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void payingWithAlipayEndsUnpaidAndTheResultExplainsWithTheFaq() throws Exception {
        PaymentActivity payment = payUnpaidOrder();
        assertEquals("1140000003", ((TextView) payment.findViewById(R.id.order_id)).getText().toString());
        // The fee is shown without decimals, while the order string sent to the provider carries
        // 228.00.
        assertEquals("228 yuan", ((TextView) payment.findViewById(R.id.order_fee)).getText().toString());
        assertEquals("Haidian  12 Zhongguancun Street, Building 3",
                ((TextView) payment.findViewById(R.id.order_address_bottom)).getText().toString());

        // Alipay is chosen first: the pay button asks for the order string and hands it to the Alipay app
        payment.headerRightBtn.performClick();
        final ShadowActivity shadow = shadowOf(payment);
        // The pay click first fetches the order string, so the provider start shows up only after
        // that request answers.
        waitFor("the Alipay app", () -> shadow.peekNextStartedActivity() != null);
        Intent asked = started(payment);
        assertEquals("com.alipay.mobilepay.android", asked.getAction());
        assertTrue(asked.getStringExtra("order_info").contains("out_trade_no=\"1140000003\""));
        assertTrue(asked.getStringExtra("order_info").contains("total_fee=\"228.00\""));
        // The provider activity is built from a copy, so it runs on its own intent and its result
        // code and intent can be read back afterwards.
        MobilePayActivity alipay = Robolectric.buildActivity(MobilePayActivity.class, new Intent(asked)).setup().get();
        // Feeding the provider's result to the payment screen plays the part of onActivityResult,
        // which is what brings up the confirm dialog.
        shadow.receiveResult(asked, shadowOf(alipay).getResultCode(), shadowOf(alipay).getResultIntent());

        // the user says it went through; the server still has the order unpaid
        confirmDialog().findViewById(R.id.positive).performClick();
        // The positive button means the user says it was paid; the screen then starts a status
        // check carrying that claim.
        Intent check = started(payment);
        assertTrue(check.getBooleanExtra("com.xiaomi.shop.extra_payment_user_confirm_result", false));
        final PaymentResultActivity result = Robolectric.buildActivity(PaymentResultActivity.class, check).setup().get();
        waitFor("the result", () -> result.findViewById(R.id.payment_explain_btn).isShown());
        // The server still has the order unpaid, so the check shows the failure text even though
        // the user said it went through.
        assertEquals(result.getString(R.string.payment_fail_text),
                ((TextView) result.findViewById(R.id.payment_result)).getText().toString());
        result.findViewById(R.id.payment_explain_btn).performClick();
        // The help link is started through the application context, so it is read from the
        // application's list rather than the activity's.
        assertEquals("http://faq.shop.example/?note/view/19.html",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Status 3 is the order's status before payment; neither flow changes it.
        assertEquals(3, OrdersTest.order(server, "1140000003").getIntValue("order_status"));
    }

    @Test
    public void payingWithUnionPayEndsUnpaidAndASaidFailureReturnsToThePayment() throws Exception {
        PaymentActivity payment = payUnpaidOrder();
        ViewGroup modes = (ViewGroup) payment.findViewById(R.id.pay_type_container);
        // Child 1 is the second pay mode; selecting it clears the selection on child 0.
        modes.getChildAt(1).performClick();
        assertTrue(modes.getChildAt(1).isSelected());
        assertFalse(modes.getChildAt(0).isSelected());

        // the plugin gets the server's transaction number and answers "cancel"
        payment.headerRightBtn.performClick();
        // The negative button is the user's "it failed" answer.
        confirmDialog().findViewById(R.id.negative).performClick();
        Intent check = started(payment);
        // The default is true, so reading false proves the extra was set to false explicitly.
        assertFalse(check.getBooleanExtra("com.xiaomi.shop.extra_payment_user_confirm_result", true));
        final PaymentResultActivity result = Robolectric.buildActivity(PaymentResultActivity.class, check).setup().get();
        // With the user's failure, the result screen closes itself instead of showing a status.
        waitFor("the result", result::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(result).getResultCode());
        // Handing RESULT_CANCELED back leaves the payment open, so the user can try another pay
        // mode.
        shadowOf(payment).receiveResult(check, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
        assertFalse(payment.isFinishing());
        assertEquals(3, OrdersTest.order(server, "1140000003").getIntValue("order_status"));
    }

    /** The result screen for the check the confirm dialog asked for, once the order's status has come. */
    static PaymentResultActivity check(Intent asked) throws Exception {
        // Each call builds from a copy, because the same check intent is reused by every iteration
        // below and is changed before the last call.
        final PaymentResultActivity result = Robolectric.buildActivity(PaymentResultActivity.class, new Intent(asked)).setup().get();
        // The screen settles in one of three ways: it finishes (paid), it starts another screen (a
        // top-up), or it fills the result text (unknown status).
        waitFor("the order's status", () -> result.isFinishing() || shadowOf(result).peekNextStartedActivity() != null
                || ((TextView) result.findViewById(R.id.payment_result)).length() > 0);
        return result;
    }

    @Test
    public void statuses4_49_50And52ArePaidAndCloseThePaymentOthersAreUnknown() throws Exception {
        PaymentActivity payment = payUnpaidOrder();
        ((ViewGroup) payment.findViewById(R.id.pay_type_container)).getChildAt(1).performClick();
        // The second pay mode is chosen and confirmed as paid, only to obtain the check intent
        // this test replays with different statuses.
        payment.headerRightBtn.performClick();
        confirmDialog().findViewById(R.id.positive).performClick();
        Intent asked = started(payment);

        // the shop received the payment: the result screen opens the order and tells the payment to close
        for (int paid : new int[] {52, 50, 49, 4}) {
            // The status is written straight into the server's JSON, so each check reads the new
            // value.
            OrdersTest.order(server, "1140000003").put("order_status", paid);
            PaymentResultActivity result = check(asked);
            assertTrue(result.isFinishing());
            // A paid order opens the order's detail carrying its id.
            Intent detail = started(result);
            assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals("1140000003", detail.getStringExtra("com.xiaomi.shop.extra_order_id"));
            assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
            // Only the last paid check's RESULT_OK is handed to the payment, which is enough for
            // the payment to finish.
            if (paid == 4) {
                shadowOf(payment).receiveResult(asked, Activity.RESULT_OK, shadowOf(result).getResultIntent());
            }
        }
        assertTrue(payment.isFinishing());

        // Status 5 is outside the paid set, so the check reports the status as unknown for this
        // order id and hides the explain button.
        OrdersTest.order(server, "1140000003").put("order_status", 5);
        PaymentResultActivity unknown = check(asked);
        assertFalse(unknown.isFinishing());
        assertEquals(unknown.getString(R.string.order_pay_state_unknown, "1140000003"),
                ((TextView) unknown.findViewById(R.id.payment_result)).getText().toString());
        assertFalse(unknown.findViewById(R.id.payment_explain_btn).isShown());

        // a top-up is no shop order: its status is unknown, and the direct payment shows the top-up
        asked.setAction("com.xiaomi.shop.action_direct").putExtra("com.xiaomi.shop.extra_payment_order_id", "5140000002");
        // For the top-up, the check opens the top-up's own screen, passing the id as order_id.
        Intent topUp = started(check(asked));
        assertEquals(RechargeViewActivity.class.getName(), topUp.getComponent().getClassName());
        assertEquals("5140000002", topUp.getStringExtra("order_id"));
    }
}
