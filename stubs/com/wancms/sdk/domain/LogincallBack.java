// Wancms SDK stand-in (see README).
package com.wancms.sdk.domain;

public class LogincallBack {
	public String username;
	public long logintime;
	public String sign;
}
