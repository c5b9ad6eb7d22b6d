package com.xiaomi.shop2.plugin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiaomi.shop.MainApplication;
import com.xiaomi.shop.R;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.shop2.activity.BaseActivity;
import com.xiaomi.shop2.plugin.Model.PluginRuntimeEnv;
import com.xiaomi.shop2.plugin.lib.PluginInfo;

import java.io.File;

import dalvik.system.DexClassLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The plugin root screen (action com.xiaomi.shop2.pluginRoot): shows the plugin named by the extra
 * "pluginId". A plugin is the module the plugin sync registered from the app's "plugins" folder
 * under its id; its page is the fragment class named by the extra "root" (else by the "root" or
 * "path" of the jump JSON in the extra "pluginJson"), loaded from the module and given the
 * intent's extras. Without such a plugin or page the screen says the plugin is not available.
 */
public class PluginRootActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        setContentView(container);
        Fragment page = loadPage();
        if (page != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, page).commit();
        } else {
            TextView text = new TextView(this);
            text.setGravity(Gravity.CENTER);
            text.setText(R.string.plugin_not_available);
            container.addView(text);
        }
    }

    private Fragment loadPage() {
        String pluginId = getIntent().getStringExtra("pluginId");
        String root = getIntent().getStringExtra("root");
        String json = getIntent().getStringExtra("pluginJson");
        if (TextUtils.isEmpty(root) && json != null) {
            try {
                JSONObject jump = new JSONObject(json);
                root = jump.optString("root", jump.optString("path"));
            } catch (JSONException e) {
                return null;
            }
        }
        if (TextUtils.isEmpty(pluginId) || TextUtils.isEmpty(root)) {
            return null;
        }
        PluginInfo request = new PluginInfo();
        request.localPath = new File(new File(getFilesDir(), "plugins"), pluginId).getPath();
        PluginRuntimeEnv env = ((MainApplication) ShopApp.instance).getPluginRuntimeEnv(request);
        if (env == null) {
            return null;
        }
        try {
            ClassLoader loader = new DexClassLoader(env.pluginInfo.localPath,
                    getDir("plugin_dex", MODE_PRIVATE).getPath(), null, getClassLoader());
            Fragment page = (Fragment) loader.loadClass(root).newInstance();
            page.setArguments(getIntent().getExtras());
            return page;
        } catch (Exception e) {
            return null;
        } catch (LinkageError e) {
            return null;
        }
    }
}
