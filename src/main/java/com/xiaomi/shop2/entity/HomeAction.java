package com.xiaomi.shop2.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * What a tap on a home section does: its kind and the target it opens. Two actions are equal when
 * both are.
 */
public class HomeAction implements Serializable {
    private static final long serialVersionUID = 1L;

    @JSONField(name = "type")
    public String mType;

    @JSONField(name = "path")
    public String mPath;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HomeAction)) {
            return false;
        }
        HomeAction other = (HomeAction) o;
        return TextUtils.equals(mType, other.mType) && TextUtils.equals(mPath, other.mPath);
    }

    @Override
    public int hashCode() {
        return (mType == null ? 0 : mType.hashCode()) * 31 + (mPath == null ? 0 : mPath.hashCode());
    }
}
