// Wancms SDK stand-in (see README).
package com.wancms.sdk.domain;

public interface OnPaymentListener {
	void paymentSuccess(PaymentCallbackInfo callbackInfo);

	void paymentError(PaymentErrorMsg msg);
}
