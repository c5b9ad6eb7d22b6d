/*
 * Runs a UnionPay payment for one order on behalf of a PaymentActivity. startUPPay starts a
 * background task that sends order_id and the bank mode to the shop's "/bankgo" pay endpoint. The
 * task reads the "tn" field from the reply's "data" object and posts it to a Handler, and
 * handleMessage passes it to UPPayAssistEx.startPay. If startPay reports the plugin as missing or
 * outdated, a dialog offers to download the plugin APK through DownloadManager. A receiver
 * registered on the activity then opens the package installer once that download succeeds. The
 * task reads mOrderId when it runs, so setOrderInfo must be called before startUPPay.
 */
package com.xiaomi.padshop.pay;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.unionpay.UPPayAssistEx;
import com.xiaomi.padshop.R;
import com.xiaomi.padshop.activity.PaymentActivity;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;
import com.xiaomi.shop.util.ToastUtil;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/** 银联插件
 */
public class PaymentUPPay {
    
    /**
     * Return values of UPPayAssistEx.startPay as compared in handleMessage; only -1 and 2 lead to
     * the download dialog.
     */
    private static final int PLUGIN_NOT_INSTALLED = -1;
    private static final int PLUGIN_VALID = 0;
    private static final int PLUGIN_NEED_UPGRADE = 2;

    /** request secret key failed */
    private static final int ERROR_SERVER_SECURITY = 1;
    
    /**
     * Passed unchanged as the last argument of every startPay call.
     */
    private String mMode = "00";//银联支付模式
    
    private PaymentActivity mActivity;

    /** id of the order being paid */
    public String mOrderId;
    /**
     * Sent as the "bank" parameter of the pay request, and set on each startUPPay call.
     */
    private String mRequestMode;
    
    private UPPayCallback mHandler;
    
    public PaymentUPPay(PaymentActivity activity) {
        mActivity = activity;
        // Binds to the constructing thread's Looper, so the tn is handled on that thread, normally
        // the main thread.
        mHandler = new UPPayCallback(this);
    }
    
    public void setOrderInfo(String id) {
        mOrderId = id;
    }
    
    /**
     * A new task is built on each call because an AsyncTask instance can only be executed once.
     */
    public void startUPPay(String mode) {
        mRequestMode = mode;
        UPPaySecurityKeyTask task = new UPPaySecurityKeyTask();
        task.execute();
    }
    
    /**
     * msg.what is not checked, so every message is treated as a tn. A null tn (reply body was
     * null) or an empty one ("tn" absent from "data") gives the UnionPay error toast instead of a
     * payment.
     */
    public void handleMessage(Message msg) {
        if (mActivity != null) {
                if (msg.obj == null || ((String)msg.obj).length()==0)
                {
                    handleCheckFailed(ERROR_SERVER_SECURITY);
                } else {
                    String tn = (String)msg.obj;
                    // The two middle arguments are passed as null, and the returned code decides
                    // whether the plugin dialog is needed.
                    int ret = UPPayAssistEx.startPay(mActivity, null, null, tn, mMode);
                    // Any other return value, including PLUGIN_VALID, needs no further handling
                    // here.
                    if(ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED){
                        
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle(R.string.uppay_no_exist_title);
                        builder.setMessage(R.string.uppay_no_exist_message);
                        builder.setNegativeButton(R.string.uppay_no_exist_btn_negative, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The plugin APK is fetched from a fixed UnionPay address.
                                String downloadUrlString = "https://mobile.unionpay.com/getclient?platform=android&type=securepayplugin"; //$NON-NLS-1$
                                // The download goes to the public Downloads directory, so external
                                // storage must be mounted; otherwise only a toast is shown and the
                                // dialog stays open, because dismiss is called only in the else
                                // branch.
                                if (!(Environment.getExternalStorageState().equals(
                                        Environment.MEDIA_MOUNTED))) {
                                    ToastUtil.show(mActivity, R.string.download_uppay_no_sd);
                                } else {
                                    DownloadManager dm = (DownloadManager) mActivity
                                            .getSystemService(Context.DOWNLOAD_SERVICE);
                                    DownloadManager.Request request = new DownloadManager.Request(
                                            Uri.parse(downloadUrlString));
                                    request.setShowRunningNotification(true);
                                    request.setDestinationInExternalPublicDir(
                                            Environment.DIRECTORY_DOWNLOADS,
                                            "UPPayPluginEx.apk"); //$NON-NLS-1$
                                    request.setTitle(mActivity.getResources().getString(
                                            R.string.pay_uppay));
                                    request.setDescription(mActivity.getResources().getString(
                                            R.string.uppay_dowloading));
                                    // The download id is captured as final so that the receiver
                                    // can query the status of this download.
                                    final long id = dm.enqueue(request);
                                    // Runs for every download-complete broadcast but checks only
                                    // this id's status; while this download is still running,
                                    // neither branch matches and the receiver stays registered.
                                    BroadcastReceiver receiver = new BroadcastReceiver() {
                                        @Override
                                        public void onReceive(Context context, Intent intent) {
                                            String action = intent.getAction();
                                            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE
                                                    .equals(action)) {
                                                DownloadManager.Query query = new DownloadManager.Query();
                                                query.setFilterById(id);
                                                Cursor c = dm.query(query);
                                                if (c != null && c.moveToFirst()) {
                                                    int columnIndex = c
                                                            .getColumnIndex(DownloadManager.COLUMN_STATUS);
                                                    if (DownloadManager.STATUS_SUCCESSFUL == c
                                                            .getInt(columnIndex)) {
                                                        // Unregistering before the installer starts means a
                                                        // later broadcast cannot open the installer a second
                                                        // time.
                                                        mActivity.unregisterReceiver(this);
                                                        // Rebuilds the path of the file that
                                                        // setDestinationInExternalPublicDir wrote, under the
                                                        // external storage root's Downloads directory.
                                                        File file = new File(Environment
                                                                .getExternalStorageDirectory()
                                                                .getPath() + "/" + Environment.DIRECTORY_DOWNLOADS, //$NON-NLS-1$
                                                                "UPPayPluginEx.apk"); //$NON-NLS-1$
                                                        Intent installIntent = new Intent();
                                                        installIntent
                                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        installIntent.setAction(Intent.ACTION_VIEW);
                                                        String type = "application/vnd.android.package-archive"; //$NON-NLS-1$
                                                        installIntent.setDataAndType(
                                                                Uri.fromFile(file), type);
                                                        mActivity.startActivity(installIntent);
                                                    } else if (DownloadManager.STATUS_FAILED == c
                                                            .getInt(columnIndex)) {
                                                        // A failed download also ends the wait, but no
                                                        // message is shown.
                                                        mActivity.unregisterReceiver(this);
                                                    }
                                                }
                                                // The cursor is closed whether or not a row was
                                                // found.
                                                if (c != null) {
                                                    c.close();
                                                }
                                            }
                                        }
                                    };
                                    // The receiver is registered on the activity, so it only lives
                                    // as long as the activity's registration lasts.
                                    mActivity.registerReceiver(receiver, new IntentFilter(
                                            DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                                    dialog.dismiss();
                                }
                            }
                        });
                        // The positive button only closes the dialog, with no download started.
                        builder.setPositiveButton(R.string.uppay_no_exist_btn_positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                        
                    }
                }
        }
    }

