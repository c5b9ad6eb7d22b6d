/*
 * Opens registration the way the login screen's register button starts it, then walks each step by
 * pressing the header's right button. Each wait polls for a view that exists only on the next
 * step, since findViewById returns null until that step is shown. The tests cover a full email
 * registration, email format and already-taken errors that keep the step, and the phone step's
 * format check and SMS code request.
 */
package com.xiaomi.shop.xmsf.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.xiaomi.ShopTestCase;
import com.xiaomi.padshop.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * Same screen configuration as the login tests, so the same layouts supply the ids.
 */
@Config(qualifiers = "w1280dp-h800dp-land")
public class RegisterAccountActivityTest extends ShopTestCase {

    static RegisterAccountActivity openRegistration() {
        LoginActivity login = LoginActivityTest.openLogin();
        // The register button starts the registration for a result; its intent is reused so the
        // activity gets the same extras.
        login.findViewById(R.id.reg_account).performClick();
        return Robolectric.buildActivity(RegisterAccountActivity.class,
                shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
    }

    @Test
    public void anEmailRegistrationReachesTheEmailSentPageWithANewAccount() throws Exception {
        final RegisterAccountActivity reg = openRegistration();
        ((RadioGroup) reg.findViewById(R.id.account_types)).check(R.id.reg_type_email);
        // With a type chosen, the header button moves to that type's first step.
        reg.headerRightBtn.performClick();

        waitFor("the email step", () -> reg.findViewById(R.id.email) != null);
        ((EditText) reg.findViewById(R.id.email)).setText("new.reader@example.com");
        reg.headerRightBtn.performClick();

        waitFor("the password step", () -> reg.findViewById(R.id.ev_password) != null);
        ((EditText) reg.findViewById(R.id.ev_password)).setText("fresh-pass");
        ((EditText) reg.findViewById(R.id.ev_password_confirm)).setText("fresh-pass");
        reg.headerRightBtn.performClick();

        waitFor("the email-sent page", () -> reg.findViewById(R.id.btn_finish) != null);
        // The email-sent page shows the address in a view that also has the id email.
        assertEquals("new.reader@example.com", ((TextView) reg.findViewById(R.id.email)).getText().toString());
        // Checks the whole accounts array as text, which is enough to show the new address was
        // stored.
        assertTrue(server.data.getJSONArray("accounts").toString().contains("new.reader@example.com"));
    }

    @Test
    public void aMalformedOrTakenEmailStaysOnItsStepWithTheReason() throws Exception {
        final RegisterAccountActivity reg = openRegistration();
        ((RadioGroup) reg.findViewById(R.id.account_types)).check(R.id.reg_type_email);
        reg.headerRightBtn.performClick();
        waitFor("the email step", () -> reg.findViewById(R.id.email) != null);
        final EditText email = (EditText) reg.findViewById(R.id.email);

        email.setText("not-an-email");
        reg.headerRightBtn.performClick();
        // The error sits on the EditText; String.valueOf makes a null error the text "null", which
        // fails the comparison while the wait polls.
        waitFor("the format error", () -> reg.getString(R.string.micloud_error_email).equals(String.valueOf(email.getError())));

        email.setText("reader@example.com");
        reg.headerRightBtn.performClick();
        waitFor("the taken error", () -> reg.getString(R.string.email_already_be_used).equals(String.valueOf(email.getError())));
        // The password step never appeared, so the screen stayed on the email step.
        assertTrue(reg.findViewById(R.id.ev_password) == null);
    }

    @Test
    public void aPhoneNumberIsCheckedAndItsSmsCodeAsked() throws Exception {
        final RegisterAccountActivity reg = openRegistration();
        ((RadioGroup) reg.findViewById(R.id.account_types)).check(R.id.reg_type_phone);
        reg.headerRightBtn.performClick();
        waitFor("the phone step", () -> reg.findViewById(R.id.ev_phone) != null);
        final EditText phone = (EditText) reg.findViewById(R.id.ev_phone);

        phone.setText("12345");
        // The phone format is checked when a code is asked for, not by the header button.
        reg.findViewById(R.id.btn_verify_code).performClick();
        waitFor("the format error", () -> reg.getString(R.string.wrong_phone_number_format).equals(String.valueOf(phone.getError())));

        phone.setText("13900000003");
        reg.findViewById(R.id.btn_verify_code).performClick();
        // smsCodes is absent until the first code is made, hence the null check before
        // containsKey.
        waitFor("the SMS code", () -> server.data.getJSONObject("smsCodes") != null
                && server.data.getJSONObject("smsCodes").containsKey("13900000003"));
    }
}
