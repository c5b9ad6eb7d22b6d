package com.xiaomi.shop.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import com.xiaomi.padshop.R;
import com.xiaomi.padshop.activity.AppUpdaterActivity;
import com.xiaomi.padshop.model.UpdaterInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;
import com.xiaomi.shop2.util.AndroidUtil;
import com.xiaomi.shop2.util.Device;
import com.xiaomi.shop2.util.ThreadPool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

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

    /**
     * The phone version's update check: asks the update service (as the tablet's BaseActivity
     * does) whether a newer package exists and opens the update dialog when it does. A user's
     * check always runs and says when there is no update; an automatic one runs when due.
     */
    public void checkUpdate(final boolean byUser) {
        if (!byUser && !needCheck()) {
            return;
        }
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final UpdaterInfo info = requestUpdate();
                AndroidUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (info != null) {
                            Intent intent = new Intent(mContext, AppUpdaterActivity.class);
                            intent.putExtra("updaterInfo", info);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        } else if (byUser) {
                            ToastUtil.show(R.string.no_update);
                        }
                    }
                });
            }
        });
    }

    /** The available update, or null when there is none or the check failed. */
    private UpdaterInfo requestUpdate() {
        Request request = new Request(HostManager.getUpdateURL());
        try {
            JSONObject data = new JSONObject();
            data.put("package", Device.PACKAGE);
            data.put("version", Device.SHOP_VERSION_STRING);
            request.addParam("requestData", new JSONObject().put("data", data).toString());
        } catch (JSONException e) {
            return null;
        }
        JSONObject json = request.getStatus() == Request.STATUS_OK ? request.requestJSON().optJSONObject("data") : null;
        if (json == null) {
            return null;
        }
        if (!json.optBoolean("needUpdate")) {
            Utils.Preference.setLongPref(mContext, PREF_LAST_UPDATE_IS_OK, System.currentTimeMillis());
            return null;
        }
        UpdaterInfo info = new UpdaterInfo();
        info.mUpdateUrl = json.optString("updateUrl", null);
        info.mVersion = json.optString("version", null);
        info.mDescList = new ArrayList<UpdaterInfo.DescType>();
        JSONArray descs = json.optJSONArray("data");
        for (int i = 0; descs != null && i < descs.length(); i++) {
            JSONObject desc = descs.optJSONObject(i);
            if (desc != null) {
                UpdaterInfo.DescType type = new UpdaterInfo.DescType();
                type.mDescType = desc.optString("type");
                type.mDesc = desc.optString("info");
                info.mDescList.add(type);
            }
        }
        return info;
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
