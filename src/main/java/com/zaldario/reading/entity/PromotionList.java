/*
 * Parses the home recommendation JSON into three parts: one featured book from "good_book", advert
 * rows from "tuijian", and new books from the "bookList" array inside "new_online". The steps run
 * in that order inside one try block, so a failure in any step is printed and leaves every later
 * part empty or unset. The nested CateDetail and ProAd classes each read their own JSON object,
 * and the getters only return what the constructor built.
 */
package com.zaldario.reading.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页推荐的Bena
 */

public class PromotionList {

	private List<CateDetail> news;

	private List<ProAd> ads;

	private CateDetail goodBook;

	public PromotionList(String json) {
		try {
			// Both lists are created before parsing, so the getters never return null, even after
			// a failure.
			this.news = new ArrayList<CateDetail>();
			ads = new ArrayList<ProAd>();
			JSONObject j = new JSONObject(json);
			// optJSONObject gives null when "good_book" is missing, and CateDetail then throws on
			// its first read, which also skips the advert and new-book parsing.
			this.goodBook = new CateDetail(j.optJSONObject("good_book"));
			// getJSONArray throws when "tuijian" is missing, leaving ads empty while goodBook
			// stays set.
			JSONArray array = j.getJSONArray("tuijian");
			for (int i = 0; i < array.length(); i++) {
				ads.add(new ProAd(array.getJSONObject(i)));
			}
			// The new books sit one level down, under "new_online" then "bookList". If either key
			// is missing, news stays empty.
			JSONObject j0 = j.getJSONObject("new_online");
			JSONArray array0 = j0.getJSONArray("bookList");
			for (int i = 0; i < array0.length(); i++) {
				news.add(new CateDetail(array0.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<ProAd> getAds() {
		return ads;
	}

	public List<CateDetail> getCates() {
		return news;
	}

	public CateDetail getGoodBook() {
		return goodBook;
	}

	/**
	 * Separate from CateDetailList.CateDetail: this one also reads have_read_num and advice_num,
	 * but not udate, zaldario_id, have_content or douban_id.
	 */
	public static final class CateDetail {

		private String title;// *书名
		private String summer;// 书的介绍*
		private String id;// *id
		private String img;// 图片地址*
		private String author;// *书的作者
		private String type;// # 书的类型
		private int readedNum;// 已经读该书人数
		private int adviceNum;// 推荐该书人数

		/**
		 * All fields use opt getters, so missing keys give defaults. readedNum and adviceNum come
		 * from "have_read_num" and "advice_num".
		 */
		public CateDetail(JSONObject json) {
			this.title = json.optString("title");
			this.summer = json.optString("recommend");
			this.id = json.optString("id");
			this.img = json.optString("img");
			this.author = json.optString("author");
			this.type = json.optString("type");
			this.readedNum = json.optInt("have_read_num");
			this.adviceNum = json.optInt("advice_num");
		}

		public int getReadedNum() {
			return readedNum;
		}

		public void setReadedNum(int readedNum) {
			this.readedNum = readedNum;
		}

		public int getAdviceNum() {
			return adviceNum;
		}

		public void setAdviceNum(int adviceNum) {
			this.adviceNum = adviceNum;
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

	}

	public static final class ProAd {
		private String type;// 广告的类型
		private String src;// *大图广告的图片
		private String src1;// 广告图片1 *
		private String src2;// 广告图片2 *
		private String topic_id;// 广告topic_id 对应上面的大图广告和小图广告
		private String topic1_id;// 广告topic_id 对应每行的2个小图广告的id
		private String topic2_id;// 广告topic_id 对应每行的2个小图广告的id
		private int width;// 广告的宽度 *
		private int hight;// 广告的高度 *
		private String title;// 广告的标题

		/**
		 * Which fields get filled depends on "type". "bigImg" fills src, topic_id and the size.
		 * "twoImg" fills src1, src2, topic1_id and topic2_id. "link" fills title from
		 * "topic_title" and also fills topic_id. Any other type leaves every field except type
		 * null or 0, so callers must check type before reading the rest.
		 */
		public ProAd(JSONObject json) {
			this.type = json.optString("type");
			if (this.type.equals("bigImg")) {
				this.src = json.optString("src");
				this.topic_id = json.optString("topic_id");
				this.width = json.optInt("width");
				this.hight = json.optInt("height");
			} else if (this.type.equals("twoImg")) {
				this.src1 = json.optString("src1");
				this.topic1_id = json.optString("topic1_id");
				this.src2 = json.optString("src2");
				this.topic2_id = json.optString("topic2_id");
				// Only "width1" and "height1" are read, so width and hight describe the first
				// image of the pair.
				this.width = json.optInt("width1");
				this.hight = json.optInt("height1");
			} else if (this.type.equals("link")) {
				this.title = json.optString("topic_title");
				this.topic_id = json.optString("topic_id");
			}
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getSrc() {
			return src;
		}

		public void setSrc(String src) {
			this.src = src;
		}

		public String getSrc1() {
			return src1;
		}

		public void setSrc1(String src1) {
			this.src1 = src1;
		}

		public String getSrc2() {
			return src2;
		}

		public void setSrc2(String src2) {
			this.src2 = src2;
		}

		public String getTopic_id() {
			return topic_id;
		}

		public void setTopic_id(String topic_id) {
			this.topic_id = topic_id;
		}

		public String getTopic1_id() {
			return topic1_id;
		}

		public void setTopic1_id(String topic1_id) {
			this.topic1_id = topic1_id;
		}

		public String getTopic2_id() {
			return topic2_id;
		}

		public void setTopic2_id(String topic2_id) {
			this.topic2_id = topic2_id;
		}

		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getHight() {
			return hight;
		}

		public void setHight(int hight) {
			this.hight = hight;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

	}

}
