// Stand-in for the Umeng social SDK (not served): no single sign-on app answers here.
package com.umeng.socialize.controller;

import android.content.Intent;

public class UMSsoHandler {
	private final int requestCode;

	protected UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
