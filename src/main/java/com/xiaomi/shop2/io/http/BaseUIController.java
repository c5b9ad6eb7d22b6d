package com.xiaomi.shop2.io.http;

import android.text.TextUtils;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xiaomi.shop.R;
import com.xiaomi.shop2.fragment.BaseFragment;
import com.xiaomi.shop2.widget.LoadingView;

/**
 * A page's request listener: shows the loading view while the page's request runs, hands each
 * result to {@link #onRefreshUI}, and on a failure shows why with a button that reloads the page.
 * Until a result has arrived the loading view covers the page.
 */
public abstract class BaseUIController<T> implements Response.Listener<T> {
    private final BaseFragment mFragment;
    private final LoadingView mLoadingView;
    private boolean mHasData;

    public BaseUIController(BaseFragment fragment, LoadingView loadingView) {
        mFragment = fragment;
        mLoadingView = loadingView;
    }

    /** Shows a result; never given null. */
    protected abstract void onRefreshUI(T response);

    @Override
    public void onStart() {
        mLoadingView.startLoading(!mHasData, true);
    }

    @Override
    public void onSuccess(T response, boolean isFromCache) {
        mLoadingView.stopLoading();
        if (response != null) {
            mHasData = true;
            onRefreshUI(response);
        }
    }

    @Override
    public void onError(final VolleyError error) {
        if (!mFragment.isAdded()) {
            return;
        }
        // A failure without an HTTP answer (the cause is set) is the network's.
        CharSequence message = error.getCause() != null || TextUtils.isEmpty(error.getMessage())
                ? mFragment.getString(R.string.network_unavaliable) : error.getMessage();
        mLoadingView.onError(!mHasData, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragment.reload(error.statusCode);
            }
        });
    }

    @Override
    public void onFinish() {
        mLoadingView.stopLoading();
    }
}
