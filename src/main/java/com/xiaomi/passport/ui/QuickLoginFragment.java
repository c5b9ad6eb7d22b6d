/*
 * Re-authenticates the account already on the device, first by password (with a captcha when the
 * server asks for one) and then, if the server demands it, by a verification code. The arguments
 * set the starting stage: a step-1 token, plus an optional sign/qs/callback triple, opens the code
 * stage directly. Confirm picks a login task according to whether mStep1Token is set. Each task
 * runs on the shared passport executor and hands its LoginResult to processLoginResult, which
 * either stores the new tokens and closes the activity or updates the stage, the captcha and an
 * error dialog. Results reach the host through OnQuickLoginInterface, which must be set before
 * onCreateView so the early-finish and dialog-size calls reach it. While a code stage is pending,
 * onStop can post a notification that reopens the flow, and onStart removes it.
 */
package com.xiaomi.passport.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.accountsdk.account.data.MetaLoginData;
import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidUserNameException;
import com.xiaomi.accountsdk.account.exception.NeedCaptchaException;
import com.xiaomi.accountsdk.account.exception.NeedNotificationException;
import com.xiaomi.accountsdk.account.exception.NeedVerificationException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.passport.PassportExternal;
import com.xiaomi.passport.R;
import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.passport.data.LoginResult;
import com.xiaomi.passport.exception.IllegalDeviceException;
import com.xiaomi.passport.utils.AccountHelper;
import com.xiaomi.passport.utils.SysHelper;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;
import com.xiaomi.passport.widget.AlertDialog;

import java.io.IOException;

public class QuickLoginFragment extends Fragment implements View.OnClickListener {
    private static final boolean DEBUG = true;
    private static final String TAG = QuickLoginFragment.class.getSimpleName();

    /**
     * Fixed id, so onStart cancels exactly the notification that onStop posts.
     */
    private static final int NOTIFICATION_ID_VERIFICATION_INCOMPLETE = 1000;

    /**
     * Request code that onActivityResult matches to recognise the reply from the page opened by
     * startNotificationActivityForResult.
     */
    private static final int REQUEST_NOTIFICATION_LOGIN = 2;

    /**
     * The device's existing account, looked up in onCreateView. Its name is the user id for every
     * login task, and it is the account that setPassword and setAuthToken write to.
     */
    private Account mAccount;
    private Button mButtonCancel;

    protected PassportGroupEditText mPasswordView;

    protected TextView mForgetPwdView;

    private Button mButtonConfirm;

    protected ImageView mShowPwdImageView;

    /**
     * Toggled by the eye icon and reset to false at creation, so the password always starts
     * masked.
     */
    private boolean mShowPassword;

    private View mCaptchaArea;
    private EditText mCaptchaCodeView;
    private ImageView mCaptchaImageView;

    /**
     * Kept so that a new captcha request can cancel the previous download and only one task
     * updates the image.
     */
    private DownloadCaptchaTask mDownloadCaptchaTask;

    private View mInnerContentView;

    private View mInnerContentStep2View;

    protected EditText mVCodeView;

    private CheckBox mTrustDeviceView;

    /**
     * When true, a need-verification result is reported as success, and onPostRefreshAccount is
     * skipped even on a full login.
     */
    private boolean mVerifyOnly;

    private String mServiceId;

    /**
     * At most one login task is active; confirm and startLoginWithPassToken only create a new one
     * when this is null or FINISHED.
     */
    private LoginBaseTask mLoginTask;

    /**
     * A non-null value means the code stage is active. It is volatile so that a read from another
     * thread sees the latest write.
     */
    protected volatile String mStep1Token;

    /**
     * Data for the second step. It is built from the arguments only when sign, qs and callback are
     * all present; otherwise it stays null until a result supplies it.
     */
    protected volatile MetaLoginData mMetaLoginDataStep2;

    /**
     * A non-null value means the captcha field is shown, and confirm then requires captcha text.
     */
    protected String mCaptchaUrl;

    /**
     * Second value returned with the captcha image. It is sent with the captcha code on the next
     * password login.
     */
    private volatile String mIck;

    private OnQuickLoginInterface mOnQuickLoginInterface;

