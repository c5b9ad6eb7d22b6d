package com.xiaomi.passport.interfaces;

import android.accounts.Account;
import android.content.Intent;

/**
 * Stand-in for the sign-in SDK: the hooks an app hands to {@code PassportExternal}.
 */
public interface PassportInterface {
    @Deprecated
    boolean verifyCallerUidAgainstWebSso(int uid);

    boolean useUplinkRegister();

    void onPreRemoveAccount(Account account);

    void onPreAddAccount(Account account);

    void onPostRemoveAccount(Account account);

    void onPostRefreshAccount(Account account);

    void onPostAddAccount(Account account);

    @Deprecated
    boolean onGetRemoveAccountAllowed(Account account);

    boolean isSimInserted(int slot);

    int getSlotCount();

    String getSimOperatorName(int slot);

    int getSimCount();

    Intent getConfirmCredentialIntent();

    String getActivatePackageName();

    boolean supportEmailRegistration();
}
