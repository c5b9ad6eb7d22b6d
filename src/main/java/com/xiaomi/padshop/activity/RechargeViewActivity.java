/*
 * Shows one recharge order's details in a dialog-style page and lets the user pay for it or cancel
 * it. onCreate reads the order id from the launching intent and starts the detail loader;
 * onLoadFinished fills the fields and shows the pay and cancel header buttons only while the order
 * status is 1. The cancel button opens a confirmation dialog whose positive button comes back into
 * onClick, which starts a second loader through cancelOrderTask and sends the cancel request. A
 * successful cancel notifies the statically held listener and closes the page, while the pay
 * button hands data from the last loaded result to PaymentActivity.
 */
package com.xiaomi.padshop.activity;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.shop.loader.RechargeViewLoader;
import com.xiaomi.shop.loader.RequestLoader;
import com.xiaomi.shop.model.RechargeInfo;
import com.xiaomi.shop.model.Tags;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;
import com.xiaomi.shop.util.ToastUtil;
import com.xiaomi.shop.util.Utils;
import com.xiaomi.shop.widget.BaseAlertDialog;
import com.xiaomi.shop.widget.EmptyLoadingView;
import com.xiaomi.shop.xmsf.account.LoginManager;

public class RechargeViewActivity extends BaseDialogActivity implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<RechargeViewLoader.Result> {

    /**
     * Both loaders live in this activity's single LoaderManager, so their ids must differ; the
     * detail loader reports to this activity and the cancel loader reports to cancelOrderTask.
     */
    private static final int RECHARGE_VIEW_LOADER = 0;
    private static final int LOADER_ORDER_CANCEL = 1;
    private String mOrderId;
    private TextView mOrderStatusText;
    private TextView mOrderOvertimeTips;
    private TextView mOrderFeeText;
    private TextView mProductName;
    private TextView mRechargeName;
    private TextView mOrderIdText;
    private TextView mOrderAddTime;
    private RechargeViewLoader mRechargeViewLoader;

    private TextAppearanceSpan mHighlightTextAppearanceSpan;
    private RechargeViewLoader.Result mResult;
    private RequestLoader mCancelOrderLoader;
    private BaseAlertDialog mDialog;
    private EmptyLoadingView mLoadingView;

    /**
     * Static, so one listener is shared by every instance and stays set until
     * setRechargeStatusListener is called again; it may be null, which the cancel callback checks
     * before calling it.
     */
    private static OnRechargeStatusChangedListener mRechargeStatusListener;

    /**
     * A logged-out user is sent to login through the calling activity and this page is not opened.
     */
    public static void launch(BaseActivity activity, String id) {
        if (!LoginManager.getInstance().hasLogin()) {
            activity.gotoLogin();
        } else {
            activity.startActivity(getIntentToMe(activity, id));
        }
    }

    /**
     * The "order_id" extra key must match the one onCreate reads into mOrderId.
     */
    public static Intent getIntentToMe(Context context, String id) {
        Intent intent = new Intent(context, RechargeViewActivity.class);
        intent.putExtra("order_id", id);
        return intent;
    }

    public static void setRechargeStatusListener(OnRechargeStatusChangedListener listener) {
        mRechargeStatusListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_view_activity);
        setDialogHeader(R.string.back, R.string.recharge_view_title, R.string.order_list_item_pay);
        // All three header buttons report to this activity's onClick; whether pay and cancel are
        // visible is decided later, once the order has loaded.
        headerLeftBtn.setOnClickListener(this);
        headerRightBtn.setOnClickListener(this);
        headerRightSecondBtn.setOnClickListener(this);

        mOrderId = getIntent().getStringExtra("order_id");

        mOrderStatusText = (TextView) findViewById(R.id.recharge_order_detail_status);
        mOrderOvertimeTips = (TextView) findViewById(R.id.recharge_order_overtime_tips);
        mOrderFeeText = (TextView) findViewById(R.id.recharge_order_detail_fee);
        mProductName = (TextView) findViewById(R.id.recharge_carriername_value);
        mRechargeName = (TextView) findViewById(R.id.recharge_phone_num);
        mOrderAddTime = (TextView)findViewById(R.id.recharge_order_add_time);
        mOrderIdText = (TextView)findViewById(R.id.recharge_order_id);
        mLoadingView = (EmptyLoadingView)findViewById(R.id.loading);

