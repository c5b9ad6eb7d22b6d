/*
 * Lets a logged-in user either pick a coupon from a list or type a code, has the server validate
 * the choice, and returns it to the caller as an activity result. The LOADER_COUPON_LIST loader
 * fills CouponAdapter and is then destroyed. LOADER_USE_COUPON wraps a RequestLoader that sends
 * the validation request. The choice is held in mCouponCode and mTrySelectCoupon: tapping a row
 * sets both and clears the input, while touching the input clears both. The confirm button sends a
 * typed code as type "1" or a list choice as type "2". An accepted answer is returned through
 * setResult, and the screen then finishes.
 */
package com.xiaomi.padshop.activity;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.xiaomi.padshop.R;
import com.xiaomi.padshop.adapter.CouponAdapter;
import com.xiaomi.shop.loader.CouponLoader;
import com.xiaomi.shop.loader.RequestLoader;
import com.xiaomi.shop.model.CouponListInfo;
import com.xiaomi.shop.model.Tags;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;
import com.xiaomi.shop.util.ToastUtil;
import com.xiaomi.shop.util.Utils;
import com.xiaomi.shop.widget.EmptyLoadingView;
import com.xiaomi.shop.xmsf.account.LoginManager;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The activity handles header clicks and the list loader itself; validation uses the separate
 * useCouponTask callbacks because that loader returns a different result type.
 */
public class CouponActivity extends BaseDialogActivity implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<CouponLoader.Result> {

    // Each loader has its own id; the list loader is destroyed once it has finished.
    private static final int LOADER_COUPON_LIST = 1;
    private static final int LOADER_USE_COUPON = 2;

    private CouponLoader mLoader;
    private RequestLoader mUseCouponLoader;

    private EmptyLoadingView mLoadingView;
    private ListView mCouponListView;
    private CouponAdapter mAdapter;
    private View mFooterView;

    private View mContainerView;
    private EditText mInputCouponView;
    private ImageView mInputImg;
    /**
     * Code sent for validation. It is set from a tapped row's tag or from the typed text on
     * confirm, and cleared when the user switches to manual entry.
     */
    private String mCouponCode;
    /**
     * Last loaded items, or null when none arrived. A touch on the input marks the checkbox only
     * when this list is non-empty.
     */
    private ArrayList<CouponListInfo.Item> mItem;
    /**
     * Coupon id passed in by the caller; the matching row is pre-checked in onCreate.
     */
    private String mSelectedCouponId;
    /**
     * Row the user last tapped; null means the typed-code path. It decides the coupon type put in
     * the result.
     */
    private CouponListInfo.Item mTrySelectCoupon = null;

