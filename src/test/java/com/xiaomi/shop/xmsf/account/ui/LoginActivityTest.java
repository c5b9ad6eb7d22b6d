/*
 * Drives the login screen under Robolectric against the shared test server, where every attempt
 * fills the account and password fields and presses the header's right button. A success ends the
 * activity with RESULT_OK, and the caller's onActivityResult then updates LoginManager and its
 * listeners. Failures leave the screen open with the reason in the status view. Repeated wrong
 * passwords lead to an image captcha, and some accounts ask for a code in a second step. The tests
 * read and change the server's state through server.data, and one stops the server to cause a
 * network error.
 */
package com.xiaomi.shop.xmsf.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.ShopTestCase;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.padshop.R;
import com.xiaomi.padshop.activity.HomeScreenTest;
import com.xiaomi.padshop.activity.MainActivity;
import com.xiaomi.shop.xmsf.account.LoginManager;
import com.xiaomi.shop2.ShopApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * Resources resolve as for a 1280x800 dp landscape screen, so every view id looked up below must
 * exist in the layouts chosen for that configuration.
 */
@Config(qualifiers = "w1280dp-h800dp-land")
public class LoginActivityTest extends ShopTestCase {

    /**
     * Package-private so the registration tests can start from the same screen; setup runs the
     * activity through its lifecycle to resumed, with no intent extras.
     */
    static LoginActivity openLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * The click only starts an attempt, whose answer comes back later, so each caller waits for
     * its own sign of the outcome.
     */
    static void tryLogin(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.account_name)).setText(user);
        ((EditText) login.findViewById(R.id.account_password)).setText(password);
        login.headerRightBtn.performClick();
    }

    /**
     * The second-step code screen reports through tv_status instead, so that test looks its status
     * up directly.
     */
    static TextView status(LoginActivity login) {
        return (TextView) login.findViewById(R.id.login_result_status);
    }

    @Test
    public void aStubAccountLogsInFromAScreenThatNeedsLoginAndItsListenersSeeIt() throws Exception {
        // The login intent is taken from the one the main screen started for a result, so the
        // login runs with that screen's extras and its result can be handed back.
        MainActivity main = HomeScreenTest.openHome();
        main.gotoLogin();
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked).setup().get();
        tryLogin(login, "reader@example.com", "reader-pass");
        waitFor("the login", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // Delivering the login's result intent to the main screen is the step that makes
        // LoginManager report the login asserted below.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        assertTrue(LoginManager.getInstance().hasLogin());
        assertEquals("10001", LoginManager.getInstance().getUserId());
        // the application is a listener: the push alias and the web cookies follow the user
        assertTrue(MiPushClient.getAllAlias(ShopApp.instance).contains("na_10001"));
        // The cookie is waited for rather than asserted at once, and String.valueOf turns a
        // missing cookie into "null" instead of throwing while the wait polls.
        waitFor("the login cookie", () -> String.valueOf(CookieManager.getInstance().getCookie("http://vendor.example/")).contains("userId=10001"));
    }

    @Test
    public void aWrongPasswordAnUnknownUserOrNoNetworkSayWhyAndStay() throws Exception {
        final LoginActivity login = openLogin();
        tryLogin(login, "reader@example.com", "not-the-password");
        // Each wait compares the whole status text with the string resource, so a different error
        // message never satisfies it.
        waitFor("the credential error", () -> status(login).getText().toString().equals(login.getString(R.string.bad_authentication)));
        assertFalse(login.isFinishing());

        tryLogin(login, "nobody@example.com", "whatever");
        waitFor("the user-name error", () -> status(login).getText().toString().equals(login.getString(R.string.error_user_name)));

        // The server is stopped last because no later step needs it; the same valid credentials
        // then fail only for want of a network.
        server.stop();
        tryLogin(login, "reader@example.com", "reader-pass");
        waitFor("the network error", () -> status(login).getText().toString().equals(login.getString(R.string.error_network)));
        assertFalse(login.isFinishing());
    }

    @Test
    public void afterThreeWrongPasswordsTheCaptchaOfTheImageLetsTheLoginThrough() throws Exception {
        final LoginActivity login = openLogin();
        // After each attempt the loop waits until the first account's failedLogins equals that
        // attempt's number, so the next attempt never overlaps it; after the third pass the count
        // is 3.
        for (int i = 1; i <= 3; i++) {
            final int tries = i;
            tryLogin(login, "reader@example.com", "wrong-" + i);
            waitFor("wrong password " + i, () -> server.data.getJSONArray("accounts").getJSONObject(0)
                    .getIntValue("failedLogins") == tries && status(login).isShown());
        }
        // Even the right password is now answered with the captcha, not a login.
        tryLogin(login, "reader@example.com", "reader-pass");
        final ImageView image = (ImageView) login.findViewById(R.id.et_captcha_image);
        waitFor("the captcha", () -> login.findViewById(R.id.et_captcha_area).isShown() && image.getDrawable() != null);

        // a wrong answer: the service makes a new captcha and the screen shows it
        final Drawable first = image.getDrawable();
        ((EditText) login.findViewById(R.id.et_captcha_code)).setText("wrong");
        tryLogin(login, "reader@example.com", "reader-pass");
        // The comparison is by identity, so any newly set Drawable counts as the new captcha.
        waitFor("a new captcha", () -> image.getDrawable() != first);

        // the code the image shows: the last one the service made
        String code = null;
        // Keeps the last value, which assumes the captchas object returns its values in the order
        // the service made them.
        for (Object made : server.data.getJSONObject("captchas").values()) {
            code = (String) made;
        }
        ((EditText) login.findViewById(R.id.et_captcha_code)).setText(code);
        tryLogin(login, "reader@example.com", "reader-pass");
        waitFor("the login", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void anAccountThatAsksForACodeLogsInAtTheSecondStep() throws Exception {
        final LoginActivity login = openLogin();
        tryLogin(login, "13800000002", "guard-pass");
        // The null check is needed because et_vcode exists only once the second step has been
        // shown.
        waitFor("the second step", () -> login.findViewById(R.id.et_vcode) != null && login.findViewById(R.id.et_vcode).isShown());

        ((EditText) login.findViewById(R.id.et_vcode)).setText("000000");
        login.findViewById(R.id.btn_verify).performClick();
        final TextView status = (TextView) login.findViewById(R.id.tv_status);
        waitFor("the code error", () -> status.getText().toString().equals(login.getString(R.string.wrong_vcode)));

        ((EditText) login.findViewById(R.id.et_vcode)).setText("246810");
        login.findViewById(R.id.btn_verify).performClick();
        waitFor("the login", login::isFinishing);
        // The result intent carries the logged-in user's id under key_user_id.
        assertEquals("10002", shadowOf(login).getResultIntent().getStringExtra("key_user_id"));
    }
}
