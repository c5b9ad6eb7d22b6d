package com.xiaomi.passport.ui;

import android.app.Activity;
import android.os.AsyncTask;

import com.xiaomi.passport.R;
import com.xiaomi.passport.utils.SysHelper;
import com.xiaomi.passport.widget.AlertDialog;

/**
 * Stand-in for the sign-in SDK's RegTask: a registration run in the background. Its result is -1
 * on success (the success runnable runs), null when the registration's ticket has expired (the
 * user is asked to start again), or an error code: 2 network, 5 access denied, others the
 * server's.
 */
public abstract class RegTask extends AsyncTask<String, Void, Integer> {
    private final Runnable mRegSuccessRunnable;
    private final Activity mActivity;

    protected RegTask(Runnable regSuccessRunnable, Activity activity) {
        mRegSuccessRunnable = regSuccessRunnable;
        mActivity = activity;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result == null) {
            SysHelper.showRestartRegisterDialog(mActivity);
        } else if (result == -1) {
            mRegSuccessRunnable.run();
        } else {
            int message = result == 2 ? R.string.passport_error_network
                    : result == 5 ? R.string.passport_access_denied : R.string.passport_error_server;
            new AlertDialog.Builder(mActivity).setMessage(message)
                    .setNeutralButton(android.R.string.ok, null).show();
        }
    }
}
