package com.xiaomi.shop2.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.padshop.R;
import com.xiaomi.shop.widget.BaseAlertDialog;

/**
 * The phone screens' alert: the app's alert, which can also show a content view of the caller's
 * under its message.
 */
public class CommonAlertDialog extends BaseAlertDialog {

    public CommonAlertDialog(Context context) {
        super(context);
    }

    public void setView(View view) {
        View message = findViewById(R.id.message);
        ViewGroup parent = (ViewGroup) message.getParent();
        parent.addView(view, parent.indexOfChild(message) + 1);
    }

    /** The dialog closes after the listener either way; its one caller asks for that. */
    public void setPositiveButton(int textId, View.OnClickListener listener, boolean dismiss) {
        setPositiveButton(textId, listener);
    }
}
