/*
 * Runs the quick-login flow inherited from QuickLoginFragment, except that each credential step
 * asks AccountHelper for an STS URL, and the outcome goes to a LocalFeaturesManagerResponse read
 * from the arguments. onViewCreated prefills the password and may open a notification page before
 * the first switchStage. Each LoginResult then reaches processLoginResult, which either delivers
 * the auto-login URL or maps the error to a code and closes the activity. The response is cleared
 * after its first use, so the caller hears at most one result or error.
 */
package com.xiaomi.passport.LocalFeatures;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.MetaLoginData;
import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidUserNameException;
import com.xiaomi.accountsdk.account.exception.NeedCaptchaException;
import com.xiaomi.accountsdk.account.exception.NeedNotificationException;
import com.xiaomi.accountsdk.account.exception.NeedVerificationException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.passport.R;
import com.xiaomi.passport.data.LoginResult;
import com.xiaomi.passport.exception.IllegalDeviceException;
import com.xiaomi.passport.ui.QuickLoginFragment;
import com.xiaomi.passport.utils.AccountHelper;

import java.io.IOException;

public class GetStsUrlFragment extends QuickLoginFragment {
    /**
     * Caller's callback, set to null as soon as a result or error has been sent so that no later
     * path reports again.
     */
    private LocalFeaturesManagerResponse mLocalFeaturesManagerResponse;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // Without arguments no response object is read, so every later report to the caller is
        // skipped.
        if (args == null) return;
        mLocalFeaturesManagerResponse = args.getParcelable("local_feature_response");

        final String password = args.getString("password");
        final String notificationUrl = args.getString("notification_url");

        mForgetPwdView.setVisibility(View.GONE);
        mPasswordView.setText(password);
        // Places the cursor after the prefilled password, or at 0 when the password is empty.
        mPasswordView.setSelection(TextUtils.isEmpty(password) ? 0 : password.length());

        // mCaptchaUrl is inherited state; when it is already set, the title prompts for the
        // captcha instead.
        if (!TextUtils.isEmpty(mCaptchaUrl)) {
            mTitle = getString(R.string.passport_input_captcha_hint);
        }

        if (!TextUtils.isEmpty(notificationUrl)) {
            // A notification URL passed in opens the notification page right away, before the
            // login stage is chosen.
            startNotificationActivityForResult(notificationUrl);
        }

        switchStage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected AccountInfo getAccountInfoByPassword(String userId, String password, String captCode, String captIck,
            String sid) throws IOException, InvalidResponseException, NeedVerificationException,
            AuthenticationFailureException, IllegalDeviceException, NeedCaptchaException, InvalidCredentialException,
            AccessDeniedException, InvalidUserNameException, NeedNotificationException {
        // The helper takes sid before the captcha code and ick, unlike this method's parameter
        // order.
        return AccountHelper.getStsUrlByPassword(userId, password, sid, captCode, captIck);
    }

    @Override
    protected AccountInfo getAccountInfoByStep2(String userId, String vcode, MetaLoginData metaLoginData, boolean trust,
            String step1Token, String sid) throws InvalidResponseException, IOException,
            IllegalDeviceException, InvalidCredentialException, NeedVerificationException,
            AccessDeniedException, InvalidUserNameException, AuthenticationFailureException {
        return AccountHelper.getStsUrlByStep2(userId, vcode, metaLoginData, trust, step1Token, sid);
    }

    @Override
    protected AccountInfo getAccountInfoByPassToken(String userId, String passToken, String sid)
            throws InvalidCredentialException, IllegalDeviceException, IOException,
            NeedNotificationException, InvalidResponseException, AccessDeniedException,
            InvalidUserNameException, AuthenticationFailureException {
        return AccountHelper.getStsUrlByPassToken(userId, passToken, sid);
    }

    @Override
    public void onDestroy() {
        // reports cancellation to the caller if no result was delivered
        handleResponse(null);
        super.onDestroy();
    }

    @Override
    protected void processLoginResult(LoginResult loginResult) {
        if (loginResult == null) {
            // A missing result is reported with code 5, and the activity closes.
            finishOnError(5, "loginResult is null");
            return;
        }

        AccountInfo accountInfo = loginResult.getAccountInfo();
        if (accountInfo != null) {
            Bundle result = new Bundle();
            // Success sends only the account's auto-login URL under the key sts_url and then
            // closes the host activity; handleResponse has already cleared the response, so
            // onDestroy reports nothing more.
            result.putString("sts_url", accountInfo.getAutoLoginUrl());
            handleResponse(result);
            getActivity().finish();
        } else {
            // Most error codes map to a report code and message and close the activity; 5, 6 and 8
            // keep the fragment open for another attempt, and unlisted codes leave the screen
            // unchanged.
            switch (loginResult.getError()) {
                case 1:
                    finishOnError(1, getString(R.string.passport_bad_authentication));
                    break;
                case 2:
                    finishOnError(2, getString(R.string.passport_error_network));
                    break;
                case 3:
                    finishOnError(3, getString(R.string.passport_error_server));
                    break;
                case 4:
                    finishOnError(5, getString(R.string.passport_access_denied));
                    break;
                case 5: {
                    applyCaptchaUrl(loginResult.getCaptchaUrl());
                    break;
                }
                case 6:
                    // Without a step-1 token, the entered verification code was wrong and only the
                    // field shows an error. With a token, it is stored together with the step-2
                    // metadata before switchStage, so the next step can use both.
                    if (loginResult.getStep1Token() == null) {
                        mVCodeView.setError(getString(R.string.passport_wrong_vcode));
                    } else {
                        mStep1Token = loginResult.getStep1Token();
                        mMetaLoginDataStep2 = loginResult.getMetaLoginDataStep2();
                        switchStage();
                    }
                    break;
                case 7:
                    finishOnError(7, getString(R.string.passport_error_user_name));
                    break;
                case 8:
                    startNotificationActivityForResult(loginResult.getNotificationUrl());
                    break;
                case 9:
                    finishOnError(9, getString(R.string.passport_error_device_id));
                    break;
                case 10:
                    finishOnError(10, getString(R.string.passport_error_ssl_hand_shake));
                    break;
                default:
                    break;
            }
        }
    }

    private void finishOnError(int code, String description) {
        // Reports only once, since this method and handleResponse both clear the response after
        // use.
        if (mLocalFeaturesManagerResponse != null) {
            mLocalFeaturesManagerResponse.onError(code, description);
            mLocalFeaturesManagerResponse = null;
        }
        // The activity finishes even when no caller is left to notify.
        getActivity().finish();
    }

    @Override
    protected void handleResponse(Bundle result) {
        // A null result means cancellation and goes out as error code 4 through finishOnError,
        // which also finishes the activity.
        if (result == null) {
            finishOnError(4, "cancelled");
        } else if (mLocalFeaturesManagerResponse != null) {
            mLocalFeaturesManagerResponse.onResult(result);
        }
        mLocalFeaturesManagerResponse = null;
    }
}
