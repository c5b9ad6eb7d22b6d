/*
 * Drives the shop's web screens under Robolectric: hot links and home cells choose which web
 * screen or the external browser opens, each screen loads its URL, and pages reload on login,
 * logout and reconnect. Static helpers reach the fragment's WebView shadow and call its WE_PAD
 * JavaScript interface by reflection, as a page script would, so each bridge command is checked by
 * the activity it starts or the value it returns. Network state is faked by setting the active
 * NetworkInfo, broadcasting the connectivity change and idling the main looper. Login and the stub
 * server's data come from ShopTestCase and the helpers of the other screen tests.
 */
package com.xiaomi.padshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.xiaomi.ShopTestCase;
import com.xiaomi.padshop.R;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.ui.BaseWebFragment;
import com.xiaomi.shop.xmsf.account.LoginManager;
import com.xiaomi.shop.xmsf.account.ui.LoginActivity;
import com.xiaomi.shop2.util.Coder;
import com.xiaomi.shop2.util.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ConcurrentModificationException;

/**
 * Every test runs at 1280 by 800 dp in landscape, so resources resolve to their landscape variants
 * for that size.
 */
@Config(qualifiers = "w1280dp-h800dp-land")
public class WebPagesTest extends ShopTestCase {

    /** The web view of a page screen's fragment. */
    static ShadowWebView page(BaseWebFragment fragment) {
        // The fragment's mWebView is read directly, so the activity must already be set up for it
        // to exist.
        return shadowOf(fragment.mWebView);
    }

    /** The nav bar's hot link with the given title. */
    static TextView hotLink(BaseNavBarActivity activity, String title) {
        // Children are scanned in order and the first whose text equals the title exactly is
        // returned; the cast means every child must be a TextView, or a ClassCastException is
        // thrown.
        for (int i = 0; i < activity.hotLinkContainer.getChildCount(); i++) {
            TextView link = (TextView) activity.hotLinkContainer.getChildAt(i);
            if (link.getText().toString().equals(title)) {
                return link;
            }
        }
        // Throwing an AssertionError rather than returning null turns a missing link into a test
        // failure that names the title.
        throw new AssertionError("no hot link " + title);
    }

    /** Calls the page's WE_PAD object as a script would. */
    static Object bridge(BaseWebFragment fragment, String method, String type, String params) {
        // The object registered under WE_PAD is looked up, and the method is found by name with
        // two String parameters, type and params; its return value comes back unconverted, so
        // trigger casts it to Boolean and triggerString results compare as a String or null.
        return ReflectionHelpers.callInstanceMethod(page(fragment).getJavascriptInterface("WE_PAD"), method,
                ClassParameter.from(String.class, type), ClassParameter.from(String.class, params));
    }

    static boolean trigger(BaseWebFragment fragment, String type, String params) {
        // Unboxing means a null result from trigger would throw NullPointerException here.
        return (Boolean) bridge(fragment, "trigger", type, params);
    }

    static PureWebActivity openPage(String url) {
        // setup runs the activity through create, start, resume and visible, so its fragment's
        // WebView exists before the test reads it.
        return Robolectric.buildActivity(PureWebActivity.class,
                PureWebActivity.getIntentToMe(RuntimeEnvironment.getApplication(), url)).setup().get();
    }

    static String cookies() {
        while (true) {
            try {
                String cookies = CookieManager.getInstance().getCookie(HostManager.DOMAIN_BASE);
                // A null result, meaning no cookies, becomes "" so that callers can use contains
                // without a null check.
                return cookies == null ? "" : cookies;
            } catch (ConcurrentModificationException e) {
                // Robolectric's cookie store was written meanwhile on the app's pool: read again
            }
        }
    }

