package com.xiaomi.shop.xmsf.account.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.xiaomi.padshop.R;

import java.util.concurrent.Future;

/**
 * The registration wizard's first step: a new account by phone or by e-mail.
 */
public class SelectNewAccountTypeFragment extends StepsFragment {
    private RadioGroup mAccountTypes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.micloud_register_select_type, container, false);
        mAccountTypes = (RadioGroup) v.findViewById(R.id.account_types);
        return v;
    }

    /** 0 for a phone account, 1 for an e-mail one, -1 when none is chosen. */
    public int getSelectedAccountTypeIndex() {
        int checked = mAccountTypes.getCheckedRadioButtonId();
        return checked == R.id.reg_type_phone ? 0 : checked == R.id.reg_type_email ? 1 : -1;
    }

    /** Registering this device's phone number needs its SIM card to be ready. */
    @Override
    public Future<Bundle> checkFields() {
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(
                Context.TELEPHONY_SERVICE);
        Bundle result = new Bundle();
        result.putInt("result", tm.getSimState() == TelephonyManager.SIM_STATE_READY
                ? Activity.RESULT_OK : RegisterAccountActivity.ERROR_SIM_NOT_READY);
        return checked(result);
    }
}
