// Wancms SDK stand-in (see README).
package com.wancms.sdk.domain;

public class LoginErrorMsg {
	public String msg;

	public LoginErrorMsg(String msg) {
		this.msg = msg;
	}
}
