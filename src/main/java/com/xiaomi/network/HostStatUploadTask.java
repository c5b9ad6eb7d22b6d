/*
 * Timer job that collects host statistics from each callback registered on the shared
 * UploadHostStatHelper and uploads every non-empty batch at that callback's sampling rate. After
 * the loop it resets the helper's uploading flag.
 */
package com.xiaomi.network;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.apache.thrift.TException;

import com.xiaomi.channel.commonutils.logger.Logger;
import com.xiaomi.common.logger.thrift.mfs.HostStat;

class HostStatUploadTask extends TimerTask {
    final UploadHostStatHelper helper;

    HostStatUploadTask(UploadHostStatHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        List<UploadHostStatHelper.HttpRecordCallback> calllbacks = new ArrayList<>();
        // Copying the list under the helper's lock lets callbacks change while slow uploads run
        // without the lock held.
        synchronized (this.helper) {
            calllbacks.addAll(this.helper.callbacks);
        }
        for (UploadHostStatHelper.HttpRecordCallback callback : calllbacks) {
            List<HostStat> stats = callback.getHostStats();
            double rate = callback.getSamplingRate();
            if (stats != null) {
                try {
                    // A null or empty batch is skipped, so no upload call is made for it.
                    if (stats.size() > 0) {
                        this.helper.upload(stats, rate);
                    }
                } catch (TException e) {
                    // A failed upload is only logged, and the loop moves on to the next callback.
                    Logger.log("uploadHostStat exception" + e.toString());
                }
            }
        }
        this.helper.uploading = false;
    }
}
