/*
 * Checked exception that carries only a detail message.
 */
package com.xiaomi.shop.xmsf.account.exception;

public class AccessDeniedException extends Exception {
	public AccessDeniedException(String detailMessage) {
		super(detailMessage);
	}
}
