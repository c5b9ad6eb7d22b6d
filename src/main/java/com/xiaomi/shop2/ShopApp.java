/*
 * Application class that sets up the shop's process-wide services and keeps login, push, location
 * and visibility state in static fields that other classes reach through ShopApp.instance. onInit,
 * or the lighter onInitPushProcess, has to run first, because nearly every method here passes
 * instance as its Context. initCta then starts push registration, a one-shot location lookup and
 * statistics. The LoginManager callbacks keep the push alias, push accounts and host cookies in
 * step with the account. activityResumed, activityPaused and onTrimMemory track when the UI was
 * hidden, so client state is reported again after a long absence.
 */
package com.xiaomi.shop2;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mishop.pushapi.PushClient;
import com.xiaomi.mobilestats.StatService;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.padshop.BuildConfig;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.xmsf.account.LoginManager;
import com.xiaomi.shop2.alive.AliveScheduledHelper;
import com.xiaomi.shop2.io.http.RequestQueueManager;
import com.xiaomi.shop2.util.AESUtil;
import com.xiaomi.shop2.util.Coder;
import com.xiaomi.shop2.util.Device;
import com.xiaomi.shop2.util.DeviceUtil;
import com.xiaomi.shop2.util.LbsUtil;
import com.xiaomi.shop2.util.PicUtil;
import com.xiaomi.shop2.util.PreferenceUtil;
import com.xiaomi.shop2.util.ScreenInfo;
import com.xiaomi.shop2.util.ThreadPool;

import java.io.UnsupportedEncodingException;

public class ShopApp extends Application implements LoginManager.AccountListener{

    private static IWXAPI wxAPI = null;
    private static Tencent tencent = null;
    private static IWeiboShareAPI weibo = null;
    private static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    private static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
    /**
     * Guards initCookies so that the cookie job is queued at most once per process.
     */
    private static boolean sIsCookiesInited;

    public boolean isResume = true;

    public static ShopApp instance;
    public static ShopPushMessageReceiver.PushMsgHandler pushMsgHandler;
    public static volatile Handler sApplicationHandler;

    private LbsUtil mLbsUtil;
    public static int sShoppingCount = -1;
    public static long invalidate_event_time = 0;

    public static String cityName;
    private static boolean sActivityVisible = false;
    /**
     * elapsedRealtime value from the last hide or resume. onInit reloads it from preferences, so
     * it can come from before a reboot.
     */
    static long lastTrim = SystemClock.elapsedRealtime();
    /**
     * Stored under PREF_SCREEN_HIDDEN so that a hide seen before the process died still counts on
     * the next resume.
     */
    static boolean isAppHidden = false;
    /**
     * 120 * 1000 ms, which is two minutes of hidden time before activityResumed posts client state
     * again.
     */
    public static final long POSTCLIENTINFO_INTERVAL = 120 * 1000;
    public static final String PREF_LAST_POSTCLIENT_INFO_TIME = "last_postclient_info_time";

    public static final String PREF_SCREEN_HIDDEN = "screen_hidden";

    public static boolean hasInitCta = false;


    /**
     * instance and sApplicationHandler are assigned before the helpers are initialised, because
     * later steps such as reading cityName and posting cookies use instance.
     */
    public void onInit(){
        instance = this;
        sActivityVisible = false;
        sApplicationHandler = new Handler(instance.getMainLooper());
        Device.init(this);
        ScreenInfo.getInstance().initialScreenInfo(this);
        PicUtil.getInstance().init(this);
        RequestQueueManager.getInstance().init(this);
        LoginManager.init(this);
        // Registers this object for the onLogin, onInvalidAuthonToken and onLogout callbacks
        // below.
        LoginManager.getInstance().addLoginListener(this);
        AliveScheduledHelper.getInstance().init(instance);
        pushMsgHandler = new ShopPushMessageReceiver.PushMsgHandler();
        cityName = PreferenceUtil.getStringPref(instance, "cityName", "");

        //init DeviceUtil
        DeviceUtil.getInstance().init(this);

        // Restores the hidden flag and hide time that onTrimMemory or activityPaused saved, so a
        // resume right after a process restart is still measured against the real hide time.
        isAppHidden = PreferenceUtil.getBooleanPref(this, PREF_SCREEN_HIDDEN, false);
        lastTrim = PreferenceUtil.getLongPref(this, PREF_LAST_POSTCLIENT_INFO_TIME, SystemClock.elapsedRealtime());
        initIfHaveNot();
    }

