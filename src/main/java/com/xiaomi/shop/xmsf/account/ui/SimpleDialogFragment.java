/*
 * Shows an AlertDialog built from the fragment's arguments. The builder collects title and message
 * in one bundle that create() hands to a new fragment as its arguments. The set...Button methods
 * then write a button's text id into those arguments and keep its listener in a field, and
 * onCreateDialog reads everything back when the dialog is made. The set...Button methods call
 * getArguments(), so they are called on a fragment made by create(), before it is shown.
 */
package com.xiaomi.shop.xmsf.account.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A dialog fragment with a title, a message and up to two buttons, made by its builder.
 */
public class SimpleDialogFragment extends DialogFragment {
    /**
     * Text ids of the two buttons; 0 means that button is left out.
     */
    private int mPositiveText;
    private int mNegativeText;
    /**
     * The listeners are kept only here, not in the arguments, so a fragment the system re-creates
     * has its text ids but null listeners.
     */
    private DialogInterface.OnClickListener mPositiveListener;
    private DialogInterface.OnClickListener mNegativeListener;

    /**
     * Builds an alert dialog fragment. The type names the kind of dialog; 1, an alert with title,
     * message and buttons, is the kind there is.
     */
    public static class AlertDialogFragmentBuilder {
        /**
         * Every setter writes into this one bundle, so calling a setter again overwrites the
         * earlier value.
         */
        private final Bundle mArgs = new Bundle();

        public AlertDialogFragmentBuilder(int type) {
            mArgs.putInt("type", type);
        }

        public AlertDialogFragmentBuilder setTitle(String title) {
            mArgs.putString("title", title);
            return this;
        }

        public AlertDialogFragmentBuilder setMessage(String message) {
            mArgs.putString("message", message);
            return this;
        }

        public SimpleDialogFragment create() {
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            fragment.setArguments(mArgs);
            return fragment;
        }
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        mPositiveText = textId;
        mPositiveListener = listener;
        // Storing the id in the arguments lets it survive into a re-created fragment whose fields
        // start at 0.
        getArguments().putInt("positive_text", textId);
    }

    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        mNegativeText = textId;
        mNegativeListener = listener;
        getArguments().putInt("negative_text", textId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"));
        // The argument wins and the field is only the fallback when the key is absent. For
        // example, setPositiveButton(R.string.ok, l) alone leaves negative_text absent and the
        // field 0, so the dialog gets one button.
        mPositiveText = getArguments().getInt("positive_text", mPositiveText);
        mNegativeText = getArguments().getInt("negative_text", mNegativeText);
        if (mPositiveText != 0) {
            builder.setPositiveButton(mPositiveText, mPositiveListener);
        }
        if (mNegativeText != 0) {
            builder.setNegativeButton(mNegativeText, mNegativeListener);
        }
        return builder.create();
    }
}
