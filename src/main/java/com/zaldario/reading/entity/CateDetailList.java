/*
 * Parses a JSON object holding a "books" array into CateDetail entries, plus the "total_num"
 * count. The constructor does all the work once: the getters only hand back its results, and the
 * setters on CateDetail let callers change fields afterwards.
 */
package com.zaldario.reading.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CateDetailList {

	/**
	 * Created before parsing starts, so it is never null, even when the input cannot be parsed.
	 */
	private List<CateDetail> cateDetails;
	private int pageCount;

	public CateDetailList(String json) {
		try {
			cateDetails = new ArrayList<CateDetail>();
			JSONObject j = new JSONObject(json);
			// Read before the array, so a missing or malformed "books" still leaves this count
			// set. optInt gives 0 when the key is absent or not numeric.
			pageCount = j.optInt("total_num");
			// getJSONArray throws when "books" is missing, and the catch below then leaves the
			// list empty.
			JSONArray array = j.getJSONArray("books");
			for (int i = 0; i < array.length(); i++) {
				cateDetails.add(new CateDetail(array.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<CateDetail> getCates() {
		return cateDetails;
	}

	public int getPageCount() {
		return pageCount;
	}

	public static final class CateDetail {

		private String title;// *书名
		private String summer;// 书的介绍*
		private String id;// *id
		private String img;// 图片地址*
		private String author;// *书的作者
		private String type;// # 书的类型
		private long updateTime;// #书的最后更新时间
		private String zaldarioId;// *书的飞漫id
		private int hasContent;// 是否有书的正文
		private String doubanId;// 书的豆瓣id

		/**
		 * Every field is read with an opt getter, so a missing key inside one book gives a default
		 * (0 for the numbers) instead of an exception that would abort the loop.
		 */
		public CateDetail(JSONObject json) {
			this.title = json.optString("title");
			this.summer = json.optString("recommend");
			this.id = json.optString("id");
			this.img = json.optString("img");
			this.author = json.optString("author");
			this.type = json.optString("type");
			this.updateTime = json.optLong("udate");
			this.zaldarioId = json.optString("zaldario_id");
			this.hasContent = json.optInt("have_content");
			this.doubanId = json.optString("douban_id");
		}

		public long getUpdateTime() {
			return updateTime;
		}

		public void setUpdateTime(long updateTime) {
			this.updateTime = updateTime;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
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

		public String getZaldarioId() {
			return zaldarioId;
		}

		public void setZaldarioId(String zaldarioId) {
			this.zaldarioId = zaldarioId;
		}

		public int getHasContent() {
			return hasContent;
		}

		public void setHasContent(int hasContent) {
			this.hasContent = hasContent;
		}

		public String getDoubanId() {
			return doubanId;
		}

		public void setDoubanId(String doubanId) {
			this.doubanId = doubanId;
		}

	}

}
