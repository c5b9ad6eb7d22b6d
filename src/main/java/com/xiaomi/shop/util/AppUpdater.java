package com.xiaomi.shop.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

/**
 * The app's self-update: whether an automatic update check is due, and the download of a new
 * package through the system's DownloadManager, which opens the installer when it completes.
 */
public class AppUpdater {
    /** Set by the update check to the time of its last successful "no update" answer. */
    static final String PREF_LAST_UPDATE_IS_OK = "pref_last_update_is_ok";
    private static final long CHECK_INTERVAL = 24 * 3600 * 1000L;
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    private final Context mContext;

    public AppUpdater(Context context) {
        mContext = context.getApplicationContext();
    }

    /** An automatic check is due when no check found the app current within the last day. */
    public boolean needCheck() {
        long last = Utils.Preference.getLongPref(mContext, PREF_LAST_UPDATE_IS_OK, 0L);
        return Math.abs(System.currentTimeMillis() - last) > CHECK_INTERVAL;
    }

    /** Starts downloading the package at the URL; the installer opens once it is complete. */
    public void download(String url) {
        final DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(APK_TYPE);
        request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, "update.apk");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        final long id = dm.enqueue(request);
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) {
                    return;
                }
                context.unregisterReceiver(this);
                Uri apk = dm.getUriForDownloadedFile(id);
                if (apk != null) {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(apk, APK_TYPE);
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(install);
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
}
