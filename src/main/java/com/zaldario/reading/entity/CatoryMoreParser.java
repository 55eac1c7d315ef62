/*
 * Parses a page of topics: "totalPage" goes into pageNum, and each entry of "topicList" becomes a
 * CatoryMore holding its title and id.
 */
package com.zaldario.reading.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类专题下载页bena
 */

public class CatoryMoreParser {

	private int pageNum;
	private List<CatoryMore> searchList;

	public CatoryMoreParser(String json) {
		try {
			searchList = new ArrayList<CatoryMore>();
			JSONObject j = new JSONObject(json);
			pageNum = j.optInt("totalPage");
			// Required: when "topicList" is missing, the exception is caught, pageNum keeps the
			// value already read and the list stays empty.
			JSONArray array = j.getJSONArray("topicList");
			for (int i = 0; i < array.length(); i++) {
				searchList.add(new CatoryMore(array.getJSONObject(i)));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getPageNum() {
		return pageNum;
	}

	public List<CatoryMore> getSearchList() {
		return searchList;
	}

	public static final class CatoryMore {

		private String title;// *专题标题
		private String id;// *id

		/**
		 * Missing "title" or "id" keys give defaults rather than exceptions.
		 */
		public CatoryMore(JSONObject json) {
			this.title = json.optString("title");
			this.id = json.optString("id");
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

	}

}
