package com.xiaomi;

import com.xiaomi.mishop.pushapi.ChatClient;
import com.xiaomi.mishop.pushapi.PushClient;
import com.xiaomi.padshop.activity.AddressEditActivity;
import com.xiaomi.padshop.activity.AddressTvActivity;
import com.xiaomi.padshop.activity.BaseActivity;
import com.xiaomi.padshop.activity.CartActivity;
import com.xiaomi.padshop.activity.OrderDetailActivity;
import com.xiaomi.padshop.activity.PaymentActivity;
import com.xiaomi.padshop.activity.RechargeViewActivity;
import com.xiaomi.padshop.loader.MainInfoLoader;
import com.xiaomi.padshop.loader.ProductsLoader;
import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.shop.db.RegionDBHelper;
import com.xiaomi.shop.loader.UserInfoLoader;
import com.xiaomi.shop.util.FavUtil;
import com.xiaomi.shop.xmsf.account.LoginManager;
import com.xiaomi.shop.zxing.camera.CameraManager;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.shop2.alive.AliveScheduledHelper;
import com.xiaomi.shop2.alive.ConnectivityStatManager;
import com.xiaomi.shop2.fragment.MainFragmentConfigHelper;
import com.xiaomi.shop2.fragment.ShopCounterPresenter;
import com.xiaomi.shop2.io.http.RequestQueueManager;
import com.xiaomi.shop2.plugin.PluginSyncManager;
import com.xiaomi.shop2.util.AndroidUtil;
import com.xiaomi.shop2.util.Device;
import com.xiaomi.shop2.util.PicUtil;
import com.xiaomi.stubs.ServerRedirect;
import com.xiaomi.stubs.server.ShopServer;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the app against the stub shop server, started for each test on a free port with the app's
 * request setting pointed at it. Robolectric makes a new Application for every test, but the app's
 * singletons live as long as the JVM: after each test they are put back as a new process has
 * them, so the next test's Application starts as the app does. It also holds the tests' small
 * helpers for reading screens and the server's data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {
    /** A fresh server for each test, seeded from its data file. */
    protected ShopServer server;

    @Before
    public void startServer() throws IOException {
        server = ShopServer.start(0);
        System.setProperty(ServerRedirect.PROPERTY, server.getUrl());
    }

    /** Runs the main thread until the condition holds, while background work goes on; fails after 10 s. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts shown in the view and its children, in order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The first object of the list whose key has the value, or null. */
    protected static JSONObject find(JSONArray list, String key, String value) {
        for (Object item : list) {
            if (value.equals(((JSONObject) item).getString(key))) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    /** Runs the start-up work queued so far, and what it hands on to the main thread. */
    protected static void runStageQueue() throws Exception {
        final boolean[] drained = {false};
        AndroidUtil.sStageQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                drained[0] = true;
            }
        });
        waitFor("the start-up queue", () -> drained[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void resetProcessState() throws Exception {
        runStageQueue(); // start-up work still queued would run into the next test's Application
        server.stop();
        ReflectionHelpers.setStaticField(BaseActivity.class, "sShoppingCount", -1);
        ReflectionHelpers.setStaticField(CartActivity.class, "fromActivity", "");
        AddressEditActivity.setAddressChangedListener(null);
        AddressTvActivity.setTvAddressChangedListener(null);
        OrderDetailActivity.setOrderStatusListener(null);
        PaymentActivity.setPayFinishListener(null);
        RechargeViewActivity.setRechargeStatusListener(null);
        RegionDBHelper.getInstance(RuntimeEnvironment.getApplication()).close();
        ReflectionHelpers.setStaticField(RegionDBHelper.class, "sInstance", null);
        ProductsLoader.phoneModels = null;
        MainInfoLoader.updatedResult = null;
        UserInfoLoader.removeCache();
        FavUtil.favIds = null;
        FavUtil.setFavListener(null);
        EventBus.getDefault().unregister(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ShopCounterPresenter.getInstance().getUnreadCountMap().clear();
        ShopCounterPresenter.getInstance().getTipMap().clear();
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                MainFragmentConfigHelper.class.getName() + "$SingletonHolder"), "STANCE", new MainFragmentConfigHelper());
        AliveScheduledHelper.getInstance().cancelScheduleTask();
        PluginSyncManager.getInstance().stopManager();
        PluginSyncManager.getInstance().clearHistory();
        ShopApp.hasInitCta = false;
        ReflectionHelpers.setStaticField(ShopApp.class, "sIsCookiesInited", false);
        Device.CHANNEL_ID = "";
        ReflectionHelpers.setStaticField(PushClient.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ChatClient.class, "sInstance", null);
        ReflectionHelpers.setStaticField(LoginManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(CameraManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(MiAccountManager.class, "sInstance", null);
        ReflectionHelpers.setField(RequestQueueManager.getInstance(), "mRequestQueue", null);
        ReflectionHelpers.setField(PicUtil.getInstance(), "mPicasso", null);
        ReflectionHelpers.setField(ConnectivityStatManager.getInstance(), "mTaskQueue", null);
    }
}
