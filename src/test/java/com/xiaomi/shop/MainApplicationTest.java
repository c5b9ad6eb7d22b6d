/*
 * Tests what MainApplication sets up depending on the process it starts in. startInProcess()
 * reports a single running process with the given name and this process's pid, attaches a new
 * MainApplication to the test application's base context, clears ShopApp.hasInitCta, and runs
 * onCreate. Each test then reads the static state in ShopApp and the singletons that the start
 * should or should not have set. It is public so other tests can start the app in a chosen
 * process.
 */
package com.xiaomi.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.xiaomi.ShopTestCase;
import com.xiaomi.mishop.pushapi.PushClient;
import com.xiaomi.shop.entity.CtaEntity;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.shop2.alive.ConnectivityStatManager;
import com.xiaomi.shop2.plugin.PluginSyncManager;
import com.xiaomi.shop2.util.Device;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Collections;

public class MainApplicationTest extends ShopTestCase {

    /** Starts a new instance of the manifest's Application as the named process would. */
    public static MainApplication startInProcess(String processName) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = processName;
        // Gives the entry this process's own pid, so it describes the process the code is running
        // in.
        process.pid = Process.myPid();
        Context base = RuntimeEnvironment.getApplication().getBaseContext();
        shadowOf((ActivityManager) base.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        MainApplication app = new MainApplication();
        // Application.attach is hidden from apps, so it is called by reflection; without it the
        // new instance would have no base context.
        ReflectionHelpers.callInstanceMethod(Application.class, app, "attach", ClassParameter.from(Context.class, base));
        // Cleared so that a true value afterwards can only come from this onCreate.
        ShopApp.hasInitCta = false;
        app.onCreate();
        return app;
    }

    @Test
    public void theManifestApplicationStartsInTheMainProcess() throws Exception {
        // The manifest's Application is the one Robolectric already created, so no startInProcess
        // call is needed here.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        runStageQueue();
        assertSame(app, ShopApp.instance);
        assertTrue(ShopApp.hasInitCta);
        assertNotNull(ShopApp.pushMsgHandler);
        assertTrue(PushClient.getInstance().isRegistered());
        assertNotNull(ConnectivityStatManager.getInstance().getPerformanceRequestTaskQueue());
        assertTrue(PluginSyncManager.getInstance().checkTimerScheduled());
    }

    @Test
    public void eachProcessNameRunsItsOwnInit() throws Exception {
        MainApplication main = startInProcess("com.xiaomi.padshop");
        assertSame(main, ShopApp.instance);
        assertTrue(ShopApp.hasInitCta);

        // Cleared so that the null check below shows the push process set no handler of its own.
        ShopApp.pushMsgHandler = null;
        MainApplication push = startInProcess("com.xiaomi.padshop:mishop.push");
        assertSame(push, ShopApp.instance);
        assertFalse("the push process runs no CTA work", ShopApp.hasInitCta);
        assertEquals(null, ShopApp.pushMsgHandler);

        // The update process leaves ShopApp.instance as it was, still the push instance from
        // above, and runs no CTA work.
        MainApplication update = startInProcess("com.xiaomi.padshop:mishop.update");
        assertNotSame(update, ShopApp.instance);
        assertFalse(ShopApp.hasInitCta);
    }

    @Test
    public void onTheConsentChannelInitWaitsForTheConsent() throws Exception {
        // On this channel the CTA work waits: the app registers on EventBus instead of running it.
        Device.CHANNEL_ID = "1.3.1";
        MainApplication app = startInProcess("com.xiaomi.padshop");
        assertFalse(ShopApp.hasInitCta);
        assertTrue(EventBus.getDefault().isRegistered(app));

        // The checks follow the post directly, with no wait, so the CTA work and the unregistering
        // both happen while post runs.
        EventBus.getDefault().post(new CtaEntity(0, "ok"));
        assertTrue(ShopApp.hasInitCta);
        assertFalse(EventBus.getDefault().isRegistered(app));
    }
}
