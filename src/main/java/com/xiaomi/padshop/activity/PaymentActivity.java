/*
 * Shows an order's payment details in a dialog-style screen and starts payment through one of two
 * payment clients. launch checks login and passes the order id. onCreate wires the views and
 * starts PaymentInfoLoader, and onLoadFinished fills in the order and the address or pickup
 * details and builds one selectable tile per payment mode. The header pay button hands the
 * selected mode key to PaymentAlipay or PaymentUPPay, and their results arrive in
 * onActivityResult, which asks the user to confirm the outcome and opens PaymentResultActivity.
 * When that screen returns RESULT_OK, this one closes.
 */
package com.xiaomi.padshop.activity;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.padshop.pay.PaymentAlipay;
import com.xiaomi.padshop.pay.PaymentUPPay;
import com.xiaomi.padshop.pay.ResultChecker;
import com.xiaomi.shop.loader.PaymentInfoLoader;
import com.xiaomi.shop.util.Utils;
import com.xiaomi.shop.widget.BaseAlertDialog;
import com.xiaomi.shop.widget.EmptyLoadingView;
import com.xiaomi.shop.xmsf.account.LoginManager;

import java.util.ArrayList;

public class PaymentActivity extends BaseDialogActivity implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<PaymentInfoLoader.Result> {
    private static final int PAYMENT_INFO_LOADER = 0;
    public static final int ALIPAY_REQUEST_CODE = 0;
    private static final int PAY_MODE_ALIPAY = 1;
    private static final int PAY_MODE_UPPAY = 2;
    /**
     * Chooses which client the pay button uses. It starts as Alipay and changes only when the user
     * taps a tile whose mode value matches one of the two pay_* strings.
     */
    private int mPayMode = PAY_MODE_ALIPAY;
    private String mActionName;

    private PaymentInfoLoader mLoader;
    private String mOrderId;

    private TextView mOrderIdText;
    private TextView mOrderFeeText;
    private TextView mOrderInvoiceText;
    private TextView mDeliverTimeText;
    private TextView mOrderAddressTopText;
    private TextView mOrderPymentTipText;
    private TextView mOrderAddressMiddleText;
    private TextView mOrderAddressBottomText;
    private EmptyLoadingView mLoadingView;
    private ScrollView mScrollView;

    private View mPickupContainer;
    private TextView mPickupAddress;
    private TextView mPickupTel;

    private LinearLayout mPayTypeGroup;
    /**
     * Holds the tiles in build order, so a tap can move the selected state to the tapped tile.
     */
    private ArrayList<View> mPayViewList;
    private View mDeliverContainer;

    /**
     * Key of the selected payment mode, passed to the chosen client. It is set when the Alipay
     * tile is built or when any tile is tapped, and stays null until then.
     */
    private String mPayModeKey;
    private boolean isShowTip;

    private PaymentAlipay mPaymentAlipay;
    private PaymentUPPay mPaymentUPPay;

    /**
     * Static, so one listener is shared by every instance and outlives them. It is called on a
     * successful result from either payment branch of onActivityResult.
     */
    private static OnPayFinishListener mPayFinishListener;

    /**
     * Sends the user to login instead when not logged in. The extra keys written here are the ones
     * onCreate reads back.
     */
    public static void launch(BaseActivity activity, String orderId, boolean isShowTip) {
        if (!LoginManager.getInstance().hasLogin()) {
            activity.gotoLogin();
        } else {
            Intent intent = new Intent(activity, PaymentActivity.class);
            intent.putExtra("com.xiaomi.shop.extra_payment_order_id", orderId);
            intent.putExtra("is_show_tip", isShowTip);
            activity.startActivity(intent);
        }
    }

    public static void setPayFinishListener(OnPayFinishListener listener) {
        mPayFinishListener = listener;
    }

    public interface OnPayFinishListener {
        public void onPayFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_activity);
        setDialogHeader(R.string.cancel, R.string.title_online_payment, R.string.btn_text_pay);
        headerLeftBtn.setOnClickListener(this);
        headerRightBtn.setOnClickListener(this);

