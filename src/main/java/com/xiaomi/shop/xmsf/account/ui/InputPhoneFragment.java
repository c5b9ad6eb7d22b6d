/*
 * Collects a phone number and a verification code. Tapping the get-code button runs
 * GetVerifyCodeTask, which validates the number on the UI thread and requests a code in the
 * background. On success it disables the button for a 60-second countdown; for an already
 * registered number it opens a dialog offering login, password recovery or cancel. When the steps
 * host calls checkFields, both fields are validated and the code is checked on a single-thread
 * executor, whose Future yields a Bundle of result code, number and code. The task and timer are
 * cancelled in onDestroyView, and the executor is shut down in onDestroy.
 */
package com.xiaomi.shop.xmsf.account.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.accountsdk.account.exception.RegisteredPhoneException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.padshop.R;
import com.xiaomi.shop.util.Utils;
import com.xiaomi.shop.xmsf.account.utils.CloudHelper;
import com.xiaomi.shop.xmsf.account.utils.PhoneNumUtil;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class InputPhoneFragment extends StepsFragment implements View.OnClickListener {
    private static final String TAG = "InputPhoneFragment";

    private static final int REQUEST_CODE_FOREIGN_LOGIN = 1;
    /**
     * 60,000 ms: how long the get-code button stays disabled after a successful request.
     */
    private static final long COUNT_DOWN_TOTAL_TIME = 60 * 1000;
    /**
     * ISO code used to pick the initial country in onCreateView.
     */
    private static final String AREA_ISO_DEFAULT = "CN";

    private String mNewAccountType;
    /**
     * Created with the fragment rather than in a lifecycle callback, so checkFields can submit at
     * any point before onDestroy shuts it down.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Chooses which branch the password-recovery button takes in processPhoneRegistered: the web
     * dialog or the direct link.
     */
    private boolean mFindPasswordOnPc;
    private TextView mAreaCodeView;
    private EditText mPhoneView;
    private EditText mVerifyCodeView;
    private Button mGetVerifyCodeBtn;
    /**
     * The latest get-code task; onClick cancels it before starting another.
     */
    private GetVerifyCodeTask mGetVerifyCodeTask;
    /**
     * Country rules for the selected area; when null, getPhoneNumber accepts the typed number
     * without a format check.
     */
    private PhoneNumUtil.CountryPhoneNumData mCountryPhoneNumData;
    /**
     * Non-null only while a countdown runs; onFinish clears it.
     */
    private CountDownTimer mReGetCountDownTimer;
    /**
     * Host callback for skipping registration from the web-recovery dialog; may be null.
     */
    private OnRegInterface mOnRegInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mFindPasswordOnPc = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater
                .inflate(R.layout.micloud_input_phone, container, false);
        mAreaCodeView = (TextView) v.findViewById(R.id.tv_area_code);
        mPhoneView = (EditText) v.findViewById(R.id.ev_phone);
        mPhoneView.requestFocus();
        mVerifyCodeView = (EditText) v.findViewById(R.id.ev_verify_code);
        // The listener is built for IME_ACTION_NEXT, so the keyboard's next key in the code field
        // runs triggerNextStep.
        mVerifyCodeView.setOnEditorActionListener(new SimpleEditorActionListenerImpl(
                EditorInfo.IME_ACTION_NEXT, new Runnable() {
            @Override
            public void run() {
                triggerNextStep();
            }
        }));
        mGetVerifyCodeBtn = (Button) v.findViewById(R.id.btn_verify_code);

        mAreaCodeView.setOnClickListener(this);
        mGetVerifyCodeBtn.setOnClickListener(this);
        // Country data must be loaded before refreshViewStateByISO looks up the default ISO on the
        // next line.
        PhoneNumUtil.initializeCountryPhoneData(getActivity());
        refreshViewStateByISO(AREA_ISO_DEFAULT);
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v == mGetVerifyCodeBtn) {
            // A cancelled AsyncTask skips onPostExecute, so only the newest request can start the
            // countdown or open a dialog.
            if (mGetVerifyCodeTask != null) {
                mGetVerifyCodeTask.cancel(true);
            }
            mGetVerifyCodeTask = new GetVerifyCodeTask();
            mGetVerifyCodeTask.execute();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops callbacks that would touch views after they are gone: a cancelled AsyncTask skips
        // onPostExecute, and a cancelled timer stops ticking.
        if (mGetVerifyCodeTask != null) {
            mGetVerifyCodeTask.cancel(true);
        }
        mGetVerifyCodeTask = null;
        if (mReGetCountDownTimer != null) {
            mReGetCountDownTimer.cancel();
        }
        mReGetCountDownTimer = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        displaySoftInputIfNeed(mPhoneView, true);
    }

    @Override
    public void onDestroy() {
        // Interrupts a running verification check; the executor rejects any later submit.
        mExecutorService.shutdownNow();
        super.onDestroy();
    }

    @Override
    public Future<Bundle> checkFields() {
        // Returns null, with no network call, when validation fails. The phone is checked first,
        // so a bad number skips the code check and only the phone field gets an error.
        FutureTask<Bundle> checkVerifyCodeTask = null;
        String phonenumber = getPhoneNumber();
        if (phonenumber != null) {
            String verifyCode = getVerifyCode();
            if (verifyCode != null) {
                checkVerifyCodeTask = new FutureTask<Bundle>(
                        new CheckVerifyCodeCallable(phonenumber, verifyCode));
                mExecutorService.submit(checkVerifyCodeTask);
            }
        }
        return checkVerifyCodeTask;
    }

    /**
     * Stored for the host only; nothing in this fragment reads it.
     */
    public String getNewAccountType() {
        return mNewAccountType;
    }

    public void setNewAccountType(String newAccountType) {
        mNewAccountType = newAccountType;
    }

    /**
     * Returns the number to send, or null after setting an error on the field. With country data
     * present, the string returned by PhoneNumUtil.checkNumber replaces the typed text, and an
     * empty result counts as a format error.
     */
    private String getPhoneNumber() {
        String phonenumber = mPhoneView.getText().toString();
        if (TextUtils.isEmpty(phonenumber)) {
            mPhoneView.setError(getString(R.string.please_input_phone_number));
            phonenumber = null;
        } else {
            if (mCountryPhoneNumData != null) {
                phonenumber = PhoneNumUtil.checkNumber(phonenumber, mCountryPhoneNumData);
                if (TextUtils.isEmpty(phonenumber)) {
                    mPhoneView.setError(getString(R.string.wrong_phone_number_format));
                    phonenumber = null;
                }
            }
        }
        return phonenumber;
    }

    /**
     * Returns null after setting a field error when the code is empty; no other format check is
     * made.
     */
    private String getVerifyCode() {
        String verifyCode = mVerifyCodeView.getText().toString();
        if (TextUtils.isEmpty(verifyCode)) {
            mVerifyCodeView.setError(getString(R.string.please_input_verify_code));
            verifyCode = null;
        }

        return verifyCode;
    }

    /**
     * Replaces any running countdown, then disables the button; with a 1000 ms interval the label
     * counts whole seconds down from the 60 s total.
     */
    private void startGetVerifyCodeTimer() {
        if (mReGetCountDownTimer != null) {
            mReGetCountDownTimer.cancel();
        }
        mGetVerifyCodeBtn.setEnabled(false);
        mReGetCountDownTimer = new MyCountDownTimer(COUNT_DOWN_TOTAL_TIME, 1000);
        mReGetCountDownTimer.start();
    }

    /**
     * The lookup result is dereferenced without a null check, so iso must be one PhoneNumUtil
     * knows. For example, a country code of 44 is shown as Name(+44).
     */
    private void refreshViewStateByISO(String iso) {
        mCountryPhoneNumData = PhoneNumUtil.getCounrtyPhoneDataFromIso(iso);
        mAreaCodeView.setText(mCountryPhoneNumData.countryName + "(+"
                + mCountryPhoneNumData.countryCode + ")");
    }

    /**
     * Checks the code with the server; it runs on mExecutorService, so it touches no views.
     */
    private class CheckVerifyCodeCallable implements Callable<Bundle> {
        private String mPhoneNumber;
        private String mVerifyCode;

        public CheckVerifyCodeCallable(String phonenumber, String verifyCode) {
            mPhoneNumber = phonenumber;
            mVerifyCode = verifyCode;
        }

        @Override
        public Bundle call() throws Exception {
            // -1 stays only when checkRegisterVerifyCode returns normally. An IOException gives 3,
            // and the three request exceptions give 1. Any other exception escapes call() and
            // surfaces from the Future's get as an ExecutionException.
            int result = -1;
            try {
                CloudHelper.checkRegisterVerifyCode(mPhoneNumber, mVerifyCode);
            } catch (IOException e) {
                Log.e(TAG, "CheckVerifyCodeCallable ", e);
                result = 3;
            } catch (AccessDeniedException e) {
                Log.e(TAG, "CheckVerifyCodeCallable ", e);
                result = 1;
            } catch (AuthenticationFailureException e) {
                Log.e(TAG, "CheckVerifyCodeCallable ", e);
                result = 1;
            } catch (InvalidResponseException e) {
                Log.e(TAG, "CheckVerifyCodeCallable ", e);
                result = 1;
            }
            // The number and code are returned whatever the result, so the host has them even on
            // failure.
            Bundle bundle = new Bundle();
            bundle.putInt("result", result);
            bundle.putString("data", mPhoneNumber);
            bundle.putString("vcode", mVerifyCode);
            return bundle;
        }
    }

    /**
     * Requests a verification code for the number in the phone field; its result constants drive
     * onPostExecute.
     */
    private class GetVerifyCodeTask extends AsyncTask<Void, Void, Integer> {
        private static final int RESULT_CODE_SUCCESS = 0;
        private static final int RESULT_CODE_ERROR = 1;
        private static final int RESULT_CODE_PHONE_REGISTERED = 2;
        private static final int RESULT_CODE_NETWORK_ERROR = 3;

        private String mPhoneNumber;

        @Override
        protected void onPreExecute() {
            // Read and validated on the UI thread, since doInBackground must not touch views; a
            // null here means the field error is already shown.
            mPhoneNumber = getPhoneNumber();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // An invalid number ends the task with RESULT_CODE_ERROR before any request is
                // sent.
                if (mPhoneNumber == null) {
                    return RESULT_CODE_ERROR;
                }

                // Returning without an exception counts as success. Each exception maps to a
                // result code, and RegisteredPhoneException gets its own code so onPostExecute can
                // open the registered-phone dialog.
                CloudHelper.getRegisterVerifyCode(mPhoneNumber);
            } catch (IOException e) {
                Log.e(TAG, "GetVerifyCodeTask ", e);
                return RESULT_CODE_NETWORK_ERROR;
            } catch (AccessDeniedException e) {
                Log.e(TAG, "GetVerifyCodeTask ", e);
                return RESULT_CODE_ERROR;
            } catch (AuthenticationFailureException e) {
                Log.e(TAG, "GetVerifyCodeTask ", e);
                return RESULT_CODE_ERROR;
            } catch (InvalidResponseException e) {
                Log.e(TAG, "GetVerifyCodeTask ", e);
                return RESULT_CODE_ERROR;
            } catch (RegisteredPhoneException e) {
                Log.e(TAG, "GetVerifyCodeTask ", e);
                return RESULT_CODE_PHONE_REGISTERED;
            }
            return RESULT_CODE_SUCCESS;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // RESULT_CODE_ERROR shows nothing further: an invalid number already has its field
            // error, and request failures are only logged.
            switch (result) {
                case RESULT_CODE_ERROR:
                    break;
                case RESULT_CODE_NETWORK_ERROR:
                    Toast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT).show();
                    break;
                case RESULT_CODE_PHONE_REGISTERED:
                    processPhoneRegistered();
                    break;
                case RESULT_CODE_SUCCESS:
                    // Only success starts the countdown, so after a failure the button stays
                    // enabled for an immediate retry.
                    startGetVerifyCodeTimer();
                    break;
            }
        }

    }

    /**
     * Updates the get-code button label during the wait and restores it when the time runs out.
     */
    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mGetVerifyCodeBtn.setText(getString(R.string.get_verify_code));
            mGetVerifyCodeBtn.setEnabled(true);
            // Clearing the field tells startGetVerifyCodeTimer and onDestroyView that no timer is
            // running.
            mReGetCountDownTimer = null;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left; for example, 59400 ms remaining displays (59).
            mGetVerifyCodeBtn.setText(getString(R.string.getting_verify_code) + " (" + millisUntilFinished / 1000 + ")");
        }

    }

    /**
     * Offers three choices for a number that is already registered; login and cancel both finish
     * the host activity.
     */
    private void processPhoneRegistered() {
        final Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Inflated with a null parent because the dialog supplies the container when it is shown.
        View view = LayoutInflater.from(activity).inflate(R.layout.reg_failed_dup_phone_dialog, null);
        builder.setView(view);
        builder.setTitle(R.string.error_dup_phone);
        view.findViewById(R.id.login_instead_reg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        view.findViewById(R.id.get_back_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With mFindPasswordOnPc set, the activity stays open and a second dialog explains
                // web recovery. Otherwise the recovery link is opened through
                // Utils.Web.openUrlLink and the activity finishes.
                if (mFindPasswordOnPc) {
                    showFindPasswordOnWebDialog();
                } else {
                    Utils.Web.openUrlLink(getActivity(),
                            "https://account.example/pass/forgetPassword");
                    activity.finish();
                }
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds a title-and-message dialog. Re-register finishes the activity, and skip hands control
     * to the host through mOnRegInterface if one was set.
     */
    private void showFindPasswordOnWebDialog() {
        final SimpleDialogFragment.AlertDialogFragmentBuilder builder
                = new SimpleDialogFragment.AlertDialogFragmentBuilder(1);
        SimpleDialogFragment dialog = builder
                .setTitle(getString(R.string.forget_password))
                .setMessage(getString(R.string.find_password_on_web_msg))
                .create();
        dialog.setNegativeButton(R.string.re_register, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });
        dialog.setPositiveButton(R.string.skip_register, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mOnRegInterface != null) {
                    mOnRegInterface.onSkipLoginProvision();
                }
            }
        });
        // The tag identifies this dialog in the fragment manager.
        dialog.show(getFragmentManager(), "FindPassword");
    }

    public void setOnRegInterface(OnRegInterface onRegInterface) {
        mOnRegInterface = onRegInterface;
    }

    /**
     * Implemented by the host to react when the user skips registration from the web-recovery
     * dialog.
     */
    public interface OnRegInterface {
        void onSkipLoginProvision();
    }
}
