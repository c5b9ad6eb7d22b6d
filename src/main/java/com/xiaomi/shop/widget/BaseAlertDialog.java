/*
 * The constructor inflates base_dialog and hides the title bar, both buttons and the padding
 * between them, so only the message shows until a setter reveals a part. setTitle reveals the
 * title bar, and each button setter goes through setButton, which shows the button, wraps its
 * listener and decides whether the padding shows.
 */
package com.xiaomi.shop.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.xiaomi.padshop.R;

/**
 * The app's alert: an optional title, a message and up to two buttons. A button click reaches its
 * listener with the button view (the confirm button's id is R.id.positive), then the dialog
 * closes.
 */
public class BaseAlertDialog extends Dialog {

    private final View mTitleBar;
    private final TextView mTitle;
    private final TextView mMessage;
    private final Button mNegative;
    private final Button mPositive;
    private final View mButtonPadding;

    public BaseAlertDialog(Context context) {
        super(context, R.style.Widget_Dialog);
        // Called before setContentView, since Android requires window features to be requested
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.base_dialog);
        mTitleBar = findViewById(R.id.titleBar);
        mTitle = (TextView) findViewById(R.id.title);
        mMessage = (TextView) findViewById(R.id.message);
        mNegative = (Button) findViewById(R.id.negative);
        mPositive = (Button) findViewById(R.id.positive);
        mButtonPadding = findViewById(R.id.button_padding);
        mTitleBar.setVisibility(View.GONE);
        mNegative.setVisibility(View.GONE);
        mPositive.setVisibility(View.GONE);
        mButtonPadding.setVisibility(View.GONE);
    }

    @Override
    public void setTitle(int titleId) {
        mTitle.setText(titleId);
        mTitleBar.setVisibility(View.VISIBLE);
    }

    public void setMessage(int messageId) {
        mMessage.setText(messageId);
    }

    public void setMessage(CharSequence message) {
        mMessage.setText(message);
    }

    /** The listener may be null: the button then only closes the dialog. */
    public void setPositiveButton(int textId, View.OnClickListener listener) {
        setButton(mPositive, textId, listener);
    }

    public void setNegativeButton(int textId, View.OnClickListener listener) {
        setButton(mNegative, textId, listener);
    }

    private void setButton(Button button, int textId, final View.OnClickListener listener) {
        button.setText(textId);
        button.setVisibility(View.VISIBLE);
        // A new wrapper replaces any earlier one, so calling a setter twice keeps only the last
        // listener.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
        // The padding shows only when both buttons are visible: after setPositiveButton alone it
        // stays gone, and a later setNegativeButton turns it on.
        boolean both = mPositive.getVisibility() == View.VISIBLE
                && mNegative.getVisibility() == View.VISIBLE;
        mButtonPadding.setVisibility(both ? View.VISIBLE : View.GONE);
    }
}
