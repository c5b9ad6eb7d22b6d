package com.xiaomi.shop.loader;

import com.xiaomi.padshop.R;
import com.xiaomi.shop.model.Tags;
import com.xiaomi.shop2.ShopApp;

import org.json.JSONObject;

/**
 * What a loader delivers: its data, or why there is none.
 */
public abstract class BaseResult {
    public enum ResultStatus {
        OK, DATA_ERROR, NETWROK_ERROR
    }

    private ResultStatus mResultStatus = ResultStatus.OK;
    private String mErrorDesc;

    public ResultStatus getResultStatus() {
        return mResultStatus;
    }

    public void setResultStatus(ResultStatus status) {
        mResultStatus = status;
    }

    public boolean isError() {
        return mResultStatus != ResultStatus.OK;
    }

    public String getErrorDesc() {
        return mErrorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        mErrorDesc = errorDesc;
    }

    /** Reads whether a reply refused the call: none at all, or a code other than 0 with its description. */
    public void parseError(JSONObject json) {
        if (json == null) {
            setResultStatus(ResultStatus.NETWROK_ERROR);
            setErrorDesc(ShopApp.getContext().getString(R.string.network_unavaliable));
        } else if (!Tags.isJSONResultOK(json)) {
            setResultStatus(ResultStatus.DATA_ERROR);
            setErrorDesc(json.optString(Tags.DESCRIPTION));
        }
    }

    public boolean isEmpty() {
        return getCount() == 0;
    }

    /** A new result sharing this one's data, so each delivery is a new object. */
    public abstract BaseResult shallowClone();

    /** How many items the result holds. */
    protected abstract int getCount();
}
