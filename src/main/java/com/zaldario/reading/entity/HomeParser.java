/*
 * Parses the home screen reply into two lists: book entries from "ads" and recommended books from
 * "promotes", the latter also carrying a summary. HomePromote reuses HomeAd's constructor, so both
 * read id, title, author and image path the same way.
 */
package com.zaldario.reading.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页的bean：新书榜单和推荐列表
 */

public class HomeParser {

	private List<HomeAd> homeAds;

	private List<HomePromote> homePros;

	/**
	 * ads is read before promotes: a missing promotes keeps the ads, a missing ads leaves both
	 * lists empty.
	 */
	public HomeParser(String json) {
		try {
			// Both lists exist before parsing starts, so neither getter returns null, even for
			// text that is not JSON.
			homeAds = new ArrayList<HomeAd>();
			homePros = new ArrayList<HomePromote>();
			JSONObject j = new JSONObject(json);
			JSONArray array = j.getJSONArray("ads");
			for (int i = 0; i < array.length(); i++) {
				homeAds.add(new HomeAd(array.getJSONObject(i)));
			}
			JSONArray array1 = j.getJSONArray("promotes");
			for (int i = 0; i < array1.length(); i++) {
				homePros.add(new HomePromote(array1.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<HomeAd> getHomeAds() {
		return homeAds;
	}

	public List<HomePromote> getHomePros() {
		return homePros;
	}

	public static class HomeAd {

		private String id;// *书的id
		private String title;// *书名
		private String author;// *作者
		private String url;// 封面图片地址，相对于站点根目录

		/**
		 * The cover path is read from the "img" key, and any missing key leaves an empty string.
		 */
		public HomeAd(JSONObject json) {
			this.id = json.optString("id");
			this.title = json.optString("title");
			this.author = json.optString("author");
			this.url = json.optString("img");
		}

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getAuthor() {
			return author;
		}

		public String getUrl() {
			return url;
		}

	}

	/** A recommended book: a HomeAd with its summary. */
	public static final class HomePromote extends HomeAd {

		private String summary;// 书的介绍

		public HomePromote(JSONObject json) {
			// super reads the shared keys first; only summary is read here.
			super(json);
			this.summary = json.optString("summary");
		}

		public String getSummary() {
			return summary;
		}

	}

}
