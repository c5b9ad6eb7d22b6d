package com.xiaomi.shop.xmsf.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.passport.accountmanager.IShopAccountManager;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.util.Constants;
import com.xiaomi.shop.util.FavUtil;
import com.xiaomi.shop2.util.PreferenceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's login. A login is the user id and the shop's service token, kept in the
 * preferences, with a "com.xiaomi" account in the account store: the app's own local account
 * after signing in on the login screen, or the device's system account. Listeners hear of each
 * login and logout, and of a login whose token is gone.
 */
public class LoginManager {
    public interface AccountListener {
        void onLogin(String userId, String authToken, String security);

        void onLogout();

        void onInvalidAuthonToken();
    }

    static final String ACCOUNT_TYPE = "com.xiaomi";
    static final String PREF_USER_ID = "pref_uid";
    static final String PREF_EXTENDED_TOKEN = "pref_extended_token";
    static final String PREF_LOGIN_SYSTEM = "pref_login_system";
    static final String PREF_WEB_SERVICE_TOKENS = "pref_web_service_tokens";
    /** Web pages of this host need the shop's service token as a cookie. */
    private static final String WEB_REQUIRED_DOMAIN = HostManager.DOMAIN_T_HD;

    public static IShopAccountManager iShopAccountManager;
    private static LoginManager sInstance;

    private final Context mContext;
    private final List<AccountListener> mListeners = new CopyOnWriteArrayList<AccountListener>();

