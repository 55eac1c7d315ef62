// Stand-in for the Umeng social SDK (not served).
package com.umeng.socialize.controller;

public class UMWXHandler {
	private String title;

	public void setWXTitle(String title) {
		this.title = title;
	}

	public void setCircleTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return title;
	}
}
