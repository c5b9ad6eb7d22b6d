package com.xiaomi.shop.xmsf.account.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.xiaomi.padshop.activity.BaseDialogActivity;
import com.xiaomi.shop.util.Utils;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * One step of the registration wizard. While it is shown, the host's header buttons (a
 * BaseDialogActivity's left and right ones) go back to the previous step and on to the next,
 * through the StepsButtonListener; the host asks the step to check its fields before going on.
 */
public class StepsFragment extends Fragment {

    /** The host's moves between steps. */
    public interface StepsButtonListener {
        void onButtonPreviousClicked(StepsFragment fragment);

        void onButtonNextClicked(StepsFragment fragment);

        void onButtonFinishClicked(StepsFragment fragment);
    }

    protected StepsButtonListener mStepsButtonListener;

    public void setStepsButtonListener(StepsButtonListener listener) {
        mStepsButtonListener = listener;
    }

    /**
     * Checks the step's fields. The bundle's "result" is Activity.RESULT_OK when they can be used
     * (a step without fields always can), else a failure code.
     */
    public Future<Bundle> checkFields() {
        Bundle result = new Bundle();
        result.putInt("result", Activity.RESULT_OK);
        return checked(result);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof BaseDialogActivity) {
            bindHeader((BaseDialogActivity) getActivity());
        }
    }

    /** Points the header's left button at the previous step and its right one at the next. */
    protected void bindHeader(BaseDialogActivity activity) {
        activity.headerLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStepsButtonListener.onButtonPreviousClicked(StepsFragment.this);
            }
        });
        activity.headerRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                triggerNextStep();
            }
        });
    }

    protected void triggerNextStep() {
        mStepsButtonListener.onButtonNextClicked(this);
    }

    /** Shows the soft keyboard for the field (or hides it), unless a hardware keyboard is open. */
    protected void displaySoftInputIfNeed(EditText view, boolean show) {
        if (getResources().getConfiguration().hardKeyboardHidden
                == Configuration.HARDKEYBOARDHIDDEN_NO) {
            return;
        }
        if (show) {
            Utils.SoftInput.show(getActivity(), view);
        } else {
            Utils.SoftInput.hide(getActivity(), view.getWindowToken());
        }
    }

    /** A check already done, with this result. */
    protected static Future<Bundle> checked(final Bundle result) {
        FutureTask<Bundle> task = new FutureTask<Bundle>(new Callable<Bundle>() {
            @Override
            public Bundle call() {
                return result;
            }
        });
        task.run();
        return task;
    }
}
