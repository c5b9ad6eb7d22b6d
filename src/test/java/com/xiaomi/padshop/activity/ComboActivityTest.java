/*
 * Checks that the combo screen, opened from product 1010's detail page, puts one choice from each
 * of its two groups into the stub server's cart and returns RESULT_OK.
 */
package com.xiaomi.padshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.xiaomi.ShopTestCase;
import com.xiaomi.padshop.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@Config(qualifiers = "w1280dp-h800dp-land")
public class ComboActivityTest extends ShopTestCase {

    @Test
    public void aComboAddsOneChoiceOfEachGroupAndReturnsOk() throws Exception {
        DetailActivityTest.login();
        DetailActivity product = DetailActivityTest.open("1010");
        product.findViewById(R.id.more).performClick();
        final ComboActivity combo = Robolectric.buildActivity(ComboActivity.class,
                shadowOf(product).getNextStartedActivity()).setup().get();
        final ViewGroup groups = (ViewGroup) combo.findViewById(R.id.comboContainer);
        // Both groups must be built before their choices can be clicked.
        waitFor("the two groups", () -> groups.getChildCount() == 2);

        // the second choice of each group: the Lite and the earphones
        for (int g = 0; g < 2; g++) {
            ((ViewGroup) groups.getChildAt(g).findViewById(R.id.choiceContainer)).getChildAt(1).performClick();
        }
        combo.headerRightBtn.performClick();
        waitFor("the combo added", () -> combo.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(combo).getResultCode());
        JSONArray cart = server.data.getJSONObject("carts").getJSONArray("10001");
        // The cart's JSON text must contain the chosen items joined as 1002|1006, and the cart
        // itself serves as the failure message.
        assertTrue(cart.toString(), cart.toString().contains("1002|1006"));
    }
}
