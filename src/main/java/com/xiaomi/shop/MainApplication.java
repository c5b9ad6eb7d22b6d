/*
 * Application subclass that looks up which process it is running in and runs the matching startup
 * path. The main process sets up login through initLoginStatus, then either calls initCta at once
 * or registers on EventBus and waits for a CtaEntity. The push process sets up login and then the
 * plugin queue. initCta is guarded by the inherited hasInitCta flag, so its queued background
 * setup (UI adapter, connectivity, keep-alive schedule, plugin sync) runs once even when both
 * onInit and onEvent call it. Later lifecycle hooks drive the plugin sync timer and cancel the
 * keep-alive task on exit.
 */
package com.xiaomi.shop;

import android.accounts.Account;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.xiaomi.passport.PassportExternal;
import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.passport.interfaces.PassportInterface;
import com.xiaomi.shop.entity.CtaEntity;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.shop.xmsf.account.LoginManager;
import com.xiaomi.shop2.alive.AliveScheduledHelper;
import com.xiaomi.shop2.alive.ConnectivityConfig;
import com.xiaomi.shop2.alive.ConnectivityStatManager;
import com.xiaomi.shop2.plugin.Model.PluginRuntimeEnv;
import com.xiaomi.shop2.plugin.PluginSyncManager;
import com.xiaomi.shop2.plugin.lib.PluginInfo;
import com.xiaomi.shop2.util.AndroidUtil;
import com.xiaomi.shop2.util.Device;
import com.xiaomi.shop2.util.DeviceUtil;
import com.xiaomi.shop2.util.PreferenceUtil;
import com.xiaomi.shop2.utils.PluginQueueManager;
import com.xiaomi.shop2.utils.StringUtils;
import com.xiaomi.shop2.utils.UIAdapter;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class MainApplication extends ShopApp {
    /**
     * Runtimes keyed by StringUtils.md5 of the plugin's localPath; addPluginRuntime writes the map
     * and getPluginRuntimeEnv reads it, both without any locking.
     */
    HashMap<String, PluginRuntimeEnv> m_vPluginRuntimes = new HashMap<String,PluginRuntimeEnv>();
    HashMap<String, PluginInfo> m_vPluginInfos = new HashMap<String,PluginInfo>();

    /**
     * Passport callbacks handed to PassportExternal in initLoginStatus. Each method is empty or
     * returns false, 0 or null, so the passport library is told there are no SIM slots, no
     * activation package and no email registration, and that account removal is not allowed.
     */
    public PassportInterface passportInterface = new PassportInterface() {
        @Deprecated
        @Override
        public boolean verifyCallerUidAgainstWebSso(int i) {
            return false;
        }

        @Override
        public boolean useUplinkRegister() {
            return false;
        }

        @Override
        public void onPreRemoveAccount(Account account) {

        }

        @Override
        public void onPreAddAccount(Account account) {

        }

        @Override
        public void onPostRemoveAccount(Account account) {

        }

        @Override
        public void onPostRefreshAccount(Account account) {

        }

        @Override
        public void onPostAddAccount(Account account) {

        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean onGetRemoveAccountAllowed(Account account) {
            return false;
        }

        @Override
        public boolean isSimInserted(int i) {
            return false;
        }

        @Override
        public int getSlotCount() {
            return 0;
        }

        @Override
        public String getSimOperatorName(int i) {
            return null;
        }

        @Override
        public int getSimCount() {
            return 0;
        }

        @Override
        public Intent getConfirmCredentialIntent() {
            return null;
        }

        @Override
        public String getActivatePackageName() {
            return null;
        }

        @Override
        public boolean supportEmailRegistration() {
            return false;
        }
    };

    static {
        // 加载native部分的库
        System.loadLibrary("Native");
        // These libraries load when the class is initialised, before onCreate runs; if one cannot
        // be found, UnsatisfiedLinkError is thrown and the application class fails to load.
        System.loadLibrary("ShopSigned");
        System.loadLibrary("DToken");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Ends the whole process at once when resources are unavailable, before any of the startup
        // paths run.
        if (getResources() == null) {
            System.exit(0);
        }

        int myPid = android.os.Process.myPid();
        // The process name decides the startup path, so each Android process started from this app
        // runs only its own setup.
        String processName = DeviceUtil.getProcessName(this, myPid);

        if(!TextUtils.isEmpty(processName)){
            // The main process under either package name gets the full onInit; the :mishop.push
            // process gets login plus the plugin queue; the :mishop.update process matches but
            // runs nothing.
            if (processName.equalsIgnoreCase("com.xiaomi.shop")
                    || processName.equalsIgnoreCase("com.xiaomi.padshop")) {
                this.onInit();
            } else if(processName.equalsIgnoreCase("com.xiaomi.shop:mishop.push")
                              || processName.equalsIgnoreCase("com.xiaomi.padshop:mishop.push")) {
                // 启动Push进程
                this.onInitPushProcess();
            } else if(processName.equalsIgnoreCase("com.xiaomi.shop:mishop.update")
                                  || processName.equalsIgnoreCase("com.xiaomi.padshop:mishop.update")) {
                // 启动update进程
            }
        }else{
            // When the process name cannot be resolved, fall back to the full main-process
            // startup.
            this.onInit();
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // load login status
        initLoginStatus();

        // With channel id "1.3.1" and pref_nomore_eula still false, setup is deferred: this object
        // subscribes on EventBus and initCta runs only when onEvent gets a CtaEntity. In every
        // other case initCta runs now. The isRegistered check keeps a repeated onInit from
        // registering twice.
        if(TextUtils.equals(Device.CHANNEL_ID, "1.3.1")
                && !PreferenceUtil.getBooleanPref(ShopApp.instance, "pref_nomore_eula", false)) {
            if(!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

        }else{
            initCta();
        }
    }

    /**
     * Sets up the passport environment and the interface above, gives LoginManager the account
     * manager's iShopAccountManager, then picks the account source: a logged-in user gets the
     * system or local source by pref_login_system, a logged-out user always gets the system
     * source. Both onInit and onInitPushProcess call this first.
     */
    private void initLoginStatus(){

        PassportExternal.initEnviromentWithDefaultEnv(ShopApp.instance);

        PassportExternal.setPassportInterface(passportInterface);

        MiAccountManager accountManager = MiAccountManager.get(ShopApp.instance);
        LoginManager.getInstance().setIShopAccountManager(accountManager.iShopAccountManager);

        if(LoginManager.getInstance().hasLogin()) {
            if(PreferenceUtil.getBooleanPref(ShopApp.instance, "pref_login_system", false)) {
                accountManager.setUseSystem();
            } else {
                accountManager.setUseLocal();
            }

            // One-time check while logged in: if no accounts of the queried type exist,
            // LoginManager logs out so the saved login state matches the account manager.
            // is_clear_login_status defaults to true and is set to false afterwards.
            if (PreferenceUtil.getBooleanPref(ShopApp.instance, "is_clear_login_status", true)) {
                Account[] accounts = accountManager.iShopAccountManager.getAccountsByType("com.xiaomi");
                if (accounts.length == 0) {
                    LoginManager.getInstance().logout();
                }
                // The flag is cleared whether or not a logout happened, so the check runs only on
                // the first logged-in start that reaches it.
                PreferenceUtil.setBooleanPref(ShopApp.instance, "is_clear_login_status", false);
            }
        }else {
            accountManager.setUseSystem();
        }
    }

    @Override
    public void onInitPushProcess() {
        super.onInitPushProcess();
        initLoginStatus();
        // The push process needs login state first, then the plugin queue.
        PluginQueueManager.getQueueInstance().init(ShopApp.instance);
    }

    @Override
    public void initCta() {
        // hasInitCta makes repeat calls do nothing, so the super call and the queued work run only
        // on the first call.
        if(!hasInitCta) {
            hasInitCta = true;
            super.initCta();
            // The heavier setup is posted to AndroidUtil.sStageQueue instead of running on the
            // calling thread; ConnectivityConfig is initialised before ConnectivityStatManager,
            // and the keep-alive schedule and plugin sync start last.
            AndroidUtil.sStageQueue.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // init UIAdapter
                    UIAdapter.getInstance().initAdapter();
                    ConnectivityConfig.getInstance().init(instance);
                    ConnectivityStatManager.getInstance().init(instance);
                    AliveScheduledHelper.getInstance().startScheduleTask();
                    PluginSyncManager.getInstance().initManager();
                }
            });
        }
    }

    /**
     * EventBus subscriber for the deferred path in onInit: a non-null CtaEntity runs initCta and
     * then unregisters, so later events are ignored. Its status and message are not read.
     */
    public void onEvent(CtaEntity cta) {
        if(cta != null) {
            this.initCta();
            if(EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
    }

    @Override
    public void activityResumed() {
        super.activityResumed();
        // Every activity resume only checks the plugin sync timer, while onAppResume schedules it.
        PluginSyncManager.getInstance().checkTimerScheduled();
    }

    @Override
    public void activityPaused() {
        super.activityPaused();
    }

    @Override
    public void onAppResume() {
        super.onAppResume();
        PluginSyncManager.getInstance().scheduleTimer();
    }

    @Override
    public void onExit() {
        super.onExit();
        // Stops the keep-alive task that initCta started.
        AliveScheduledHelper.getInstance().cancelScheduleTask();
    }

    /**
     * Returns null when external storage is not mounted, so callers must check before building
     * paths from it.
     */
    public String getSDCardPath() {
        if (!isSDCardAvailable())
            return null;
        return Environment.getExternalStorageDirectory().getPath();
    }

    public boolean isSDCardAvailable() {
        // Only MEDIA_MOUNTED counts; a read-only mount reports false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    public void addPluginRuntime(PluginRuntimeEnv env) {
        if (env == null || env.pluginInfo == null)
            return;
        // The md5 key makes a second env for the same localPath replace the first; a null env or
        // null pluginInfo is ignored.
        String hash = StringUtils.md5(env.pluginInfo.localPath);
        if (m_vPluginRuntimes.containsKey(hash))
            m_vPluginRuntimes.remove(hash);
        m_vPluginRuntimes.put(hash, env);
    }

    /**
     * Uses the same md5 key as addPluginRuntime; returns null for a null request, an empty
     * localPath or a path never added.
     */
    public PluginRuntimeEnv getPluginRuntimeEnv(PluginInfo req) {
        PluginRuntimeEnv env = null;
        if (req != null && !StringUtils.isEmpty(req.localPath)) {
            String hash = StringUtils.md5(req.localPath);
            env = m_vPluginRuntimes.get(hash);
        }
        return env;
    }
}
