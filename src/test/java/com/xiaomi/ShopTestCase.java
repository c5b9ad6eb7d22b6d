package com.xiaomi;

import com.xiaomi.mishop.pushapi.ChatClient;
import com.xiaomi.mishop.pushapi.PushClient;
import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.shop.xmsf.account.LoginManager;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.shop2.alive.AliveScheduledHelper;
import com.xiaomi.shop2.alive.ConnectivityStatManager;
import com.xiaomi.shop2.io.http.RequestQueueManager;
import com.xiaomi.shop2.plugin.PluginSyncManager;
import com.xiaomi.shop2.util.Device;
import com.xiaomi.shop2.util.PicUtil;
import com.xiaomi.stubs.ServerRedirect;
import com.xiaomi.stubs.server.ShopServer;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

/**
 * Runs the app against the stub shop server, started once on a free port with the app's request
 * setting pointed at it. Robolectric makes a new Application for every test, but the app's
 * singletons live as long as the JVM: after each test they are put back as a new process has
 * them, so the next test's Application starts as the app does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {
    protected static final ShopServer SERVER;

    static {
        try {
            SERVER = ShopServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty(ServerRedirect.PROPERTY, SERVER.getUrl());
    }

    @After
    public void resetProcessState() {
        EventBus.getDefault().unregister(RuntimeEnvironment.getApplication());
        AliveScheduledHelper.getInstance().cancelScheduleTask();
        PluginSyncManager.getInstance().stopManager();
        PluginSyncManager.getInstance().clearHistory();
        ShopApp.hasInitCta = false;
        Device.CHANNEL_ID = "";
        ReflectionHelpers.setStaticField(PushClient.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ChatClient.class, "sInstance", null);
        ReflectionHelpers.setStaticField(LoginManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(MiAccountManager.class, "sInstance", null);
        ReflectionHelpers.setField(RequestQueueManager.getInstance(), "mRequestQueue", null);
        ReflectionHelpers.setField(PicUtil.getInstance(), "mPicasso", null);
        ReflectionHelpers.setField(ConnectivityStatManager.getInstance(), "mTaskQueue", null);
    }
}