        mOrderId = getIntent().getStringExtra("com.xiaomi.shop.extra_payment_order_id");
        PaymentAlipay paymentAlipay = new PaymentAlipay(this);
        mActionName = getIntent().getAction();
        // With the direct action, the intent also carries a fee and a security key, and recharge
        // starts right away on a separate PaymentAlipay instance, not the one the pay button uses.
        if (TextUtils.equals(mActionName, "com.xiaomi.shop.action_direct")) {
            String securityPayKey = getIntent().getStringExtra(
                    "com.xiaomi.shop.extra_payment_security_key");
            double fee = getIntent().getDoubleExtra("com.xiaomi.shop.extra_payment_fee", 0);
            paymentAlipay.setOrderInfo(mOrderId, fee);
            if (!TextUtils.isEmpty(securityPayKey)) {
                paymentAlipay.startAliMSPRecharge(securityPayKey);
            }
        }
        isShowTip = getIntent().getBooleanExtra("is_show_tip", false);
        if (TextUtils.isEmpty(mOrderId)) {
            finish();
        }

        mLoadingView = (EmptyLoadingView) findViewById(R.id.loading);
        mScrollView = (ScrollView) findViewById(R.id.pay_scroll);
        mOrderIdText = (TextView) findViewById(R.id.order_id);
        mOrderFeeText = (TextView) findViewById(R.id.order_fee);
        mOrderInvoiceText = (TextView) findViewById(R.id.order_invoice_info);
        mDeliverTimeText = (TextView) findViewById(R.id.order_delivery_time);
        mOrderAddressTopText = (TextView) findViewById(R.id.order_address_up);
        mOrderPymentTipText = (TextView) findViewById(R.id.payment_tip);
        mOrderAddressMiddleText = (TextView) findViewById(R.id.order_address_middle);
        mOrderAddressBottomText = (TextView) findViewById(R.id.order_address_bottom);
        mPickupContainer = findViewById(R.id.payment_pickup_container);
        mPickupAddress = (TextView) findViewById(R.id.payment_pickup_address);
        mPickupTel = (TextView) findViewById(R.id.payment_pickup_tel);
        mPayTypeGroup = (LinearLayout) findViewById(R.id.pay_type_container);
        mDeliverContainer = findViewById(R.id.payment_delivery_container);

        // The details stay hidden until loaded order info arrives, and the loading view shows
        // progress meanwhile.
        mScrollView.setVisibility(View.GONE);
        mPaymentAlipay = new PaymentAlipay(this);
        mPaymentUPPay = new PaymentUPPay(this);

