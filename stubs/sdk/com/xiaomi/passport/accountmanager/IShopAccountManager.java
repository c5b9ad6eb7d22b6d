package com.xiaomi.passport.accountmanager;

import android.accounts.Account;

/**
 * Stand-in for the sign-in SDK: the account store an app works through, either the system's
 * accounts or the app's own local ones.
 */
public interface IShopAccountManager {
    Account[] getAccountsByType(String type);

    boolean addAccountExplicitly(Account account, String password);

    void removeAccount(Account account);

    String getPassword(Account account);

    void setPassword(Account account, String password);

    String peekAuthToken(Account account, String authTokenType);

    void setAuthToken(Account account, String authTokenType, String authToken);

    void invalidateAuthToken(String accountType, String authToken);

    boolean canUseSystem();

    void setUseSystem();

    void setUseLocal();
}