        // mOrderId must already be set here because onCreateLoader passes it to the loader;
        // initLoader reuses an existing loader with this id instead of creating a new one.
        getLoaderManager().initLoader(RECHARGE_VIEW_LOADER, null, this);
    }

    /**
     * The dialog is built once and reused on later taps; its positive button reports to this
     * activity's onClick, which recognises it by the view id R.id.positive, and the negative
     * button has no listener.
     */
    private void cancelOrder() {
        if (mDialog == null) {
            mDialog = new BaseAlertDialog(this);
            mDialog.setMessage(R.string.cancel_order_warning);
            mDialog.setPositiveButton(R.string.confirm, this);
            mDialog.setNegativeButton(R.string.cancel, null);
        }
        mDialog.show();
    }

    /**
     * The cancel request has its own callbacks object because its result type differs from the
     * detail loader's.
     */
    private LoaderManager.LoaderCallbacks<RequestLoader.Result> cancelOrderTask = new LoaderManager.LoaderCallbacks<RequestLoader.Result>() {

        @Override
        public Loader<RequestLoader.Result> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ORDER_CANCEL) {
                // The loader is stored so that onClick can call load on it immediately after
                // initLoader returns.
                mCancelOrderLoader = new RequestLoader(RechargeViewActivity.this);
                return mCancelOrderLoader;
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<RequestLoader.Result> loader, RequestLoader.Result data) {
            // Destroying the loader first means the next confirmation goes through onCreateLoader
            // again and gets a fresh loader, not the finished one.
            getLoaderManager().destroyLoader(LOADER_ORDER_CANCEL);
            if (data != null) {
                // Null data does nothing and a failed JSON result shows an error toast. A
                // successful result whose "data" flag is false shows nothing and keeps the page
                // open.
                if (Tags.isJSONResultOK(data.mData)) {
                    if (data.mData.optBoolean("data")) {
                        if (mRechargeStatusListener != null) {
                            mRechargeStatusListener.onRechargeStatusChanged();
                        }
                        ToastUtil.show(RechargeViewActivity.this, R.string.order_cancel);
                        finish();
                    }
                } else {
                    ToastUtil.show(RechargeViewActivity.this, R.string.order_cancel_err);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<RequestLoader.Result> loader) {
        }
    };

    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        if (id == RECHARGE_VIEW_LOADER) {
            mRechargeViewLoader = new RechargeViewLoader(this, mOrderId);
            // The security key requested here comes back as mSecurityKey, which the pay button
            // forwards to PaymentActivity.
            mRechargeViewLoader.setNeedSecurityKey(true);
            mRechargeViewLoader.setProgressNotifiable(mLoadingView);
            return mRechargeViewLoader;
        }
        return null;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onLoadFinished(Loader<RechargeViewLoader.Result> loader, RechargeViewLoader.Result result) {
        // The result is kept so onClick can read the security key and fee later; a result without
        // order info leaves every view unchanged.
        mResult = result;
        RechargeInfo rechargeInfo = result.mRechargeInfo;
        if (rechargeInfo != null) {
            mProductName.setText(rechargeInfo.getProductName());
            mRechargeName.setText(rechargeInfo.getRechargeName());
            String price = rechargeInfo.getSellPriceStr();
            String orderStatusString = rechargeInfo.getOrderStatusInfo();
            mOrderIdText.setText(rechargeInfo.getOrderId());
            mOrderAddTime.setText(Utils.DateTime.formatTime(this, result.mRechargeInfo.getAddTime()));
            // status 1: order can still be paid or cancelled
            if (1 == result.mRechargeInfo.getOrderStatus()) {
                headerRightBtn.setVisibility(View.VISIBLE);
                setDialogHeaderRightSecondBtn(R.string.btn_order_cancel, 0);
                mOrderOvertimeTips.setVisibility(View.VISIBLE);
            } else {
                headerRightBtn.setVisibility(View.GONE);
                headerRightSecondBtn.setVisibility(View.GONE);
                mOrderOvertimeTips.setVisibility(View.GONE);
            }
            String string = getString(R.string.order_recharge_fee_yuan, price);
            mOrderFeeText.setText(string);
            int orderStatus = rechargeInfo.getOrderStatus();
            // Status text colour: 4 is green, 1 is red, and every other status is grey.
            if (orderStatus == 4) {
                mOrderStatusText.setTextColor(getResources().getColor(R.color.green_real));
            } else if (orderStatus == 1) {
                mOrderStatusText.setTextColor(getResources().getColor(R.color.red));
            } else {
                mOrderStatusText.setTextColor(getResources().getColor(R.color.grey9));
            }
            mOrderStatusText.setText(orderStatusString);
        }
    }

    @Override
    public void onLoaderReset(Loader<RechargeViewLoader.Result> loader) {

    }

    @Override
    public void onClick(View v) {
        // This check is separate from the header chain below; it catches the dialog's positive
        // button. initLoader has to run before load, because onCreateLoader is what assigns
        // mCancelOrderLoader.
        if (v.getId() == R.id.positive) {
            getLoaderManager().initLoader(LOADER_ORDER_CANCEL, null, cancelOrderTask);
            Request request = new Request(HostManager.getRechargeCancleOrder());
            request.addParam("order_id", mOrderId);
            mCancelOrderLoader.load(LOADER_ORDER_CANCEL, request);
        }
        if (v == headerLeftBtn) {
            onBackPressed();
        }  else if (v == headerRightSecondBtn) {
            cancelOrder();
        } else if (v == headerRightBtn && mResult != null && mResult.mRechargeInfo != null) {
            Intent paymentIntent = new Intent(RechargeViewActivity.this, PaymentActivity.class);
            paymentIntent.putExtra("com.xiaomi.shop.extra_payment_order_id", mOrderId);
            paymentIntent.putExtra("com.xiaomi.shop.extra_payment_security_key", mResult.mSecurityKey);
            paymentIntent.putExtra("com.xiaomi.shop.extra_payment_fee", mResult.mRechargeInfo.getSellPriceValue());
            paymentIntent.putExtra("com.xiaomi.ship.extra_payment_url", HostManager.getRechargeAlipay());
            paymentIntent.setAction("com.xiaomi.shop.action_direct");
            startActivity(paymentIntent);
            // The detail loader is reset after PaymentActivity is started, while mResult keeps the
            // last loaded result.
            mRechargeViewLoader.reset();
        }
    }

    /**
     * Called after the server confirms a cancel, just before this page shows its toast and
     * finishes.
     */
    public interface OnRechargeStatusChangedListener {
        public void onRechargeStatusChanged();
    }
}