        mPayViewList = new ArrayList<View>();
        if (isShowTip) {
            mOrderPymentTipText.setVisibility(View.VISIBLE);
        } else {
            mOrderPymentTipText.setVisibility(View.GONE);
        }
        // Starts or reattaches loader 0. onCreateLoader builds it with the order id read above, so
        // mOrderId must be set before this call.
        getLoaderManager().initLoader(PAYMENT_INFO_LOADER, null, this);
    }

    @Override
    public void onClick(View v) {
        if (v == headerLeftBtn) {
            finish();
        } else if (v == headerRightBtn && mPayModeKey != null) {
            // Pressing pay before a pay-mode key is set, or with any other mode value, has no
            // effect.
            if (mPayMode == PAY_MODE_ALIPAY) {
                mPaymentAlipay.startAliMSP(mPayModeKey);
            } else if (mPayMode == PAY_MODE_UPPAY) {
                mPaymentUPPay.startUPPay(mPayModeKey);
            }
        }
    }

    @Override
    public Loader<PaymentInfoLoader.Result> onCreateLoader(int id, Bundle args) {
        // Only PAYMENT_INFO_LOADER is handled, so any other id returns null. The loader reports
        // progress to the loading view and skips the database.
        Loader<PaymentInfoLoader.Result> loader = null;
        if (id == PAYMENT_INFO_LOADER) {
            mLoader = new PaymentInfoLoader(this, mOrderId);
            mLoader.setProgressNotifiable(mLoadingView);
            mLoader.setNeedDatabase(false);
            loader = mLoader;
        }
        return loader;

    }

    @Override
    public void onLoadFinished(Loader<PaymentInfoLoader.Result> loader, PaymentInfoLoader.Result data) {

        // Order fields and pay modes are handled independently, so either part can be shown
        // without the other.
        if (data.mOrderInfo != null) {
            mScrollView.setVisibility(View.VISIBLE);
            mOrderIdText.setText(data.mOrderInfo.getOrderId());
            mOrderInvoiceText.setText(data.mOrderInfo.getInvoiceTypeName());
            mOrderFeeText.setText(getString(R.string.xx_yuan,
                    Utils.Money.valueOf(data.mOrderInfo.getFee())));
            mOrderAddressTopText.setText(data.mOrderInfo.getConsignee() + "  "
                    + data.mOrderInfo.getConsigneePhone());
            mOrderAddressMiddleText.setText(data.mOrderInfo.getProvince() + "  "
                    + data.mOrderInfo.getCity());
            mOrderAddressBottomText.setText(data.mOrderInfo.getDistrict() + "  "
                    + data.mOrderInfo.getConsigneeAddress());
            mDeliverTimeText.setText(data.mOrderInfo.getDeliveryTime());

            // Orders without pickup info show the three-line delivery address and the delivery
            // container. Pickup orders keep only the consignee line and show the pickup address
            // and phone instead.
            if (data.mOrderInfo.getPickupInfo() == null) {
                mOrderAddressMiddleText.setVisibility(View.VISIBLE);
                mOrderAddressBottomText.setVisibility(View.VISIBLE);
                mDeliverContainer.setVisibility(View.VISIBLE);
                mPickupContainer.setVisibility(View.GONE);
                mPickupAddress.setVisibility(View.GONE);
                mPickupTel.setVisibility(View.GONE);
            } else {
                mOrderAddressMiddleText.setVisibility(View.GONE);
                mOrderAddressBottomText.setVisibility(View.GONE);
                mDeliverContainer.setVisibility(View.GONE);
                mPickupContainer.setVisibility(View.VISIBLE);
                mPickupAddress.setVisibility(View.VISIBLE);
                mPickupTel.setVisibility(View.VISIBLE);
                mPickupAddress.setText(data.mOrderInfo.getPickupInfo().mPickupAddress);
                mPickupTel.setText(data.mOrderInfo.getPickupInfo().mPickupTel);
            }

            // Order status 3, which PaymentResultActivity maps to payment failed, reveals the pay
            // type row. Other statuses leave its visibility as the layout set it.
            if (data.mOrderInfo.getOrderStatus() == 3) {
                mPayTypeGroup.setVisibility(View.VISIBLE);
            }
            // Both clients need the order id before the pay button is pressed, and only Alipay
            // also takes the fee.
            mPaymentAlipay.setOrderInfo(data.mOrderInfo.getOrderId(), data.mOrderInfo.getFee());
            mPaymentUPPay.setOrderInfo(data.mOrderInfo.getOrderId());
        }

        if (data.mPayModeList != null && data.mPayModeList.size() > 0) {
            // Rebuilds the tiles from scratch on each non-empty mode list.
            mPayTypeGroup.removeAllViews();
            for (int i = 0; i < data.mPayModeList.size(); i++) {
                LinearLayout.LayoutParams paramsOut = new LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                paramsOut.gravity = Gravity.CENTER;
                // The outer margin spaces the tiles apart. The padding dimension below becomes an
                // equal margin on all four sides of the icon inside each tile.
                paramsOut.rightMargin = (int) ShopApp.getContext().getResources()
                        .getDimension(R.dimen.pay_type_item_choice_margin);
                FrameLayout frameLayout = new FrameLayout(this);
                // The tag carries the PayMode, so the shared click handler can read its key and
                // value from the tapped view.
                frameLayout.setTag(data.mPayModeList.get(i));
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                int padding = (int) ShopApp.getContext().getResources()
                        .getDimension(R.dimen.pay_type_item_choice_padding);
                params.rightMargin = padding;
                params.leftMargin = padding;
                params.topMargin = padding;
                params.bottomMargin = padding;
                frameLayout.setBackgroundResource(R.drawable.btn_style);
                frameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The mode is chosen by comparing the display value with the localized
                        // pay_alipay and pay_uppay strings. A value matching neither keeps the
                        // previous mode but still takes the new key. For example, with tiles
                        // [Alipay, UPPay], tapping the second sets PAY_MODE_UPPAY and its key,
                        // selects it and deselects the first.
                        mPayModeKey = ((PaymentInfoLoader.PayMode) v.getTag()).mModeKey;
                        if (TextUtils.equals(((PaymentInfoLoader.PayMode) v.getTag()).mModeValue,
                                getString(R.string.pay_alipay))) {
                            mPayMode = PAY_MODE_ALIPAY;
                        } else if (TextUtils.equals(((PaymentInfoLoader.PayMode) v.getTag()).mModeValue,
                                getString(R.string.pay_uppay))) {
                            mPayMode = PAY_MODE_UPPAY;
                        }
                        for (int i = 0; i < mPayViewList.size(); i++) {
                            if (v == mPayViewList.get(i)) {
                                mPayViewList.get(i).setSelected(true);
                            } else {
                                mPayViewList.get(i).setSelected(false);
                            }
                        }
                    }
                });
                ImageView payImage = new ImageView(this);
                frameLayout.addView(payImage, params);
                // The Alipay tile starts selected and supplies the initial key, which matches the
                // default mPayMode. Tiles matching neither string get no image.
                if (TextUtils.equals(data.mPayModeList.get(i).mModeValue,
                        getString(R.string.pay_alipay))) {
                    frameLayout.setSelected(true);
                    mPayModeKey = data.mPayModeList.get(i).mModeKey;
                    payImage.setImageResource(R.drawable.alipay);
                } else {
                    frameLayout.setSelected(false);
                    if (TextUtils.equals(data.mPayModeList.get(i).mModeValue,
                            getString(R.string.pay_uppay))) {
                        payImage.setImageResource(R.drawable.unionpay);
                    }
                }
                mPayViewList.add(frameLayout);
                mPayTypeGroup.addView(frameLayout, paramsOut);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<PaymentInfoLoader.Result> loader) {

    }

    /**
     * The dialog cannot be cancelled, so the user must say whether the payment succeeded. Either
     * button opens PaymentResultActivity for a result, passing that claim and the original action,
     * and its answer comes back to onActivityResult.
     */
    public void showPaymentConfirmDialog(final String orderId, boolean result) {
        BaseAlertDialog dialog = new BaseAlertDialog(this);
        dialog.setMessage(R.string.payment_in_progress);
        dialog.setNegativeButton(R.string.payment_fail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaymentResultActivity.launch(PaymentActivity.this, orderId, false, mActionName);
            }

        });
        dialog.setPositiveButton(R.string.payment_success, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PaymentResultActivity.launch(PaymentActivity.this, orderId, true, mActionName);
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results without an Intent are ignored, so a bare RESULT_CANCELED from any caller leaves
        // this screen as it is.
        if (data == null) {
            return;
        }

        Bundle bundle = new Bundle();
        boolean paySuccess = false;
        String debugLabel = null;
        // RESULT_OK from PaymentResultActivity means the order is paid, so this screen closes.
        // Other result codes leave it open so the user can pay again.
        if (requestCode == PaymentResultActivity.PAYMENT_RESULT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                finish();
                return;
            }

        } else if (requestCode == ALIPAY_REQUEST_CODE) {

            String status = data.getStringExtra("resultStatus");
            String memo = data.getStringExtra("memo");
            String result = data.getStringExtra("result");

            // 判断resultStatus 为非“9000”则代表可能支付失败
            // “9000”代表支付成功,然后再根据支付结果做后续的处理
            ResultChecker resultChecker = new ResultChecker(result);
            // Success needs both the status code and the checker's success flag equal to "true";
            // either one alone counts as failure.
            String success = resultChecker.getSuccess();
            String orderId = mOrderId;
            bundle.putString("com.xiaomi.shop.extra_payment_order_id", orderId);
            paySuccess = false;

            if (status.equals("9000") && TextUtils.equals(success, "true")) {
                paySuccess = true;
                if (mPayFinishListener != null) {
                    mPayFinishListener.onPayFinish();
                }
                debugLabel = getString(R.string.uppay_pay_result_success);
            } else {
                debugLabel = getString(R.string.uppay_pay_result_fail);
            }
            // Direct-action payments skip the confirm dialog and go to the recharge view, closing
            // this screen.
            if (!TextUtils.equals(mActionName, "com.xiaomi.shop.action_direct")) {
                showPaymentConfirmDialog(orderId, paySuccess);
            } else {
                RechargeViewActivity.launch(PaymentActivity.this, mOrderId);
                finish();
            }
        } else {
            // Any other request code is treated as the UPPay client's result, read from the
            // pay_result extra. Matching is case-insensitive, and a value other than success, fail
            // or cancel counts as not paid.
            String payResult = data.getExtras().getString("pay_result");
            String orderId = mOrderId;
            if (payResult.equalsIgnoreCase("success")) {
                paySuccess = true;
                if (mPayFinishListener != null) {
                    mPayFinishListener.onPayFinish();
                }
                debugLabel = getString(R.string.uppay_pay_result_success);
            } else if (payResult.equalsIgnoreCase("fail")) {
                paySuccess = false;
                debugLabel = getString(R.string.uppay_pay_result_fail);
            } else if (payResult.equalsIgnoreCase("cancel")) {
                paySuccess = false;
                debugLabel = getString(R.string.uppay_pay_result_exception);
            }
            showPaymentConfirmDialog(orderId, paySuccess);
        }

    }
}
