/*
 * CloudServiceException subclass that adds nothing beyond the detail message.
 */
package com.xiaomi.shop.xmsf.account.exception;

public class InvalidResponseException extends CloudServiceException {
	public InvalidResponseException(String detailMessage) {
		super(detailMessage);
	}
}
