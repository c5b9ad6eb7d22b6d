/*
 * Tests the coupon screen. Codes the stub server refuses show its reason, an accepted code closes
 * the screen and lowers the checkout total, an empty entry gets an immediate toast, and the input
 * keeps at most 21 characters. coupons unwraps the list's adapter so positions count only coupons.
 * tryCode types a code and presses the header button.
 */
package com.xiaomi.padshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.xiaomi.ShopTestCase;
import com.xiaomi.padshop.R;
import com.xiaomi.shop.model.CouponListInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "w1280dp-h800dp-land")
public class CouponActivityTest extends ShopTestCase {

    static ListAdapter coupons(CouponActivity coupon) {
        return ((HeaderViewListAdapter) ((ListView) coupon.findViewById(R.id.list)).getAdapter()).getWrappedAdapter();
    }

    static void tryCode(CouponActivity coupon, String code) {
        ((EditText) coupon.findViewById(R.id.coupon_input)).setText(code);
        // The header button submits whatever the input holds, including an empty text.
        coupon.headerRightBtn.performClick();
    }

    @Test
    public void aRefusedCodeShowsTheReasonAndAnAcceptedOneLowersTheCheckoutTotal() throws Exception {
        DetailActivityTest.login();
        final CheckoutActivity checkout = CheckoutActivityTest.open();
        checkout.findViewById(R.id.checkout_use_coupon).performClick();
        Intent asked = shadowOf(checkout).getNextStartedActivityForResult().intent;
        final CouponActivity coupon = Robolectric.buildActivity(CouponActivity.class, asked).setup().get();
        // only the user's coupon that this order can use is listed
        waitFor("the order's coupons", () -> coupons(coupon).getCount() == 1);
        // 3001 is that coupon's id.
        assertEquals("3001", ((CouponListInfo.Item) coupons(coupon).getItem(0)).getCouponId());

        tryCode(coupon, "CASH10-3003");
        // The server's refusal reason is shown as is, and the screen stays open.
        waitFor("the reason", () -> "This coupon has been used".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(coupon.isFinishing());

        tryCode(coupon, "WELCOME50");
        waitFor("the coupon accepted", coupon::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(coupon).getResultCode());
        // The accepted coupon goes back to checkout as the result of the request checkout opened.
        shadowOf(checkout).receiveResult(asked, Activity.RESULT_OK, shadowOf(coupon).getResultIntent());
        waitFor("the lower total", () -> CheckoutActivityTest.yuan(checkout, R.id.summary_total) == 1977);
        // The sale fee of 100 is the earlier 50 from the promotion plus 50 from the coupon, taking
        // the 2077 of goods to 1977.
        assertEquals(100, CheckoutActivityTest.yuan(checkout, R.id.summary_salefee), 0);
    }

    @Test
    public void theScreenAsksForACodeAndKeepsNoMoreThanTwentyOneCharacters() throws Exception {
        DetailActivityTest.login();
        final CouponActivity coupon = Robolectric.buildActivity(CouponActivity.class).setup().get();
        coupon.headerRightBtn.performClick();
        // An empty code gives a toast at once, so it is checked without waiting.
        assertEquals(coupon.getString(R.string.coupon_input_empty), ShadowToast.getTextOfLatestToast());

        tryCode(coupon, "WELCOME50-AND-SOME-MORE-LETTERS");
        // The input cuts the text to its first 21 characters, and that shortened code is what the
        // server is asked about.
        assertEquals("WELCOME50-AND-SOME-MO", ((EditText) coupon.findViewById(R.id.coupon_input)).getText().toString());
        waitFor("the refusal", () -> "No such coupon: WELCOME50-AND-SOME-MO".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(coupon.isFinishing());
    }

    @Test
    public void aSecondCodeShowsOnlyItsOwnAnswer() throws Exception {
        DetailActivityTest.login();
        CouponActivity coupon = Robolectric.buildActivity(CouponActivity.class).setup().get();
        tryCode(coupon, "BAR-NO-SUCH-1");
        waitFor("the refusal", () -> "No such coupon: BAR-NO-SUCH-1".equals(ShadowToast.getTextOfLatestToast()));
        // This counts the toasts shown so far; the second code must add exactly one, so the first
        // code's answer is not shown again.
        int shown = ShadowToast.shownToastCount();
        tryCode(coupon, "CASH10-3003");
        waitFor("the reason", () -> "This coupon has been used".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(shown + 1, ShadowToast.shownToastCount());
    }
}
