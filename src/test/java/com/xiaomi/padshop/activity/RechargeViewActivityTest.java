/*
 * Checks the top-up order screen against the top-ups stored under key 10001 in the server data.
 * open builds the screen from RechargeViewActivity.getIntentToMe and waits until the order id is
 * shown; topUp finds an order's JSON by order_id so a test can read or change its status. A top-up
 * waiting for payment shows both header buttons, one starting a direct payment and one cancelling
 * on the server. A finished top-up shows neither, and a cancel the server refuses leaves the
 * screen open.
 */
package com.xiaomi.padshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.xiaomi.ShopTestCase;
import com.xiaomi.padshop.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "w1280dp-h800dp-land")
public class RechargeViewActivityTest extends ShopTestCase {

    static RechargeViewActivity open(final String orderId) throws Exception {
        final RechargeViewActivity view = Robolectric.buildActivity(RechargeViewActivity.class,
                RechargeViewActivity.getIntentToMe(RuntimeEnvironment.getApplication(), orderId)).setup().get();
        // The order loads asynchronously; the id appearing in its field marks the load as
        // complete.
        waitFor("the top-up", () -> text(view, R.id.recharge_order_id).equals(orderId));
        return view;
    }

    JSONObject topUp(String id) {
        return find(server.data.getJSONObject("rechargeOrders").getJSONArray("10001"), "order_id", id);
    }

    @Test
    public void aTopUpWaitingForPaymentIsPaidInAlipayOrCancelledOnTheServer() throws Exception {
        DetailActivityTest.login();
        final RechargeViewActivity view = open("5140000002");
        assertEquals("Waiting for payment", text(view, R.id.recharge_order_detail_status));
        assertEquals("13800000001", text(view, R.id.recharge_phone_num));
        // The fee is shown as 99.5, without a trailing zero.
        assertEquals("99.5 yuan", text(view, R.id.recharge_order_detail_fee));
        assertTrue(view.headerRightBtn.isShown());
        assertTrue(view.headerRightSecondBtn.isShown());

        view.headerRightBtn.performClick();
        Intent pay = PaymentActivityTest.started(view);
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("com.xiaomi.shop.action_direct", pay.getAction());
        // The pay intent carries the order string for the provider, which names the top-up's id as
        // out_trade_no.
        assertTrue(pay.getStringExtra("com.xiaomi.shop.extra_payment_security_key").contains("out_trade_no=\"5140000002\""));
        assertEquals(99.5, pay.getDoubleExtra("com.xiaomi.shop.extra_payment_fee", 0), 0);

        view.headerRightSecondBtn.performClick();
        // Cancelling asks for confirmation first; the positive button sends the cancel to the
        // server.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        waitFor("the cancel", view::isFinishing);
        assertEquals(view.getString(R.string.order_cancel), ShadowToast.getTextOfLatestToast());
        // A successful cancel sets the order's status to 5 on the server and closes the screen.
        assertEquals(5, topUp("5140000002").getIntValue("order_status"));
    }

    @Test
    public void aDoneTopUpOffersNeitherAndARefusedCancelKeepsTheScreen() throws Exception {
        DetailActivityTest.login();
        RechargeViewActivity done = open("5140000001");
        assertEquals("Recharged", text(done, R.id.recharge_order_detail_status));
        assertFalse(done.headerRightBtn.isShown());
        assertFalse(done.headerRightSecondBtn.isShown());
        // Finished top-ups show no overtime tips either.
        assertFalse(done.findViewById(R.id.recharge_order_overtime_tips).isShown());

        // cancelled elsewhere meanwhile: the server refuses
        final RechargeViewActivity waiting = open("5140000002");
        // The status changes on the server after the screen has loaded, so the screen still offers
        // the cancel while the server's order is already cancelled.
        topUp("5140000002").put("order_status", 5);
        waiting.headerRightSecondBtn.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        waitFor("the refusal", () -> waiting.getString(R.string.order_cancel_err).equals(ShadowToast.getTextOfLatestToast()));
        // The refused cancel shows order_cancel_err and leaves the screen open.
        assertFalse(waiting.isFinishing());
    }
}