    /**
     * ERROR_SERVER_SECURITY maps to the UnionPay-specific message, and any other code falls back
     * to the generic unknown-error string.
     */
    private void handleCheckFailed(int error) {
        String msg;
        switch (error) {
        case ERROR_SERVER_SECURITY:
            msg = mActivity.getString(R.string.error_uppay_security);
            break;
        default:
            msg = mActivity.getString(R.string.error_unknown);
            break;
        }
        ToastUtil.show(mActivity, msg);
    }

    public String getOrderInfo() {
        return mOrderId;
    }
    
    //获取tn
    private class UPPaySecurityKeyTask extends AsyncTask<Void, Void, Integer> {
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Starts as a failure so that a non-zero request status reports ERROR_SERVER_SECURITY
            // and posts nothing to the handler.
            int status = ERROR_SERVER_SECURITY;
            String tn = null;
            Request request = new Request(HostManager.URL_XIAOMI_SHOPAPI_PAY + "/bankgo"); //$NON-NLS-1$
            request.addParam("order_id", mOrderId); //$NON-NLS-1$
            request.addParam("bank", mRequestMode); //$NON-NLS-1$
            if (request.getStatus() == 0) {
                try {
                    JSONObject jsonObject = request.requestJSON();
                    if (jsonObject != null) {
                        // getJSONObject throws JSONException when "data" is missing or is not an
                        // object, and that exception returns ERROR_SERVER_SECURITY.
                        JSONObject securityData = jsonObject.getJSONObject("data"); //$NON-NLS-1$
                        if (securityData != null) {
                            // optString returns an empty string when "tn" is absent, and
                            // handleMessage then reports that as a failure.
                            tn = securityData.optString("tn");
                        } else {
                            handleCheckFailed(ERROR_SERVER_SECURITY);
                        }
                    }
                } catch (JSONException e) {
                    return ERROR_SERVER_SECURITY;
                }
                // Posted even when the reply was null and tn is still null, which leaves the error
                // toast to handleMessage. msg.what keeps its default of 0.
                Message msg = mHandler.obtainMessage();
                msg.obj = tn;
                mHandler.sendMessage(msg);
                // -1 marks that the tn has been handed to the handler, so onPostExecute shows no
                // toast of its own.
                status = -1;
            }
            return status;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The dialog is dismissed on success and on failure alike, before any error toast.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (result != -1) {
                handleCheckFailed(result);
            }
        }
    }
    
    private static class UPPayCallback extends Handler {
        private final WeakReference<PaymentUPPay> mPaymentUPPay;

        public UPPayCallback(PaymentUPPay paymentUPPay) {
            mPaymentUPPay = new WeakReference<PaymentUPPay>(paymentUPPay);
        }

        @Override
        public void handleMessage(Message msg) {
            // Returns null once the PaymentUPPay has been collected, and in that case the tn is
            // dropped.
            PaymentUPPay refer = mPaymentUPPay.get();
            if (refer != null) {
                refer.handleMessage(msg);
            }
        }
    }
}
