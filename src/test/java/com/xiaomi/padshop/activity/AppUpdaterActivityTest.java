/*
 * Checks that the home screen offers an update once the stub server's newest version is raised to
 * 9.9. It also checks that the updater screen lists the server's change notes and queues exactly
 * one download before closing.
 */
package com.xiaomi.padshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.ShopTestCase;
import com.xiaomi.padshop.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;

@Config(qualifiers = "w1280dp-h800dp-land")
public class AppUpdaterActivityTest extends ShopTestCase {

    @Test
    public void anOfferedUpdateListsItsChangesAndDownloadsOnUpdateNow() throws Exception {
        server.data.getJSONObject("newestApk").put("version", "9.9");
        final MainActivity main = HomeScreenTest.openHome();
        // Advances the main looper's clock by three seconds, so any task home posted with a delay
        // of up to that long gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it
        // with getNextStartedActivity.
        waitFor("the update offer", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent offer = shadowOf(main).getNextStartedActivity();

        AppUpdaterActivity updater = Robolectric.buildActivity(AppUpdaterActivity.class, offer).setup().get();
        ListView list = (ListView) updater.findViewById(R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(server.data.getJSONObject("newestApk").getJSONArray("data").getJSONObject(0).getString("info"),
                ((TextView) row.findViewById(R.id.update_log_desc)).getText().toString());

        updater.headerRightBtn.performClick();
        DownloadManager downloads = (DownloadManager) updater.getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow DownloadManager counts enqueued requests; a count of one means a single
        // download was started.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertTrue(updater.isFinishing());
    }
}
