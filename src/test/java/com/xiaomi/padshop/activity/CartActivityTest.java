/*
 * Covers the cart screen against the stub server's cart for the logged-in user: its rows, total
 * and promotion footer, raising a count, confirming a delete, and the empty state's two ways out.
 * open waits until the list holds the expected number of lines. The other helpers read the
 * unwrapped cart adapter, a freshly built row view or the total text, and other test classes reuse
 * them.
 */
package com.xiaomi.padshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.xiaomi.ShopTestCase;
import com.xiaomi.padshop.R;
import com.xiaomi.padshop.adapter.CartListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@Config(qualifiers = "w1280dp-h800dp-land")
public class CartActivityTest extends ShopTestCase {

    /**
     * The rows argument counts cart lines only, since the count comes from the unwrapped adapter
     * and leaves out the list's header and footer views.
     */
    static CartActivity open(int rows) throws Exception {
        final CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        waitFor("the cart's rows", () -> rows(cart).getCount() == rows);
        return cart;
    }

    static CartListAdapter rows(CartActivity cart) {
        ListView list = (ListView) cart.findViewById(R.id.list);
        // Once header or footer views are added, the list wraps the cart adapter in a
        // HeaderViewListAdapter. Unwrapping it gives positions and counts that start at the first
        // cart line.
        return (CartListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    static View row(CartActivity cart, int position) {
        // Each call builds a new view for the position instead of reading the one on screen, so it
        // reflects the adapter's data at that moment.
        return rows(cart).getView(position, null, (ListView) cart.findViewById(R.id.list));
    }

    static String total(CartActivity cart) {
        return ((TextView) cart.findViewById(R.id.total)).getText().toString();
    }

    @Test
    public void theRowsShowTheServersCartAPlusRaisesTheCountAndTheTotalAndCheckoutOpens() throws Exception {
        DetailActivityTest.login();
        final CartActivity cart = open(3);
        View phone = row(cart, 0);
        assertEquals("Phone X1", text(phone, R.id.name));
        assertEquals("1", text(phone, R.id.num));
        assertEquals(View.GONE, phone.findViewById(R.id.giftSign).getVisibility());
        // Only the third line is marked as a gift.
        assertEquals(View.VISIBLE, row(cart, 2).findViewById(R.id.giftSign).getVisibility());
        // The goods come to 2077, so the 50 off promotion named in the footer applies and leaves
        // 2027.
        assertEquals("2027", total(cart));
        assertFalse(cart.findViewById(R.id.shipment_free_hint).isShown());
        // The footer is private, so it is read by reflection; its second child carries the
        // promotion line.
        LinearLayout promotions = ReflectionHelpers.getField(cart, "mListFooter");
        assertEquals(2, promotions.getChildCount());
        assertEquals("[Save] 50 off orders of 2000 or more", ((TextView) promotions.getChildAt(1)).getText().toString());

        phone.findViewById(R.id.add).performClick();
        // A second phone adds 1999, taking the total from 2027 to 4026.
        waitFor("the new total", () -> "4026".equals(total(cart)));
        assertEquals("2", text(row(cart, 0), R.id.num));
        // The server's cart now holds two of product 1001, the phone's line.
        assertEquals(2, DetailActivityTest.inCart(server, "1001"));

        cart.headerRightBtn.performClick();
        assertEquals(CheckoutActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aConfirmedDeleteRemovesTheRowAndShowsWhatIsLeftToFreeShipping() throws Exception {
        DetailActivityTest.login();
        final CartActivity cart = open(3);
        row(cart, 0).findViewById(R.id.delete).performClick();
        // Delete first opens a confirmation dialog; only its positive button removes the line.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();

        // Deleting the phone leaves a single row, the case, so the gift line goes with it.
        waitFor("the row gone", () -> rows(cart).getCount() == 1);
        assertEquals("Phone X1 Case", text(row(cart, 0), R.id.name));
        assertEquals("78", total(cart));
        assertTrue(cart.findViewById(R.id.shipment_free_hint).isShown());
        // With 78 left in the cart, the hint is the xx_shipment_free string filled with 72.
        assertEquals(cart.getString(R.string.xx_shipment_free, "72"), text(cart.findViewById(R.id.bottomArea), R.id.shipment_free_hint));
        assertEquals(0, DetailActivityTest.inCart(server, "1001"));
    }

    @Test
    public void anEmptyCartOffersShoppingAndFavourites() throws Exception {
        DetailActivityTest.login();
        server.data.getJSONObject("carts").put("10001", new JSONArray());
        final CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        waitFor("the empty cart", () -> cart.findViewById(R.id.empty_container).isShown());
        assertFalse(cart.headerRightBtn.isShown());

        cart.findViewById(R.id.btn_look).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
        cart.findViewById(R.id.btn_favorite).performClick();
        assertEquals(UserActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
        assertTrue(cart.isFinishing());
    }
}
