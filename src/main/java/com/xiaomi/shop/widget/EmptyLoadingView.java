package com.xiaomi.shop.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.shop.loader.BaseResult;

/**
 * Covers a screen's content while it loads, and says why it couldn't be loaded with a button to
 * try again. Loaders report to it; when the screen already shows data, it stays out of the way.
 */
public class EmptyLoadingView extends FrameLayout {
    private final View mProgress;
    private final View mErrorContainer;
    private final TextView mErrorText;
    private final View mButton;

    public EmptyLoadingView(Context context) {
        this(context, null);
    }

    public EmptyLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.empty_loading, this, true);
        mProgress = findViewById(R.id.progress);
        mErrorContainer = findViewById(R.id.error_view_container);
        mErrorText = (TextView) findViewById(R.id.empty_text);
        mButton = findViewById(R.id.button);
        setVisibility(GONE);
    }

    public void startLoading(boolean hasData) {
        setVisibility(VISIBLE);
        mProgress.setVisibility(VISIBLE);
        mErrorContainer.setVisibility(GONE);
    }

    public void stopLoading(boolean hasData) {
        mProgress.setVisibility(GONE);
        if (mErrorContainer.getVisibility() != VISIBLE) {
            setVisibility(GONE);
        }
    }

    /** Without data on screen the reason shows, and the button hands the retry to the callback. */
    public void onError(boolean hasData, BaseResult.ResultStatus status, final Handler.Callback callback) {
        mProgress.setVisibility(GONE);
        if (hasData) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        mErrorContainer.setVisibility(VISIBLE);
        mErrorText.setText(status == BaseResult.ResultStatus.NETWROK_ERROR ? R.string.network_unavaliable
                : R.string.data_error);
        mButton.setVisibility(callback == null ? GONE : VISIBLE);
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorContainer.setVisibility(GONE);
                callback.handleMessage(null);
            }
        });
    }
}
