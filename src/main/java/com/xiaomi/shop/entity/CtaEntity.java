/*
 * Status and message holder whose arrival on EventBus resumes deferred application startup.
 */
package com.xiaomi.shop.entity;

public class CtaEntity {
    public int status;
    public String message;

    public CtaEntity(int status, String message) {
        this.status = status;
        this.message = message;
    }
}
