/*
 * Checks that a splash jump to plugin 103 resolves to PluginRootActivity, and that with no plugin
 * runtime to load, this activity shows a single "This page is not available" message.
 */
package com.xiaomi.shop2.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.xiaomi.ShopTestCase;
import com.xiaomi.shop2.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@Config(qualifiers = "w360dp-h640dp-port")
public class PluginRootTest extends ShopTestCase {

    @Test
    public void aPluginWithNoRuntimeSaysItIsNotAvailable() {
        Intent jump = new Intent().putExtra("extra_splashinfo", "{\"pid\":\"103\",\"root\":\"com.example.OrdersFragment\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, jump).setup().get();
        Intent open = shadowOf(main).getNextStartedActivity();
        // Resolving the started intent through the package manager shows which activity its action
        // reaches.
        ResolveInfo root = main.getPackageManager().resolveActivity(open, 0);
        assertEquals(PluginRootActivity.class.getName(), root.activityInfo.name);

        // Starts PluginRootActivity with that same intent.
        PluginRootActivity plugin = Robolectric.buildActivity(PluginRootActivity.class, open).setup().get();
        ArrayList<View> found = new ArrayList<View>();
        plugin.getWindow().getDecorView().findViewsWithText(found, "This page is not available", View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view holds the message, and it is on screen.
        assertTrue(found.size() == 1 && found.get(0).isShown());
    }
}
