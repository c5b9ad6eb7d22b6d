/*
 * Tests the order screens: the user centre's order list and its buttons, the unpaid-order list,
 * the order detail, grouping by delivery, and paging. Helpers open an OrderDetailActivity from an
 * intent or an order id and wait until its id shows, build list rows through the adapter, and read
 * or edit user 10001's orders in the stub server's JSON. Several tests edit those orders before
 * opening a screen so the screen loads the edited data. Screens a click starts are built by hand
 * from the recorded intent, and activity results are handed back by hand through the shadow.
 */
package com.xiaomi.padshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xiaomi.ShopTestCase;
import com.xiaomi.padshop.R;
import com.xiaomi.padshop.fragment.UserOrderListFragment;
import com.xiaomi.shop.loader.OrderListLoader;
import com.xiaomi.shop.model.OrderPreview;
import com.xiaomi.stubs.server.ShopServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "w1280dp-h800dp-land")
public class OrdersTest extends ShopTestCase {

    static OrderDetailActivity detail(Intent intent) throws Exception {
        final OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        // Returns only once the order id text is filled, so callers can read any field loaded with
        // the order.
        waitFor("the order", () -> text(detail, R.id.order_id).length() > 0);
        return detail;
    }

    static OrderDetailActivity detail(String orderId) throws Exception {
        return detail(OrderDetailActivity.getIntentToMe(RuntimeEnvironment.getApplication(), orderId));
    }

