/*
 * Drives the main activity under Robolectric against the redirected test server through three
 * paths: the user-centre badge following the server's order counter, a splash jump and a close URL
 * opening a plugin and then a web page, and a device account's login prompt. Each test sets up the
 * login or the device account before it builds the activity. The badge test fetches its expected
 * count from the server rather than fixing it in the code, so an edit to the server's data changes
 * both sides.
 */
package com.xiaomi.shop2.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.xiaomi.ShopTestCase;
import com.xiaomi.shop.R;
import com.xiaomi.shop.activity.MainTabActivityTest;
import com.xiaomi.shop.xmsf.account.LoginManager;
import com.xiaomi.shop2.account.lib.SubProcessLoginManager;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.shop2.webview.WebActivity;
import com.xiaomi.shop2.webview.WebFragment;
import com.xiaomi.stubs.ServerRedirect;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Runs every test on a 360 by 640 dp portrait screen.
 */
@Config(qualifiers = "w360dp-h640dp-port")
public class MainActivityTest extends ShopTestCase {

    /** The user-centre count the server gives user 10001. */
    private String serverCount() throws Exception {
        // Asks the server directly with the same cookie that logged-in user 10001 sends, so the
        // value is what the app should receive.
        HttpURLConnection connection = ServerRedirect.open("http://api.shop.example/v1/user/counter");
        connection.setRequestProperty("Cookie", "userId=10001; serviceToken=st-10001");
        try (InputStream in = connection.getInputStream()) {
            // The \\A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; the count is kept as the string at data.total_count because that
            // is how the badge text is compared.
            return JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next())
                    .getJSONObject("data").getString("total_count");
        }
    }

    @Test
    public void theUserCentreBadgeShowsTheServersCount() throws Exception {
        // Logs in user 10001 before the activity is built; the cookie in serverCount names the
        // same user and token.
        LoginManager.getInstance().onAccountLoginSucceed("10001", "st-10001", "sec-10001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainTabActivityTest.tabs(main);
        // The fourth child of the bottom tab bar is the user-centre tab, and that tab's second
        // child is the badge TextView.
        ViewGroup userCentre = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_bottom_tab)).getChildAt(3);
        final TextView badge = (TextView) userCentre.getChildAt(1);
        final String count = serverCount();
        // Polls until the badge text equals the server's count as a string, e.g. "3" against "3".
        MainTabActivityTest.passTimeUntil("the server's count", () -> count.equals(badge.getText().toString()));

        // one more order to pay: the counter broadcast fetches the new count
        JSONArray orders = server.data.getJSONObject("orders").getJSONArray("10001");
        // Appending a copy of the first order to user 10001's list in the server's data makes the
        // server count one more order.
        orders.add(orders.get(0));
        ShopApp.instance.updateShopingCount();
        final String more = serverCount();
        MainTabActivityTest.passTimeUntil("the new count", () -> more.equals(badge.getText().toString()));
        // Makes the second wait meaningful: had the count not changed, the badge would already
        // match; e.g. a first count of 3 must now read 4.
        assertEquals(Integer.parseInt(count) + 1, Integer.parseInt(more));
    }

    @Test
    public void aJumpWithAPathOpensItsPluginAndACloseUrlOpensTheWebPage() throws Exception {
        // The splash extra is a JSON object; its pid must come back as the started plugin's
        // pluginId extra and its path as its path extra.
        Intent jump = new Intent().putExtra("extra_splashinfo", "{\"pid\":\"113\",\"path\":\"reviews\"}");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, jump).setup();
        Intent plugin = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("113", plugin.getStringExtra("pluginId"));
        assertEquals("reviews", plugin.getStringExtra("path"));

        // newIntent hands a second intent to the same running activity; getNextStartedActivity
        // takes started intents in order, so the plugin intent read above is not seen again.
        controller.newIntent(new Intent().putExtra("extra_close_url", "http://m.vendor.example/closed.html"));
        Intent web = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://m.vendor.example/closed.html", web.getStringExtra(WebFragment.EXTRA_URL));
    }

    @Test
    public void theDeviceAccountPromptLogsInAndTellsThePushProcess() throws Exception {
        // A device account named by the user id, whose eshopmobile auth token holds the service
        // token and the security joined by a comma.
        Account account = new Account("10001", "com.xiaomi");
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(accounts).addAccount(account);
        accounts.setAuthToken(account, "eshopmobile", "st-10001,sec-10001");
        Robolectric.buildActivity(MainActivity.class).setup();
        ArrayList<View> ok = new ArrayList<View>();
        // findViewsWithText matches any view whose text holds "Log in", so only the Buttons among
        // the matches are clicked.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok, "Log in", View.FIND_VIEWS_WITH_TEXT);
        for (View view : ok) {
            if (view instanceof Button) {
                view.performClick();
            }
        }
        waitFor("the login", () -> LoginManager.getInstance().hasLogin());
        assertEquals("10001", LoginManager.getInstance().getUserId());
        Intent told = null;
        // Keeps the last ACTION_LOGIN broadcast the application sent; if none was sent, told stays
        // null and the assertion below throws.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            told = SubProcessLoginManager.ACTION_LOGIN.equals(sent.getAction()) ? sent : told;
        }
        // The push process must get the account's token unchanged in the broadcast's authToken
        // extra.
        assertEquals("st-10001,sec-10001", told.getStringExtra("authToken"));
    }
}
