package com.xiaomi.passport.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the sign-in SDK's NotificationActivity: opens the sign-in service's notice page
 * (XMPassport.loginByNotice). Once it is seen, the result is RESULT_OK with the user id and, when
 * asked for, the index under which the page's pass token waits for popPassTokenByIndex; a page
 * that fails gives RESULT_CANCELED.
 */
public class NotificationActivity extends Activity {
    private static final String TAG = "NotificationActivity";
    private static final Map<String, String> sPassTokens = new HashMap<String, String>();

    public static Intent makeNotificationIntent(Context context, String url, String title, boolean needPassToken) {
        return new Intent(context, NotificationActivity.class).putExtra("notification_url", url)
                .putExtra("notification_title", title).putExtra("need_pass_token", needPassToken);
    }

    /** The pass token left under the index, once; null when there is none. */
    public static String popPassTokenByIndex(String index) {
        synchronized (sPassTokens) {
            return sPassTokens.remove(index);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if (intent.getStringExtra("notification_title") != null) {
            setTitle(intent.getStringExtra("notification_title"));
        }
        new AsyncTask<Void, Void, AccountInfo>() {
            @Override
            protected AccountInfo doInBackground(Void... params) {
                try {
                    return XMPassport.loginByNotice(intent.getStringExtra("notification_url"));
                } catch (Exception e) {
                    Log.w(TAG, "notice page failed", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(AccountInfo info) {
                if (info == null) {
                    setResult(RESULT_CANCELED);
                } else {
                    Intent data = new Intent().putExtra("notification_user_id", info.getUserId());
                    if (intent.getBooleanExtra("need_pass_token", false)) {
                        String index = UUID.randomUUID().toString();
                        synchronized (sPassTokens) {
                            sPassTokens.put(index, info.getPassToken());
                        }
                        data.putExtra("notification_passtoken_index", index);
                    }
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        }.executeOnExecutor(XiaomiPassportExecutor.getSingleton());
    }
}
