/*
 * Turns a server reply into an ActionResult. Null input gives null. Otherwise the message is "ok"
 * on success, the top-level description on an error reply, or null when the reply matches neither
 * shape.
 */
package com.xiaomi.shop.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class ActionResult {
    private String mMessage;

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public static ActionResult valueOf(JSONObject jsonObject) {
        ActionResult actionResult = null;

        if (jsonObject != null) {
            actionResult = new ActionResult();
            JSONObject dataJsonObject = jsonObject.optJSONObject("data");
            // TextUtils.equals compares without failing on null. optString returns an empty string
            // for a missing key, so a data object without "result" sets no message, because the
            // second branch needs data to be absent.
            if (dataJsonObject != null && TextUtils.equals(dataJsonObject
                    .optString("result"), "true")) {
                actionResult.setMessage("ok");
            } else if (dataJsonObject == null && TextUtils.equals(jsonObject
                    .optString("result"), "error")) {
                actionResult.setMessage(jsonObject.optString("description"));
            }
        }

        return actionResult;
    }

}
