/*
 * Hosts a GetStsUrlFragment as the whole content of the window, passing it the launching intent's
 * extras as arguments and acting as its OnQuickLoginInterface callback. The callback pins the
 * window to the bottom at full width and ignores authenticator responses.
 */
package com.xiaomi.passport.LocalFeatures;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.xiaomi.passport.ui.QuickLoginFragment;

public class GetStsUrlActivity extends Activity implements QuickLoginFragment.OnQuickLoginInterface {
    private static final String TAG_GET_STS_URL = "sts_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final FragmentManager fm = getFragmentManager();
        // When the fragment manager already holds a fragment under this tag, as after the activity
        // is recreated, no second fragment is added.
        GetStsUrlFragment fragment = (GetStsUrlFragment) fm.findFragmentByTag(TAG_GET_STS_URL);
        if (fragment != null) {
            return;
        }

        fragment = new GetStsUrlFragment();
        // The password, notification URL and response object reach the fragment only through these
        // arguments.
        fragment.setArguments(getIntent().getExtras());
        fragment.setOnQuickLoginInterface(this);
        fm.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(android.R.id.content, fragment, TAG_GET_STS_URL)
                .commit();
    }

    @Override
    public void setDialogSize() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    @Override
    public boolean needIncompleteNotification() {
        return false;
    }

    @Override
    public void onHandleAccountAuthenticatorResponse(Bundle result) {
        // do nothing
    }
}
