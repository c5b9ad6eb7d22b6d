/*
 * Checks an order's payment state after the user has said whether payment worked, and acts on it.
 * OrderInfoLoader fetches the order by the id given to launch, and onLoadFinished maps its status
 * to OK, failed or unknown. onPaymentStatusQueryCompleted then acts on that status. A paid order
 * opens the order details and returns RESULT_OK to the caller. A failed one either explains the
 * failure or returns RESULT_CANCELED, depending on what the user claimed, and an unknown one opens
 * the recharge view or shows a message.
 */
package com.xiaomi.padshop.activity;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.shop.loader.OrderInfoLoader;
import com.xiaomi.shop.model.Order;
import com.xiaomi.shop.util.Utils;
import com.xiaomi.shop.widget.EmptyLoadingView;
import com.xiaomi.shop.xmsf.account.LoginManager;

public class PaymentResultActivity extends BaseDialogActivity implements
        LoaderManager.LoaderCallbacks<OrderInfoLoader.Result>, View.OnClickListener {
    private static final int ORDER_LOADER = 0;
    private OrderInfoLoader mLoader;

    public static final int PAYMENT_STATUS_OK = 0;
    public static final int PAYMENT_STATUS_FIALED = 1;
    public static final int PAYMENT_STATUS_UNKNOWN = 2;

    /**
     * Request code for startActivityForResult, which PaymentActivity checks to recognize this
     * screen's result.
     */
    public static final int PAYMENT_RESULT_REQUEST_CODE = 9001;

    private String mOrderId;
    /**
     * True when the user pressed the success button in PaymentActivity's confirm dialog.
     */
    private boolean mUserConfirmResult;
    private EmptyLoadingView mLoadingView;

    private TextView mPaymentResult;
    private Button mPaymentExplainBtn;

    private int mStatus = PAYMENT_STATUS_UNKNOWN;

    private String mActionName = "";

    /**
     * Requires login, as PaymentActivity.launch does. The action name is forwarded so the
     * direct-action flow can be recognized here.
     */
    public static void launch(BaseActivity activity, String orderId, boolean result, String actionName) {
        if (!LoginManager.getInstance().hasLogin()) {
            activity.gotoLogin();
        } else {
            Intent intent = new Intent(activity, PaymentResultActivity.class);
            intent.putExtra("com.xiaomi.shop.extra_payment_order_id", orderId);
            intent.putExtra("com.xiaomi.shop.extra_payment_user_confirm_result", result);
            intent.setAction(actionName);
            activity.startActivityForResult(intent, PAYMENT_RESULT_REQUEST_CODE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_result_activity);
        setDialogHeader(R.string.back, R.string.payment_fail, R.string.btn_text_pay);
        headerLeftBtn.setOnClickListener(this);
        // Only the back button is used, so the pay button is hidden.
        headerRightBtn.setVisibility(View.GONE);

        mPaymentResult = (TextView) findViewById(R.id.payment_result);
        mPaymentExplainBtn = (Button) findViewById(R.id.payment_explain_btn);
        mLoadingView = (EmptyLoadingView) findViewById(R.id.loading);
        if (getIntent() != null) {
            mOrderId = getIntent().getStringExtra("com.xiaomi.shop.extra_payment_order_id");
            mUserConfirmResult = getIntent()
                    .getBooleanExtra("com.xiaomi.shop.extra_payment_user_confirm_result", false);
            mActionName = getIntent().getAction();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
        getLoaderManager().initLoader(ORDER_LOADER, null, this);
    }

    @Override
    public Loader<OrderInfoLoader.Result> onCreateLoader(int id, Bundle args) {
        Loader<OrderInfoLoader.Result> loader = null;
        if (id == ORDER_LOADER) {
            mLoader = new OrderInfoLoader(this);
            mLoader.setNeedDatabase(false);
            mLoader.setNeedSecurityKeyTask(false);
            // The order id is set on the loader here, so onCreate must read it before initLoader.
            // The security-key task and the database are turned off.
            mLoader.setOrderId(mOrderId);
            mLoader.setProgressNotifiable(mLoadingView);
            loader = mLoader;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<OrderInfoLoader.Result> loader, OrderInfoLoader.Result data) {
        // Reset on every delivery, so a reload that yields no order falls back to unknown instead
        // of keeping an earlier status.
        mStatus = PAYMENT_STATUS_UNKNOWN;
        if (data != null) {
            Order order = data.mOrderInfo;
            if (order != null) {
                // map the order state to a payment status
                int status = order.getOrderStatus();
                // Statuses 4, 49, 50 and 52 count as paid and 3 as failed. Any other value, or a
                // null result or order, stays unknown.
                switch (status) {
                    case 4:
                    case 49:
                    case 50:
                    case 52:
                        mStatus = PAYMENT_STATUS_OK;
                        break;
                    case 3:
                        mStatus = PAYMENT_STATUS_FIALED;
                        break;
                }
            }
        }
        onPaymentStatusQueryCompleted();
    }

    @Override
    public void onLoaderReset(Loader<OrderInfoLoader.Result> loader) {
    }

    @Override
    public void onClick(View v) {
        if (v == headerLeftBtn) {
            finish();
        }
    }

    private void onPaymentStatusQueryCompleted() {
        mPaymentExplainBtn.setVisibility(View.GONE);
        if (mStatus == PAYMENT_STATUS_OK) {
            OrderDetailActivity.launch(this, mOrderId);
            // with an Intent: PaymentActivity ignores results that carry none
            setResult(RESULT_OK, new Intent());
            finish();
        } else if (mStatus == PAYMENT_STATUS_FIALED) {
            // A failed order that the user believed paid stays open with an explanation and a help
            // link. If the user also said it failed, the screen closes with RESULT_CANCELED, which
            // PaymentActivity does not act on because the result carries no Intent.
            if (mUserConfirmResult) {
                mPaymentResult.setText(R.string.payment_fail_text);
                mPaymentExplainBtn.setVisibility(View.VISIBLE);
                mPaymentExplainBtn.setText(R.string.payment_fail_explain);
                mPaymentExplainBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.Web.openUrlLink(getApplicationContext(),
                                "http://faq.shop.example/?note/view/19.html");
                    }
                });
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else {
            // An unknown status leaves this screen open. The direct action also opens the recharge
            // view, while other actions show the order id in a pending message.
            if (TextUtils.equals(mActionName, "com.xiaomi.shop.action_direct")) {
                RechargeViewActivity.launch(this, mOrderId);
            } else {
                mPaymentResult.setText(getString(R.string.order_pay_state_unknown, mOrderId));
            }
        }
    }
}