    private LoginManager(Context context) {
        mContext = context;
    }

    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new LoginManager(context.getApplicationContext());
        }
    }

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void setIShopAccountManager(IShopAccountManager accountManager) {
        iShopAccountManager = accountManager;
    }

    public void addLoginListener(AccountListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeLoginListener(AccountListener listener) {
        mListeners.remove(listener);
    }

    public boolean hasLogin() {
        return !TextUtils.isEmpty(getPrefUserId())
                && !TextUtils.isEmpty(PreferenceUtil.getStringPref(mContext, PREF_EXTENDED_TOKEN, null));
    }

    /** The id of the logged-in user, kept even while its token is refreshed. */
    public String getPrefUserId() {
        return PreferenceUtil.getStringPref(mContext, PREF_USER_ID, null);
    }

    public String getUserId() {
        return getPrefUserId();
    }

    /** The name of the account in the account store in use, or null when it has none. */
    public String getAccountId() {
        Account account = getAccount();
        return account == null ? null : account.name;
    }

    private Account getAccount() {
        Account[] accounts = iShopAccountManager.getAccountsByType(ACCOUNT_TYPE);
        return accounts.length == 0 ? null : accounts[0];
    }

    /** The current account's token for the service, or null. */
    public String getAccountAuthToken(String serviceId) {
        Account account = getAccount();
        return account == null ? null : iShopAccountManager.peekAuthToken(account, serviceId);
    }

    /**
     * The token for the service: for the shop's own service the stored one, else the account's.
     * A login whose token can't be had any more is reported to the listeners and gives null.
     */
    public ExtendedAuthToken getExtendedAuthToken(String serviceId) {
        if (!Constants.Account.DEFAULT_SERVICE_ID.equals(serviceId)) {
            return ExtendedAuthToken.parse(getAccountAuthToken(serviceId));
        }
        String plain = PreferenceUtil.getStringPref(mContext, PREF_EXTENDED_TOKEN, null);
        if (TextUtils.isEmpty(plain)) {
            plain = getAccountAuthToken(serviceId);
            if (!TextUtils.isEmpty(plain)) {
                PreferenceUtil.setStringPref(mContext, PREF_EXTENDED_TOKEN, plain);
            } else if (!TextUtils.isEmpty(getPrefUserId())) {
                for (AccountListener listener : mListeners) {
                    listener.onInvalidAuthonToken();
                }
            }
        }
        return ExtendedAuthToken.parse(plain);
    }

    /** The account's pass token (kept as its password, with its security), or null. */
    public String getPassToken() {
        Account account = getAccount();
        ExtendedAuthToken passToken = account == null ? null
                : ExtendedAuthToken.parse(iShopAccountManager.getPassword(account));
        return passToken == null ? null : passToken.authToken;
    }

    /** The web-required tokens saved at the last {@link #getWebRequiredServiceTokens}, by domain. */
    public Map<String, ExtendedAuthToken> getWebRequiredCachedServiceTokens() {
        Map<String, ExtendedAuthToken> tokens = new HashMap<String, ExtendedAuthToken>();
        String cached = PreferenceUtil.getStringPref(mContext, PREF_WEB_SERVICE_TOKENS, null);
        if (cached != null) {
            for (Map.Entry<String, Object> entry : JSON.parseObject(cached).entrySet()) {
                tokens.put(entry.getKey(), ExtendedAuthToken.parse(String.valueOf(entry.getValue())));
            }
        }
        return tokens;
    }

    /** The tokens web pages need, by domain, read from the account now and saved. */
    public Map<String, ExtendedAuthToken> getWebRequiredServiceTokens() {
        Map<String, ExtendedAuthToken> tokens = new HashMap<String, ExtendedAuthToken>();
        Map<String, String> plain = new HashMap<String, String>();
        String token = getAccountAuthToken(Constants.Account.DEFAULT_SERVICE_ID);
        ExtendedAuthToken parsed = ExtendedAuthToken.parse(token);
        if (parsed != null) {
            tokens.put(WEB_REQUIRED_DOMAIN, parsed);
            plain.put(WEB_REQUIRED_DOMAIN, token);
        }
        PreferenceUtil.setStringPref(mContext, PREF_WEB_SERVICE_TOKENS, JSON.toJSONString(plain));
        return tokens;
    }

    /** The login screen's result: keeps the login with a local account and tells the listeners. */
    public void onAccountLoginSucceed(String userId, String serviceToken, String security) {
        String plain = ExtendedAuthToken.build(serviceToken, security).toPlain();
        iShopAccountManager.setUseLocal();
        Account account = new Account(userId, ACCOUNT_TYPE);
        iShopAccountManager.addAccountExplicitly(account, null);
        iShopAccountManager.setAuthToken(account, Constants.Account.DEFAULT_SERVICE_ID, plain);
        keepLogin(userId, plain, false);
        notifyLogin();
    }

    /** Logs in as the device's system account with its token for the shop's service. */
    public void loginSystem(String authToken) {
        Account account = getSystemAccount();
        if (account == null || ExtendedAuthToken.parse(authToken) == null) {
            return;
        }
        iShopAccountManager.setUseSystem();
        keepLogin(account.name, authToken, true);
        notifyLogin();
    }

    /** Tells the listeners again of the kept login, after its token was refreshed. */
    public void login() {
        if (hasLogin()) {
            notifyLogin();
        }
    }

    public void logout() {
        Account account = getAccount();
        if (account != null && !PreferenceUtil.getBooleanPref(mContext, PREF_LOGIN_SYSTEM, false)) {
            iShopAccountManager.removeAccount(account);
        }
        PreferenceUtil.removePref(mContext, PREF_USER_ID);
        PreferenceUtil.removePref(mContext, PREF_EXTENDED_TOKEN);
        PreferenceUtil.removePref(mContext, PREF_LOGIN_SYSTEM);
        PreferenceUtil.removePref(mContext, PREF_WEB_SERVICE_TOKENS);
        FavUtil.favIds = null;
        for (AccountListener listener : mListeners) {
            listener.onLogout();
        }
    }

    /** Whether logins use the device's system account or the app's own local one. */
    public void setSystemLogin(boolean system) {
        PreferenceUtil.setBooleanPref(mContext, PREF_LOGIN_SYSTEM, system);
        if (system) {
            iShopAccountManager.setUseSystem();
        } else {
            iShopAccountManager.setUseLocal();
        }
    }

    private Account getSystemAccount() {
        Account[] accounts = AccountManager.get(mContext).getAccountsByType(ACCOUNT_TYPE);
        return accounts.length == 0 ? null : accounts[0];
    }

    public boolean hasSystemAccount() {
        return getSystemAccount() != null;
    }

    public String getSystemAccountId() {
        Account account = getSystemAccount();
        return account == null ? null : account.name;
    }

    /** The system account's token for the service, asked of its authenticator; null on failure. */
    public String getSystemAccountAuthToken(String serviceId) {
        Account account = getSystemAccount();
        if (account == null) {
            return null;
        }
        try {
            return AccountManager.get(mContext).blockingGetAuthToken(account, serviceId, true);
        } catch (Exception e) {
            return null;
        }
    }

    private void keepLogin(String userId, String plainToken, boolean system) {
        PreferenceUtil.setStringPref(mContext, PREF_USER_ID, userId);
        PreferenceUtil.setStringPref(mContext, PREF_EXTENDED_TOKEN, plainToken);
        PreferenceUtil.setBooleanPref(mContext, PREF_LOGIN_SYSTEM, system);
        FavUtil.favIds = null;
    }

    private void notifyLogin() {
        String userId = getPrefUserId();
        ExtendedAuthToken token = ExtendedAuthToken.parse(PreferenceUtil.getStringPref(mContext, PREF_EXTENDED_TOKEN, null));
        for (AccountListener listener : mListeners) {
            listener.onLogin(userId, token.authToken, token.security);
        }
    }
}
