package com.xiaomi.shop.xmsf.account.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.padshop.R;
import com.xiaomi.padshop.activity.BaseDialogActivity;
import com.xiaomi.shop.util.Constants;

/**
 * The login screen, a dialog-styled activity: user name and password (LoginInputFragment), then,
 * when the account asks for it, a verification code (LoginStep2InputFragment). Both log in to the
 * shop's service. A login ends the screen with RESULT_OK and the user id, service token and
 * security in the extras key_user_id, key_service_token and key_security.
 */
public class LoginActivity extends BaseDialogActivity implements LoginInputFragment.OnLoginInterface,
        LoginStep2InputFragment.OnLoginInterface {
    /** The request code the login screen is started with; BaseActivity reads its result. */
    public static final int REQUEST_CODE_LOGIN = 3;

    public static void launch(Activity activity) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), REQUEST_CODE_LOGIN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        setDialogHeader(R.string.cancel, R.string.title_login, R.string.login);
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("extra_service_url", Constants.Account.DEFAULT_SERVICE_ID);
            LoginInputFragment fragment = new LoginInputFragment();
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    /** The user-name field starts with the phone a caller hands in (extra_phone). */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ((EditText) findViewById(R.id.account_name)).setText(getIntent().getStringExtra("extra_phone"));
        }
    }

    /** Both steps report here, also when they come back with the saved state. */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof LoginInputFragment) {
            ((LoginInputFragment) fragment).setOnLoginInterface(this);
        } else if (fragment instanceof LoginStep2InputFragment) {
            ((LoginStep2InputFragment) fragment).setOnLoginInterface(this);
        }
    }

    @Override
    public void onLoginSuccess(AccountInfo accountInfo) {
        Intent data = new Intent();
        data.putExtra("key_user_id", accountInfo.getUserId());
        data.putExtra("key_service_token", accountInfo.getServiceToken());
        data.putExtra("key_security", accountInfo.getSecurity());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onLoginSuccessByStep2(AccountInfo accountInfo) {
        onLoginSuccess(accountInfo);
    }

    @Override
    public void onNeedStep2(String username, String sign, String qs, String callback,
                            String step1Token, String serviceId) {
        Bundle args = new Bundle();
        args.putString("extra_username", username);
        args.putString("extra_sign", sign);
        args.putString("extra_qs", qs);
        args.putString("extra_callback", callback);
        args.putString("extra_step1_token", step1Token);
        args.putString("extra_service_url", serviceId);
        LoginStep2InputFragment fragment = new LoginStep2InputFragment();
        fragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment)
                .addToBackStack(null).commit();
    }

    @Override
    public void onBackToStep1() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onStartLogin() {
        // the step shows its own progress
    }

    @Override
    public void onSkipLoginProvision() {
        finish();
    }

    @Override
    public void onBackProvision() {
        finish();
    }

    @Override
    public void onSkipLogin() {
        finish();
    }

    @Override
    public void onForeignLogin() {
        // no login through another service here
    }
}
