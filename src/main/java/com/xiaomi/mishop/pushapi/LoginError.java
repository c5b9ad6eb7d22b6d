/*
 * Carries a login failure's numeric code and text description; both fields are final and set only
 * by the constructor.
 */
package com.xiaomi.mishop.pushapi;

/**
 * 登录失败的原因
 */
public class LoginError {
    private final int code;
    private final String description;

    public LoginError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
