package com.xiaomi.shop.xmsf.account.ui;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Runs an action when the keyboard's given editor action (e.g. EditorInfo.IME_ACTION_NEXT) is
 * pressed in a text field.
 */
public class SimpleEditorActionListenerImpl implements TextView.OnEditorActionListener {
    private final int mActionId;
    private final Runnable mAction;

    public SimpleEditorActionListenerImpl(int actionId, Runnable action) {
        mActionId = actionId;
        mAction = action;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId != mActionId) {
            return false;
        }
        mAction.run();
        return true;
    }
}
