package com.xiaomi.shop2.account.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.shop.xmsf.account.LoginManager;
import com.xiaomi.shop2.ShopApp;

/**
 * Tells the app's other processes (the push process) of a login made in this one: each process
 * keeps its own copy of the login preferences, so a broadcast carries the login and the
 * {@link Receiver} there applies it to that process's LoginManager.
 */
public class SubProcessLoginManager {
    public static final String ACTION_LOGIN = "com.xiaomi.shop2.action.SUBPROCESS_LOGIN";
    private static final SubProcessLoginManager sInstance = new SubProcessLoginManager();

    public static SubProcessLoginManager getInstance() {
        return sInstance;
    }

    /**
     * @param system a login with the device's system account, else with the app's local one
     * @param authToken the login's token (the plain extended token)
     * @param accountId the account's name; the other process finds the account itself
     */
    public void broadcastLogin(boolean system, String authToken, String prefUserId, String accountId) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.setPackage(ShopApp.instance.getPackageName());
        intent.putExtra("system", system);
        intent.putExtra("authToken", authToken);
        intent.putExtra("prefUserId", prefUserId);
        intent.putExtra("pid", Process.myPid());
        ShopApp.instance.sendBroadcast(intent);
    }

    /** Applies a login broadcast from another process to this process's LoginManager. */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("pid", 0) == Process.myPid() || LoginManager.getInstance() == null) {
                return;
            }
            String authToken = intent.getStringExtra("authToken");
            if (intent.getBooleanExtra("system", false)) {
                LoginManager.getInstance().loginSystem(authToken);
            } else {
                ExtendedAuthToken token = ExtendedAuthToken.parse(authToken);
                if (token != null) {
                    LoginManager.getInstance().onAccountLoginSucceed(intent.getStringExtra("prefUserId"),
                            token.authToken, token.security);
                }
            }
        }
    }
}
