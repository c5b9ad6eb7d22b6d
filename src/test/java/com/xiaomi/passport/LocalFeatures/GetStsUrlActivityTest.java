/*
 * Robolectric tests that drive the quick-login activity the way a calling app would, each with its
 * own response. open() adds the account to the shadow AccountManager and starts the activity with
 * a response whose receiver appends every answer's code and bundle to two lists kept in step.
 * confirm() types into a field and presses confirm, and waitForAnswer() polls those lists. A
 * successful answer is checked by opening its STS URL through ServerRedirect and reading the
 * returned data. Tests steer the stub server through server.data before opening: a captcha, a
 * second step, a notice, or a stopped server.
 */
package com.xiaomi.passport.LocalFeatures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xiaomi.ShopTestCase;
import com.xiaomi.passport.R;
import com.xiaomi.passport.ui.NotificationActivity;
import com.xiaomi.passport.utils.HashedDeviceIdUtil;
import com.xiaomi.stubs.ServerRedirect;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@Config(qualifiers = "w1280dp-h800dp-land")
public class GetStsUrlActivityTest extends ShopTestCase {
    /** What the caller's response received: each answer's code (0 a result) and bundle. */
    private final List<Integer> codes = new ArrayList<Integer>();
    /**
     * Filled in the same callback as codes, so answers.get(i) and codes.get(i) always describe the
     * same answer.
     */
    private final List<Bundle> answers = new ArrayList<Bundle>();

