// Wancms SDK stand-in (see README).
package com.wancms.sdk.domain;

public interface OnLoginListener {
	void loginSuccess(LogincallBack callBack);

	void loginError(LoginErrorMsg msg);
}