    /**
     * Falls back to the default quick-login title when the arguments carry no title.
     */
    protected String mTitle;

    private TextView mTitleView;

    /**
     * Host callbacks: the authenticator response (null means cancelled), whether to post the
     * pending-code notification, and dialog sizing.
     */
    public interface OnQuickLoginInterface {
        void onHandleAccountAuthenticatorResponse(Bundle result);

        boolean needIncompleteNotification();

        void setDialogSize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.passport_quick_login, container, false);

        mButtonCancel = (Button) rootView.findViewById(R.id.cancel);
        mButtonConfirm = (Button) rootView.findViewById(R.id.passport_confirm);

        mPasswordView = (PassportGroupEditText) rootView.findViewById(R.id.et_account_password);
        mPasswordView.setStyle(PassportGroupEditText.Style.SingleItem);

        mForgetPwdView = (TextView) rootView.findViewById(R.id.tv_forget_pwd);
        mShowPwdImageView = (ImageView) rootView.findViewById(R.id.show_password_img);

        mCaptchaArea = rootView.findViewById(R.id.et_captcha_area);
        mCaptchaCodeView = (EditText) rootView.findViewById(R.id.et_captcha_code);
        mCaptchaImageView = (ImageView) rootView.findViewById(R.id.et_captcha_image);

        mInnerContentView = rootView.findViewById(R.id.inner_content);

        mInnerContentStep2View = rootView.findViewById(R.id.inner_content_step2);

        mVCodeView = (EditText) rootView.findViewById(R.id.passport_vcode);
        mTrustDeviceView = (CheckBox) rootView.findViewById(R.id.passport_trust_device);

        mTitleView = (TextView) rootView.findViewById(android.R.id.title);

        mButtonCancel.setOnClickListener(this);
        mButtonConfirm.setOnClickListener(this);
        mForgetPwdView.setOnClickListener(this);
        mShowPwdImageView.setOnClickListener(this);
        mCaptchaImageView.setOnClickListener(this);

        // Applied before the arguments are read, so the field is masked even if the fragment
        // finishes early below.
        mShowPassword = false;
        updateShowPasswordState();

        Bundle bundle = getArguments();
        // Without arguments nothing can be configured. finish reports a null result to the host
        // and closes the activity, but the inflated view is still returned to the framework.
        if (null == bundle) {
            finish();
            return rootView;
        }

        mVerifyOnly = bundle.getBoolean("verify_only", false);

        mServiceId = bundle.getString("extra_service_id");
        mStep1Token = bundle.getString("extra_step1_token");

        String sign = bundle.getString("extra_sign");
        String qs = bundle.getString("extra_qs");
        String callback = bundle.getString("extra_callback");
        // All three extras are needed to build the step-2 data. If any is missing, step 2 is sent
        // with null data.
        if (sign != null && qs != null && callback != null) {
            mMetaLoginDataStep2 = new MetaLoginData(sign, qs, callback);
        }
        mTitle = bundle.getString("extra_title") == null ? getString(R.string.passport_quick_login_title) : bundle
                .getString("extra_title");

        String captchaUrl = bundle.getString("extra_captcha_url");
        // An empty or absent URL leaves the captcha hidden; otherwise applyCaptchaUrl shows the
        // area and starts the download.
        if (!TextUtils.isEmpty(captchaUrl)) {
            applyCaptchaUrl(captchaUrl);
        }

        // With no account on the device there is nothing to re-authenticate, so the flow ends with
        // a null result.
        mAccount = AccountHelper.getXiaomiAccount(getActivity());
        if (mAccount == null) {
            finish();
            return rootView;
        }

        TextView xiaomiNameTextView = (TextView) rootView.findViewById(R.id.passport_account_name);
        xiaomiNameTextView.setText(getString(R.string.passport_account_name, mAccount.name));

        // Must follow the argument parsing, because the layout depends on whether a step-1 token
        // arrived.
        switchStage();
        setFragmentWindowSize();

