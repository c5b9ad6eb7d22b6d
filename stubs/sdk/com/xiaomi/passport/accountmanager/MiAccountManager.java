package com.xiaomi.passport.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the sign-in SDK: an account store that works either on the system's accounts
 * (Android's AccountManager) or on the app's own local accounts (kept in its preferences).
 */
public class MiAccountManager implements IShopAccountManager {
    private static final String LOCAL_PREFS = "passport_local_accounts";
    private static MiAccountManager sInstance;

    public final IShopAccountManager iShopAccountManager = this;
    private final AccountManager mSystem;
    private final SharedPreferences mLocal;
    private volatile boolean mUseSystem = true;

    private MiAccountManager(Context context) {
        mSystem = AccountManager.get(context);
        mLocal = context.getSharedPreferences(LOCAL_PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized MiAccountManager get(Context context) {
        if (sInstance == null) {
            sInstance = new MiAccountManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /** The system's account store is Android's, always there. */
    @Override
    public boolean canUseSystem() {
        return true;
    }

    @Override
    public void setUseSystem() {
        mUseSystem = true;
    }

    @Override
    public void setUseLocal() {
        mUseSystem = false;
    }

    private static String key(Account account, String field) {
        return account.type + "/" + account.name + "/" + field;
    }

    @Override
    public Account[] getAccountsByType(String type) {
        if (mUseSystem) {
            return mSystem.getAccountsByType(type);
        }
        List<Account> accounts = new ArrayList<Account>();
        for (Map.Entry<String, ?> entry : mLocal.getAll().entrySet()) {
            String[] parts = entry.getKey().split("/");
            if (parts.length == 3 && parts[0].equals(type) && parts[2].equals("account")) {
                accounts.add(new Account(parts[1], type));
            }
        }
        return accounts.toArray(new Account[accounts.size()]);
    }

    @Override
    public boolean addAccountExplicitly(Account account, String password) {
        if (mUseSystem) {
            return mSystem.addAccountExplicitly(account, password, null);
        }
        mLocal.edit().putBoolean(key(account, "account"), true).putString(key(account, "password"), password).apply();
        return true;
    }

    @Override
    public void removeAccount(Account account) {
        if (mUseSystem) {
            mSystem.removeAccountExplicitly(account);
            return;
        }
        SharedPreferences.Editor editor = mLocal.edit();
        for (String key : mLocal.getAll().keySet()) {
            if (key.startsWith(account.type + "/" + account.name + "/")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    @Override
    public String getPassword(Account account) {
        return mUseSystem ? mSystem.getPassword(account) : mLocal.getString(key(account, "password"), null);
    }

    @Override
    public void setPassword(Account account, String password) {
        if (mUseSystem) {
            mSystem.setPassword(account, password);
        } else {
            mLocal.edit().putString(key(account, "password"), password).apply();
        }
    }

    @Override
    public String peekAuthToken(Account account, String authTokenType) {
        return mUseSystem ? mSystem.peekAuthToken(account, authTokenType)
                : mLocal.getString(key(account, "token:" + authTokenType), null);
    }

    @Override
    public void setAuthToken(Account account, String authTokenType, String authToken) {
        if (mUseSystem) {
            mSystem.setAuthToken(account, authTokenType, authToken);
        } else {
            mLocal.edit().putString(key(account, "token:" + authTokenType), authToken).apply();
        }
    }

    @Override
    public void invalidateAuthToken(String accountType, String authToken) {
        if (mUseSystem) {
            mSystem.invalidateAuthToken(accountType, authToken);
            return;
        }
        SharedPreferences.Editor editor = mLocal.edit();
        for (Map.Entry<String, ?> entry : mLocal.getAll().entrySet()) {
            if (entry.getKey().startsWith(accountType + "/") && entry.getKey().contains("/token:")
                    && entry.getValue().equals(authToken)) {
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }
}
