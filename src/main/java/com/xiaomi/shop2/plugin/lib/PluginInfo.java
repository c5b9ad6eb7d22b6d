package com.xiaomi.shop2.plugin.lib;

/**
 * A plugin module: where its file lies on the device.
 */
public class PluginInfo {
    public String localPath;
}
