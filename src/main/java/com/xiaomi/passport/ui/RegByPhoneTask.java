/*
 * Registers an account by phone number on a background thread and turns the outcome into an
 * integer code for RegTask. doInBackground passes its string parameters to AccountHelper, maps
 * each caught failure to a code, and records a failure statistic in its finally block.
 * onPostExecute forwards that code to RegTask, replacing the token-expired code with null.
 */
package com.xiaomi.passport.ui;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.accountsdk.account.exception.InvalidParameterException;
import com.xiaomi.accountsdk.account.exception.TokenExpiredException;
import com.xiaomi.accountsdk.account.stat.AccountStatInterface;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.miui.analyticstracker.AnalyticsTracker;
import com.xiaomi.passport.utils.AccountHelper;
import com.xiaomi.passport.utils.AnalyticsHelper;

import java.io.IOException;

/**
 * Registers an account by phone number with a ticket token.
 */
public class RegByPhoneTask extends RegTask {

    private static final String TAG = RegByPhoneTask.class.getSimpleName();

    /**
     * Returned only for TokenExpiredException; onPostExecute intercepts it and never passes it on
     * to RegTask.
     */
    private static final int ERROR_TOKEN_EXPIRED = 1001;
    private AnalyticsTracker mAnalyticsTracker;

    protected RegByPhoneTask(Runnable regSuccessRunnable, Activity activity, AnalyticsTracker analyticsTracker) {
        super(regSuccessRunnable, activity);
        mAnalyticsTracker = analyticsTracker;
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Params are read by position as phone number, password, ticket-token pair and region;
        // extra entries are ignored and fewer than four throw.
        if (params.length >= 4) {
            String phoneNumber = params[0];
            String password = params[1];
            String ticketTokenPair = params[2];
            String region = params[3];
            // Stays null on success, so the finally block counts a failure only when a catch
            // clause below ran; an exception not caught here also leaves it null.
            String errorEvent = null;
            try {
                AccountHelper.regByPhoneWithToken(phoneNumber, password, ticketTokenPair,region);
                AnalyticsHelper.trackEvent(mAnalyticsTracker, "reg_by_other_phone_sucess");
                // -1 signals a successful registration
                return -1;
            } catch (IOException e) {
                Log.e(TAG, "RegByPhoneTask error", e);
                errorEvent = "network_error";
                return 2;
            } catch (InvalidResponseException e) {
                Log.e(TAG, "RegByPhoneTask error", e);
                errorEvent = "server_error";
                return 3;
            } catch (InvalidParameterException e) {
                Log.e(TAG, "RegByPhoneTask error", e);
                errorEvent = "invalid_parameter";
                return 3;
            } catch (AccessDeniedException e) {
                Log.e(TAG, "RegByPhoneTask error", e);
                errorEvent = "access_denied";
                return 5;
            } catch (AuthenticationFailureException e) {
                Log.e(TAG, "RegByPhoneTask error", e);
                errorEvent = "authentication_failure";
                return 5;
            } catch (TokenExpiredException e) {
                Log.e(TAG, "RegByPhoneTask error", e);
                errorEvent = "phone_reg_token_expired";
                return ERROR_TOKEN_EXPIRED;
            } finally {
                if(errorEvent != null) {
                    AccountStatInterface.getInstance().statCountEvent("phone_reg_failure",errorEvent);
                }
            }
        } else {
            throw new IllegalArgumentException("invalid params");
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // A TokenExpiredException yields 1001, which reaches RegTask as null, while -1, 2, 3 and 5
        // pass through unchanged.
        if (result == ERROR_TOKEN_EXPIRED) {
            super.onPostExecute(null);
        } else {
            super.onPostExecute(result);
        }
    }
}
