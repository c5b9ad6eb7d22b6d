package com.xiaomi.shop2.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Base of the screens that open plugins: a plugin is opened through the plugin root screen (the
 * action {@value #ACTION_PLUGIN_ROOT}) with its id, the caller's values and, optionally, the root
 * (the plugin's page) to show.
 */
public abstract class BasePluginFragment extends BaseFragment {
    public static final String ACTION_PLUGIN_ROOT = "com.xiaomi.shop2.pluginRoot";

    /** Opens the plugin a jump JSON names ("pid", with its "path" and other values) with the bundle's extras. */
    public static void startNewPlugin(Activity activity, JSONObject json, Bundle bundle) {
        Intent intent = new Intent(ACTION_PLUGIN_ROOT);
        intent.putExtras(bundle);
        intent.putExtra("pluginId", json.optString("pid"));
        intent.putExtra("pluginJson", json.toString());
        activity.startActivity(intent);
    }

    protected void startNewPluginActivity(String pluginId, Bundle bundle) {
        Fasade.startNewPluginActivity(getActivity(), pluginId, bundle);
    }

    protected void startNewPluginActivity(String pluginId, Bundle bundle, String root) {
        Fasade.startNewPluginActivity(getActivity(), pluginId, bundle, root);
    }

    /** Opens plugins for callers that are no plugin fragment. */
    public static class Fasade {
        public static void startNewPluginActivity(Activity activity, String pluginId, Bundle bundle) {
            startNewPluginActivity(activity, pluginId, bundle, null);
        }

        public static void startNewPluginActivity(Activity activity, String pluginId, Bundle bundle, String root) {
            Intent intent = new Intent(ACTION_PLUGIN_ROOT);
            intent.putExtras(bundle);
            intent.putExtra("pluginId", pluginId);
            if (root != null) {
                intent.putExtra("root", root);
            }
            activity.startActivity(intent);
        }
    }
}
