/*
 * Tests MainActivity's navigation bar: the cart badge with the server's count, the buttons that
 * start search, the user centre and the cart, and the hot links and category menu built from
 * server data. The category menu's adapter also acts as its child-click listener, so the test
 * calls onChildClick on it directly instead of tapping rows.
 */
package com.xiaomi.padshop.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.xiaomi.ShopTestCase;
import com.xiaomi.padshop.model.TopCategory;
import com.xiaomi.shop.xmsf.account.LoginManager;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@Config(qualifiers = "w1280dp-h800dp-land")
public class NavBarTest extends ShopTestCase {

    @Test
    public void theButtonsOpenSearchUserCentreAndCartWithTheServersCount() throws Exception {
        // Signs in user 10001 so the badge shows that user's cart count, 3 in the sample data.
        LoginManager.getInstance().onAccountLoginSucceed("10001", "st-10001", "sec-10001");
        final MainActivity main = HomeScreenTest.openHome();
        // The badge stays hidden until the count arrives, so visibility marks the count as loaded.
        waitFor("the cart badge", () -> main.shoppingCountView.getVisibility() == View.VISIBLE);
        assertEquals("3", main.shoppingCountView.getText().toString());

        main.search.performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.user.performClick();
        assertEquals(UserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.cart.performClick();
        assertEquals(CartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theHotLinksAndTheCategoryMenuComeFromTheServer() throws Exception {
        final MainActivity main = HomeScreenTest.openHome();
        final ExpandableListAdapter menu = main.categoryExpandableListView.getExpandableListAdapter();
        // The menu adapter fills asynchronously; any group at all means the categories have
        // arrived.
        waitFor("the categories", () -> menu.getGroupCount() > 0);
        List<String> links = new ArrayList<String>();
        for (int i = 0; i < main.hotLinkContainer.getChildCount(); i++) {
            links.add(((TextView) main.hotLinkContainer.getChildAt(i)).getText().toString());
        }
        // Hot links keep the server's order, one TextView per link.
        assertEquals("[All categories, New arrivals, Deals, Members]", links.toString());

        assertEquals("Phones", ((TopCategory) menu.getGroup(0)).name);
        assertEquals(4, menu.getGroupCount());

        // a child with a product opens it; one without opens its category's products
        ExpandableListView.OnChildClickListener clicks = (ExpandableListView.OnChildClickListener) menu;
        // Group 0, child 1 has a product, so it opens the detail for 1001; child 0 has none and
        // opens the product list of its category, 11.
        clicks.onChildClick(main.categoryExpandableListView, null, 0, 1, 1);
        assertEquals("1001", shadowOf(main).getNextStartedActivity().getStringExtra("id"));
        clicks.onChildClick(main.categoryExpandableListView, null, 0, 0, 0);
        assertEquals("11", shadowOf(main).getNextStartedActivity().getStringExtra("com.xiaomi.shop.extra_categoryid"));
    }
}