    /**
     * Smaller setup than onInit: it skips the screen, picture, login-listener, keep-alive,
     * push-handler and cookie steps, and it leaves sActivityVisible and the hidden-state fields
     * untouched.
     */
    public void onInitPushProcess(){

        instance = this;
        sApplicationHandler = new Handler(instance.getMainLooper());
        Device.init(this);
        RequestQueueManager.getInstance().init(this);
        LoginManager.init(this);
        cityName = PreferenceUtil.getStringPref(instance, "cityName", "");

        //init DeviceUtil
        DeviceUtil.getInstance().init(this);

    }

    /**
     * 初始化 push、定位和 statistic service
     */
   public void initCta(){
        // PushClient is initialised before initPush, because both branches of initPush call
        // PushClient.getInstance().
        PushClient.init(instance);
        initPush();
        mLbsUtil = new LbsUtil(this);
        mLbsUtil.startLbs(new LbsUtil.LbsCallbackInterface() {
            @Override
            public void locate(String province, String city, String district, String address, double lat, double lng) {
                // Acts only on a non-empty city that differs from the stored one. With "A" stored
                // and "B" located, it saves "B" and subscribes to topic "tB". A repeat of "A" does
                // nothing.
                if(!TextUtils.isEmpty(city) && !TextUtils.equals(cityName, city)) {
                    cityName = city;
                    PreferenceUtil.setStringPref(instance, "cityName", cityName);
                    //增加订阅
                   PushClient.getInstance().subscribe(new StringBuilder().append("t").append(city).toString());
                }
                // Stops updates after the first callback, so each initCta gives at most one
                // location fix.
                mLbsUtil.stopLbs();
            }
        });
        initStatService();
    }

    public static void initPush()
    {
        // Push is on unless the user turned it off, because the preference defaults to true.
        if(PreferenceUtil.getBooleanPref(instance, ShopPushMessageReceiver.PREF_KEY_ENABLE_PUSH, true))
        {
            MiPushClient.registerPush(instance, APP_ID, APP_KEY);
            initMiShopPush();
        }else
        {
            // When push is disabled, it unregisters from both push channels and clears the
            // registration id held on the server.
            MiPushClient.unregisterPush(instance);
           MiPushRegIdManager.getInstance().clearRegIdOfServer();
            PushClient.getInstance().unregister();
        }
    }

    public static void initMiShopPush()
    {
        // Without a login, both values stay empty and registration goes ahead without an account.
        String userId = "";
        String authToken = "";
        if(LoginManager.getInstance().hasLogin())
        {
            userId = LoginManager.getInstance().getAccountId();
            // A null extended token for "eshopmobile" leaves authToken empty while still sending
            // the user id.
            ExtendedAuthToken eToken = LoginManager.getInstance().getExtendedAuthToken("eshopmobile");
            if(eToken!=null)
                authToken = eToken.authToken;
        }
        PushClient.getInstance().register(APP_ID, APP_KEY, userId, authToken);
        ShopPushReceiver.setTopics();
        ShopPushReceiver.setAcceptTime();
    }

    protected void initStatService(){
        StatService.initService(this);
        StatService.setExceptionOn(this, true);
    }