        return rootView;
    }

    /**
     * Sizing is left to the host and repeated on each configuration change, since rotation can
     * change the available size.
     */
    private void setFragmentWindowSize() {
        if (mOnQuickLoginInterface != null) {
            mOnQuickLoginInterface.setDialogSize();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setFragmentWindowSize();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onStop() {
        // Only when the host asks for it and a code stage is pending. The intent reopens the same
        // activity class with the keys that onCreateView reads, so the code stage can be rebuilt
        // from them.
        if (mOnQuickLoginInterface != null && mOnQuickLoginInterface.needIncompleteNotification()
                && mStep1Token != null) {
            Intent intent = new Intent(getActivity(), getActivity().getClass());
            intent.putExtra("extra_service_id", mServiceId);
            intent.putExtra("extra_step1_token", mStep1Token);
            if (mMetaLoginDataStep2 != null) {
                intent.putExtra("extra_sign", mMetaLoginDataStep2.sign);
                intent.putExtra("extra_qs", mMetaLoginDataStep2.qs);
                intent.putExtra("extra_callback", mMetaLoginDataStep2.callback);
            }
            // FLAG_UPDATE_CURRENT with request code 0 replaces the extras of an existing pending
            // intent, so the notification always carries the latest token.
            PendingIntent pi = PendingIntent.getActivity(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Auto-cancel is off: the notification stays until onStart cancels it.
            Notification notification = new Notification.Builder(getActivity()).setAutoCancel(false)
                    .setSmallIcon(android.R.drawable.stat_sys_warning).setContentIntent(pi)
                    .setContentTitle(getString(R.string.passport_vcode_notification_title))
                    .setContentText(getString(R.string.passport_vcode_prompt_long)).build();
            NotificationManager nm = (NotificationManager) getActivity().getSystemService(
                    Context.NOTIFICATION_SERVICE);
            nm.notify(NOTIFICATION_ID_VERIFICATION_INCOMPLETE, notification);
        }

        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including a relaunch from the notification, so a stale reminder
        // never outlives the visible screen.
        NotificationManager nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_ID_VERIFICATION_INCOMPLETE);
    }

    /**
     * The null result tells the host that the user cancelled, before the activity closes.
     */
    private void finish() {
        handleResponse(null);
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        // Running tasks are cancelled with interruption and dropped, so no result is delivered to
        // a destroyed fragment.
        GetBackPasswordExecutor.stopIfNeeded();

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

    /**
     * If the argument flag need_retry_on_authenticator_response_result is true, any non-null
     * result is replaced by a bundle holding only retry=true. For example, a success bundle with
     * an account name and a token becomes just {retry: true}. A null cancel result passes through
     * unchanged.
     */
    protected void handleResponse(Bundle result) {
        if (mOnQuickLoginInterface != null) {
            if (result != null && getArguments() != null
                    && getArguments().getBoolean("need_retry_on_authenticator_response_result", false)) {
                result = new Bundle();
                result.putBoolean("retry", true);
            }
            mOnQuickLoginInterface.onHandleAccountAuthenticatorResponse(result);
        }
    }

    private void startDownloadingCaptcha() {
        // Cancelling the old task means an earlier download cannot overwrite a newer image or ick.
        if (mDownloadCaptchaTask != null) {
            mDownloadCaptchaTask.cancel(true);
        }
        mDownloadCaptchaTask = new DownloadCaptchaTask(mCaptchaUrl);
        mDownloadCaptchaTask.executeOnExecutor(XiaomiPassportExecutor.getSingleton());
    }

    private class DownloadCaptchaTask extends AsyncTask<Void, Void, Pair<Bitmap, String>> {

        private final String mCaptchaUrl;

        public DownloadCaptchaTask(String url) {
            mCaptchaUrl = url;
        }

        @Override
        protected Pair<Bitmap, String> doInBackground(Void... params) {
            // Yields the image paired with its ick, or null, which onPostExecute ignores.
            return AccountHelper.getCaptchaImage(mCaptchaUrl);
        }

        @Override
        protected void onPostExecute(Pair<Bitmap, String> pair) {
            // A null pair keeps the previous image and mIck, so a failed refresh leaves the old
            // captcha in place.
            if (pair != null) {
                mCaptchaImageView.setImageBitmap(pair.first);
                mIck = pair.second;
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (mButtonCancel == v) {
            finish();
        } else if (mButtonConfirm == v) {
            confirm();
        } else if (mForgetPwdView == v) {
            GetBackPasswordExecutor.execute(getActivity());
        } else if (mShowPwdImageView == v) {
            mShowPassword = !mShowPassword;
            updateShowPasswordState();
        } else if (v == mCaptchaImageView && mCaptchaUrl != null) {
            startDownloadingCaptcha();
        }
    }

    private void updateShowPasswordState() {
        // The input type comes from SysHelper for the current state. The typeface is reset after
        // each change so both states use the default font, and the cursor is moved back to the end
        // of the text.
        mPasswordView.setInputType(SysHelper.getEditViewInputType(mShowPassword));
        mPasswordView.setTypeface(Typeface.DEFAULT);
        mPasswordView.setSelection(mPasswordView.getText().length());

        mShowPwdImageView.setImageResource(mShowPassword ? R.drawable.passport_password_show
                : R.drawable.passport_password_not_show);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_NOTIFICATION_LOGIN:
            if (resultCode == Activity.RESULT_OK) {
                // The result carries an index rather than the pass token itself; the token is
                // taken from NotificationActivity by that index. Login starts only when both the
                // user id and the token are non-empty, otherwise the reply is ignored.
                String userId = data.getStringExtra("notification_user_id");
                String passTokenIndex = data.getStringExtra("notification_passtoken_index");
                String passToken = NotificationActivity.popPassTokenByIndex(passTokenIndex);
                if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(passToken)) {
                    startLoginWithPassToken(userId, passToken, mServiceId);
                }
            }
            break;
        default:
            break;
        }
    }

    private void startLoginWithPassToken(String userId, String passToken, String serviceId) {
        // A request that arrives while a login task is still pending or running is dropped.
        if (mLoginTask == null || AsyncTask.Status.FINISHED == mLoginTask.getStatus()) {
            mLoginTask = new PassTokenLoginTask(userId, passToken, serviceId);
            mLoginTask.executeOnExecutor(XiaomiPassportExecutor.getSingleton());
        }
    }

    private void confirm() {
        // A null mStep1Token means the password stage; otherwise the verification-code stage is
        // active.
        if (mStep1Token == null) {
            String password = mPasswordView.getText().toString();
            // Captcha text is read only while a captcha is shown; otherwise null is passed to the
            // password login.
            String captchaCode = null;
            if (mCaptchaUrl != null) {
                captchaCode = mCaptchaCodeView.getText().toString();
            }
            // The empty password is checked first and the empty captcha second, so only one error
            // is shown at a time and no task starts.
            if (TextUtils.isEmpty(password)) {
                mPasswordView.setError(getString(R.string.passport_error_empty_pwd));
            } else if (mCaptchaUrl != null && TextUtils.isEmpty(captchaCode)) {
                mCaptchaCodeView.setError(getString(R.string.passport_error_empty_captcha_code));
            } else {
                // A tap while a task is still running is ignored, so double taps cannot send two
                // requests.
                if (mLoginTask == null || AsyncTask.Status.FINISHED.equals(mLoginTask.getStatus())) {
                    mLoginTask = new PasswordLoginTask(mAccount.name, password, captchaCode);
                    mLoginTask.executeOnExecutor(XiaomiPassportExecutor.getSingleton());
                }
            }
        } else {
            String vcode = mVCodeView.getText().toString();
            // The trust-device checkbox value is forwarded to step 2 along with the code.
            boolean trust = mTrustDeviceView.isChecked();
            if (TextUtils.isEmpty(vcode)) {
                mVCodeView.setError(getString(R.string.passport_error_empty_vcode));
            } else {
                if (mLoginTask == null || AsyncTask.Status.FINISHED.equals(mLoginTask.getStatus())) {
                    mLoginTask = new LoginStep2Task(mAccount.name, vcode, trust);
                    mLoginTask.executeOnExecutor(XiaomiPassportExecutor.getSingleton());
                }
            }
        }
    }

    protected void applyCaptchaUrl(String url) {
        // An unchanged URL does nothing, so the same captcha is not downloaded again;
        // TextUtils.equals treats two nulls as equal. A change to null hides the captcha area.
        if (!TextUtils.equals(url, mCaptchaUrl)) {
            mCaptchaUrl = url;
            if (mCaptchaUrl != null) {
                mCaptchaArea.setVisibility(View.VISIBLE);
                startDownloadingCaptcha();
            } else {
                mCaptchaArea.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows exactly one of the two content views and picks the title from mStep1Token. It must be
     * called after every change to that token for the screen to match the next confirm.
     */
    protected void switchStage() {
        if (mStep1Token == null) {
            mInnerContentStep2View.setVisibility(View.GONE);
            mInnerContentView.setVisibility(View.VISIBLE);
            mTitleView.setText(mTitle);
        } else {
            mInnerContentView.setVisibility(View.GONE);
            mInnerContentStep2View.setVisibility(View.VISIBLE);
            mTitleView.setText(R.string.passport_quick_login_step2_title);
        }
    }

    private class PasswordLoginTask extends LoginBaseTask {

        private final String password;
        private final String captchaCode;

        private PasswordLoginTask(String userId, String password, String captchaCode) {
            // All three task types pass the fragment's mServiceId and a null final argument to the
            // base constructor.
            super(QuickLoginFragment.this.getActivity(), userId, QuickLoginFragment.this.mServiceId, null);
            this.password = password;
            this.captchaCode = captchaCode;
        }

        @Override
        protected AccountInfo getAccountInfo() throws IOException, NeedCaptchaException, InvalidUserNameException,
                InvalidResponseException, AccessDeniedException, AuthenticationFailureException,
                InvalidCredentialException, NeedVerificationException, NeedNotificationException,
                IllegalDeviceException {
            // mIck is read when the task runs, so it pairs with the most recently downloaded
            // captcha.
            return QuickLoginFragment.this.getAccountInfoByPassword(mUserId, password, captchaCode,
                    QuickLoginFragment.this.mIck, QuickLoginFragment.this.mServiceId);
        }

        @Override
        protected void processLoginBaseResult(LoginResult loginResult) {
            QuickLoginFragment.this.processLoginResult(loginResult);
        }

    }

    private class LoginStep2Task extends LoginBaseTask {
        private final String vcode;
        private final boolean trust;

        private LoginStep2Task(String userId, String vcode, boolean trust) {
            super(QuickLoginFragment.this.getActivity(), userId, QuickLoginFragment.this.mServiceId, null);
            this.vcode = vcode;
            this.trust = trust;
        }

        @Override
        protected AccountInfo getAccountInfo() throws IOException, NeedCaptchaException, InvalidUserNameException,
                InvalidResponseException, AccessDeniedException, AuthenticationFailureException,
                InvalidCredentialException, NeedVerificationException, NeedNotificationException,
                IllegalDeviceException {
            // Uses the token and step-2 data current when the task runs; the result handler
            // replaces both after each attempt.
            AccountInfo accountInfo = QuickLoginFragment.this.getAccountInfoByStep2(mUserId, vcode,
                    QuickLoginFragment.this.mMetaLoginDataStep2, trust, QuickLoginFragment.this.mStep1Token,
                    QuickLoginFragment.this.mServiceId);
            return accountInfo;
        }

        @Override
        protected void processLoginBaseResult(LoginResult loginResult) {
            QuickLoginFragment.this.processLoginResult(loginResult);
        }

    }

    private class PassTokenLoginTask extends LoginBaseTask {

        private final String passtoken;
        private final String serviceId;

        public PassTokenLoginTask(String userId, String passtoken, String serviceId) {
            // The base receives mServiceId while getAccountInfo uses the serviceId argument.
            // startLoginWithPassToken passes mServiceId, so the two match on that path.
            super(QuickLoginFragment.this.getActivity(), userId, QuickLoginFragment.this.mServiceId, null);
            this.passtoken = passtoken;
            this.serviceId = serviceId;
        }

        @Override
        protected AccountInfo getAccountInfo() throws IOException, NeedCaptchaException, InvalidUserNameException,
                InvalidResponseException, AccessDeniedException, AuthenticationFailureException,
                InvalidCredentialException, NeedVerificationException, NeedNotificationException,
                IllegalDeviceException {
            return QuickLoginFragment.this.getAccountInfoByPassToken(mUserId, passtoken, serviceId);
        }

        @Override
        protected void processLoginBaseResult(LoginResult loginResult) {
            QuickLoginFragment.this.processLoginResult(loginResult);
        }
    }

    /**
     * The three fetch methods are protected so that subclasses can change how each login kind
     * reaches AccountHelper; the tasks always call these rather than AccountHelper directly.
     */
    protected AccountInfo getAccountInfoByPassword(String userId, String password, String captCode, String captIck,
            String serviceId) throws IOException, InvalidResponseException, NeedVerificationException,
            AuthenticationFailureException, IllegalDeviceException, NeedCaptchaException, InvalidCredentialException,
            AccessDeniedException, InvalidUserNameException, NeedNotificationException {
        return AccountHelper
                .getServiceTokenByPassword(userId, password, captCode, captIck, serviceId, true);
    }

    protected AccountInfo getAccountInfoByStep2(String userId, String vcode, MetaLoginData metaLoginData,
            boolean trust, String step1Token, String serviceId) throws InvalidResponseException, IOException,
            IllegalDeviceException, InvalidCredentialException, NeedVerificationException, AccessDeniedException,
            InvalidUserNameException, AuthenticationFailureException {
        AccountInfo accountInfo = AccountHelper.getServiceTokenByStep2(userId, vcode, metaLoginData, trust, step1Token,
                serviceId);

        return accountInfo;
    }

    protected AccountInfo getAccountInfoByPassToken(String userId, String passtoken, String serviceId)
            throws InvalidCredentialException, IllegalDeviceException, IOException, NeedNotificationException,
            InvalidResponseException, AccessDeniedException, InvalidUserNameException, AuthenticationFailureException {
        return AccountHelper.getServiceTokenByPassToken(userId, passtoken, serviceId);
    }

    /**
     * Success is signalled by a non-null AccountInfo; otherwise the error code picks the message
     * and the stage changes.
     */
    protected void processLoginResult(LoginResult result) {
        AccountInfo accountInfo = result.getAccountInfo();

        if (accountInfo != null) {
            MiAccountManager am = MiAccountManager.get(getActivity());
            // Step and captcha state are cleared before storing, so nothing from this attempt
            // leaks into a later one.
            mStep1Token = null;
            mMetaLoginDataStep2 = null;
            mCaptchaUrl = null;

            String serviceToken = accountInfo.getServiceToken();
            String encryptedServiceToken = null;
            // The service token can be null; then nothing is cached under the service id, and the
            // response bundle carries a null auth token.
            if (serviceToken != null) {
                encryptedServiceToken = ExtendedAuthToken.build(serviceToken, accountInfo.getSecurity()).toPlain();
            }
            // The pass token combined with its psecurity becomes the account's stored password.
            String encryptedPassToken = ExtendedAuthToken.build(accountInfo.getPassToken(), accountInfo.getPsecurity()).toPlain();
            am.setPassword(mAccount, encryptedPassToken);

            // The auth token is cached only when both a service token and a service id exist.
            if (encryptedServiceToken != null && mServiceId != null) {
                am.setAuthToken(mAccount, mServiceId, encryptedServiceToken);
            } else {
                Log.i(TAG, "account authenticated without service id");
            }

            Log.i(TAG, "quick passport_login success, account:" + accountInfo.getUserId());

            // General case: account ready to use
            Bundle loginResult = new Bundle();
            loginResult.putString(AccountManager.KEY_ACCOUNT_NAME, accountInfo.getUserId());
            // The account type is a fixed literal rather than being taken from mAccount.
            loginResult.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.xiaomi");
            loginResult.putString(AccountManager.KEY_AUTHTOKEN, encryptedServiceToken);
            loginResult.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
            handleResponse(loginResult);

            // Skipped in verify-only mode, or when no external passport interface is registered.
            if(!mVerifyOnly && PassportExternal.getPassportInterface() != null) {
                PassportExternal.getPassportInterface().onPostRefreshAccount(mAccount);
            }
            // On success the keyboard is hidden, RESULT_OK is set and the activity closes; the
            // return skips the error dialog.
            SysHelper.setSoftInputVisibility(getActivity(), WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
            return;
        } else {
            Log.v(TAG, "passport_login failure");
            String msg = null;
            // Cases that return early show no dialog. Every other case falls through to
            // showAlertDialog with the chosen message.
            switch (result.getError()) {
            case 4: // access denied
                msg = getString(R.string.passport_access_denied);
                break;
            case 7: // invalid user name
                msg = getString(R.string.passport_error_user_name);
                // The user name itself failed, so the flow drops back to the password stage.
                mStep1Token = null;
                mMetaLoginDataStep2 = null;
                switchStage();
                break;
            case 1: // invalid credential
                msg = getString(R.string.passport_bad_authentication);
                // The result's captcha URL may be null, and applyCaptchaUrl then hides the captcha
                // area. The flow drops back to the password stage.
                applyCaptchaUrl(result.getCaptchaUrl());
                mStep1Token = null;
                mMetaLoginDataStep2 = null;
                switchStage();
                break;
            case 6: // need verification
                if (mVerifyOnly) {
                    // In verify-only mode a need-verification reply is reported as success, with
                    // the account name and no token.
                    Bundle verifyResult = new Bundle();
                    verifyResult.putString(AccountManager.KEY_ACCOUNT_NAME, mAccount.name);
                    verifyResult.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
                    handleResponse(verifyResult);
                    SysHelper.setSoftInputVisibility(getActivity(), WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                    return;
                }
                msg = getString(R.string.passport_wrong_vcode);
                // entering step 2 for the first time shows no error, a failed step 2 does
                if (mStep1Token == null) {
                    // On the first entry into step 2, the token and data from the result are
                    // stored and the code stage is shown with no dialog.
                    mStep1Token = result.getStep1Token();
                    mMetaLoginDataStep2 = result.getMetaLoginDataStep2();
                    switchStage();
                    return;
                } else {
                    // After a failed code, the fresh token and data from the result replace the
                    // old ones, and the wrong-code dialog follows.
                    mStep1Token = result.getStep1Token();
                    mMetaLoginDataStep2 = result.getMetaLoginDataStep2();
                    switchStage();
                }
                break;
            case 5: // need captcha
                // The first captcha demand silently shows the captcha. If the captcha was already
                // visible, the last answer was wrong, so an error is shown and the new image is
                // loaded.
                if (mCaptchaArea.getVisibility() != View.VISIBLE) {
                    applyCaptchaUrl(result.getCaptchaUrl());
                    return;
                } else {
                    msg = getString(R.string.passport_wrong_captcha);
                    applyCaptchaUrl(result.getCaptchaUrl());
                    break;
                }
            case 8: // need notification
                // The reply arrives in onActivityResult under REQUEST_NOTIFICATION_LOGIN and leads
                // to a pass-token login.
                startNotificationActivityForResult(result.getNotificationUrl());
                return;
            case 9: // illegal device
                msg = getString(R.string.passport_error_device_id);
                break;
            case 2: // network error
                msg = getString(R.string.passport_error_network);
                break;
            case 3: // server error
                msg = getString(R.string.passport_error_server);
                break;
            case 10: // ssl handshake error
                msg = getString(R.string.passport_error_ssl_hand_shake);
                break;
            // Any error code not listed above gets the generic unknown-error message.
            default:
                msg = getString(R.string.passport_error_unknown);
            }
            showAlertDialog(msg);
        }
    }

    private void showAlertDialog(String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        Intent intent = getActivity().getIntent();
        // The title depends only on whether the activity has an intent. The OK button just
        // dismisses the dialog.
        if (intent != null) {
            dialog.setTitle(R.string.passport_verification_failed);
        } else {
            dialog.setTitle(R.string.passport_login_failed);
        }
        dialog.setMessage(msg);
        dialog.setNeutralButton(android.R.string.ok, null);
        dialog.show();
    }

    protected void startNotificationActivityForResult(String url) {
        Intent intent = NotificationActivity.makeNotificationIntent(getActivity(), url, null, true);
        // Started from the fragment, so the reply comes back to this fragment's onActivityResult.
        startActivityForResult(intent, REQUEST_NOTIFICATION_LOGIN);
    }

    /**
     * Must be set before the view is created; with a null listener, every response and the sizing
     * call are silently dropped.
     */
    public void setOnQuickLoginInterface(OnQuickLoginInterface onQuickLoginInterface) {
        mOnQuickLoginInterface = onQuickLoginInterface;
    }
}
