/*
 * Adapts a HostManager so the periodic upload task can pull its host statistics and a sampling
 * rate.
 */
package com.xiaomi.network;

import java.util.List;

import org.json.JSONException;

import com.xiaomi.common.logger.thrift.mfs.HostStat;

class HostStatsCallback implements UploadHostStatHelper.HttpRecordCallback {
    final HostManager hostManager;

    HostStatsCallback(HostManager manager) {
        hostManager = manager;
    }

    @Override
    public List<HostStat> getHostStats() {
        try {
            return this.hostManager.generateHostStats();
        } catch (JSONException e) {
            // A null result makes the upload task skip this callback.
            return null;
        }
    }

    @Override
    public double getSamplingRate() {
        Fallback fallback = this.hostManager.getFallbacksByHost("f3.mi-stat.gslb.mi-idc.com");
        // With no fallback entry for this host, a rate of 0.1 is used.
        return fallback != null ? fallback.getSampleRate() : 0.1d;
    }
}
