/*
 * Exercises the phone version's tab pages on a 360 by 640 dp portrait screen: home, categories,
 * recommendations, events and the user centre as MainActivity builds them, and separately the map
 * fragment, the home list adapter's section rows and the counter presenter. Page tests call
 * openMain, then tab, then read the page's ListView. Because tab waits for the list's adapter, a
 * test may read sections as soon as it returns. Expected section types and texts come from
 * server.data. Several tests edit that data or feed results and then wait for the page to catch
 * up, while idle moves the main looper's clock for timed work such as the gallery turning.
 */
package com.xiaomi.shop2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xiaomi.ShopTestCase;
import com.xiaomi.shop.R;
import com.xiaomi.shop.xmsf.account.LoginManager;
import com.xiaomi.shop.xmsf.account.ui.LoginActivity;
import com.xiaomi.shop2.activity.MainActivity;
import com.xiaomi.shop2.entity.HomeSection;
import com.xiaomi.shop2.entity.UserCentralCounterInfo;
import com.xiaomi.shop2.io.http.RequestQueueManager;
import com.xiaomi.shop2.webview.WebActivity;
import com.xiaomi.shop2.webview.WebFragment;
import com.xiaomi.shop2.widget.BadgeView;
import com.xiaomi.shop2.widget.home.HomeGalleryPagerAdapter;
import com.xiaomi.shop2.widget.home.HomeThemeListAdapter;
import com.xiaomi.shop2.widget.usercentral.UsecentralPageListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

@Config(qualifiers = "w360dp-h640dp-port")
public class PhoneTabsTest extends ShopTestCase {

    /** The phone version's main screen as MainTabActivity starts it (the application has taken the terms as agreed). */
    static MainActivity openMain() throws Exception {
        // setup() takes the activity through create, start and resume before any tab is looked
        // for.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100); // the tabs are set up on the stage queue after 50 ms
        // Idling alone does not prove the pager is filled, so this waits until the tab pager has
        // an adapter.
        waitFor("the tabs", () -> ((ViewPager) main.findViewById(R.id.tab_pager)).getAdapter() != null);
        return main;
    }

