package com.xiaomi.shop.model;

/**
 * A model built from a whole reply: keeps the envelope's code, result and description, or that
 * there was no reply at all.
 */
public class BaseJsonModel {
    private boolean mNoJson;
    private int mCode;
    private String mResult;
    private String mDescription;

    public void setNoJson(boolean noJson) {
        mNoJson = noJson;
    }

    public void setCode(int code) {
        mCode = code;
    }

    public void setResult(String result) {
        mResult = result;
    }

    public void setDescription(String description) {
        mDescription = description;
    }
}
