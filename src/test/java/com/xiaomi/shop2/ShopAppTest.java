/*
 * Checks how LoginManager tells its listeners of a login and a logout, with ShopApp as one of
 * those listeners: it sets the push alias for the user on login and removes it on logout. A second
 * test seeds preferences as though a login were kept, starts the application in its process, and
 * finds the login cleared.
 */
package com.xiaomi.shop2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.xiaomi.ShopTestCase;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mishop.pushapi.PushClient;
import com.xiaomi.shop.MainApplicationTest;
import com.xiaomi.shop.xmsf.account.LoginManager;
import com.xiaomi.shop2.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShopAppTest extends ShopTestCase {

    @Test
    public void aLoginAndALogoutReachTheListeners() {
        final List<String> heard = new ArrayList<String>();
        // The listener writes down each callback so the order can be checked at the end.
        LoginManager.getInstance().addLoginListener(new LoginManager.AccountListener() {
            @Override
            public void onLogin(String userId, String authToken, String security) {
                heard.add("login " + userId + " " + authToken + " " + security);
            }

            @Override
            public void onLogout() {
                heard.add("logout");
            }

            @Override
            public void onInvalidAuthonToken() {
                heard.add("invalid");
            }
        });

        LoginManager.getInstance().onAccountLoginSucceed("1001", "token", "security");
        assertTrue(LoginManager.getInstance().hasLogin());
        assertEquals("1001", LoginManager.getInstance().getAccountId());
        // The token is kept under the eshopmobile service.
        assertEquals("token", LoginManager.getInstance().getExtendedAuthToken("eshopmobile").authToken);
        // ShopApp is a listener too: the push alias follows the user.
        assertEquals(Collections.singletonList("na_1001"), MiPushClient.getAllAlias(ShopApp.instance));

        LoginManager.getInstance().logout();
        assertFalse(LoginManager.getInstance().hasLogin());
        assertNull(LoginManager.getInstance().getAccountId());
        assertTrue(MiPushClient.getAllAlias(ShopApp.instance).isEmpty());
        // The logout produced no invalid-token callback.
        assertEquals(java.util.Arrays.asList("login 1001 token security", "logout"), heard);
    }

    @Test
    public void aKeptLoginWhoseAccountIsGoneIsLoggedOutAtStart() {
        Context app = RuntimeEnvironment.getApplication();
        // A kept login is the user id plus the token and security joined by a comma, which
        // hasLogin already accepts.
        PreferenceUtil.setStringPref(app, "pref_uid", "1001");
        PreferenceUtil.setStringPref(app, "pref_extended_token", "token,security");
        assertTrue(LoginManager.getInstance().hasLogin());

        // Starting the application in this process name runs its start-up check on the kept login.
        MainApplicationTest.startInProcess("com.xiaomi.padshop");

        assertFalse(LoginManager.getInstance().hasLogin());
        // The default true means a missing preference would fail; the flag must have been written
        // false.
        assertFalse(PreferenceUtil.getBooleanPref(app, "is_clear_login_status", true));
    }
}
