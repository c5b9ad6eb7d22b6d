/*
 * Runs an Alipay payment for one order on behalf of a PaymentActivity. startAliMSP starts a
 * background task that sends order_id and the chosen bank mode to the shop's "/bankgo" pay
 * endpoint and reads the "data" string from the JSON reply. The task posts that string to a
 * Handler, and handleMessage then starts an activity inside the app's own package with the string
 * as "order_info", asking for a result under ALIPAY_SECURITY_CODE. Any failure of the request is
 * shown as a toast through handleCheckFailed. The task reads mOrderId when it runs, so
 * setOrderInfo must be called before startAliMSP.
 */
package com.xiaomi.padshop.pay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.xiaomi.padshop.R;
import com.xiaomi.padshop.activity.PaymentActivity;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;
import com.xiaomi.shop.util.ToastUtil;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentAlipay {
    private static final String TAG = "PaymentAlipay";

    /**
     * request successful, post back
     */
    public static final int ALIPAY_SECURITY_CODE = 0;

    /**
     * request secret key failed
     */
    private static final int ERROR_SERVER_SECURITY = 1;

    private PaymentActivity mActivity;

    /**
     * id of the order being paid
     */
    private String mOrderId;
    private double mFee;
    /**
     * Sent as the "bank" parameter of the pay request, and set on each startAliMSP call.
     */
    private String mRequestMode;

    /**
     * Receives the task's result on the thread that built this object, so the activity launch
     * happens off the background thread.
     */
    private AlipayCallback mHandler;

    public PaymentAlipay(PaymentActivity activity) {
        mActivity = activity;
        mOrderId = ""; //$NON-NLS-1$
        mFee = 0.00;
        // A Handler built with no Looper binds to the calling thread's Looper, so the constructor
        // must run on a thread that has one, normally the main thread.
        mHandler = new AlipayCallback(this);
    }

    public void setOrderInfo(String id, double fee) {
        mOrderId = id;
        mFee = fee;
    }

    /**
     * Starts the same payment intent as handleMessage but skips the server request and uses the
     * given string as-is; unlike handleMessage, it does not catch a failed launch.
     */
    public void startAliMSPRecharge(String SecurityKey) {
        Intent intent = new Intent();
        String info = SecurityKey;
        intent.setPackage(mActivity.getPackageName());
        intent.setAction("com.alipay.mobilepay.android"); //$NON-NLS-1$
        intent.putExtra("order_info", info); //$NON-NLS-1$
        mActivity.startActivityForResult(intent, ALIPAY_SECURITY_CODE);
    }

    /**
     * A new task is built on each call because an AsyncTask instance can only be executed once.
     */
    public void startAliMSP(String mode) {
        mRequestMode = mode;
        AlipaySecurityKeyTask askt = new AlipaySecurityKeyTask();
        askt.execute();
    }    

    /**
     * current handling of the results of a security payment
     */
    private void onSecurityPayFinished(boolean isSuccess) {
        mActivity.showPaymentConfirmDialog(mOrderId, isSuccess);
    }

    /**
     * Only ALIPAY_SECURITY_CODE messages are acted on and other codes are dropped; if the launch
     * throws, for example when no activity matches the action, the confirm dialog is shown with
     * isSuccess false.
     */
    public void handleMessage(Message msg) {
        if (mActivity != null) {
            switch (msg.what) {
            case ALIPAY_SECURITY_CODE:
                String SecurityKey = (String) msg.obj;
                String info = SecurityKey;
                try {
                    Intent intent = new Intent();
                    intent.setPackage(mActivity.getPackageName());
                    intent.setAction("com.alipay.mobilepay.android"); //$NON-NLS-1$
                    intent.putExtra("order_info", info); //$NON-NLS-1$
                    mActivity.startActivityForResult(intent, ALIPAY_SECURITY_CODE);
                } catch (Exception e) {
                    onSecurityPayFinished(false);
                }
                break;
            }
        }
    }

    /**
     * ERROR_SERVER_SECURITY maps to the Alipay-specific message, and any other code falls back to
     * the generic unknown-error string.
     */
    private void handleCheckFailed(int error) {
        String msg;
        switch (error) {
        case ERROR_SERVER_SECURITY:
            msg = mActivity.getString(R.string.error_alipay_security);
            break;
        default:
            msg = mActivity.getString(R.string.error_unknown);
            break;
        }
        ToastUtil.show(mActivity, msg);
    }

    public String getOrderId() {
        return mOrderId;
    }

    /**
     * Requests the order info for the current order from the shop server
     * and posts it to the handler, which then starts the Alipay payment.
     */
    private class AlipaySecurityKeyTask extends AsyncTask<Void, Void, Integer> {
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
            // without further checks.
            int status = ERROR_SERVER_SECURITY;
            String SecurityKey = null;
            Request request = new Request(HostManager.URL_XIAOMI_SHOPAPI_PAY + "/bankgo"); //$NON-NLS-1$
            request.addParam("order_id", mOrderId); //$NON-NLS-1$
            request.addParam("bank", mRequestMode); //$NON-NLS-1$
            if (request.getStatus() == 0) {
                try {
                    JSONObject jsonObject = request.requestJSON();
                    if (jsonObject != null) {
                        // getString throws JSONException when "data" is missing, and that
                        // exception is turned into ERROR_SERVER_SECURITY just below.
                        SecurityKey = jsonObject.getString("data"); //$NON-NLS-1$
                    } else {
                        return ERROR_SERVER_SECURITY;
                    }
                } catch (JSONException e) {
                    return ERROR_SERVER_SECURITY;
                }
                Message msg = mHandler.obtainMessage();
                msg.obj = SecurityKey;
                msg.what = ALIPAY_SECURITY_CODE;
                mHandler.sendMessage(msg);
                // -1 marks success, because the key has already been posted to the handler, and it
                // stops onPostExecute from showing an error toast.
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

    private static class AlipayCallback extends Handler {
        private final WeakReference<PaymentAlipay> mPaymentAlipay;

        public AlipayCallback(PaymentAlipay paymentAlipay) {
            mPaymentAlipay = new WeakReference<PaymentAlipay>(paymentAlipay);
        }

        @Override
        public void handleMessage(Message msg) {
            // Returns null once the PaymentAlipay has been collected, and in that case the message
            // is dropped.
            PaymentAlipay refer = mPaymentAlipay.get();
            if (refer != null) {
                refer.handleMessage(msg);
            }
        }
    }
}
