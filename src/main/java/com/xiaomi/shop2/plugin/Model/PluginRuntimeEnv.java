package com.xiaomi.shop2.plugin.Model;

import com.xiaomi.shop2.plugin.lib.PluginInfo;

/**
 * A plugin that is ready to run, held by the application per plugin path.
 */
public class PluginRuntimeEnv {
    public final PluginInfo pluginInfo;

    public PluginRuntimeEnv(PluginInfo pluginInfo) {
        this.pluginInfo = pluginInfo;
    }
}