    /**
     * Requires login. The chosen code is returned through onActivityResult for request code
     * CheckoutActivity.COUPON_REQUEST_CODE.
     */
    public static void launch(BaseActivity activity, String couponCode, String couponType) {
        // Without login the screen is not opened; the caller is sent to login instead.
        if (!LoginManager.getInstance().hasLogin()) {
            activity.gotoLogin();
        } else {
            Intent intent = new Intent(activity, CouponActivity.class);
            intent.putExtra("com.xiaomi.shop.extra_coupon_type", couponType);
            intent.putExtra("com.xiaomi.shop.extra_coupon_id", couponCode);
            activity.startActivityForResult(intent, CheckoutActivity.COUPON_REQUEST_CODE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_activity);
        setDialogHeader(R.string.back, R.string.coupon_list_title, R.string.coupon_btn);
        headerLeftBtn.setOnClickListener(this);
        headerRightBtn.setOnClickListener(this);

        mAdapter = new CouponAdapter(this);

        mLoadingView = (EmptyLoadingView)findViewById(R.id.loading);
        mCouponListView = (ListView)findViewById(R.id.list);
        // The footer is inflated against the list without being attached, so it gets ListView
        // layout params. initFooterView needs it before it is added.
        mFooterView = LayoutInflater.from(this).inflate(R.layout.coupon_footer, mCouponListView, false);

        initFooterView();

        mCouponListView.addFooterView(mFooterView);
        mCouponListView.setAdapter(mAdapter);

        mCouponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row clears the typed text and the checkbox and hides the keyboard, so
                // confirm sees empty input and uses mCouponCode.
                mInputCouponView.setText(null);
                mInputImg.setSelected(false);
                Utils.SoftInput.hide(CouponActivity.this, mInputCouponView.getWindowToken());
                CouponListInfo.Item item = (CouponListInfo.Item)mAdapter.getItem(position);
                // The code comes from the row view's tag, not from the item object.
                mCouponCode = view.getTag().toString();

                mTrySelectCoupon = item;
                mAdapter.setCheckedCouponId(item.getCouponId());
            }
        });

        getLoaderManager().initLoader(LOADER_COUPON_LIST, null, this);
        mSelectedCouponId = getIntent().getStringExtra("com.xiaomi.shop.extra_coupon_id");
        if (!TextUtils.isEmpty(mSelectedCouponId)) {
            mAdapter.setCheckedCouponId(mSelectedCouponId);
        }
        mContainerView.setVisibility(View.VISIBLE);
    }

    private void initFooterView() {
        mContainerView = mFooterView.findViewById(R.id.input_coupon_container);
        mInputCouponView = (EditText)mFooterView.findViewById(R.id.coupon_input);
        mInputImg = (ImageView)mFooterView.findViewById(R.id.img_check);
        // Tapping the container switches to manual entry: no row stays checked, the checkbox is
        // marked, the keyboard opens and any row choice is dropped.
        mContainerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.setCheckedCouponId(null);
                mInputImg.setSelected(true);
                mInputCouponView.requestFocus();
                Utils.SoftInput.show(CouponActivity.this, mInputCouponView);
                mCouponCode = null;
                mTrySelectCoupon = null;
            }
        });
        mInputCouponView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the EditText still handles the touch itself, such as placing
                // the cursor.
                if (mItem != null && mItem.size() != 0) {
                    mInputImg.setSelected(true);
                }
                mAdapter.setCheckedCouponId(null);
                mCouponCode = null;
                mTrySelectCoupon = null;
                mInputCouponView.requestFocus();
                Utils.SoftInput.show(CouponActivity.this, mInputCouponView);
                return false;
            }
        });
        // Typed codes are cut off at 21 characters.
        mInputCouponView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(21)});
    }

    @Override
    public void onClick(View v) {
        if (v == headerLeftBtn) {
            onBackPressed();
        } else if (v == headerRightBtn) {
            // Typed text wins over a row choice. For example, typed "ABC" sets mCouponCode to
            // "ABC" with type "1"; empty input after tapping a row sends that row's code with type
            // "2"; if both are empty, only a toast is shown.
            String code = mInputCouponView.getText().toString();
            if (TextUtils.isEmpty(code) && TextUtils.isEmpty(mCouponCode)) {
                ToastUtil.show(this, R.string.coupon_input_empty);
            } else if (!TextUtils.isEmpty(code)){
                mCouponCode = code;
                useCoupon("1");
            } else {
                useCoupon("2");
                Utils.SoftInput.hide(this, mInputCouponView.getWindowToken());
            }
        }
    }

    @Override
    public Loader<CouponLoader.Result> onCreateLoader(int id, Bundle args) {
        Loader<CouponLoader.Result> loader = null;
        if (id == LOADER_COUPON_LIST) {
            mLoader = new CouponLoader(this);
            mLoader.setOrderCoupon(true);
            mLoader.setProgressNotifiable(mLoadingView);
            loader = mLoader;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<CouponLoader.Result> loader, CouponLoader.Result data) {
        // Frees the list loader once its data has arrived.
        getLoaderManager().destroyLoader(LOADER_COUPON_LIST);
        mItem = data.mInfo != null ? data.mInfo.getItems() : null;
        // A missing or empty list switches straight to manual entry: the container is selected and
        // focused, the keyboard opens and the adapter is cleared.
        if (data.mInfo == null || data.mInfo.getItems().size() == 0) {
            mContainerView.setSelected(true);
            mContainerView.requestFocus();
            Utils.SoftInput.show(this, mInputCouponView);
            mAdapter.updateData(null);
        } else {
            mAdapter.updateData(data.mInfo.getItems());
            mContainerView.setSelected(false);
        }
    }

    @Override
    public void onLoaderReset(Loader<CouponLoader.Result> loader) {

    }

    /**
     * initLoader calls useCouponTask.onCreateLoader synchronously, which assigns mUseCouponLoader
     * before load is called. Each answer destroys the loader, so every call gets a new one.
     */
    public void useCoupon(String couponType) {
        getLoaderManager().initLoader(LOADER_USE_COUPON, null, useCouponTask);
        // coupon_type is "1" for a typed code and "2" for a list choice, as chosen in onClick.
        Request request = new Request(HostManager.getValidateCoupon());
        request.addParam("coupon_code", mCouponCode);
        request.addParam("coupon_type", couponType);
        mUseCouponLoader.load(LOADER_USE_COUPON, request);
    }

    private LoaderManager.LoaderCallbacks<RequestLoader.Result> useCouponTask = new LoaderManager.LoaderCallbacks<RequestLoader.Result>() {

        @Override
        public Loader<RequestLoader.Result> onCreateLoader(int id, Bundle args) {
            Loader<RequestLoader.Result> loader = null;
            if (id == LOADER_USE_COUPON) {
                // The spinner starts when the loader is created and stops in onLoadFinished.
                mLoadingView.startLoading(false);
                mUseCouponLoader = new RequestLoader(CouponActivity.this);
                loader = mUseCouponLoader;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<RequestLoader.Result> loader, RequestLoader.Result data) {
            mLoadingView.stopLoading(false);
            getLoaderManager().destroyLoader(LOADER_USE_COUPON);
            // A null result does nothing. A result that is not OK shows a generic prompt, "refuse"
            // shows the server's reason, and any other answer accepts the coupon.
            if (data != null) {
                if (Tags.isJSONResultOK(data.mData)) {
                    JSONObject dataJson = data.mData.optJSONObject("data");
                    if ("refuse".equals(dataJson.optString("result"))) {
                        ToastUtil.show(CouponActivity.this, dataJson.optString("reason"));
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("com.xiaomi.shop.extra_coupon_id", mCouponCode);
                        // The returned type is "2" when a row was the last choice and "1"
                        // otherwise, matching the type that was sent.
                        if (mTrySelectCoupon == null) {
                            intent.putExtra("com.xiaomi.shop.extra_coupon_type", "1");
                        } else {
                            intent.putExtra("com.xiaomi.shop.extra_coupon_type", "2");
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    ToastUtil.show(CouponActivity.this, R.string.coupon_validate_prompt);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<RequestLoader.Result> loader) {

        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Setting the same adapter again makes the list rebuild its rows for the new
        // configuration.
        if (mCouponListView != null && mAdapter != null) {
            mCouponListView.setAdapter(mAdapter);
        }
    }
}
