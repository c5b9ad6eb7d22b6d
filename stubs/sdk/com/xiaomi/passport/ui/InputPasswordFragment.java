package com.xiaomi.passport.ui;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.xiaomi.accountsdk.account.stat.AccountStatInterface;
import com.xiaomi.passport.R;
import com.xiaomi.passport.StatConstants;
import com.xiaomi.passport.utils.SysHelper;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;

/**
 * Stand-in for the sign-in SDK's InputPasswordFragment: the last page of a phone registration. It
 * takes the new account's password and registers the phone with the ticket that proved it
 * (RegByPhoneTask); on success the screen closes with RESULT_OK and the phone as the account name.
 */
public class InputPasswordFragment extends BaseFragment {
    private PassportGroupEditText mPasswordView;

    /**
     * The fourth argument is a page option of the library that this stand-in's one page has no use
     * for; isUplinkReg tells which way the phone was verified (counted on success).
     */
    public static InputPasswordFragment getInputPasswordFragment(String phone, String ticketToken, String region,
            boolean unusedOption, boolean isUplinkReg) {
        Bundle args = new Bundle();
        args.putString("extra_phone", phone);
        args.putString("extra_ticket_token", ticketToken);
        args.putString("extra_build_region_info", region);
        args.putBoolean("extra_is_uplink_reg", isUplinkReg);
        InputPasswordFragment fragment = new InputPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        mPasswordView = new PassportGroupEditText(getActivity(), null);
        mPasswordView.setId(R.id.et_account_password);
        mPasswordView.setStyle(PassportGroupEditText.Style.SingleItem);
        mPasswordView.setInputType(SysHelper.getEditViewInputType(false));
        mPasswordView.setHint(R.string.passport_new_password_hint);
        Button confirm = new Button(getActivity());
        confirm.setId(R.id.passport_confirm);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        root.addView(mPasswordView);
        root.addView(confirm);
        return root;
    }

    private void register() {
        String password = mPasswordView.getText().toString();
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.passport_error_empty_pwd));
            return;
        }
        final Bundle args = getArguments();
        final Activity activity = getActivity();
        Runnable onSuccess = new Runnable() {
            @Override
            public void run() {
                AccountStatInterface.getInstance().statCountEvent(StatConstants.STAT_CATEGORY_PHONE_REG,
                        args.getBoolean("extra_is_uplink_reg") ? StatConstants.REG_SUCCESS_BY_UP_PHONE
                                : StatConstants.REG_SUCCESS_BY_DOWN_PHONE);
                activity.setResult(Activity.RESULT_OK,
                        new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, args.getString("extra_phone")));
                activity.finish();
            }
        };
        new RegByPhoneTask(onSuccess, activity, null).executeOnExecutor(XiaomiPassportExecutor.getSingleton(),
                args.getString("extra_phone"), password, args.getString("extra_ticket_token"),
                args.getString("extra_build_region_info"));
    }
}
