package com.zaldario.reading.entity;

import org.json.JSONObject;

/**
 * 登录、注册的结果bean
 */

public class LoginBean {

	private int status;// 1 成功，其他失败
	private String userkey;
	private String userName;
	private String info;// 失败时的提示

	/**
	 * A parse failure leaves status at 0, which callers treat as a failure.
	 */
	public LoginBean(String json) {
		try {
			JSONObject j = new JSONObject(json);
			this.status = j.optInt("status");
			this.userkey = j.optString("userkey");
			this.userName = j.optString("username");
			this.info = j.optString("info");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getStatus() {
		return status;
	}

	public String getUserkey() {
		return userkey;
	}

	public String getUserName() {
		return userName;
	}

	public String getInfo() {
		return info;
	}

}
