package com.xiaomi.shop.xmsf.account.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.padshop.activity.BaseDialogActivity;

/**
 * The registration wizard's last step after an e-mail registration: names the address (its
 * "email" argument) the activation mail went to; the finish button ends the wizard.
 */
public class EmailSentNoticeFragment extends StepsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.micloud_email_sent, container, false);
        ((TextView) v.findViewById(R.id.email)).setText(getArguments().getString("email"));
        v.findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStepsButtonListener.onButtonFinishClicked(EmailSentNoticeFragment.this);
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
