/*
 * CloudServiceException subclass that adds nothing beyond the detail message.
 */
package com.xiaomi.shop.xmsf.account.exception;

public class InvalidCredentialException extends CloudServiceException {
	public InvalidCredentialException(String detailMessage) {
		super(detailMessage);
	}
}
