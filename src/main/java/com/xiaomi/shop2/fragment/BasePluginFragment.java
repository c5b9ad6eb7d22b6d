package com.xiaomi.shop2.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import org.json.JSONObject;

/**
 * Base of the screens that open plugins: a plugin is opened through the plugin root screen (the
 * action {@value #ACTION_PLUGIN_ROOT}) with its id.
 */
public class BasePluginFragment extends Fragment {
    public static final String ACTION_PLUGIN_ROOT = "com.xiaomi.shop2.pluginRoot";

    /** Opens the plugin a jump JSON names ("pid", with its "path" and other values) with the bundle's extras. */
    public static void startNewPlugin(Activity activity, JSONObject json, Bundle bundle) {
        Intent intent = new Intent(ACTION_PLUGIN_ROOT);
        intent.putExtras(bundle);
        intent.putExtra("pluginId", json.optString("pid"));
        intent.putExtra("pluginJson", json.toString());
        activity.startActivity(intent);
    }
}
