package com.zaldario.reading.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索展示的bean
 */

public class SearchListParser {

	private List<CateDetail> searchList;

	private List<CateDetail> doubanList;

	/**
	 * zaldario is read before douban: if douban is missing the zaldario results are kept and
	 * doubanList stays empty, but a missing zaldario leaves both lists empty.
	 */
	public SearchListParser(String json) {
		try {
			searchList = new ArrayList<CateDetail>();
			doubanList = new ArrayList<CateDetail>();
			JSONObject j = new JSONObject(json);
			JSONArray array = j.getJSONArray("zaldario");
			for (int i = 0; i < array.length(); i++) {
				searchList.add(new CateDetail(array.getJSONObject(i)));
			}
			JSONArray array1 = j.getJSONArray("douban");
			for (int i = 0; i < array1.length(); i++) {
				doubanList.add(new CateDetail(array1.getJSONObject(i)));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<CateDetail> getSearchList() {
		return searchList;
	}

	public List<CateDetail> getDoubanList() {
		return doubanList;
	}

	/**
	 * Only five fields are read, and douban entries use the same keys as zaldario ones.
	 */
	public static final class CateDetail {

		private String title;// *书名
		private String summer;// 书的介绍*
		private String id;// *id
		private String img;// 图片地址*
		private String author;// *书的作者

		public CateDetail(JSONObject json) {
			this.title = json.optString("title");
			this.summer = json.optString("recommend");
			this.id = json.optString("id");
			this.img = json.optString("img");
			this.author = json.optString("author");
		}

		public String getAuthor() {
			return author;
		}

		public void setAuthor(String author) {
			this.author = author;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getSummer() {
			return summer;
		}

		public void setSummer(String summer) {
			this.summer = summer;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

	}

}
