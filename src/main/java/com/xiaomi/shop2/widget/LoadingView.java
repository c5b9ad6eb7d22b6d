package com.xiaomi.shop2.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xiaomi.shop.R;
import com.xiaomi.shop2.widget.pulltorefresh.SimplePullToRefreshLayout;

/**
 * Covers a screen's content while its first load runs, and says why a load failed with a button
 * to try again. When the screen already shows data it stays out of the way and a bound
 * pull-to-refresh layout shows the progress instead.
 */
public class LoadingView extends FrameLayout {
    private final ProgressBar mProgress;
    private final LinearLayout mErrorContainer;
    private final TextView mErrorText;
    private final Button mRetry;
    private SimplePullToRefreshLayout mRefreshLayout;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        setClickable(true);
        mProgress = new ProgressBar(context);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mErrorContainer = new LinearLayout(context);
        mErrorContainer.setOrientation(LinearLayout.VERTICAL);
        mErrorContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        mErrorText = new TextView(context);
        mErrorText.setGravity(Gravity.CENTER);
        mErrorContainer.addView(mErrorText);
        mRetry = new Button(context);
        mRetry.setText(R.string.try_again);
        mErrorContainer.addView(mRetry);
        mErrorContainer.setVisibility(GONE);
        addView(mErrorContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        setVisibility(GONE);
    }

    /** The layout whose spinner shows loads started while data is on screen, and which is stopped with them. */
    public void bindWithPullToRefreshLayout(SimplePullToRefreshLayout refreshLayout) {
        mRefreshLayout = refreshLayout;
    }

    /**
     * @param isEmpty no data is on screen yet, so this view covers the content
     * @param showProgress show the progress (on this view, or on the bound pull-to-refresh layout)
     */
    public void startLoading(boolean isEmpty, boolean showProgress) {
        mErrorContainer.setVisibility(GONE);
        if (isEmpty) {
            setVisibility(VISIBLE);
            mProgress.setVisibility(showProgress ? VISIBLE : GONE);
        } else {
            setVisibility(GONE);
            if (showProgress && mRefreshLayout != null && !mRefreshLayout.isRefreshing()) {
                mRefreshLayout.setRefreshing(true);
            }
        }
    }

    public void stopLoading() {
        mProgress.setVisibility(GONE);
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
        if (mErrorContainer.getVisibility() != VISIBLE) {
            setVisibility(GONE);
        }
    }

    /**
     * Shows the message with the try-again button, which hides the error and runs the retry
     * listener. With data on screen it stays hidden instead, so the data stays visible.
     */
    public void onError(boolean isEmpty, CharSequence message, final OnClickListener retryListener) {
        mProgress.setVisibility(GONE);
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
        if (!isEmpty) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        mErrorContainer.setVisibility(VISIBLE);
        mErrorText.setText(message);
        mRetry.setVisibility(retryListener == null ? GONE : VISIBLE);
        mRetry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorContainer.setVisibility(GONE);
                retryListener.onClick(v);
            }
        });
    }
}
