/*
 * Tests for the phone start screen, MainTabActivity, and the way it hands over to MainActivity.
 * The public static helpers are shared with other tests. passTimeUntil advances the main looper's
 * clock while polling, nextScreen captures the next activity started, start and launch follow the
 * start screen to MainActivity, and tabs reads the bottom tab titles. Each test shapes the stub
 * server's data or saved preferences first, then checks which screens, plugin intents, dialogs and
 * saved settings come out.
 */
package com.xiaomi.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xiaomi.ShopTestCase;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.shop.MainApplicationTest;
import com.xiaomi.shop.R;
import com.xiaomi.shop.activity.MainTabActivity.SplashUtil;
import com.xiaomi.shop.xmsf.account.LoginManager;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.shop2.activity.CtaActivity;
import com.xiaomi.shop2.activity.MainActivity;
import com.xiaomi.shop2.util.Device;
import com.xiaomi.shop2.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@Config(qualifiers = "w360dp-h640dp-port")
public class MainTabActivityTest extends ShopTestCase {

    /** Like waitFor, but the clock moves on too, so the splash's and the stage queue's delays pass. */
    public static void passTimeUntil(String what, final Callable<Boolean> condition) throws Exception {
        // Each poll moves the main looper 100 ms forward before checking, so delayed posts such as
        // the splash timers get to run. waitFor alone would never reach them.
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /** The next screen the activity starts, once it starts one. */
    public static Intent nextScreen(final Activity activity) throws Exception {
        // A one-element array lets the lambda pass back the intent it read.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the poll keeps the first
        // non-null one instead of reading the queue again.
        passTimeUntil("the screen after " + activity, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the phone version with the intent until it goes on to its main screen, with that screen's intent. */
    public static Intent start(Intent intent) throws Exception {
        // A null intent is allowed here and gives a plain launcher-style start.
        Intent main = nextScreen(Robolectric.buildActivity(MainTabActivity.class, intent).setup().get());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    /** Starts the phone version with the intent and follows it to its main screen. */
    public static MainActivity launch(Intent intent) throws Exception {
        // Robolectric does not start the next activity itself, so MainActivity is built from the
        // intent the start screen produced.
        return Robolectric.buildActivity(MainActivity.class, start(intent)).setup().get();
    }

    /** The titles of the main screen's bottom tabs, once they are there. */
    public static List<String> tabs(Activity main) throws Exception {
        // Each tab is taken to be a ViewGroup whose first child is the TextView with its title.
        final ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_bottom_tab);
        passTimeUntil("the tabs", () -> tabs.getChildCount() > 0);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return titles;
    }

    @Test
    public void aPushStartReachesTheMainScreenWithFourTabsItsPluginAndTheLaunchAd() throws Exception {
        // A notified push message whose content names plugin 102.
        MiPushMessage message = new MiPushMessage();
        message.setNotified(true);
        message.setContent("{\"pid\":\"102\"}");
        // Delivered as a click. Idling lets the receiver start the app, whose start intent is then
        // taken from the application.
        PushMessageReceiver.deliver(ShopApp.instance, PushMessageReceiver.TYPE_CLICKED, message);
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        assertEquals("[Home, Categories, For you, Me]", tabs(main).toString());
        // After the tabs appear, MainActivity opens the pushed plugin: pluginId 102, with m0 as
        // pluginPrevious.
        Intent plugin = shadowOf(main).getNextStartedActivity();
        assertEquals("com.xiaomi.shop2.pluginRoot", plugin.getAction());
        assertEquals("102", plugin.getStringExtra("pluginId"));
        assertEquals("m0", plugin.getStringExtra("pluginPrevious"));
        // the launch ad the start saved shows once on the home tab
        passTimeUntil("the launch ad", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The ad's id is saved once it has been shown, which is how the app knows the ad has been
        // shown.
        assertEquals("ad-members-day", PreferenceUtil.getStringPref(ShopApp.instance, "pref_key_ad_info_id", ""));
    }

    @Test
    public void agreeingToTheConsentRunsInitCtaOnceAndTheStartGoesOn() throws Exception {
        Device.CHANNEL_ID = "1.3.1"; // the channel whose first start asks for consent
        // The app is restarted in its main process so that the consent channel's deferred CTA work
        // applies.
        MainApplicationTest.startInProcess("com.xiaomi.padshop");
        // The log is cleared here so that the count below covers only this start and the consent.
        ShadowLog.clear();
        MainTabActivity start = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        Intent ask = shadowOf(start).getNextStartedActivity();
        assertEquals(CtaActivity.class.getName(), ask.getComponent().getClassName());

        CtaActivity consent = Robolectric.buildActivity(CtaActivity.class, ask).setup().get();
        ArrayList<View> agree = new ArrayList<View>();
        // The "Agree" text search can also match non-button views, so only Buttons are clicked.
        consent.getWindow().getDecorView().findViewsWithText(agree, "Agree", View.FIND_VIEWS_WITH_TEXT);
        for (View view : agree) {
            if (view instanceof Button) {
                view.performClick();
            }
        }
        assertTrue(ShopApp.hasInitCta);
        assertTrue(consent.isFinishing());
        // The consent screen's result is fed back by hand, since Robolectric does not deliver it.
        shadowOf(start).receiveResult(ask, shadowOf(consent).getResultCode(), null);
        assertEquals(MainActivity.class.getName(), nextScreen(start).getComponent().getClassName());
        // Exactly one initService entry under the StatService tag shows the CTA work ran once,
        // although both the consent and the resumed start passed through it.
        int inits = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatService")) {
            inits += "initService".equals(item.msg) ? 1 : 0;
        }
        assertEquals(1, inits);
    }

    @Test
    public void aDeepLinkResolvesThroughJumpInfoAndAnUnknownKeyStartsPlainly() throws Exception {
        // The path /app/orders resolves to plugin 103, with the order list as its root and m6 as
        // pluginPrevious.
        MainActivity main = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.shop.example/app/orders")));
        Intent plugin = shadowOf(main).getNextStartedActivity();
        assertEquals("103", plugin.getStringExtra("pluginId"));
        assertEquals("com.xiaomi.shop2.plugin.order.OrderListFragment", plugin.getStringExtra("root"));
        assertEquals("m6", plugin.getStringExtra("pluginPrevious"));

        // A path with no known key starts the main screen with no splash info and no plugin.
        main = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.shop.example/app/nothing")));
        assertNull(main.getIntent().getStringExtra("extra_splashinfo"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aStartWithTheSplashSavesTheServersSettingsShowsItsSkipAndATapOpensItsJump() throws Exception {
        // Mounted external storage lets the start save the splash image that hasSplashImage checks
        // for.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start(null); // the first start fetches the server's splash
        assertTrue(SplashUtil.hasSplashImage() && SplashUtil.isSplashValid());
        // and, with a valid splash, still saves the server's motto and tab settings
        runStageQueue();
        assertEquals("Good things at honest prices", PreferenceUtil.getStringPref(ShopApp.instance, "app_motto", ""));
        assertTrue(new File(ShopApp.instance.getFilesDir(), "main_config").exists());

        // The second start has the saved splash. It waits until the image takes taps and the skip
        // button is visible, since both appear after a delay.
        final MainTabActivity start = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        passTimeUntil("the splash's tap and skip", () -> start.findViewById(R.id.bg).hasOnClickListeners()
                && start.findViewById(R.id.skip).getVisibility() == View.VISIBLE);
        start.findViewById(R.id.bg).performClick();
        // The tap passes the splash's jump as JSON: plugin 103 with m5 as pluginPrevious.
        JSONObject jump = JSON.parseObject(shadowOf(start).getNextStartedActivity().getStringExtra("extra_splashinfo"));
        assertEquals("103", jump.getString("pid"));
        assertEquals("m5", jump.getString("pluginPrevious"));
    }

    @Test
    public void aSplashCountsOnlyInsideItsWindow() throws Exception {
        // Times are in seconds. With now = 1000, the windows are 940–1060 (open now), 1060–1120
        // (not yet started) and 880–940 (already ended).
        long now = System.currentTimeMillis() / 1000;
        long[][] windows = {{now - 60, now + 60}, {now + 60, now + 120}, {now - 120, now - 60}};
        for (long[] window : windows) {
            // jump_info is itself a JSON string inside the saved JSON, hence the escaped quotes.
            PreferenceUtil.setStringPref(ShopApp.instance, "pref_key_splash_info_new", "{\"start\":" + window[0]
                    + ",\"end\":" + window[1] + ",\"jump_info\":\"{\\\"pid\\\":\\\"103\\\"}\"}");
            // A reference comparison marks the first window as the only one expected to be valid.
            boolean inside = window == windows[0];
            assertEquals(inside, SplashUtil.isSplashValid());
            assertEquals(inside, SplashUtil.getJumpInfo() != null);
        }
    }

    @Test
    public void theTabsFollowTheServersConfigFromTheNextStartAndFallBackToTheDefaults() throws Exception {
        JSONArray items = server.data.getJSONObject("v1").getJSONObject("tabCfg").getJSONArray("items");
        // Adds a shown item of type video at the front of the server's tab items.
        items.add(0, new JSONObject().fluentPut("type", "video").fluentPut("name", "Video")
                .fluentPut("is_show", true));
        // This launch fetches the new config, but the tabs it shows are still the defaults,
        // because a saved config applies only from the following start.
        assertEquals("[Home, Categories, For you, Me]", tabs(launch(null)).toString());
        // shown items of known types, in the server's order
        assertEquals("[Home, Categories, Events, Me]", tabs(launch(null)).toString());

        // Hides every server item; with nothing to show, the next start after the save falls back
        // to the four default tabs.
        for (Object item : items) {
            ((JSONObject) item).put("is_show", false);
        }
        start(null); // saves it; the start after shows no tab of it
        assertEquals("[Home, Categories, For you, Me]", tabs(launch(null)).toString());
    }

    @Test
    public void anExpiredTokenLogsTheUserOutAndAValidOneStays() throws Exception {
        // st-10001 is a token the stub server accepts for 10001, so the start keeps the login.
        LoginManager.getInstance().onAccountLoginSucceed("10001", "st-10001", "sec-10001");
        start(null);
        assertTrue(LoginManager.getInstance().hasLogin());

        LoginManager.getInstance().onAccountLoginSucceed("10001", "st-stale", "sec-10001"); // one the server no longer knows
        // The motto is removed so that its return shows the start still fetched the server's
        // settings after logging the user out.
        PreferenceUtil.removePref(ShopApp.instance, "app_motto");
        start(null);
        assertFalse(LoginManager.getInstance().hasLogin());
        assertNull(LoginManager.getInstance().getPrefUserId());
        assertEquals("Good things at honest prices", PreferenceUtil.getStringPref(ShopApp.instance, "app_motto", ""));
    }
}
