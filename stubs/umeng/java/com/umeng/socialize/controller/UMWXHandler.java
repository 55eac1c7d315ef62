// Stand-in for the Umeng social SDK (not served).
package com.umeng.socialize.controller;

public class UMWXHandler {

	public void setWXTitle(String title) {
	}

	public void setCircleTitle(String title) {
	}
}
