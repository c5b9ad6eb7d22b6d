package com.xiaomi.shop.xmsf.account.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.xiaomi.padshop.R;
import com.xiaomi.shop.xmsf.account.Constants;

import java.util.concurrent.Future;

/**
 * The registration step that sets the new account's password, typed twice. Its arguments carry
 * what the earlier steps gathered (the phone and SMS code, or the e-mail address).
 */
public class InputPasswordFragment extends StepsFragment {
    /** 6 to 16 characters, no spaces. */
    private static final String PASSWORD_PATTERN = "\\S{6,16}";

    private String mNewAccountType;
    private EditText mPasswordView;
    private EditText mPasswordConfirmView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.micloud_input_password, container, false);
        mPasswordView = (EditText) v.findViewById(R.id.ev_password);
        mPasswordConfirmView = (EditText) v.findViewById(R.id.ev_password_confirm);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        displaySoftInputIfNeed(mPasswordView, true);
    }

    public String getNewAccountType() {
        return mNewAccountType;
    }

    public void setNewAccountType(String newAccountType) {
        mNewAccountType = newAccountType;
    }

    public String getPassword() {
        return mPasswordView.getText().toString();
    }

    /** RESULT_OK with the password as "data" when it is well formed and typed the same twice. */
    @Override
    public Future<Bundle> checkFields() {
        String password = getPassword();
        Bundle result = new Bundle();
        result.putInt("result", Constants.RESULT_FIELD_INVALID_FORMAT);
        if (!password.matches(PASSWORD_PATTERN)) {
            mPasswordView.setError(getString(R.string.micloud_error_illegal_pwd));
        } else if (!password.equals(mPasswordConfirmView.getText().toString())) {
            mPasswordConfirmView.setError(getString(R.string.micloud_password_error_inconsistent));
        } else {
            result.putInt("result", Activity.RESULT_OK);
            result.putString("data", password);
        }
        return checked(result);
    }
}