    static void setNetwork(NetworkInfo network) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passing null leaves no active network, which the app sees as offline.
        shadowOf(cm).setActiveNetworkInfo(network);
        // The broadcast reaches receivers the app registered; without idling the main looper its
        // delivery would stay queued, and assertions made right after would not see its effects.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static NetworkInfo connected(int type) {
        // Returns a connected, available NetworkInfo of the given type, such as TYPE_WIFI or
        // TYPE_MOBILE, with subtype 0.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
    }

    @Test
    public void eachOpenTypeOpensItsScreenWithTheUrl() throws Exception {
        // The hot link at index 2 is switched to the browser open type and needs no login; the
        // Members click below expects exactly this, a VIEW intent carrying its URL.
        server.data.getJSONArray("hotLinks").getJSONObject(2).put("open_type", "browser");
        server.data.getJSONArray("hotLinks").getJSONObject(2).put("is_login", 0);
        DetailActivityTest.login();
        final MainActivity main = HomeScreenTest.openHome();
        // Hot links arrive asynchronously from the stub server, so the test waits until more than
        // one is laid out before clicking.
        waitFor("the hot links", () -> main.hotLinkContainer.getChildCount() > 1);

        // Each click's intent is taken off the shadow's queue in order, so every assertion pairs
        // with the click just before it.
        hotLink(main, "New arrivals").performClick();
        Intent inner = shadowOf(main).getNextStartedActivity();
        assertEquals(NavBarWebActivity.class.getName(), inner.getComponent().getClassName());
        hotLink(main, "Deals").performClick();
        Intent single = shadowOf(main).getNextStartedActivity();
        assertEquals(PureWebActivity.class.getName(), single.getComponent().getClassName());
        // A home cell with this URL must open the full-screen web activity.
        HomeScreenTest.cell(main, "http://m.vendor.example/event/members.html").performClick();
        Intent full = shadowOf(main).getNextStartedActivity();
        assertEquals(FullScreenWebActivity.class.getName(), full.getComponent().getClassName());
        hotLink(main, "Members").performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://m.vendor.example/members.html", browser.getDataString());

        // each screen loads its URL; the page in the nav bar marks its hot link
        final NavBarWebActivity navBarPage = Robolectric.buildActivity(NavBarWebActivity.class, inner).setup().get();
        assertEquals("http://m.vendor.example/new.html", page(navBarPage.webFragment).getLastLoadedUrl());
        waitFor("the hot links", () -> navBarPage.hotLinkContainer.getChildCount() > 1);
        // The nav bar screen built from this intent selects the link it was opened for: New
        // arrivals is selected and Deals is not.
        assertTrue(hotLink(navBarPage, "New arrivals").isSelected());
        assertFalse(hotLink(navBarPage, "Deals").isSelected());
        PureWebActivity singlePage = Robolectric.buildActivity(PureWebActivity.class, single).setup().get();
        assertEquals("http://m.vendor.example/deals.html", page(singlePage.webFragment).getLastLoadedUrl());
        // Assigning FullScreenWebActivity to a PureWebActivity variable shows it is a subclass,
        // and it is read through the same webFragment field.
        PureWebActivity fullPage = Robolectric.buildActivity(FullScreenWebActivity.class, full).setup().get();
        assertEquals("http://m.vendor.example/event/members.html", page(fullPage.webFragment).getLastLoadedUrl());
    }

    @Test
    public void aHotLinkOnANavBarPageReloadsThatPage() throws Exception {
        DetailActivityTest.login();
        // The page is opened with the New arrivals URL and title; a Members click on it must then
        // switch the page in place.
        ActivityController<NavBarWebActivity> controller = Robolectric.buildActivity(NavBarWebActivity.class,
                NavBarWebActivity.getIntentToMe(RuntimeEnvironment.getApplication(), "http://m.vendor.example/new.html",
                        "New arrivals")).setup();
        final NavBarWebActivity page = controller.get();
        waitFor("the hot links", () -> page.hotLinkContainer.getChildCount() > 1);
        hotLink(page, "Members").performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        // the page on top takes the link itself (Robolectric does not apply launch modes)
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, page.getPackageManager().getActivityInfo(next.getComponent(), 0).launchMode);
        // Handing the started intent back through newIntent imitates singleTop reuse: this same
        // activity must load the Members URL and move the selection to Members.
        controller.newIntent(next);
        assertEquals("http://m.vendor.example/members.html", page(page.webFragment).getLastLoadedUrl());
        assertTrue(hotLink(page, "Members").isSelected());
        assertFalse(hotLink(page, "New arrivals").isSelected());
    }

    @Test
    public void thePageCarriesTheLoginCookiesAndReloadsOnLoginLogoutAndReconnect() throws Exception {
        // The platform cookie is written at start, possibly after the test begins, so the test
        // awaits it before opening the page.
        waitFor("the start's platform cookie", () -> cookies().contains("Android_native=platform"));
        PureWebActivity activity = openPage("http://m.vendor.example/deals.html");
        ShadowWebView page = page(activity.webFragment);

        DetailActivityTest.login();
        waitFor("the login cookie", () -> cookies().contains("userId=10001"));
        // The page reloads once per change: login makes the count 1, logout 2, and the reconnect
        // below 3.
        assertEquals(1, page.getReloadInvocations());

        LoginManager.getInstance().logout();
        waitFor("no login cookie", () -> !cookies().contains("userId"));
        // The platform cookie survives logout, while the userId cookie is gone.
        assertTrue(cookies().contains("Android_native=platform"));
        assertEquals(2, page.getReloadInvocations());

        // Going offline first turns the Wi-Fi change into a reconnect, and the pair raises the
        // count by exactly one, to 3.
        setNetwork(null);
        setNetwork(connected(ConnectivityManager.TYPE_WIFI));
        assertEquals(3, page.getReloadInvocations());
    }

    @Test
    public void theBridgesCommandsOpenTheirScreens() throws Exception {
        // A newer version on the stub server gives checkupdate an update to offer, which opens the
        // updater screen.
        server.data.getJSONObject("newestApk").put("version", "9.9");
        PackageInfo weiboApp = new PackageInfo();
        weiboApp.packageName = "com.sina.weibo";
        // Installing a package under this name gives the weibo command a share target, and the
        // share intent's component must name that package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weiboApp);
        final PureWebActivity activity = openPage("http://m.vendor.example/deals.html");
        BaseWebFragment web = activity.webFragment;

        // While logged out, login is accepted and starts the login screen; the same command is
        // refused once logged in, as commandsThatDoNotApplyAreIgnored checks.
        assertTrue(trigger(web, "login", null));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        DetailActivityTest.login();
        // Each row holds the command, its params (null where it takes none) and the class of the
        // activity it must start.
        String[][] screens = {
                {"shopping", null, CartActivity.class.getName()},
                {"product", "1003", DetailActivity.class.getName()},
                {"orderlist", null, UserActivity.class.getName()},
                {"productlist", "{\"id\":\"11\",\"name\":\"Phones\"}", ProductsActivity.class.getName()},
        };
        for (String[] screen : screens) {
            // The command name is used as the assertion message, so a failing row can be
            // identified.
            assertTrue(screen[0], trigger(web, screen[0], screen[1]));
            assertEquals(screen[0], screen[2], shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        assertTrue(trigger(web, "opennew", "http://m.vendor.example/other.html"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://m.vendor.example/other.html", browser.getDataString());

        assertTrue(trigger(web, "video", "http://m.vendor.example/ad.mp4"));
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals("video/*", video.getType());
        assertEquals("http://m.vendor.example/ad.mp4", video.getDataString());

        assertTrue(trigger(web, "weibo", "{\"text\":\"Spring sale\",\"image\":\"http://img.shop.example/img/event-spring.png\"}"));
        // The share intent is started asynchronously, so the test waits for it; its EXTRA_STREAM
        // must point to a file ending in sharetoweibo.jpg, and its text is taken from the params.
        waitFor("Weibo's editor", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.sina.weibo", share.getComponent().getPackageName());
        assertEquals("Spring sale", share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("sharetoweibo.jpg"));

        assertTrue(trigger(web, "checkupdate", null));
        // The update offer also arrives asynchronously, once the version has been checked against
        // the server's.
        waitFor("the update offer", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(AppUpdaterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // gohome starts the home screen and finishes the current page.
        assertTrue(trigger(web, "gohome", null));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        NavBarWebActivity navBarPage = Robolectric.buildActivity(NavBarWebActivity.class, NavBarWebActivity.getIntentToMe(
                RuntimeEnvironment.getApplication(), "http://m.vendor.example/new.html", "New arrivals")).setup().get();
        // On a nav bar page, the title bar commands switch the nav bar between GONE and VISIBLE.
        assertTrue(trigger(navBarPage.webFragment, "hidetitlebar", null));
        assertEquals(View.GONE, navBarPage.navBar.getVisibility());
        assertTrue(trigger(navBarPage.webFragment, "showtitlebar", null));
        assertEquals(View.VISIBLE, navBarPage.navBar.getVisibility());
    }

    @Test
    public void theBridgeAnswersTheDevicesFacts() throws Exception {
        DetailActivityTest.login();
        BaseWebFragment web = openPage("http://m.vendor.example/deals.html").webFragment;
        // Calling onPageStarted directly records the page's URL, which the bridge checks before it
        // answers any device fact.
        page(web).getWebViewClient().onPageStarted(web.mWebView, "http://m.vendor.example/deals.html", null);

        // installed answers true and needs no params.
        assertTrue(trigger(web, "installed", null));
        setNetwork(connected(ConnectivityManager.TYPE_MOBILE));
        // iswifi follows the active network's type: mobile gives false and Wi-Fi gives true.
        assertFalse(trigger(web, "iswifi", null));
        setNetwork(connected(ConnectivityManager.TYPE_WIFI));
        assertTrue(trigger(web, "iswifi", null));

        assertEquals(Device.SERIAL_NO, bridge(web, "triggerString", "sn", null));
        // uid_sn_sign is the MD5 of user id 10001, then the serial number, then the salt, joined
        // in that order.
        assertEquals(Coder.encodeMD5("10001" + Device.SERIAL_NO + "SIGN_SALT_PLACEHOLDER"),
                bridge(web, "triggerString", "uid_sn_sign", null));
        // the address read at start, else the Wi-Fi's own
        Device.MAC_ADDRESS = "";
        // With the stored address cleared, mac_address must come from the WifiManager's connection
        // info, which is set here on its shadow.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi.getConnectionInfo()).setMacAddress("0a:1b:2c:3d:4e:5f");
        assertEquals("0a:1b:2c:3d:4e:5f", bridge(web, "triggerString", "mac_address", null));
        // a page elsewhere is told none of them
        page(web).getWebViewClient().onPageStarted(web.mWebView, "http://pages.example.org/", null);
        assertNull(bridge(web, "triggerString", "sn", null));
    }

    @Test
    public void commandsThatDoNotApplyAreIgnored() throws Exception {
        PureWebActivity activity = openPage("http://m.vendor.example/deals.html");
        // An unknown command returns false from trigger and null from triggerString.
        assertFalse(trigger(activity.webFragment, "nosuch", null));
        assertNull(bridge(activity.webFragment, "triggerString", "nosuch", null));
        // productlist is refused when its params carry an id but no name.
        assertFalse(trigger(activity.webFragment, "productlist", "{\"id\":\"11\"}"));
        DetailActivityTest.login();
        // login is refused while already logged in; none of these calls may start any activity.
        assertFalse(trigger(activity.webFragment, "login", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aLinkThatNeedsLoginAsksForItWhileLoggedOut() throws Exception {
        final MainActivity main = HomeScreenTest.openHome();
        waitFor("the hot links", () -> main.hotLinkContainer.getChildCount() > 1);
        // In the stub data Members needs login, so while logged out its click opens the login
        // screen; after login the same click carries the campaign URL as an extra.
        hotLink(main, "Members").performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        DetailActivityTest.login();
        hotLink(main, "Members").performClick();
        assertEquals("http://m.vendor.example/members.html",
                shadowOf(main).getNextStartedActivity().getStringExtra("com.xiaomi.shop.extra_compaign_url"));
    }

    @Test
    public void offlineTheNavBarPageOffersTheSettings() throws Exception {
        // Going offline before the activity is created makes its loading view show the
        // network-unavailable text at once.
        setNetwork(null);
        NavBarWebActivity activity = Robolectric.buildActivity(NavBarWebActivity.class, NavBarWebActivity.getIntentToMe(
                RuntimeEnvironment.getApplication(), "http://m.vendor.example/new.html", "New arrivals")).setup().get();
        View loading = activity.findViewById(R.id.loading);
        assertTrue(loading.isShown());
        assertEquals(activity.getString(R.string.network_unavaliable),
                ((TextView) loading.findViewById(R.id.empty_text)).getText().toString());
        // The loading view's button opens the system settings.
        loading.findViewById(R.id.button).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
