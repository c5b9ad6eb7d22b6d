/*
 * Drives the product list screen, opened by a category id or a search keyword, against the server
 * data. products unwraps the ListView's HeaderViewListAdapter to reach the ProductListAdapter,
 * whose item count the tests poll while pages load. scrollToEnd selects the last position and
 * forces a measure and layout at 1280x800, which is what makes the screen ask for the next page.
 * The tests cover paging 18 items at a time, the search title and banner, the price sort toggle
 * and the phone model filter.
 */
package com.xiaomi.padshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.ShopTestCase;
import com.xiaomi.padshop.R;
import com.xiaomi.padshop.adapter.ProductListAdapter;
import com.xiaomi.padshop.loader.ProductsLoader;
import com.xiaomi.shop.model.ProductInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@Config(qualifiers = "w1280dp-h800dp-land")
public class ProductsActivityTest extends ShopTestCase {

    static ProductsActivity open(Intent intent) {
        return Robolectric.buildActivity(ProductsActivity.class, intent).setup().get();
    }

    static Intent category(String id) {
        // Every category intent carries the same display name; only the id differs between calls.
        return new Intent(RuntimeEnvironment.getApplication(), ProductsActivity.class)
                .putExtra("com.xiaomi.shop.extra_categoryid", id).putExtra("com.xiaomi.shop.extra_category_name", "Cases");
    }

    static ProductListAdapter products(ProductsActivity activity) {
        ListView grid = (ListView) activity.findViewById(R.id.scrollView);
        // The list's adapter is a wrapper because the list has header or footer views, so the
        // product adapter sits inside it.
        return (ProductListAdapter) ((HeaderViewListAdapter) grid.getAdapter()).getWrappedAdapter();
    }

    /** Scrolls the list to its end, where the app asks for the next page. */
    static void scrollToEnd(ProductsActivity activity) {
        scrollToEnd((ListView) activity.findViewById(R.id.scrollView));
    }

    static void scrollToEnd(ListView grid) {
        // getCount includes the header and footer rows, so count - 1 is the very last position.
        grid.setSelection(grid.getCount() - 1);
        // setSelection only takes effect at the next layout, so the list is measured and laid out
        // here to place its rows at the new selection.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1280, 800);
    }

    @Test
    public void aCategoryListsEighteenAPageUntilItsLastAndATapOpensTheProduct() throws Exception {
        final ProductsActivity activity = open(category("32"));
        // A full first page holds 18 products.
        waitFor("the first page", () -> products(activity).getItemCount() == 18);
        scrollToEnd(activity);
        // The category has 23 products, so the second page adds the remaining 5.
        waitFor("the second page", () -> products(activity).getItemCount() == 23);

        // The loader is looked up in the activity's LoaderManager under LOADER_PRODUCT to read its
        // paging state.
        ProductsLoader loader = (ProductsLoader) (Object) activity.getLoaderManager().getLoader(ProductsActivity.LOADER_PRODUCT);
        // After 23 products there is no next page, so scrolling to the end again must not start a
        // load.
        assertFalse(loader.hasNextPage());
        scrollToEnd(activity);
        assertFalse(loader.isLoading());

        ListView grid = (ListView) activity.findViewById(R.id.scrollView);
        // The row view comes straight from the adapter; its first child is the first product in
        // the row.
        View firstRow = products(activity).getView(0, null, grid);
        ((android.view.ViewGroup) firstRow).getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // The product detail receives the product's id under the "id" extra.
        assertEquals(((ProductInfo) products(activity).getItem(0)).getProductId(), detail.getStringExtra("id"));
    }

    @Test
    public void aSearchShowsItsTotalAndTheKeywordsStarBanner() throws Exception {
        final ProductsActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), ProductsActivity.class)
                .putExtra("com.xiaomi.shop.extra_search_result_keyword", "case"));
        waitFor("the results", () -> products(activity).getItemCount() == 18);
        // The title reports the keyword and the search's total of 23, although only 18 are loaded
        // so far.
        assertEquals("\"case\"(23 results)", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        final ProductsActivity starred = open(new Intent(RuntimeEnvironment.getApplication(), ProductsActivity.class)
                .putExtra("com.xiaomi.shop.extra_search_result_keyword", "power bank"));
        // A keyword with a star banner shows the banner image once its data arrives.
        waitFor("the star banner", () -> starred.findViewById(R.id.img).isShown());
    }

    @Test
    public void theSortsAndThePhoneModelFilterAreSentToTheServer() throws Exception {
        final ProductsActivity activity = open(category("32"));
        waitFor("the first page", () -> products(activity).getItemCount() == 18);

        activity.findViewById(R.id.sort_price).performClick();
        // The first click sorts by ascending price, so the 29 product comes first.
        waitFor("cheapest first", () -> "29".equals(((ProductInfo) products(activity).getItem(0)).getProductPrice()));
        activity.findViewById(R.id.sort_price).performClick();
        // A second click reverses the order, putting the 39 product first.
        waitFor("dearest first", () -> "39".equals(((ProductInfo) products(activity).getItem(0)).getProductPrice()));

        final ListView filter = (ListView) activity.findViewById(R.id.filter_view);
        // More than one row means the phone models have arrived.
        waitFor("the phone models", () -> filter.getAdapter().getCount() > 1);
        View lite = null;
        for (int i = 0; i < filter.getAdapter().getCount(); i++) {
            View row = filter.getAdapter().getView(i, null, filter);
            if ("Phone X1 Lite".equals(((TextView) row.findViewById(R.id.model_name)).getText().toString())) {
                lite = row;
                // The matching row is clicked, and the loop goes on through the remaining rows.
                filter.performItemClick(row, i, i);
            }
        }
        assertTrue(lite != null);
        // The filter narrows the category to the 11 cases for that model.
        waitFor("the Lite's cases", () -> products(activity).getItemCount() == 11);
    }
}
