package com.zaldario.reading.entity;

import org.json.JSONObject;

/**
 * 版本更新的bean
 */

public class VertionBean {

	private int updateType;// 0 不更新 1 强制更新 2 可选更新
	private String remark;// 更新说明
	private String downUrl;// 下载地址，相对于站点根目录

	/**
	 * A parse failure leaves updateType at 0, so no update is offered.
	 */
	public VertionBean(String json) {
		try {
			JSONObject j = new JSONObject(json);
			this.updateType = j.optInt("update_type");
			this.remark = j.optString("remark");
			this.downUrl = j.optString("down_url");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getUpdateType() {
		return updateType;
	}

	public String getRemark() {
		return remark;
	}

	public String getDownUrl() {
		return downUrl;
	}

}