    /**
     * Asks the adapter for a new row view with no view to recycle, so rows beyond the visible area
     * can be read; the view is not attached to the list.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static JSONObject order(ShopServer server, String orderId) {
        // Orders live under orders/10001, the user DetailActivityTest.login() signs in; edits to
        // the returned object change what the server serves next.
        return find(server.data.getJSONObject("orders").getJSONArray("10001"), "order_id", orderId);
    }

    @Test
    public void cancellingTheUnpaidOrderClosesItOnTheServerAndRefreshesTheLists() throws Exception {
        DetailActivityTest.login();
        // start returns the controller, so the centre can be paused, stopped, restarted and
        // resumed around the unpaid list as if the user left it and came back.
        ActivityController<UserActivity> centre = UserActivityTest.start(R.string.user_option_orders);
        final UserActivity user = centre.get();
        UserActivityTest.rows(user, 3);
        waitFor("the unpaid badge", () -> user.findViewById(R.id.unpayNum).isShown());
        user.findViewById(R.id.unpayBtn).performClick();
        // The unpaid button starts its list for a result; the intent is kept so the result can be
        // delivered for it later.
        Intent asked = shadowOf(user).getNextStartedActivityForResult().intent;
        centre.pause().stop();
        final OrderListActivity unpaid = Robolectric.buildActivity(OrderListActivity.class, asked).setup().get();
        final ListView list = (ListView) unpaid.findViewById(R.id.list);
        waitFor("the unpaid order", () -> list.getAdapter().getCount() == 1);

        row(list, 0).performClick();
        final OrderDetailActivity detail = detail(shadowOf(unpaid).getNextStartedActivity());
        assertEquals("1140000003", text(detail, R.id.order_id));
        // The second header button cancels, and the dialog's positive button confirms it; the
        // detail finishes once the server has accepted.
        detail.headerRightSecondBtn.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        waitFor("the cancel", detail::isFinishing);
        assertEquals(detail.getString(R.string.order_cancel), ShadowToast.getTextOfLatestToast());
        // The server's copy of order 1140000003 must now have status 5, so the check covers the
        // server and not only the toast.
        assertEquals(5, order(server, "1140000003").getIntValue("order_status"));

        // the unpaid list empties and, going back, tells the centre to refresh its orders
        waitFor("no unpaid order", () -> unpaid.findViewById(R.id.emptyHint).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
        unpaid.headerLeftBtn.performClick();
        assertTrue(unpaid.isFinishing());
        // Leaving the unpaid list returns a result with the refresh flag set, which is what makes
        // the centre reload.
        assertTrue(shadowOf(unpaid).getResultIntent().getBooleanExtra("intent_extra_order_list_isrefresh", false));
        centre.restart().start();
        // Robolectric does not pass results between activities built by hand, so the test restarts
        // the centre and delivers the unpaid list's result code and intent itself before resuming.
        shadowOf(user).receiveResult(asked, shadowOf(unpaid).getResultCode(), shadowOf(unpaid).getResultIntent());
        centre.resume();
        waitFor("the cancelled order", () -> text(UserActivityTest.row(user, 0), R.id.order_status)
                .equals("Status: Cancelled"));
        // The unpaid badge hides once the reloaded orders hold no unpaid one.
        waitFor("no unpaid badge", () -> !user.findViewById(R.id.unpayNum).isShown());
    }

    @Test
    public void theDetailShowsTheOrdersFeesAddressInvoiceProductsAndItsOnlyDelivery() throws Exception {
        DetailActivityTest.login();
        // Removing the second delivery leaves order 1140000002 with one, which the detail shows
        // inline with its tracking number.
        order(server, "1140000002").getJSONArray("deliver_list").remove(1);
        OrderDetailActivity detail = detail("1140000002");
        assertEquals("Shipped", text(detail, R.id.order_detail_status));
        assertEquals("Products: 2077 yuan", text(detail, R.id.order_detail_total_fee));
        assertEquals("Shipping: 0 yuan", text(detail, R.id.order_detail_shipment_fee));
        assertEquals("Guangdong Guangzhou", text(detail, R.id.order_address_middle));
        assertEquals("Electronic invoice (电子发票)", text(detail, R.id.order_invoice_title));
        ListView products = (ListView) detail.findViewById(R.id.list);
        // Three product rows are expected; row 2 is the case.
        assertEquals(3, products.getAdapter().getCount());
        assertEquals("Phone X1 Case", text(row(products, 2), R.id.product_title));

        detail.findViewById(R.id.invoice_download_view).performClick();
        // The invoice opens through the application, whose shadow records the view intent with the
        // PDF link as its data.
        assertEquals("http://img.shop.example/invoice/1140000002.pdf",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(detail.findViewById(R.id.express_container).isShown());
        assertEquals("SF1002003004", text(detail, R.id.order_express_sn));
        detail.findViewById(R.id.express_container).performClick();
        Intent express = shadowOf(detail).getNextStartedActivity();
        assertEquals(ExpressActivity.class.getName(), express.getComponent().getClassName());
        assertEquals("2140000001", express.getStringExtra("com.xiaomi.shop.extra_deliver_id"));
    }

    @Test
    public void aStorePickupShowsTheStoreInsteadOfTheAddress() throws Exception {
        DetailActivityTest.login();
        // Giving order 1140000001 pickup info makes the detail show the store block and hide the
        // address block.
        order(server, "1140000001").put("pickup_info", new JSONObject().fluentPut("name", "Haidian store")
                .fluentPut("address", "Beijing, Haidian, 1 Danling Street").fluentPut("tel", "010-60000012"));
        OrderDetailActivity detail = detail("1140000001");
        assertTrue(detail.findViewById(R.id.pickup_info_container).isShown());
        assertFalse(detail.findViewById(R.id.order_address_container).isShown());
        assertEquals("Beijing, Haidian, 1 Danling Street", text(detail, R.id.pickup_address));
        assertEquals("010-60000012", text(detail, R.id.pickup_tel));
    }

    @Test
    public void theOrdersStatusDecidesItsButtons() throws Exception {
        DetailActivityTest.login();
        UserActivity user = UserActivityTest.open(R.string.user_option_orders);
        UserActivityTest.rows(user, 3);
        // the list: pay for status 3, track a delivery on its way, nothing for a paid order
        View unpaid = UserActivityTest.row(user, 0);
        View shipped = UserActivityTest.row(user, 1);
        View paid = UserActivityTest.row(user, 2);
        // Row 0 is unpaid, row 1 shipped, row 2 paid; only the unpaid row has a pay button and
        // only the shipped one a track button.
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.order_item_pay).getVisibility());
        assertEquals(View.GONE, unpaid.findViewById(R.id.order_item_express).getVisibility());
        assertEquals(View.GONE, shipped.findViewById(R.id.order_item_pay).getVisibility());
        assertEquals(View.VISIBLE, shipped.findViewById(R.id.order_item_express).getVisibility());
        assertEquals(View.GONE, paid.findViewById(R.id.order_item_pay).getVisibility());
        assertEquals(View.GONE, paid.findViewById(R.id.order_item_express).getVisibility());
        unpaid.findViewById(R.id.order_item_pay).performClick();
        Intent payment = shadowOf(user).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("1140000003", payment.getStringExtra("com.xiaomi.shop.extra_payment_order_id"));

        // the detail: Pay for PAY_MONEY, Cancel for CANCLE_ORDER
        OrderDetailActivity detail = detail("1140000003");
        assertTrue(detail.headerRightBtn.isShown());
        assertTrue(detail.headerRightSecondBtn.isShown());
        detail.headerRightBtn.performClick();
        assertEquals("1140000003", shadowOf(detail).getNextStartedActivity()
                .getStringExtra("com.xiaomi.shop.extra_payment_order_id"));
        // Adding only CANCLE_ORDER to a paid order's nexts shows the cancel button alone, and an
        // empty nexts shows neither, so the header buttons follow nexts.
        order(server, "1140000001").getJSONArray("nexts").add("CANCLE_ORDER");
        detail = detail("1140000001");
        assertFalse(detail.headerRightBtn.isShown());
        assertTrue(detail.headerRightSecondBtn.isShown());
        order(server, "1140000001").put("nexts", new JSONArray());
        detail = detail("1140000001");
        assertFalse(detail.headerRightBtn.isShown());
        assertFalse(detail.headerRightSecondBtn.isShown());
    }

    @Test
    public void anOrderInSeveralDeliveriesOpensItsProductsGroupedByDelivery() throws Exception {
        DetailActivityTest.login();
        UserActivity user = UserActivityTest.open(R.string.user_option_orders);
        UserActivityTest.rows(user, 3);
        // The shipped order has two deliveries, so clicking its row opens OrderDeliverActivity
        // rather than the detail.
        UserActivityTest.row(user, 1).performClick();
        Intent asked = shadowOf(user).getNextStartedActivity();
        assertEquals(OrderDeliverActivity.class.getName(), asked.getComponent().getClassName());
        final OrderDeliverActivity deliver = Robolectric.buildActivity(OrderDeliverActivity.class, asked).setup().get();
        final ListView groups = (ListView) deliver.findViewById(R.id.list);
        // Three rows for two deliveries; the deliveries are read at positions 1 and 2.
        waitFor("the deliveries", () -> groups.getAdapter().getCount() == 3);
        assertEquals("1140000002", text(deliver, R.id.order_id));
        View first = row(groups, 1);
        View second = row(groups, 2);
        assertEquals("2140000001", text(first, R.id.deliver_id));
        assertEquals("SF Express", text(first, R.id.order_express_name));
        assertEquals("[Phone X1, Price: 1999 yuan, Quantity: 1, Total: 1999 yuan]",
                texts(first.findViewById(R.id.prodct_container)).toString());
        assertEquals("Preparing for shipment", text(second, R.id.order_deliver_status));
        // The second delivery has no courier yet, so it has no tracking block.
        assertEquals(View.GONE, second.findViewById(R.id.express_container).getVisibility());
        assertEquals("[Phone X1 Case, Price: 39 yuan, Quantity: 2, Total: 78 yuan]",
                texts(second.findViewById(R.id.prodct_container)).toString());

        first.findViewById(R.id.express_container).performClick();
        assertEquals("2140000001", shadowOf(deliver).getNextStartedActivity().getStringExtra("com.xiaomi.shop.extra_deliver_id"));
    }

    @Test
    public void theOrdersComeTwentyAPageUntilTheLast() throws Exception {
        DetailActivityTest.login();
        JSONArray orders = server.data.getJSONObject("orders").getJSONArray("10001");
        // Adds 22 copies of order 1140000001 with ids 1130000000 to 1130000021, making 25 orders
        // with the three samples.
        for (int i = 0; i < 22; i++) {
            JSONObject copy = (JSONObject) order(server, "1140000001").clone();
            orders.add(copy.fluentPut("order_id", String.valueOf(1130000000 + i)));
        }
        final UserActivity user = UserActivityTest.open(R.string.user_option_orders);
        // The first page holds 20; scrolling to the end loads the remaining 5, the last of which,
        // index 24, is the last copy added.
        UserActivityTest.rows(user, 20);
        ProductsActivityTest.scrollToEnd(UserActivityTest.list(user));
        UserActivityTest.rows(user, 25);
        assertEquals("1130000021", ((OrderPreview) UserActivityTest.list(user).getAdapter().getItem(24)).getOrderId());
        OrderListLoader loader = (OrderListLoader) (Object) UserActivityTest.pane(user).getLoaderManager().getLoader(UserOrderListFragment.LOADER_LIST);
        // With 25 of 25 orders loaded there is no next page, so scrolling to the end again must
        // not start another load.
        assertFalse(loader.hasNextPage());
        ProductsActivityTest.scrollToEnd(UserActivityTest.list(user));
        assertFalse(loader.isLoading());
    }
}
