/*
 * Tests for the page shown when a phone number being registered already belongs to account 10001.
 * openRecyclePage() gives the stub server the SMS code 135790 for PHONE and hosts the fragment in
 * a plain Activity, passing a ticket that either matches that code or does not.
 * registerWithPassword() chooses to register a new account, waits for the password step, and
 * submits a password. Outcomes are read from the host's result, the server's accounts, the latest
 * alert dialog, or the intent the page starts.
 */
package com.xiaomi.passport.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.xiaomi.ShopTestCase;
import com.xiaomi.passport.R;
import com.xiaomi.shop.xmsf.account.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@Config(qualifiers = "w1280dp-h800dp-land")
public class AccountRecycleFragmentTest extends ShopTestCase {
    private static final String PHONE = "13900000009";

    /** The page for a phone whose SMS ticket the service gave, in a screen of the registration. */
    private Activity openRecyclePage(String ticket) {
        // put replaces any smsCodes already in the stub data, so PHONE and 135790 is the only pair
        // the server knows.
        server.data.put("smsCodes", new JSONObject().fluentPut(PHONE, "135790"));
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // commitNow adds the fragment synchronously, so its views can be found as soon as this
        // method returns.
        screen.getFragmentManager().beginTransaction().add(android.R.id.content,
                AccountRecycleFragment.getAccountRecycleFragment("10001", "reader@example.com", ticket, PHONE, "CN", false))
                .commitNow();
        return screen;
    }

    private static void registerWithPassword(Activity screen) {
        screen.findViewById(R.id.btn_reg_account).performClick();
        // Idling runs the work the register click posted, which is what brings up the password
        // field and confirm button used next.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.et_account_password)).setText("fresh-pass");
        screen.findViewById(R.id.passport_confirm).performClick();
    }

    @Test
    public void registeringANewAccountWithThePhonesTicketAddsIt() throws Exception {
        final Activity screen = openRecyclePage("135790");
        registerWithPassword(screen);
        waitFor("the registration", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Searches the serialized accounts for a userName equal to PHONE, wherever the new account
        // was added.
        assertTrue(server.data.getJSONArray("accounts").toString().contains("\"userName\":\"" + PHONE + "\""));
    }

    @Test
    public void aWrongOrUsedTicketAsksToStartTheRegistrationAgain() throws Exception {
        final Activity screen = openRecyclePage("000000");
        registerWithPassword(screen);
        waitFor("the restart question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.passport_restart_register), shadowOf(ask).getMessage().toString());
        // A rejected ticket adds no account for the phone.
        assertFalse(server.data.getJSONArray("accounts").toString().contains(PHONE));

        // Confirming the restart closes the page's host screen.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the screen closed", screen::isFinishing);
    }

    @Test
    public void loggingInToTheAccountOpensTheLoginScreenWithThePhone() {
        Activity screen = openRecyclePage("135790");
        screen.findViewById(R.id.btn_confirm_account).performClick();
        Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Resolved through the package manager instead of reading getComponent, so the check holds
        // whether the intent names LoginActivity directly or only matches it.
        assertEquals(LoginActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(login, 0).activityInfo.name);
        assertEquals(PHONE, login.getStringExtra("extra_phone"));
        // The login screen built from that intent shows the phone taken from extra_phone in its
        // account field.
        LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertEquals(PHONE, ((EditText) loginScreen.findViewById(R.id.account_name)).getText().toString());
    }
}
