package com.xiaomi.shop2.plugin;

import com.xiaomi.shop.MainApplication;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.shop2.plugin.Model.PluginRuntimeEnv;
import com.xiaomi.shop2.plugin.lib.PluginInfo;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps the application's plugin runtimes in step with the plugin modules delivered to the app's
 * "plugins" folder: each module not yet synced gets a runtime. A timer repeats the sync while the
 * app is in use.
 */
public class PluginSyncManager {
    static final long SYNC_INTERVAL = 30 * 60 * 1000;
    private static final PluginSyncManager sInstance = new PluginSyncManager();
    /** Paths already synced, so each module gets its runtime once until the history is cleared. */
    private final Set<String> mHistory = new HashSet<String>();
    private Timer mTimer;

    public static PluginSyncManager getInstance() {
        return sInstance;
    }

    public void initManager() {
        sync();
        scheduleTimer();
    }

    public synchronized void scheduleTimer() {
        stopManager();
        mTimer = new Timer("plugin-sync", true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sync();
            }
        }, SYNC_INTERVAL, SYNC_INTERVAL);
    }

    public synchronized boolean checkTimerScheduled() {
        return mTimer != null;
    }

    public synchronized void stopManager() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public synchronized void clearHistory() {
        mHistory.clear();
    }

    synchronized void sync() {
        File[] modules = new File(ShopApp.instance.getFilesDir(), "plugins").listFiles();
        if (modules == null) {
            return;
        }
        for (File module : modules) {
            if (mHistory.add(module.getPath())) {
                PluginInfo info = new PluginInfo();
                info.localPath = module.getPath();
                ((MainApplication) ShopApp.instance).addPluginRuntime(new PluginRuntimeEnv(info));
            }
        }
    }
}
