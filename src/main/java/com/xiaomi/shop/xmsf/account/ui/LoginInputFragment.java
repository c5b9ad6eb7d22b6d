/*
 * Shows a login form with username, password and, when the server asks for it, a captcha field,
 * then runs the password login in the background and reports the outcome to the host through
 * OnLoginInterface. startLogin checks the inputs and calls tryLogin, which starts a LoginTask.
 * LoginTask's doInBackground fetches meta login data once and caches it, requests the service
 * token, and turns every outcome or exception into a LoginResult. handleLoginResult then reports
 * success, hands off to second-step verification, or shows an error with red warning styling that
 * the text watcher clears on the next edit. When a result carries a captcha URL,
 * DownloadCaptchaTask loads the image and stores a companion value in mIck, which the next login
 * sends along.
 */
package com.xiaomi.shop.xmsf.account.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.MetaLoginData;
import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidUserNameException;
import com.xiaomi.accountsdk.account.exception.NeedCaptchaException;
import com.xiaomi.accountsdk.account.exception.NeedVerificationException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.padshop.R;
import com.xiaomi.shop.util.Utils;
import com.xiaomi.shop.xmsf.account.utils.CloudHelper;
import com.xiaomi.shop.xmsf.account.utils.SysHelper;

import java.io.IOException;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

/**
 * 登录功能
 */
