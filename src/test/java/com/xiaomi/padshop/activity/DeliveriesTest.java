/*
 * Tests the delivery list and tracking screens against the stub shop server, for a logged-in user
 * who reaches them either from the user centre's shipment badge or from an order row's track
 * button. In both cases the trace rows are turned into "text | time" strings by the trace helper
 * and compared as one List.toString value, so the whole trace, in order, is checked with a single
 * assertEquals.
 */
package com.xiaomi.padshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.xiaomi.ShopTestCase;
import com.xiaomi.padshop.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@Config(qualifiers = "w1280dp-h800dp-land")
public class DeliveriesTest extends ShopTestCase {
    /**
     * Expected List.toString of trace() for the server's sample delivery: four rows, each its
     * arrival text, " | ", then its time, joined by ", " inside brackets.
     */
    static final String SF_TRACE = "[Tracking number: SF1002003004 | Carrier: SF Express, "
            + "Out for delivery in Tianhe, Guangzhou | 2024-06-02 09:30, "
            + "Arrived at the Guangzhou sorting centre | 2024-06-01 22:10, "
            + "Picked up from the Beijing warehouse | 2024-05-31 18:00]";

    /** Each row of a trace list: its text and its time. */
    static List<String> trace(ListView list) {
        List<String> rows = new ArrayList<String>();
        // Rows are read through the adapter rather than the ListView's children, so rows outside
        // the visible area are included too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = OrdersTest.row(list, i);
            // Joins each row's two fields with " | ", the same separator SF_TRACE uses.
            rows.add(text(row, R.id.arrival) + " | " + text(row, R.id.time));
        }
        return rows;
    }

    @Test
    public void theShipmentBadgeShowsTheOnlyDeliveryOnItsWayWithItsTrace() throws Exception {
        DetailActivityTest.login();
        UserActivity user = UserActivityTest.open(R.string.user_option_orders);
        user.findViewById(R.id.shipmentBtn).performClick();
        final OrderDeliverListActivity deliveries = Robolectric.buildActivity(OrderDeliverListActivity.class,
                shadowOf(user).getNextStartedActivity()).setup().get();
        // The same activity holds a delivery list and a trace list; opened from the badge, the
        // trace list must be the one shown, which the asserts below check.
        final ListView trace = (ListView) deliveries.findViewById(R.id.shipment_list);
        // The adapter stays null until the trace arrives from the server, so the null check must
        // come before the count; four rows is the length of SF_TRACE.
        waitFor("the trace", () -> trace.getAdapter() != null && trace.getAdapter().getCount() == 4);
        assertTrue(trace.isShown());
        assertFalse(deliveries.findViewById(R.id.list).isShown());
        assertEquals(SF_TRACE, trace(trace).toString());
    }

    @Test
    public void anOrdersTrackButtonListsItsDeliveriesAndEachOpensItsTrace() throws Exception {
        DetailActivityTest.login();
        UserActivity user = UserActivityTest.open(R.string.user_option_orders);
        // Waits for the three sample orders; row 1 is the shipped order whose id the started
        // intent must carry.
        UserActivityTest.rows(user, 3);
        UserActivityTest.row(user, 1).findViewById(R.id.order_item_express).performClick();
        Intent asked = shadowOf(user).getNextStartedActivity();
        assertEquals("1140000002", asked.getStringExtra("com.xiaomi.shop.extra_order_id"));
        final OrderDeliverListActivity deliveries = Robolectric.buildActivity(OrderDeliverListActivity.class, asked).setup().get();
        final ListView list = (ListView) deliveries.findViewById(R.id.list);
        // Two deliveries are expected: row 0 has a courier and a visible track button, row 1 is
        // still being prepared.
        waitFor("the deliveries", () -> list.getAdapter().getCount() == 2);
        assertEquals("Status: Preparing for shipment", text(OrdersTest.row(list, 1), R.id.order_status));

        View track = OrdersTest.row(list, 0).findViewById(R.id.order_item_express);
        assertEquals(View.VISIBLE, track.getVisibility());
        track.performClick();
        // Robolectric records the intent a click starts but does not launch it, so the test builds
        // ExpressActivity from that intent itself.
        final ExpressActivity express = Robolectric.buildActivity(ExpressActivity.class,
                shadowOf(deliveries).getNextStartedActivity()).setup().get();
        final ListView trace = (ListView) express.findViewById(R.id.list);
        waitFor("the trace", () -> trace.getAdapter() != null && trace.getAdapter().getCount() == 4);
        assertEquals(SF_TRACE, trace(trace).toString());

        // a delivery not yet handed to a courier has no trace
        OrdersTest.row(list, 1).findViewById(R.id.order_item_express).performClick();
        final ExpressActivity none = Robolectric.buildActivity(ExpressActivity.class,
                shadowOf(deliveries).getNextStartedActivity()).setup().get();
        // With no trace, no row count can be awaited, so the test waits for the empty hint to show
        // instead.
        waitFor("no trace", () -> none.findViewById(R.id.emptyHint).isShown());
    }
}
