// Wancms SDK stand-in (see README).
package com.wancms.sdk.domain;

public class PaymentCallbackInfo {
	public String msg;

	public PaymentCallbackInfo(String msg) {
		this.msg = msg;
	}
}
