/*
 * Reads a collect response: success is true only when "result" equals "success", and
 * "num_collection" gives the count.
 */
package com.zaldario.reading.entity;

import org.json.JSONObject;

public class CollectParser {

	private boolean isSucess;
	private int numColl;

	public CollectParser(String json) {
		try {
			JSONObject j = new JSONObject(json);
			this.isSucess = j.optString("result").equals("success");
			this.numColl = j.optInt("num_collection");
		} catch (Exception e) {
			// On invalid JSON both fields keep their defaults, false and 0.
			e.printStackTrace();
		}
	}

	public boolean isSucess() {
		return isSucess;
	}

	public void setSucess(boolean isSucess) {
		this.isSucess = isSucess;
	}

	public int getNumColl() {
		return numColl;
	}

	public void setNumColl(int numColl) {
		this.numColl = numColl;
	}

}
