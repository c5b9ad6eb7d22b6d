package com.xiaomi.shop.xmsf.account.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.padshop.activity.BaseDialogActivity;

/**
 * The registration wizard's last step after a phone registration: says the account (its
 * "account" argument) is made; the finish button closes the wizard.
 */
public class AccountRegSuccessFragment extends StepsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.account_register_success, container, false);
        ((TextView) v.findViewById(R.id.tv_notice)).setText(
                getString(R.string.reg_success_summary, getArguments().getString("account")));
        v.findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return v;
    }

    /** There is no step to go back or on to: the header's buttons are hidden. */
    @Override
    protected void bindHeader(BaseDialogActivity activity) {
        activity.headerLeftBtn.setVisibility(View.GONE);
        activity.headerRightBtn.setVisibility(View.GONE);
    }
}
