/*
 * Runs the second login step, where the user enters a verification code after step 1 returned a
 * token and meta data. A click on the verify button starts LoginStep2Task, which calls
 * CloudHelper.getServiceTokenByStep2 and then CloudHelper.getUserDataFromServer off the UI thread.
 * processLoginResult then either reports the AccountInfo through OnLoginInterface or shows the
 * error in red. The task, the fragment and mTextWatcher share mInWarningState. The error styling
 * stays until the next edit or the next attempt. The host must call setOnLoginInterface for
 * success or back-navigation to reach it.
 */
package com.xiaomi.shop.xmsf.account.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.MetaLoginData;
import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidUserNameException;
import com.xiaomi.accountsdk.account.exception.NeedVerificationException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.padshop.R;
import com.xiaomi.shop.xmsf.account.utils.CloudHelper;

import java.io.IOException;
import java.util.Map;

public class LoginStep2InputFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "LoginInput2Fragment";

    // login error:
    private static final int ERROR_PASSWORD = 1;
    /**
     * Codes 1 to 6 are set by doInBackground and turned into messages or navigation by
     * processLoginResult; a successful result carries -1, which matches none of them and is never
     * switched on.
     */
    private static final int ERROR_NETWORK = 2;
    private static final int ERROR_SERVER = 3;
    private static final int ERROR_FORBIDDEN = 4;
    private static final int ERROR_VERIFICATION = 5;
    private static final int ERROR_USER_NAME = 6;

    private OnLoginInterface mOnLoginInterface;
    private Button mVerifyBtn;
    private EditText mVCodeView;
    private CheckBox mTrustDeviceView;
    private TextView mLoginStatusView;

    /**
     * Holds the current request so that startLoginStep2 can refuse to start a second one while it
     * is pending or running; onDestroy cancels it.
     */
    private AsyncTask mLoginStep2Task;
    /**
     * True while the code field shows the red error styling; mTextWatcher clears it on the next
     * edit.
     */
    private boolean mInWarningState;

    private String mUserName;
    private String mStep1Token;
    private MetaLoginData mMetaLoginData;
    private String mServiceId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field stays null, including mMetaLoginData, and those nulls are
        // passed unchanged to CloudHelper.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUserName = bundle.getString("extra_username");
            mStep1Token = bundle.getString("extra_step1_token");
            String sign = bundle.getString("extra_sign");
            String qs = bundle.getString("extra_qs");
            String callback = bundle.getString("extra_callback");
            mMetaLoginData = new MetaLoginData(sign, qs, callback);

            // The service id is read from the "extra_service_url" key and is used both for the
            // token request and for the user-data fetch.
            mServiceId = bundle.getString("extra_service_url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.micloud_login_step2, container, false);

        mVerifyBtn = (Button) view.findViewById(R.id.btn_verify);
        mVCodeView = (EditText) view.findViewById(R.id.et_vcode);

        mTrustDeviceView = (CheckBox) view.findViewById(R.id.trust_device);
        mLoginStatusView = (TextView) view.findViewById(R.id.tv_status);

        mVerifyBtn.setOnClickListener(this);

        setTitleBar();
        // Starts the field in its normal look: status hidden, normal background, black text.
        resetViewsStatus();

        return view;
    }

    @Override
    public void onDestroy() {
        if (mLoginStep2Task != null) {
            // Passing true allows the worker thread to be interrupted; doInBackground also checks
            // isCancelled before the user-data fetch.
            mLoginStep2Task.cancel(true);
            mLoginStep2Task = null;
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        Activity activity = getActivity();
        // Shows the keyboard and resizes the window so the code field and verify button stay
        // visible above it.
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mVCodeView.requestFocus();
    }

    /**
     * Only acts when hosted by LoginActivity: it hides the right header button and routes the left
     * header button back to step 1 through the listener.
     */
    private void setTitleBar() {
        Activity activity = getActivity();
        if (activity instanceof LoginActivity) {
            LoginActivity loginActivity = (LoginActivity) activity;

            loginActivity.headerRightBtn.setVisibility(View.GONE);
            loginActivity.headerLeftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnLoginInterface != null) {
                        mOnLoginInterface.onBackToStep1();
                    }
                }
            });
            loginActivity.headerRightSecondBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * Success, back and error-return paths all skip the callback while this is null, so the
     * listener must be set before the user can verify.
     */
    public void setOnLoginInterface(OnLoginInterface listener) {
        mOnLoginInterface = listener;
    }

    private void resetViewsStatus() {
        // INVISIBLE rather than GONE keeps the status line's space, so the layout does not jump
        // when a message appears.
        mLoginStatusView.setVisibility(View.INVISIBLE);
        int loginInputNormalBg = R.drawable.group_single_item_normal_bg;
        mVCodeView.setBackgroundResource(loginInputNormalBg);

        Resources res = getResources();
        int blackColor = res.getColor(R.color.text_black);
        mVCodeView.setTextColor(blackColor);
    }

    private void setViewsEnabled(boolean isEnabled) {
        mVCodeView.setEnabled(isEnabled);
        mVerifyBtn.setEnabled(isEnabled);
    }

    @Override
    public void onClick(View v) {
        if (v == mVerifyBtn) {
            startLoginStep2();
        }
    }

    private void startLoginStep2() {
        // The code is sent as typed, without trimming.
        String vCode = mVCodeView.getText().toString();
        boolean trustDevice = mTrustDeviceView.isChecked();

        // An empty code only flags the field; no request is made.
        if (TextUtils.isEmpty(vCode)) {
            mVCodeView.setError(getString(R.string.micloud_error_empty_vcode));
        } else {
            // A click while the task is PENDING or RUNNING is ignored, so repeated taps do not
            // send duplicate requests.
            if (mLoginStep2Task == null || AsyncTask.Status.FINISHED == mLoginStep2Task.getStatus()) {
                mLoginStep2Task = new LoginStep2Task(vCode, trustDevice).execute();
            }
        }
    }

    private void processLoginResult(LoginResult loginResult) {
        // Inputs were disabled in onPreExecute and are re-enabled here for both success and
        // failure.
        setViewsEnabled(true);

        AccountInfo accountInfo = loginResult.accountInfo;
        getActivity();
        if (accountInfo != null) {
            mLoginStatusView.setVisibility(View.INVISIBLE);

            if (mOnLoginInterface != null) {
                mOnLoginInterface.onLoginSuccessByStep2(accountInfo);
            }
        } else {
            Log.w(TAG, "login failure");
            String errorMsg;
            // Password and user-name errors leave the warning styling unset and return to step 1;
            // every other code shows a red message under the field.
            switch (loginResult.error) {
                case ERROR_PASSWORD:
                    if (mOnLoginInterface != null) {
                        mOnLoginInterface.onBackToStep1();
                    }
                    return;
                case ERROR_NETWORK:
                    errorMsg = getString(R.string.error_network);
                    break;
                case ERROR_FORBIDDEN:
                    errorMsg = getString(R.string.access_denied);
                    break;
                case ERROR_SERVER:
                    errorMsg = getString(R.string.error_server);
                    break;
                case ERROR_VERIFICATION:
                    errorMsg = getString(R.string.wrong_vcode);
                    break;
                case ERROR_USER_NAME:
                    if (mOnLoginInterface != null) {
                        mOnLoginInterface.onBackToStep1();
                    }
                    return;
                default:
                    errorMsg = getString(R.string.error_unknown);
                    break;
            }
            Resources res = getResources();
            int redColor = res.getColor(R.color.red);
            mLoginStatusView.setTextColor(redColor);
            mLoginStatusView.setText(errorMsg);

            mVCodeView.setTextColor(redColor);

            int warnBg = R.drawable.group_single_item_warn_bg;
            mVCodeView.setBackgroundResource(warnBg);

            // The watcher is added only here and removed in onPreExecute, so at most one
            // registration exists between attempts.
            mInWarningState = true;
            mVCodeView.addTextChangedListener(mTextWatcher);
        }
    }

    /**
     * The execute() call passes no params; the code and trust flag come in through the constructor
     * instead.
     */
    private class LoginStep2Task extends AsyncTask<String, Void, LoginResult> {

        private final String vcode;
        private final boolean trust;

        private LoginStep2Task(String vcode, boolean trust) {
            this.vcode = vcode;
            this.trust = trust;
        }

        @Override
        protected void onPreExecute() {
            // Detaches the watcher before resetting the styling, so the reset and the following
            // edits do not toggle the warning state mid-request.
            mVCodeView.removeTextChangedListener(mTextWatcher);
            if (mInWarningState) {
                resetViewsStatus();
            }

            setViewsEnabled(false);

            // show login notice
            mLoginStatusView.setVisibility(View.VISIBLE);
            // The status line turns orange with the login notice while the request runs;
            // processLoginResult replaces it with red error text or hides it.
            mLoginStatusView.setText(R.string.login_notice);
            Resources res = getResources();
            int orangeColor = res.getColor(R.color.orange);
            mLoginStatusView.setTextColor(orangeColor);
        }

        @Override
        protected void onPostExecute(LoginResult result) {
            processLoginResult(result);
        }

        @Override
        protected LoginResult doInBackground(String... params) {
            AccountInfo accountInfo;
            LoginResult loginResult;

            try {
                accountInfo = CloudHelper.getServiceTokenByStep2(mUserName, vcode,
                        mMetaLoginData, trust, mStep1Token, mServiceId);

            } catch (InvalidCredentialException e) {
                Log.e(TAG, "invalid pwd", e);
                return new LoginResult(null, ERROR_PASSWORD);
            } catch (InvalidResponseException e) {
                Log.e(TAG, "invalid response", e);
                return new LoginResult(null, ERROR_SERVER);
            } catch (IOException e) {
                Log.e(TAG, "io exception", e);
                return new LoginResult(null, ERROR_NETWORK);
            } catch (AccessDeniedException e) {
                Log.e(TAG, "access denied");
                return new LoginResult(null, ERROR_FORBIDDEN);
            } catch (AuthenticationFailureException e) {
                Log.e(TAG, "auth failure");
                return new LoginResult(null, ERROR_SERVER);
            } catch (NeedVerificationException e) {
                return new LoginResult(null, ERROR_VERIFICATION);
            } catch (InvalidUserNameException e) {
                return new LoginResult(null, ERROR_USER_NAME);
            }

            // A null AccountInfo, or a cancellation after the token call, is reported as
            // ERROR_SERVER; only a live, non-null result goes on to fetch user data.
            if (accountInfo != null && !isCancelled()) {
                Map<String, String> userDataMap = CloudHelper.getUserDataFromServer(accountInfo, mServiceId);
                // The user-data map is kept in extras, but processLoginResult reads only
                // accountInfo and error.
                loginResult = new LoginResult(accountInfo, -1, userDataMap);
            } else {
                Log.w(TAG, "login failure");
                Log.w(TAG, "failed to get service token");
                loginResult = new LoginResult(null, ERROR_SERVER);
            }
            return loginResult;
        }
    }

    /**
     * Registered only while a failure is shown; the first edit restores the normal styling and
     * clears mInWarningState.
     */
    final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            if (mInWarningState) {
                resetViewsStatus();
                mInWarningState = false;
            }
        }
    };

    /**
     * A non-null accountInfo marks success; error is meaningful only when accountInfo is null.
     */
    private class LoginResult {
        final AccountInfo accountInfo;
        final int error;
        final Map<String, String> extras;

        private LoginResult(AccountInfo accountInfo, int error, Map<String, String> extras) {
            this.accountInfo = accountInfo;
            this.error = error;
            this.extras = extras;
        }

        private LoginResult(AccountInfo accountInfo, int error) {
            this(accountInfo, error, null);
        }
    }

    /**
     * Implemented by the host to receive the logged-in account, or to go back to step 1 after a
     * password or user-name error or a tap on the header's left button.
     */
    public interface OnLoginInterface {

        void onLoginSuccessByStep2(AccountInfo accountInfo);

        void onBackToStep1();
    }
}