    /**
     * Sends the stored user id to statistics, AES-encrypted and then Base64-encoded, or "" when no
     * id is stored.
     */
    public void postClientStateInfo(){
        String u = LoginManager.getInstance().getPrefUserId();
        try {
            if(u == null) {
                u = "";
            } else {
                u = Coder.encodeBase64(AESUtil.encrypt(u.getBytes("utf-8")));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StatService.onPostClientInfo(this, true, u);
    }

    /**
     * Stops location updates that initCta may have started. It does nothing if initCta never ran.
     */
    public void onExit(){
        if(instance.mLbsUtil != null) {
            instance.mLbsUtil.stopLbs();
        }
    }

    public static void initIfHaveNot() {
        // The flag is set before the job is queued, so a second call made while the first job is
        // still running does not queue another.
        if(!sIsCookiesInited) {
            sIsCookiesInited = true;
            initCookies();
        }
    }

    private static void initCookies() {
        // Cookie setup runs on the thread pool, off the caller's thread.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                HostManager.initSettingCookies(instance);
                HostManager.setLoginCookies(instance);
            }
        });
    }

    public static IWeiboShareAPI getInstanceWEIBO() {
        // Created and registered on the first call and then reused. instance must already be set.
        if(weibo == null){
            weibo = WeiboShareSDK.createWeiboAPI(instance, "YOUR_WEIBO_APP_KEY");
            weibo.registerApp();
        }
        return weibo;
    }

    public static IWXAPI getInstanceWXAPI() {
        // Created lazily and registered once with the same app id that is passed to createWXAPI.
        if(wxAPI == null){
            wxAPI = WXAPIFactory.createWXAPI(instance, "YOUR_WECHAT_APP_ID", true);
            wxAPI.registerApp("YOUR_WECHAT_APP_ID");
        }
        return wxAPI;
    }

    /**
     * Returns null if createInstance throws, so callers must be ready for null.
     */
    public static Tencent getInstanceQQAPI() {
        try {
            if(tencent == null){
                tencent = Tencent.createInstance("YOUR_QQ_APP_ID", instance);
            }
            return tencent;
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }


    @SuppressLint("NewApi")
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Reacts only the first time a level of TRIM_MEMORY_UI_HIDDEN or higher arrives while the
        // app is not already marked hidden. It records the hide and its time for activityResumed.
        if(instance != null && !isAppHidden && level >= TRIM_MEMORY_UI_HIDDEN) {
            isAppHidden = true;
            PreferenceUtil.setBooleanPref(instance, PREF_SCREEN_HIDDEN, isAppHidden);
            lastTrim = instance.saveLastpostClientStateInfoTime();
        }
    }


    public static Context getContext() {
        return instance;
    }

    /** Debug builds talk to the test servers. */
    public static boolean isUserDebug() {
        return BuildConfig.DEBUG;
    }

    public static boolean isActivityVisible() {
        return sActivityVisible;
    }

    /**
     * After login it sets the push alias, adds the account to PushClient, reports client state and
     * refreshes login cookies in the background.
     */
    @Override
    public void onLogin(String userId, String authToken, String security) {
        ShopPushMessageReceiver.setAlias(userId);
       PushClient.getInstance().addUserAccount(userId, authToken);
        postClientStateInfo();
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                HostManager.setLoginCookies(instance);
            }

        });
    }

    @Override
    public void onInvalidAuthonToken() {
        ShopPushMessageReceiver.unsetAlias();
       PushClient.getInstance().removeAllUserAccounts();
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                HostManager.removeLoginCookies(instance);
                HostManager.setLoginCookies(instance);
            }

        });
    }

    @Override
    public void onLogout() {
        ShopPushMessageReceiver.unsetAlias();
       PushClient.getInstance().removeAllUserAccounts();
        StatService.onPostClientInfo(this, true, "");
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                HostManager.removeLoginCookies(instance);
            }

        });
    }

    /**
     * Local broadcast, so only receivers registered in this process get the counter update event.
     */
    public void updateShopingCount() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(instance);
        localBroadcastManager.sendBroadcast(new Intent("Event.ShopCounterUpdateEvent"));
    }

    /**
     * Same event with the given type array under the "type" extra.
     */
    public void updateShopingCount(String[] vTypes) {
        Intent intent = new Intent("Event.ShopCounterUpdateEvent");
        intent.putExtra("type", vTypes);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(instance);
        localBroadcastManager.sendBroadcast(intent);
    }


    public void onAppResume() {}


    /**
     * Saves and returns the current elapsedRealtime, so callers can keep lastTrim equal to the
     * stored value.
     */
    public long saveLastpostClientStateInfoTime() {
        long time = SystemClock.elapsedRealtime();
       PreferenceUtil.setLongPref(this, PREF_LAST_POSTCLIENT_INFO_TIME, time);
        return time;
    }
    public void activityResumed() {
        final long now = SystemClock.elapsedRealtime();
        sActivityVisible = true;
        // Reports only after a recorded hide. With lastTrim 100000 and now 250000, the gap of
        // 150000 exceeds 120000, so it posts. now < lastTrim covers a stored time from before a
        // reboot, since elapsedRealtime restarts at boot.
        if(instance != null && isAppHidden && (now < lastTrim || now - lastTrim > ShopApp.POSTCLIENTINFO_INTERVAL)) {
            instance.onAppResume();
            instance.postClientStateInfo();
            instance.saveLastpostClientStateInfoTime();
            PushClient.getInstance().checkAlive();
        }
        // Cleared and saved on every resume, even when nothing was posted, so the next report
        // needs a fresh hide.
        isAppHidden = false;
        PreferenceUtil.setBooleanPref(instance, PREF_SCREEN_HIDDEN, isAppHidden);
        lastTrim = now;
        AliveScheduledHelper.getInstance().activityResumed();
    }

    /*
        在onTrimMemory无效时辅助判断
     */
    public void activityPaused() {
        sActivityVisible = false;
        // onTrimMemory exists only from ICE_CREAM_SANDWICH on, so older devices record the hide
        // here on every pause.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if(instance != null) {
                isAppHidden = true;
                PreferenceUtil.setBooleanPref(instance, PREF_SCREEN_HIDDEN, isAppHidden);
                lastTrim = instance.saveLastpostClientStateInfoTime();
            }
        }
    }
}
