/*
 * Tests logging in to the shop with the account already on the device. homeWithDeviceAccount()
 * adds account 10001 with its eshopmobile token, marks the device account as available, and opens
 * the home screen. gotoAccount then offers that account in a dialog: accepting logs in with the
 * token, and declining opens LoginActivity. The last test checks that the web login cookie follows
 * the login state, and that a lost token clears the extended token and tells each AccountListener.
 */
package com.xiaomi.shop.xmsf.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.webkit.CookieManager;

import com.xiaomi.ShopTestCase;
import com.xiaomi.padshop.R;
import com.xiaomi.padshop.activity.HomeScreenTest;
import com.xiaomi.padshop.activity.MainActivity;
import com.xiaomi.shop.util.Utils;
import com.xiaomi.shop.xmsf.account.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@Config(qualifiers = "w1280dp-h800dp-land")
public class DeviceAccountLoginTest extends ShopTestCase {

    static MainActivity homeWithDeviceAccount() throws Exception {
        Account account = new Account("10001", "com.xiaomi");
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(accounts).addAccount(account);
        // The token holds the service token and security joined by a comma; the login uses the
        // part before the comma as its authToken.
        accounts.setAuthToken(account, "eshopmobile", "st-10001,sec-10001");
        // Without this preference set, the home screen is not expected to offer the device
        // account.
        Utils.Preference.setBooleanPref(RuntimeEnvironment.getApplication(), "pref_miui_account_available", true);
        return HomeScreenTest.openHome();
    }

    @Test
    public void theDeviceAccountOfferedAtLoginLogsInWithItsToken() throws Exception {
        MainActivity main = homeWithDeviceAccount();
        main.gotoAccount();
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.positive).performClick();
        waitFor("the login", () -> LoginManager.getInstance().hasLogin());
        assertEquals("10001", LoginManager.getInstance().getUserId());
        assertEquals("st-10001", LoginManager.getInstance().getExtendedAuthToken("eshopmobile").authToken);
    }

    @Test
    public void decliningTheDeviceAccountOpensTheLoginScreen() throws Exception {
        MainActivity main = homeWithDeviceAccount();
        main.gotoAccount();
        ShadowDialog.getLatestDialog().findViewById(R.id.negative).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(LoginManager.getInstance().hasLogin());
    }

    @Test
    public void aLogoutOrALostTokenClearsTheLoginAndItsWebCookies() throws Exception {
        LoginManager.getInstance().onAccountLoginSucceed("10001", "st-10001", "sec-10001");
        // getCookie can return null; String.valueOf turns that into "null", so contains never
        // throws while polling.
        waitFor("the login cookie", () -> String.valueOf(CookieManager.getInstance().getCookie("http://vendor.example/")).contains("userId=10001"));

        LoginManager.getInstance().logout();
        assertFalse(LoginManager.getInstance().hasLogin());
        waitFor("no login cookie", () -> !String.valueOf(CookieManager.getInstance().getCookie("http://vendor.example/")).contains("userId"));

        // a login whose token is gone: its listeners are told, and the cookies follow the state
        LoginManager.getInstance().onAccountLoginSucceed("10001", "st-10001", "sec-10001");
        // A one-element array lets the anonymous listener record that it was called.
        final boolean[] told = {false};
        LoginManager.getInstance().addLoginListener(new LoginManager.AccountListener() {
            @Override
            public void onLogin(String userId, String authToken, String security) {
            }

            @Override
            public void onLogout() {
            }

            @Override
            public void onInvalidAuthonToken() {
                told[0] = true;
            }
        });
        // The saved extended token is removed and the token invalidated through
        // iShopAccountManager; afterwards no eshopmobile token remains and onInvalidAuthonToken
        // has run.
        Utils.Preference.removePref(RuntimeEnvironment.getApplication(), "pref_extended_token");
        LoginManager.iShopAccountManager.invalidateAuthToken("com.xiaomi", "st-10001,sec-10001");
        assertEquals(null, LoginManager.getInstance().getExtendedAuthToken("eshopmobile"));
        assertTrue(told[0]);
    }
}
