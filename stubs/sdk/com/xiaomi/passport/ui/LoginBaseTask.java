package com.xiaomi.passport.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidUserNameException;
import com.xiaomi.accountsdk.account.exception.NeedCaptchaException;
import com.xiaomi.accountsdk.account.exception.NeedNotificationException;
import com.xiaomi.accountsdk.account.exception.NeedVerificationException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.miui.analyticstracker.AnalyticsTracker;
import com.xiaomi.passport.R;
import com.xiaomi.passport.StatConstants;
import com.xiaomi.passport.data.LoginResult;
import com.xiaomi.passport.exception.IllegalDeviceException;
import com.xiaomi.passport.utils.AnalyticsHelper;

import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;

/**
 * Stand-in for the sign-in SDK's LoginBaseTask: runs a screen's login in the background behind a
 * progress dialog and hands the screen a LoginResult, the account or the code of the sign-in
 * exception that stopped it.
 */
public abstract class LoginBaseTask extends AsyncTask<Void, Void, LoginResult> {
    protected final String mUserId;
    protected final String mServiceId;
    private final Activity mActivity;
    private final AnalyticsTracker mAnalyticsTracker;
    private ProgressDialog mProgressDialog;

    protected LoginBaseTask(Activity activity, String userId, String serviceId, AnalyticsTracker analyticsTracker) {
        mActivity = activity;
        mUserId = userId;
        mServiceId = serviceId;
        mAnalyticsTracker = analyticsTracker;
    }

    protected abstract AccountInfo getAccountInfo() throws IOException, NeedCaptchaException,
            InvalidUserNameException, InvalidResponseException, AccessDeniedException,
            AuthenticationFailureException, InvalidCredentialException, NeedVerificationException,
            NeedNotificationException, IllegalDeviceException;

    protected abstract void processLoginBaseResult(LoginResult loginResult);

    @Override
    protected void onPreExecute() {
        mProgressDialog = ProgressDialog.show(mActivity, null, mActivity.getString(R.string.passport_logging_in));
    }

    @Override
    protected LoginResult doInBackground(Void... params) {
        try {
            LoginResult result = new LoginResult(getAccountInfo(), 0, null, null, null, null);
            AnalyticsHelper.trackEvent(mAnalyticsTracker, StatConstants.LOGIN_SUCCESS);
            return result;
        } catch (InvalidCredentialException e) {
            return new LoginResult(null, LoginResult.ERROR_PASSWORD, e.getCaptchaUrl(), null, null, null);
        } catch (SSLHandshakeException e) {
            return new LoginResult(null, LoginResult.ERROR_SSL_HAND_SHAKE, null, null, null, null);
        } catch (IOException e) {
            return new LoginResult(null, LoginResult.ERROR_NETWORK, null, null, null, null);
        } catch (InvalidResponseException e) {
            return new LoginResult(null, LoginResult.ERROR_SERVER, null, null, null, null);
        } catch (AccessDeniedException e) {
            return new LoginResult(null, LoginResult.ERROR_ACCESS_DENIED, null, null, null, null);
        } catch (AuthenticationFailureException e) {
            return new LoginResult(null, LoginResult.ERROR_ACCESS_DENIED, null, null, null, null);
        } catch (NeedCaptchaException e) {
            return new LoginResult(null, LoginResult.ERROR_CAPTCHA, e.getCaptchaUrl(), null, null, null);
        } catch (NeedVerificationException e) {
            return new LoginResult(null, LoginResult.ERROR_VERIFICATION, null, e.getStep1Token(),
                    e.getMetaLoginData(), null);
        } catch (InvalidUserNameException e) {
            return new LoginResult(null, LoginResult.ERROR_USER_NAME, null, null, null, null);
        } catch (NeedNotificationException e) {
            return new LoginResult(null, LoginResult.ERROR_NOTIFICATION, null, null, null, e.getNotificationUrl());
        } catch (IllegalDeviceException e) {
            return new LoginResult(null, LoginResult.ERROR_ILLEGAL_DEVICE_ID, null, null, null, null);
        }
    }

    @Override
    protected void onPostExecute(LoginResult loginResult) {
        mProgressDialog.dismiss();
        processLoginBaseResult(loginResult);
    }
}
