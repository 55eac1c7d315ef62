package com.zaldario.reading.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zaldario.reading.entity.CateGroryParser.Cate;

/**
 * 标签列表
 */

public class CateList {

	private List<Cate> cates;

	/**
	 * On bad input the list keeps only the tags parsed before the failure.
	 */
	public CateList(String json) {
		try {
			cates = new ArrayList<Cate>();
			JSONObject j = new JSONObject(json);
			JSONArray array = j.getJSONArray("tags");
			for (int i = 0; i < array.length(); i++) {
				cates.add(new Cate(array.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<Cate> getCates() {
		return cates;
	}

}