    /** The quick login as a caller opens it for the device's account, with its response. */
    private ActivityController<GetStsUrlActivity> open(String deviceAccount) {
        // The account is added before the activity is built, so it is already on the device when
        // setup() runs.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(deviceAccount, "com.xiaomi"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetStsUrlActivity.class)
                .putExtra("extra_service_id", "eshopmobile")
                .putExtra("local_feature_response", new LocalFeaturesManagerResponse(new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        codes.add(resultCode);
                        answers.add(resultData);
                    }
                }));
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked right away.
        return Robolectric.buildActivity(GetStsUrlActivity.class, intent).setup();
    }

    /**
     * Used for the password, captcha and verification-code fields alike, because each step is
     * submitted with the same passport_confirm button.
     */
    private static void confirm(GetStsUrlActivity login, int field, String text) {
        ((EditText) login.findViewById(field)).setText(text);
        login.findViewById(R.id.passport_confirm).performClick();
    }

    private void waitForAnswer(final int count) throws Exception {
        // Waits for at least count answers, so a test that already has one answer waits for its
        // second with count 2.
        waitFor("answer " + count, () -> answers.size() >= count);
    }

    /** The service's answer to the STS URL: the user id and service token it logs in with. */
    private static JSONObject openSts(String url) throws Exception {
        // readAllBytes takes the whole body, which is parsed as JSON; only its data object,
        // holding userId and serviceToken, is returned.
        InputStream in = ServerRedirect.open(url).getInputStream();
        return JSON.parseObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("data");
    }

    @Test
    public void theDevicesAccountLogsInAgainAndTheCallerGetsAnStsUrlThatLogsTheServiceIn() throws Exception {
        // Account 10001 with the password reader-pass is the one the stub server accepts, as the
        // checks below show.
        ActivityController<GetStsUrlActivity> controller = open("10001");
        confirm(controller.get(), R.id.et_account_password, "reader-pass");
        waitForAnswer(1);
        assertEquals(0, (int) codes.get(0));
        assertTrue(controller.get().isFinishing());
        JSONObject sts = openSts(answers.get(0).getString("sts_url"));
        assertEquals("10001", sts.getString("userId"));
        assertEquals("st-10001", sts.getString("serviceToken"));

        // the answer is given once: closing the screen afterwards reports no cancel
        controller.destroy();
        assertEquals(1, answers.size());
    }

    @Test
    public void aWrongPasswordIsReportedToTheCallerWithItsText() throws Exception {
        GetStsUrlActivity login = open("10001").get();
        confirm(login, R.id.et_account_password, "not-the-password");
        waitForAnswer(1);
        // A rejected password comes back as error code 1 with the activity's own
        // passport_bad_authentication text, not text from the server.
        assertEquals(1, answers.get(0).getInt(AccountManager.KEY_ERROR_CODE));
        assertEquals(login.getString(R.string.passport_bad_authentication), answers.get(0).getString(AccountManager.KEY_ERROR_MESSAGE));
        assertTrue(login.isFinishing());
    }

    @Test
    public void openedWithoutExtrasItClosesWithoutACrash() {
        // Built with no intent, so there is no service id and no response; the activity must
        // finish during setup.
        assertTrue(Robolectric.buildActivity(GetStsUrlActivity.class).setup().get().isFinishing());
    }

    @Test
    public void anUnknownAccountOrNoNetworkEndsWithTheirCodes() throws Exception {
        // An account name the server does not know; the answer is expected to carry code 7.
        confirm(open("nobody@example.com").get(), R.id.et_account_password, "whatever");
        waitForAnswer(1);
        assertEquals(7, answers.get(0).getInt(AccountManager.KEY_ERROR_CODE));

        // Stopping the server affects only the rest of this test. The second answer lands at index
        // 1 of the same list, hence waitForAnswer(2).
        server.stop();
        confirm(open("10001").get(), R.id.et_account_password, "reader-pass");
        waitForAnswer(2);
        assertEquals(2, answers.get(1).getInt(AccountManager.KEY_ERROR_CODE));
    }

    @Test
    public void aCaptchaAskedForIsShownAndItsCodeLetsTheLoginThrough() throws Exception {
        // Three failed logins on the first stub account make the server ask for a captcha before
        // it accepts the password.
        server.data.getJSONArray("accounts").getJSONObject(0).put("failedLogins", 3);
        final GetStsUrlActivity login = open("10001").get();
        confirm(login, R.id.et_account_password, "reader-pass");
        final ImageView image = (ImageView) login.findViewById(R.id.et_captcha_image);
        // Waits for both the area and the loaded image, because the image arrives after the area
        // is shown.
        waitFor("the captcha", () -> login.findViewById(R.id.et_captcha_area).isShown() && image.getDrawable() != null);
        // Still open and with no answer yet, since the login waits for the captcha.
        assertFalse(login.isFinishing());

        // Takes the last value in the server's captchas map. With one captcha issued, that is the
        // code it expects; with none, code stays null.
        String code = null;
        for (Object made : server.data.getJSONObject("captchas").values()) {
            code = (String) made;
        }
        confirm(login, R.id.et_captcha_code, code);
        waitForAnswer(1);
        assertEquals("10001", openSts(answers.get(0).getString("sts_url")).getString("userId"));
    }

    @Test
    public void aStepTwoCodeFinishesTheLoginAndATrustedDeviceIsNotAskedAgain() throws Exception {
        // The second stub account (index 1, user id 10002) requires a second step on devices it
        // does not trust.
        final GetStsUrlActivity login = open("13800000002").get();
        confirm(login, R.id.et_account_password, "guard-pass");
        waitFor("the second step", () -> login.findViewById(R.id.inner_content_step2).isShown());
        // The second step replaces the first step's content in place.
        assertFalse(login.findViewById(R.id.inner_content).isShown());

        // A wrong code sets an error on the field and sends no answer, so the screen stays open
        // for another try.
        confirm(login, R.id.passport_vcode, "000000");
        waitFor("the wrong code", () -> ((EditText) login.findViewById(R.id.passport_vcode)).getError() != null);
        assertEquals(login.getString(R.string.passport_wrong_vcode),
                ((EditText) login.findViewById(R.id.passport_vcode)).getError().toString());

        ((CheckBox) login.findViewById(R.id.passport_trust_device)).setChecked(true);
        confirm(login, R.id.passport_vcode, "246810");
        waitForAnswer(1);
        assertEquals("10002", openSts(answers.get(0).getString("sts_url")).getString("userId"));
        assertTrue(server.data.getJSONArray("accounts").getJSONObject(1).getJSONArray("trustedDevices")
                .contains(HashedDeviceIdUtil.getHashedDeviceId()));

        // the same device's id again: the password alone is enough
        confirm(open("13800000002").get(), R.id.et_account_password, "guard-pass");
        // The first answer is still in the list, so this waits for the second.
        waitForAnswer(2);
        assertEquals("10002", openSts(answers.get(1).getString("sts_url")).getString("userId"));
    }

    @Test
    public void aNoticeAskedForIsOpenedAndItsPassTokenFinishesTheLogin() throws Exception {
        // The notice flag makes the server answer the password with a notice to show instead of a
        // login.
        server.data.getJSONArray("accounts").getJSONObject(0).put("notice", true);
        GetStsUrlActivity login = open("10001").get();
        confirm(login, R.id.et_account_password, "reader-pass");
        final ShadowActivity shadow = shadowOf(login);
        // peek leaves the intent in the queue; getNext then takes it.
        waitFor("the notice page", () -> shadow.peekNextStartedActivityForResult() != null);
        Intent asked = shadow.getNextStartedActivityForResult().intent;
        assertEquals(NotificationActivity.class.getName(), asked.getComponent().getClassName());

        // Robolectric does not launch the requested activity, so the test builds it from the same
        // intent, waits for it to finish itself, and feeds its result back through receiveResult.
        final NotificationActivity notice = Robolectric.buildActivity(NotificationActivity.class, asked).setup().get();
        waitFor("the notice seen", notice::isFinishing);
        shadow.receiveResult(asked, shadowOf(notice).getResultCode(), shadowOf(notice).getResultIntent());
        waitForAnswer(1);
        assertEquals("10001", openSts(answers.get(0).getString("sts_url")).getString("userId"));
        // The server removes the notice flag once the notice has been passed.
        assertFalse(server.data.getJSONArray("accounts").getJSONObject(0).containsKey("notice"));
    }
}