public class LoginInputFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "LoginInputFragment";

    public static final int REQUEST_CODE_FOREIGN_LOGIN = 0x1;

    /**
     * Error codes stored in LoginResult.error by LoginTask and switched on in handleLoginResult; a
     * successful result carries -1 instead.
     */
    private static final int ERROR_PASSWORD = 0x1;
    private static final int ERROR_NETWORK = 0x2;
    private static final int ERROR_SERVER = 0x3;
    private static final int ERROR_FORBIDDEN = 0x4;
    private static final int ERROR_CAPTCHA = 0x5;  // need captcha
    private static final int ERROR_VERIFICATION = 0x6; // need verification
    private static final int ERROR_USER_NAME = 0x7;
    /**
     * Produced for SSLHandshakeException, but handleLoginResult has no case for it, so the user
     * sees the generic unknown-error text.
     */
    private static final int ERROR_SSL_HAND_SHAKE = 0x8;
    private static final String AREA_ISO_DEFAULT = "CN";

    private OnLoginInterface mOnLoginInterface;
    /**
     * True while the fields show the red warning styling after a failed login; the text watcher
     * uses it so the styling is reset only once, on the first edit.
     */
    private boolean mInWarningState;
    private EditText mAccount;
    private EditText mPassword;
    private TextView mForgetPwdView;
    private TextView mRegisterAccountView;
    private View mCaptchaAreaView;
    private TextView mCaptchaCodeView;
    private ImageView mCaptchaImageView;
    private View mProgressContainer;
    private TextView mLoginResultStatusView;
    private CheckBox mShowPwdCheckBox;
    /**
     * Read from the extra_service_url argument and sent both to the meta login lookup and, as the
     * service id, to the token request.
     */
    private String mServiceUrl;
    private boolean mActivityStatusSaved;

    private LoginTask mLoginTask;
    /**
     * Non-null only after the server asked for a captcha; while it is set, startLogin requires a
     * captcha code and sends it.
     */
    private String mCaptchaUrl;
    private DownloadCaptchaTask mDownloadCaptchaTask = null;
    /**
     * Value returned with the captcha image and sent with the next password login; volatile
     * because it is written on the main thread and read on LoginTask's background thread.
     */
    private volatile String mIck;
    /**
     * Fetched on the first login attempt and reused by every later attempt of this fragment; a new
     * lookup happens only while it is still null.
     */
    private volatile MetaLoginData mMetaLoginData;
    /**
     * Holds the latest result from LoginTask.onPostExecute until handleLoginResult clears it.
     */
    private LoginResult mLoginResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them mServiceUrl stays null and is passed on as null.
        Bundle args = getArguments();
        if (args != null) {
            mServiceUrl = args.getString("extra_service_url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.login_input_fragment, container, false);
        mAccount = (EditText) v.findViewById(R.id.account_name);
        mPassword = (EditText) v.findViewById(R.id.account_password);
        // The keyboard's done action in the password field submits the form, the same as the title
        // bar button.
        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    startLogin();
                    return true;
                }
                return false;
            }
        });
        mForgetPwdView = (TextView) v.findViewById(R.id.forget_password);
        mRegisterAccountView = (TextView) v.findViewById(R.id.reg_account);
        mLoginResultStatusView = (TextView) v.findViewById(R.id.login_result_status);

        mProgressContainer = v.findViewById(R.id.login_progress_container);
        mProgressContainer.setVisibility(View.GONE);

        mShowPwdCheckBox = (CheckBox) v.findViewById(R.id.show_password);
        // Switches the password field between visible and hidden input as the checkbox toggles,
        // then puts the cursor after the last character.
        mShowPwdCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int inputType = SysHelper.getEditViewInputType(mShowPwdCheckBox);
                mPassword.setInputType(inputType);
                mPassword.setSelection(mPassword.getText().length());
            }
        });

        mForgetPwdView.setOnClickListener(this);
        mRegisterAccountView.setOnClickListener(this);
        mCaptchaAreaView = v.findViewById(R.id.et_captcha_area);
        mCaptchaCodeView = (EditText) v.findViewById(R.id.et_captcha_code);
        mCaptchaImageView = (ImageView) v.findViewById(R.id.et_captcha_image);
        // Tapping the captcha image loads a fresh one, but only once a captcha URL has been
        // received.
        mCaptchaImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCaptchaUrl != null) {
                    startDownloadingCaptcha();
                }
            }
        });
        setTitleBar();
        resetViewsStatus();
        return v;
    }

    /**
     * Marks every empty required field with an error rather than stopping at the first. The
     * captcha code counts only while a captcha is shown. Only when all fields pass does it hide
     * the keyboard, clear the old status text and start the login.
     */
    public void startLogin() {
        boolean hasError = false;
        String username = mAccount.getText().toString();
        String pwd = mPassword.getText().toString();
        String captchaCode = null;
        if (mCaptchaUrl != null) {
            captchaCode = mCaptchaCodeView.getText().toString();
        }
        if (TextUtils.isEmpty(username)) {
            hasError = true;
            mAccount.setError(getString(R.string.micloud_error_empty_username));
        }
        if (TextUtils.isEmpty(pwd)) {
            hasError = true;
            mPassword.setError(getString(R.string.micloud_error_empty_pwd));
        }
        if (mCaptchaUrl != null && TextUtils.isEmpty(captchaCode)) {
            hasError = true;
            mCaptchaCodeView.setError(getString(R.string.micloud_error_empty_captcha_code));
        }
        if (!hasError) {
            Utils.SoftInput.hide(getActivity(), mAccount.getWindowToken());
            mLoginResultStatusView.setText("");
            tryLogin(username, pwd, captchaCode);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        forceShowSoftInput();
    }

    /**
     * 强制显示 input method panel
     */
    private void forceShowSoftInput() {
        SysHelper.setSoftInputVisibility(getActivity(), 2);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Brings the password field's input type in line with the checkbox's check state when view
        // state is restored.
        updatePwdDisplayType();
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (mLoginTask != null) {
            mLoginTask.cancel(true);
            mLoginTask = null;
        }
        if (mDownloadCaptchaTask != null) {
            mDownloadCaptchaTask.cancel(true);
            mDownloadCaptchaTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for the keyboard to be shown and the window resized around it. It then focuses the
        // password field when an account name is already filled, and the account field otherwise.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (TextUtils.isEmpty(mAccount.getText())) {
            mAccount.requestFocus();
        } else {
            mPassword.requestFocus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the fragment leaves the foreground.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(mAccount.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void setTitleBar() {
        // The title bar is wired only when the host is LoginActivity: the right button submits,
        // the left button closes the activity, and the second right button gets a listener that
        // does nothing.
        Activity activity = getActivity();
        if (activity instanceof LoginActivity) {
            LoginActivity loginActivity = (LoginActivity) activity;
            loginActivity.headerRightBtn.setVisibility(View.VISIBLE);
            loginActivity.headerRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLogin();
                }
            });
            loginActivity.headerLeftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            loginActivity.headerRightSecondBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    public void setOnLoginInterface(OnLoginInterface onLoginInterface) {
        mOnLoginInterface = onLoginInterface;
    }

    /**
     * Restores normal styling. The password field takes the middle-item background when the
     * captcha row is visible beneath it and the last-item background otherwise, and all text turns
     * black again.
     */
    private void resetViewsStatus() {
        mAccount.setBackgroundResource(R.drawable.group_first_item_normal_bg);
        mPassword.setBackgroundResource(mCaptchaAreaView.getVisibility() == View.VISIBLE ? R.drawable.group_middle_item_normal_bg : R.drawable.group_last_item_normal_bg);
        mCaptchaAreaView.setBackgroundResource(R.drawable.group_last_item_normal_bg);
        Resources res = getResources();
        mAccount.setTextColor(res.getColor(R.color.text_black));
        mPassword.setTextColor(res.getColor(R.color.text_black));
        mCaptchaCodeView.setTextColor(res.getColor(R.color.text_black));
    }


    /**
     * The null checks let this run before the views exist; the captcha field and register link are
     * not toggled here.
     */
    private void setViewsEnabled(boolean enabled) {
        if (mAccount != null) {
            mAccount.setEnabled(enabled);
        }
        if (mPassword != null) {
            mPassword.setEnabled(enabled);
        }
        if (mForgetPwdView != null) {
            mForgetPwdView.setEnabled(enabled);
        }
    }

    @Override
    public void onClick(View v) {
        // The forgot-password link opens a web page and the register link starts
        // RegisterAccountActivity for a result. The checkbox branch runs only when this fragment
        // is the checkbox's click listener, which onCreateView does not set.
        if (v == mForgetPwdView) {
            Utils.Web.openUrlLink(getActivity(), "https://www.account.xiaomi.com/pass/forgetPassword");
        } else if (v == mShowPwdCheckBox) {
            updatePwdDisplayType();
        } else if (v == mRegisterAccountView) {
            Intent intent = new Intent(getActivity(), RegisterAccountActivity.class);
            startActivityForResult(intent, 4);
        }
    }

    /**
     * Applies the input type only when it differs, so the cursor is moved to the end only after a
     * real change.
     */
    private void updatePwdDisplayType() {
        int inputTypeValue = SysHelper.getEditViewInputType(mShowPwdCheckBox);
        if (mPassword.getInputType() != inputTypeValue) {
            mPassword.setInputType(inputTypeValue);
            mPassword.setSelection(mPassword.getText().length());
        }
    }

    /**
     * Builds a dialog whose negative button only dismisses it and whose positive button tells the
     * host to skip login.
     */
    private void showFindPasswordOnWebDialog() {
        SimpleDialogFragment.AlertDialogFragmentBuilder builder = new SimpleDialogFragment.AlertDialogFragmentBuilder(1);
        SimpleDialogFragment dialog = builder.setTitle(getString(R.string.forget_password))
                .setMessage(getString(R.string.find_password_on_web_msg))
                .create();
        dialog.setNegativeButton(R.string.relogin, null);
        dialog.setPositiveButton(R.string.skip_login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mOnLoginInterface != null) {
                    mOnLoginInterface.onSkipLoginProvision();
                }
            }
        });
        dialog.show(getFragmentManager(), "FindPassword");
    }

    /**
     * Cancels any login still running before starting a new one, so only the latest attempt
     * reaches onPostExecute. mServiceUrl becomes the task's serviceId.
     */
    private void tryLogin(String username, String pwd, String captchaCode) {
        if (mLoginTask != null) {
            mLoginTask.cancel(true);
        }
        mLoginTask = new LoginTask(username, pwd, captchaCode, mServiceUrl);
        mLoginTask.execute();
    }

    /**
     * Handles LoginTask results and re-enables the inputs first, so they are usable again even
     * when it returns early. A success is reported to the host whatever updateUI is; with updateUI
     * true, a failure maps to a message and warning styling. In the shown code only LoginTask
     * calls it, always with updateUI true.
     */
    private void handleLoginResult(LoginResult result, boolean updateUI) {
        setViewsEnabled(true);

        // Returns without touching other views when there is no result, or when
        // mActivityStatusSaved is set together with updateUI.
        if (result == null || (mActivityStatusSaved && updateUI)) {
            return;
        }

        AccountInfo accountInfo = result.accountInfo;
        if (accountInfo != null) {
            mLoginResultStatusView.setVisibility(View.GONE);
            if (mOnLoginInterface != null) {
                mOnLoginInterface.onLoginSuccess(accountInfo);
            }
        } else if (updateUI) {
            String reason;
            switch (result.error) {
                // Wrong password and wrong captcha may both carry a new captcha URL, so they also
                // update the captcha row before the backgrounds below read its visibility.
                case ERROR_PASSWORD:
                    reason = getString(R.string.bad_authentication);
                    processCaptchaInResult(result);
                    break;
                case ERROR_NETWORK:
                    reason = getString(R.string.error_network);
                    break;
                case ERROR_SERVER:
                    reason = getString(R.string.error_server);
                    break;
                case ERROR_FORBIDDEN:
                    reason = getString(R.string.access_denied);
                    break;
                case ERROR_CAPTCHA:
                    reason = getString(R.string.wrong_captcha);
                    processCaptchaInResult(result);
                    break;
                case ERROR_VERIFICATION:
                    if (mOnLoginInterface != null) {
                        // Hands the step-1 token and the second-step meta data to the host instead
                        // of showing a message.
                        mOnLoginInterface.onNeedStep2(result.username, result.metaLoginDataStep2.sign,
                                result.metaLoginDataStep2.qs, result.metaLoginDataStep2.callback, result.step1Token, result.serviceId);
                    }
                    // Returning here also skips the mLoginResult reset at the end.
                    return;
                case ERROR_USER_NAME:
                    reason = getString(R.string.error_user_name);
                    break;
                default:
                    reason = getString(R.string.error_unknown);
                    break;
            }
            mLoginResultStatusView.setText(reason);
            mLoginResultStatusView.setVisibility(View.VISIBLE);
            // Every field turns red, and the watcher added below clears this on the next edit. The
            // next attempt's onPreExecute removes the watcher again, so repeated failures leave at
            // most one registration per field.
            mAccount.setTextColor(getResources().getColor(R.color.red));
            mPassword.setTextColor(getResources().getColor(R.color.red));
            mCaptchaCodeView.setTextColor(getResources().getColor(R.color.red));
            mAccount.setBackgroundResource(R.drawable.group_first_item_warn_bg);
            mPassword.setBackgroundResource(mCaptchaAreaView.getVisibility() == View.VISIBLE ? R.drawable.group_middle_item_warn_bg : R.drawable.group_last_item_warn_bg);
            mCaptchaAreaView.setBackgroundResource(R.drawable.group_last_item_warn_bg);
            mAccount.addTextChangedListener(mTextWatcher);
            mPassword.addTextChangedListener(mTextWatcher);
            mCaptchaCodeView.addTextChangedListener(mTextWatcher);
            mInWarningState = true;
        }

        mLoginResult = null;
    }


    /**
     * Acts only when the URL differs from the current one: a new URL shows the captcha row and
     * downloads its image, and a null URL hides the row. An unchanged URL keeps the image already
     * shown.
     */
    private void processCaptchaInResult(LoginResult result) {
        if (!TextUtils.equals(result.captchaUrl, mCaptchaUrl)) {
            mCaptchaUrl = result.captchaUrl;
            if (mCaptchaUrl != null) {
                mCaptchaAreaView.setVisibility(View.VISIBLE);
                startDownloadingCaptcha();
            } else {
                mCaptchaAreaView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Used by onPreExecute to keep the keyboard hidden while a login runs.
     */
    private void hideSoftInput() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


    /**
     * Only afterTextChanged does work. The first edit after a failed login restores normal styling
     * and leaves the warning state, and later edits do nothing until the next failure.
     */
    final TextWatcher mTextWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable s) {
            if (mInWarningState) {
                resetViewsStatus();
                mInWarningState = false;
            }
        }
    };

    /**
     * Cancels an earlier download so an older image cannot replace a newer one, then downloads
     * from the current mCaptchaUrl.
     */
    private void startDownloadingCaptcha() {
        if (mDownloadCaptchaTask != null) {
            mDownloadCaptchaTask.cancel(true);
        }
        mDownloadCaptchaTask = new DownloadCaptchaTask(mCaptchaUrl);
        mDownloadCaptchaTask.execute();
    }

    private class DownloadCaptchaTask extends AsyncTask<Void, Void, Pair<Bitmap, String>> {
        /**
         * URL captured at creation, shadowing the outer field, so a later URL change does not
         * alter this download.
         */
        private final String mCaptchaUrl;

        public DownloadCaptchaTask(String captchaUrl) {
            mCaptchaUrl = captchaUrl;
        }

        @Override
        protected Pair<Bitmap, String> doInBackground(Void... v) {
            return CloudHelper.getCaptchaImage(mCaptchaUrl);
        }

        @Override
        protected void onPostExecute(Pair<Bitmap, String> result) {
            if (result != null) {
                mCaptchaImageView.setImageBitmap(result.first);
                mIck = result.second;
            }
        }
    }

    /**
     * Runs one password login. onPreExecute and onPostExecute run on the main thread, while
     * doInBackground talks to the server. The execute() parameters are not used; all values come
     * from the constructor.
     */
    private class LoginTask extends AsyncTask<String, Void, LoginResult> {
        private String username;
        private String password;
        private String serviceId;
        private String captchaCode;

        private LoginTask(String username, String password, String captchaCode, String serviceId) {
            super();
            this.username = username;
            this.password = password;
            this.serviceId = serviceId;
            this.captchaCode = captchaCode;
        }

        @Override
        protected void onPreExecute() {
            // Removes the watcher added after the previous failure and restores normal styling
            // before the inputs are disabled and the progress view is shown.
            mAccount.removeTextChangedListener(mTextWatcher);
            mPassword.removeTextChangedListener(mTextWatcher);
            mCaptchaCodeView.removeTextChangedListener(mTextWatcher);
            if (mInWarningState) {
                resetViewsStatus();
            }
            setViewsEnabled(false);
            hideSoftInput();
            mProgressContainer.setVisibility(View.VISIBLE);
            if (mOnLoginInterface != null) {
                mOnLoginInterface.onStartLogin();
            }
        }

        @Override
        protected void onPostExecute(LoginResult result) {
            // The result is stored and then cleared by handleLoginResult; the progress view is
            // hidden afterwards in every case.
            mLoginResult = result;
            handleLoginResult(result, true);
            mProgressContainer.setVisibility(View.GONE);
        }

        @Override
        protected LoginResult doInBackground(String... params) {
            String name = username;
            String pwd = password;
            AccountInfo accountInfo;
            try {
                // A null reply ends the attempt as ERROR_SERVER and leaves the field null, so the
                // next attempt asks again.
                if (mMetaLoginData == null) {
                    mMetaLoginData = CloudHelper.getMetaLoginData(name, mServiceUrl);
                    if (mMetaLoginData == null) {
                        Log.w(TAG, "Empty meta login data");
                        return new LoginResult(null, ERROR_SERVER, false, serviceId, username, password);
                    }
                }

                // mIck holds whatever the last completed captcha download stored, or null if none
                // has finished.
                accountInfo = CloudHelper.getServiceTokenByPassword(name, pwd, captchaCode, mIck,
                        mMetaLoginData, serviceId);
            } catch (InvalidCredentialException e) {
                Log.e(TAG, "invalid pwd", e);
                String captchaUrl = e.getCaptchaUrl();
                return new LoginResult(null, ERROR_PASSWORD, false, serviceId, username, password, captchaUrl, null,
                        null);
            } catch (InvalidResponseException e) {
                Log.e(TAG, "invalid response", e);
                return new LoginResult(null, ERROR_SERVER, false, serviceId, username, password);
            } catch (IOException e) {
                // SSLHandshakeException is a kind of IOException, so it is checked first and
                // reported apart from other network errors.
                if (e instanceof SSLHandshakeException) {
                    Log.e(TAG, "SSLHandshakeException exception", e);
                    return new LoginResult(null, ERROR_SSL_HAND_SHAKE, false, serviceId, username, password);
                } else {
                    Log.e(TAG, "io exception", e);
                    return new LoginResult(null, ERROR_NETWORK, false, serviceId, username, password);
                }
            } catch (AccessDeniedException e) {
                Log.e(TAG, "access denied");
                return new LoginResult(null, ERROR_FORBIDDEN, false, serviceId, username, password);
            } catch (AuthenticationFailureException e) {
                Log.e(TAG, "auth failure");
                return new LoginResult(null, ERROR_SERVER, false, serviceId, username, password);
            } catch (NeedVerificationException e) {
                String step1Token = e.getStep1Token();
                MetaLoginData metaLoginDataStep2 = e.getMetaLoginData();
                return new LoginResult(null, ERROR_VERIFICATION, false, serviceId, username, password, null, metaLoginDataStep2, step1Token);
            } catch (NeedCaptchaException e) {
                String captchaUrl = e.getCaptchaUrl();
                return new LoginResult(null, ERROR_CAPTCHA, false, serviceId, username, password, captchaUrl, null, null);
            } catch (InvalidUserNameException e) {
                Log.e(TAG, "invalid username", e);
                return new LoginResult(null, ERROR_USER_NAME, false, serviceId, username, password, null, null, null);
            }
            // A cancelled task or a null account info is reported as ERROR_SERVER. On success a
            // second request fetches user data, and the result carries error -1 and activated
            // true.
            if (accountInfo != null && !isCancelled()) {
                Map<String, String> extras = CloudHelper.getUserDataFromServer(accountInfo, serviceId);
                return new LoginResult(accountInfo, -1, true, serviceId, username, password, extras);
            } else {
                Log.w(TAG, "login failure");
                Log.w(TAG, "failed to get service token");
                return new LoginResult(null, ERROR_SERVER, false, serviceId, username, password);
            }
        }
    }

    /**
     * Immutable outcome of one login attempt. Success results carry accountInfo and extras;
     * failure results carry an error code plus, depending on the case, a captcha URL or
     * second-step data.
     */
    private class LoginResult {
        final AccountInfo accountInfo;
        final boolean activated;
        final int error;
        final String serviceId;
        final String username;
        final String password;
        final String captchaUrl;
        final Map<String, String> extras;
        final MetaLoginData metaLoginDataStep2;
        final String step1Token;

        /**
         * Constructor for failures that carry captcha or verification data; extras is always null
         * here.
         */
        private LoginResult(AccountInfo accountInfo, int error, boolean activated, String serviceId,
                            String username, String pwd, String captchaUrl, MetaLoginData metaLoginDataStep2, String step1Token) {
            this.accountInfo = accountInfo;
            this.error = error;
            this.activated = activated;
            this.serviceId = serviceId;
            this.username = username;
            this.password = pwd;
            this.captchaUrl = captchaUrl;
            this.metaLoginDataStep2 = metaLoginDataStep2;
            this.step1Token = step1Token;
            extras = null;
        }

        private LoginResult(AccountInfo accountInfo, int error, boolean activated, String serviceId, String username,
                            String pwd) {
            this(accountInfo, error, activated, serviceId, username, pwd, null);
        }

        /**
         * Constructor for plain failures and for success; the captcha and second-step fields are
         * always null here.
         */
        private LoginResult(AccountInfo accountInfo, int error, boolean activated, String serviceId, String username,
                            String pwd, Map<String, String> extras) {
            this.accountInfo = accountInfo;
            this.error = error;
            this.activated = activated;
            this.serviceId = serviceId;
            this.username = username;
            this.password = pwd;
            this.captchaUrl = null;
            metaLoginDataStep2 = null;
            step1Token = null;
            this.extras = extras;
        }
    }

    /**
     * Callbacks to the host. In the shown code only onStartLogin, onLoginSuccess, onNeedStep2 and
     * onSkipLoginProvision are called.
     */
    public interface OnLoginInterface {
        void onSkipLoginProvision();

        void onLoginSuccess(AccountInfo accountInfo);

        void onNeedStep2(String username, String sign, String qs, String callback, String step1Token, String serviceId);

        void onBackProvision();

        void onStartLogin();

        void onSkipLogin();

        void onForeignLogin();
    }
}