    static void idle(long millis) {
        // Runs the main looper's tasks that fall due within the given time and moves its clock
        // forward by that much; idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the bottom tab of the title and gives its page once it shows its list. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(MainActivity main, String title, Class<T> type) throws Exception {
        // Clicks each tab whose texts hold the title as a whole entry, so "Me" does not match a
        // tab reading "Home".
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_bottom_tab);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (texts(tabs.getChildAt(i)).contains(title)) {
                tabs.getChildAt(i).performClick();
            }
        }
        Fragment shown = null;
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            // Keeps the last fragment of exactly the given class, which a subclass does not match,
            // whose user-visible hint is set.
            shown = type == page.getClass() && page.getUserVisibleHint() ? page : shown;
        }
        final Fragment page = shown;
        // The list may get its adapter later than the click, so this waits for it before the page
        // is returned.
        waitFor("the list of " + title, () -> list(page).getAdapter() != null);
        return (T) page;
    }

    static ListView list(Fragment page) {
        // Looks up android.R.id.list inside the fragment's view, so the view must already exist.
        return (ListView) page.getView().findViewById(android.R.id.list);
    }

    /** The view types of the list's sections, after its header views. */
    static List<String> viewTypes(ListView list) {
        List<String> types = new ArrayList<String>();
        // Header views take the first positions of the list's adapter, so counting starts after
        // them; e.g. with one header and three sections getCount is 4 and positions 1 to 3 are
        // read.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            types.add(((HomeSection) list.getAdapter().getItem(i)).mViewType);
        }
        return types;
    }

    static List<String> seedTypes(JSONArray seeds) {
        List<String> types = new ArrayList<String>();
        for (Object seed : seeds) {
            // Reads the view_type of each section the server gives, in order, to compare with
            // viewTypes.
            types.add(((JSONObject) seed).getString("view_type"));
        }
        return types;
    }

    JSONObject v1() {
        // The v1 subtree of the server's data; tests read expected sections from it and edit it to
        // change later replies.
        return server.data.getJSONObject("v1");
    }

    static Intent pluginOpened(Activity activity, String pluginId) {
        // Takes the next activity this activity started, checks that it is a plugin-root intent
        // for the given id, and returns it for more checks; each call uses up one started intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BasePluginFragment.ACTION_PLUGIN_ROOT, intent.getAction());
        assertEquals(pluginId, intent.getStringExtra("pluginId"));
        return intent;
    }

    @Test
    public void theHomeTabShowsTheServersGalleryAndSectionsAndPullingReloadsThem() throws Exception {
        MainActivity main = openMain();
        HomeFragment home = tab(main, "Home", HomeFragment.class);
        final ListView list = list(home);
        // The list's section types must equal the server's home sections in the same order.
        assertEquals(seedTypes(v1().getJSONObject("home").getJSONArray("sections")), viewTypes(list));
        assertTrue(texts(list).containsAll(Arrays.asList("Phones", "Phone X1", "1999 yuan")));

        // the gallery: the server's three pages behind their dots, turning by themselves
        ViewPager gallery = (ViewPager) home.getView().findViewById(R.id.home_gallery_viewpager);
        // The gallery adapter's getReallyCount must match the server's three pages.
        assertEquals(3, ((HomeGalleryPagerAdapter) gallery.getAdapter()).getReallyCount());
        assertTrue(home.getView().findViewById(R.id.home_gallery_indicator).isShown());
        int page = gallery.getCurrentItem();
        // Four seconds must turn the gallery exactly one page on its own, e.g. from item 0 to item
        // 1.
        idle(4000);
        assertEquals(page + 1, gallery.getCurrentItem());

        // Renames the first home section in the server's data so that the reload can be seen.
        v1().getJSONObject("home").getJSONArray("sections").getJSONObject(0).getJSONObject("body")
                .put("title_name", "New phones");
        // Calls the refresh layout's listener directly from its private mListener field, the same
        // call a pull gesture makes, because no gesture is played here.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(
                home.getView().findViewById(R.id.home_fragment_pulltorefreshlayout), "mListener").onRefresh();
        waitFor("the new title", () -> texts(list).contains("New phones"));

        // The search box must open plugin 109.
        home.getView().findViewById(R.id.home_fragment_search).performClick();
        pluginOpened(main, "109");
        // the cart needs a login first
        home.getView().findViewById(R.id.home_fragment_cartlayout).performClick();
        // With nobody logged in, the cart shows the login-first toast and starts LoginActivity for
        // a result.
        assertEquals(main.getString(R.string.login_before_check_shopping_cart), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void theCategoryTabShowsEachCategoryWithItsGroup() throws Exception {
        // Each top-level category in the server's tree must give a title row followed by a group
        // row, e.g. three categories give six types alternating category_title and category_group.
        CategoryFragment categories = tab(openMain(), "Categories", CategoryFragment.class);
        JSONArray tree = server.data.getJSONArray("categories");
        List<String> expected = new ArrayList<String>();
        for (int i = 0; i < tree.size(); i++) {
            expected.addAll(Arrays.asList("category_title", "category_group"));
        }
        assertEquals(expected, viewTypes(list(categories)));
        // Only the first category's name and description are checked as text.
        assertTrue(texts(list(categories)).containsAll(Arrays.asList(tree.getJSONObject(0).getString("cat_name"),
                tree.getJSONObject(0).getString("description"))));
    }

    @Test
    public void theRecommendTabShowsTheServersPicksWithTheirReviews() throws Exception {
        // The recommendations page is the tab titled "For you"; its sections and a pick's review
        // text must come from the server's recommend data.
        HomeRecommendFragment picks = tab(openMain(), "For you", HomeRecommendFragment.class);
        assertEquals(seedTypes(v1().getJSONObject("recommend").getJSONArray("sections")), viewTypes(list(picks)));
        assertTrue(texts(list(picks)).containsAll(Arrays.asList("Picked for you", "Phone X1 Starter Kit",
                "\u201cQuick and smooth, and the camera is great in daylight.\u201d \u2014 Lin")));
    }

    @Test
    public void theEventsTabOfTheServersTabsShowsTheActivityPage() throws Exception {
        // the tabs the server gave at the last start, read at this one as MainTabActivity does
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "main_config").toPath(),
                v1().getJSONObject("tabCfg").toJSONString().getBytes("UTF-8"));
        // init reads the main_config file just written, so it must run before openMain for the
        // activity to build its tabs from that config.
        MainFragmentConfigHelper.getInstance().init(RuntimeEnvironment.getApplication());
        MainActivity main = openMain();
        // The saved config shows "Events" where the default bar has "For you", as the user-centre
        // test below shows.
        assertEquals(Arrays.asList("Home", "Categories", "Events", "Me"), texts(main.findViewById(R.id.main_bottom_tab)));

        HDFragment events = tab(main, "Events", HDFragment.class);
        // The events page lists the server's activity sections in order.
        assertEquals(seedTypes(v1().getJSONObject("activity").getJSONArray("sections")), viewTypes(list(events)));
        assertTrue(texts(list(events)).containsAll(Arrays.asList("Deals", "All deals")));
    }

    @Test
    public void theUserCentreShowsTheUsersCountersAndTheyOpenTheOrders() throws Exception {
        // Logs in user 10001 before the activity is opened.
        LoginManager.getInstance().onAccountLoginSucceed("10001", "st-10001", "sec-10001");
        MainActivity main = openMain();
        final UserCentralFragment centre = tab(main, "Me", UserCentralFragment.class);
        // Waits for the user line and each counter's label and value: to pay 1, to receive 1, to
        // review 3.
        waitFor("the name and counters", () -> texts(list(centre)).containsAll(Arrays.asList(
                "reader@example.com (10001)", "To pay", "1", "To receive", "1", "To review", "3")));
        // The bottom bar's texts must be the four tab titles followed by the badge "7".
        waitFor("the badge", () -> Arrays.asList("Home", "Categories", "For you", "Me", "7").equals(
                texts(main.findViewById(R.id.main_bottom_tab))));
        // the coupons' row takes the count and tip of its plugin
        idle(250);
        assertTrue(texts(list(centre)).containsAll(Arrays.asList("My coupons", "2 to use", "2")));

        // Tapping the to-pay counter opens orders plugin 103 with its type and root fragment as
        // extras.
        list(centre).findViewById(R.id.usercentral_listheader_pendingpayment_container).performClick();
        Intent orders = pluginOpened(main, "103");
        assertEquals("7", orders.getStringExtra("type"));
        assertEquals("com.xiaomi.shop2.plugin.order.OrderListFragment", orders.getStringExtra("root"));
    }

    /** The shown counters: to pay, to receive, to review. */
    static List<String> counters(Fragment centre) {
        // Gathers the texts of the three counter views; the logout check below expects an empty
        // list once no user is shown.
        List<String> counts = new ArrayList<String>();
        for (int id : new int[] {R.id.usercentral_listheader_pendingpayment_textview_counter,
                R.id.usercentral_listheader_pendingreceipt_textview_counter,
                R.id.usercentral_listheader_pendingreviews_textview_counter}) {
            counts.addAll(texts(list(centre).findViewById(id)));
        }
        return counts;
    }

    @Test
    public void aLoginAndALogoutReloadTheUserCentre() throws Exception {
        MainActivity main = openMain();
        final UserCentralFragment centre = tab(main, "Me", UserCentralFragment.class);
        View name = list(centre).findViewById(R.id.usercentral_listheader_usertip);
        // Without a login, the user tip line is hidden.
        assertFalse(name.isShown());

        // Tapping the avatar asks LoginActivity for a result.
        list(centre).findViewById(R.id.usercentral_listheader_imageview).performClick();
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), asked.getComponent().getClassName());
        // Answers that request the way a successful login would, with the user id, service token
        // and security extras.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("key_user_id", "10001")
                .putExtra("key_service_token", "st-10001").putExtra("key_security", "sec-10001"));
        // Waits for both the user line and the counters 1, 1 and 3 in to-pay, to-receive,
        // to-review order.
        waitFor("the user", () -> texts(list(centre)).contains("reader@example.com (10001)")
                && Arrays.asList("1", "1", "3").equals(counters(centre)));
        assertTrue(name.isShown());
        // the login's other counter request answered too
        waitFor("the requests", () -> ((Set<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(
                RequestQueueManager.getInstance(), "mRequestQueue"), "mCurrent")).isEmpty());
        // The queue removes a request from mCurrent on its worker only after it has posted the
        // callbacks to the main looper, so an empty set can still leave replies queued; idle(0)
        // runs them now, so none arrives after the logout and fills the centre again.
        idle(0);
        // a logout (the settings plugin's) shows the centre without a user again
        LoginManager.getInstance().logout();
        // After the logout, the centre must hide the tip line and show no counter values.
        waitFor("no user", () -> !name.isShown() && counters(centre).isEmpty());
    }

    @Test
    public void theMapShowsItsPageUnderItsTitle() {
        // A plain FragmentActivity hosts the map fragment by itself, without the main screen.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MapFragment map = new MapFragment();
        Bundle args = new Bundle();
        args.putString("url", "http://m.vendor.example/service/map.html");
        args.putString("title", "Service centres");
        // The fragment takes the page address from its url argument and its heading from its title
        // argument.
        map.setArguments(args);
        // commitNow attaches the fragment at once, so its view exists for the checks below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, map).commitNow();
        assertTrue(texts(map.getView()).contains("Service centres"));
        // The root's second child is the WebView; the title was checked above.
        WebView page = (WebView) ((ViewGroup) map.getView()).getChildAt(1);
        // Robolectric's WebView shadow records the last URL passed to loadUrl.
        assertEquals("http://m.vendor.example/service/map.html", shadowOf(page).getLastLoadedUrl());
    }

    static View row(HomeThemeListAdapter adapter, int position) {
        // Builds a fresh row on every call, with no view to reuse and no parent.
        return adapter.getView(position, null, null);
    }

    @Test
    public void eachSectionTypeIsDrawnAsItsRowAndItsTapRunsItsAction() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HomeThemeListAdapter adapter = new HomeThemeListAdapter(activity);
        // A shared product body, left unclosed so that each use closes it; its price 10 and market
        // price 12 differ, so the market price is shown.
        String product = "{'product_name':'P','product_brief':'B','product_price':'10','market_price':'12'";
        // Three cell items, used by all three cell layouts.
        String items = "'items':[{'img_url':'a'},{'img_url':'b'},{'img_url':'c'}]";
        adapter.updateAdapter(new ArrayList<HomeSection>(JSON.parseArray("["
                + "{'view_type':'title_more','body':{'title_name':'T','more_name':'M'},'action':{'type':'plugin','path':'109'}},"
                + "{'view_type':'category_title','body':{'category_name':'C','category_more_name':'D'}},"
                + "{'view_type':'service_enter_item','body':{'service_name':'S'},'action':{'type':'url','path':'http://s/'}},"
                + "{'view_type':'list_normal','body':" + product + "}},"
                + "{'view_type':'list_normal1','body':{'product_name':'P','product_brief':'B','product_price':'10','market_price':'10'}},"
                + "{'view_type':'list_one','body':" + product + "}},"
                + "{'view_type':'list_comment_new','body':" + product + "}},"
                + "{'view_type':'cells_auto_fill','body':{'col_span':2," + items + "}},"
                + "{'view_type':'cells_auto_fill_itemplus','body':{'col_span':2," + items + "}},"
                + "{'view_type':'cells_new','body':{" + items + "}},"
                + "{'view_type':'banner','body':{'w':400,'h':100}},"
                + "{'view_type':'video','body':{}},{'view_type':'home_title'}]", HomeSection.class)));
        assertEquals(11, adapter.getCount()); // an unknown type and a section without a body are left out

        // Positions 0 to 10 follow the sections in order, with video and home_title gone:
        // title_more, category_title, service_enter_item, list_normal, list_normal1, list_one,
        // list_comment_new, the three cell types and banner.
        assertEquals(Arrays.asList("T", "M"), texts(row(adapter, 0)));
        assertEquals(Arrays.asList("C", "D"), texts(row(adapter, 1)));
        ViewGroup service = (ViewGroup) row(adapter, 2);
        assertTrue(service.getChildAt(0) instanceof ImageView);
        assertEquals(Arrays.asList("S"), texts(service));
        // list_normal: image at the left, list_normal1 at the right, list_one above; the market price struck
        // through, left out when it is the price; a review (list_comment_new) has no prices
        ViewGroup normal = (ViewGroup) row(adapter, 3);
        assertTrue(normal.getChildAt(0) instanceof ImageView);
        assertEquals(Arrays.asList("P", "B", "10 yuan", "12 yuan"), texts(normal));
        // The market price is the second view of the third child of the text column, which is the
        // row's second child.
        TextView market = (TextView) ((ViewGroup) ((ViewGroup) normal.getChildAt(1)).getChildAt(2)).getChildAt(1);
        assertTrue((market.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        ViewGroup normal1 = (ViewGroup) row(adapter, 4);
        assertTrue(normal1.getChildAt(1) instanceof ImageView);
        // list_normal1's market price equals its price, so only "10 yuan" is shown.
        assertEquals(Arrays.asList("P", "B", "10 yuan"), texts(normal1));
        LinearLayout one = (LinearLayout) row(adapter, 5);
        assertEquals(LinearLayout.VERTICAL, one.getOrientation());
        assertTrue(one.getChildAt(0) instanceof ImageView);
        assertEquals(Arrays.asList("P", "B"), texts(row(adapter, 6)));
        // cells: rows of col_span cells (itemplus: the first cell takes a row), cells_new all in one row
        assertEquals(Arrays.asList(2, 1), cellsPerRow(row(adapter, 7)));
        // With itemplus the first item stands alone, and the other two share a row.
        assertEquals(Arrays.asList(1, 2), cellsPerRow(row(adapter, 8)));
        assertEquals(Arrays.asList(3), cellsPerRow(row(adapter, 9)));
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The banner keeps its 400 by 100 ratio at full screen width, so its height is width * 100
        // / 400; e.g. a 720-pixel width gives 180.
        assertEquals(width / 4, row(adapter, 10).getLayoutParams().height);

        // title_more's plugin action must open plugin 109.
        row(adapter, 0).performClick();
        pluginOpened(activity, "109");
        // service_enter_item's url action must open WebActivity at its path.
        row(adapter, 2).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://s/", web.getStringExtra(WebFragment.EXTRA_URL));
    }

    static List<Integer> cellsPerRow(View grid) {
        List<Integer> counts = new ArrayList<Integer>();
        for (int i = 0; i < ((ViewGroup) grid).getChildCount(); i++) {
            View line = ((ViewGroup) grid).getChildAt(i);
            // A child that is not a ViewGroup counts as one cell.
            counts.add(line instanceof ViewGroup ? ((ViewGroup) line).getChildCount() : 1);
        }
        return counts;
    }

    @Test
    public void countersGiveEachBadgeItsTextAndNoneClearsThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BadgeView payment = new BadgeView(activity, null);
        BadgeView delivery = new BadgeView(activity, null);
        BadgeView reviews = new BadgeView(activity, null);
        View paymentLine = new View(activity);
        View deliveryLine = new View(activity);
        ShopCounterPresenter presenter = new ShopCounterPresenter();
        // Each counter gets its badge and a line view that is shown in its place when there is no
        // count.
        presenter.setWaitPaymentConter(payment, paymentLine);
        presenter.setWaitDeliveryCounter(delivery, deliveryLine);
        presenter.setWaiitReviewsCounter(reviews, new View(activity));
        // Counts of 2, 0 and 120, plus a count and tip for plugin 107.
        UserCentralCounterInfo counters = JSON.parseObject("{'payment_count':2,'delivery_count':0,'uncomment_count':120,"
                + "'plugin_count':[{'plugin_id':'107','count':4,'tip':'4 to use'}]}", UserCentralCounterInfo.class);

        presenter.refreshUI(counters);
        assertEquals("2", payment.getText().toString());
        // A count of 2 shows as text and hides its line; a count of 0 hides the badge and shows
        // the line.
        assertTrue(payment.getVisibility() == View.VISIBLE && paymentLine.getVisibility() == View.GONE);
        assertTrue(delivery.getVisibility() == View.GONE && deliveryLine.getVisibility() == View.VISIBLE);
        // Counts above 99 show as "99+", here for 120.
        assertEquals("99+", reviews.getText().toString());
        // a service entry opening a counted plugin shows its tip and count
        UsecentralPageListAdapter rows = new UsecentralPageListAdapter(activity);
        rows.updateAdapter(new ArrayList<HomeSection>(JSON.parseArray("["
                + "{'view_type':'service_enter_item','body':{'service_name':'Coupons'},'action':{'type':'plugin','path':'107'}},"
                + "{'view_type':'service_enter_item','body':{'service_name':'Settings'},'action':{'type':'plugin','path':'114'}}]",
                HomeSection.class)));
        // The rows were given no counters, yet the row opening plugin 107 shows the tip and count
        // passed to refreshUI above; plugin 114 has none, so Settings shows only its name.
        assertEquals(Arrays.asList("Coupons", "4 to use", "4"), texts(row(rows, 0)));
        assertEquals(Arrays.asList("Settings"), texts(row(rows, 1)));

        // A null counter set clears them: every badge hides, the lines show again, and a row built
        // afterwards drops the plugin's count.
        presenter.refreshUI(null);
        assertTrue(payment.getVisibility() == View.GONE && paymentLine.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, reviews.getVisibility());
        assertFalse(texts(row(rows, 0)).contains("4"));
    }
}
