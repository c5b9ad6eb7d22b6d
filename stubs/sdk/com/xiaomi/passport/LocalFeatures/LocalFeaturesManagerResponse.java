package com.xiaomi.passport.LocalFeatures;

import android.accounts.AccountManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;

/**
 * Stand-in for the sign-in SDK's LocalFeaturesManagerResponse: how a local feature's screen
 * answers its caller, passed to it as a parcelable. It carries the caller's ResultReceiver: a
 * result arrives there with code 0 and the result bundle, an error with its code (1 and up) and a
 * bundle holding AccountManager.KEY_ERROR_CODE and KEY_ERROR_MESSAGE.
 */
public class LocalFeaturesManagerResponse implements Parcelable {
    private final ResultReceiver mReceiver;

    public LocalFeaturesManagerResponse(ResultReceiver receiver) {
        mReceiver = receiver;
    }

    public void onResult(Bundle result) {
        mReceiver.send(0, result);
    }

    public void onError(int code, String message) {
        Bundle error = new Bundle();
        error.putInt(AccountManager.KEY_ERROR_CODE, code);
        error.putString(AccountManager.KEY_ERROR_MESSAGE, message);
        mReceiver.send(code, error);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        mReceiver.writeToParcel(dest, flags);
    }

    public static final Creator<LocalFeaturesManagerResponse> CREATOR = new Creator<LocalFeaturesManagerResponse>() {
        @Override
        public LocalFeaturesManagerResponse createFromParcel(Parcel source) {
            return new LocalFeaturesManagerResponse(ResultReceiver.CREATOR.createFromParcel(source));
        }

        @Override
        public LocalFeaturesManagerResponse[] newArray(int size) {
            return new LocalFeaturesManagerResponse[size];
        }
    };
}
