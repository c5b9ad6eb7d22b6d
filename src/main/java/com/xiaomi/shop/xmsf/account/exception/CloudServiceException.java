/*
 * Checked exception with a detail message; two exceptions here extend it.
 */
package com.xiaomi.shop.xmsf.account.exception;

public class CloudServiceException extends Exception {
	public CloudServiceException(String detailMessage) {
		super(detailMessage);
	}
}
