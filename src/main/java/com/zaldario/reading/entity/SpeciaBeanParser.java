/*
 * Parses a topic page. The title and collect/share counters come from the top level. From
 * "topic_data" it then reads an optional "info" array of text or image blocks, and a required
 * "bookList" object whose "type" and "value" array give the list type and its books. IntroBean and
 * SBook each read one JSON object, and SBook is also reused by the other list parsers in this
 * package. Everything is parsed once in the constructor; the setters let callers replace values
 * afterwards.
 */
package com.zaldario.reading.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpeciaBeanParser {

	private String title;// 首先是推荐语
	private List<IntroBean> intros;// 描述内容包括文字图片等
	private String type;// 书单的类型
	private List<SBook> sbs;// 附有标题的书

	private int collect_num;
	private int share_num;
	private int is_collect;
	private int is_share;

	public SpeciaBeanParser(String json) {
		try {
			// Both lists exist before parsing, so a failure anywhere leaves them empty rather than
			// null.
			intros = new ArrayList<IntroBean>();
			sbs = new ArrayList<SBook>();
			JSONObject j = new JSONObject(json);
			this.title = j.optString("title");
			// The counters and flags default to 0 when missing. They are read before topic_data,
			// so they survive a failure further down.
			this.collect_num = j.optInt("collect_num");
			this.share_num = j.optInt("share_num");
			this.is_collect = j.optInt("is_collect");
			this.is_share = j.optInt("is_share");
			JSONObject jo = j.getJSONObject("topic_data");
			// isNull is true for a missing key as well as an explicit null, so "info" may be
			// absent without aborting. "bookList" has no such guard, and if it is absent the books
			// are skipped.
			if (!jo.isNull("info")) {
				JSONArray a1 = jo.getJSONArray("info");
				for (int i = 0; i < a1.length(); i++) {
					intros.add(new IntroBean(a1.getJSONObject(i)));
				}
			}

			JSONObject a2 = jo.getJSONObject("bookList");
			this.type = a2.optString("type");
			// getJSONArray throws when "value" is missing, after type has already been set.
			JSONArray a3 = a2.getJSONArray("value");
			for (int i = 0; i < a3.length(); i++) {
				sbs.add(new SBook(a3.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getCollect_num() {
		return collect_num;
	}

	public void setCollect_num(int collect_num) {
		this.collect_num = collect_num;
	}

	public int getShare_num() {
		return share_num;
	}

	public void setShare_num(int share_num) {
		this.share_num = share_num;
	}

	public int getIs_collect() {
		return is_collect;
	}

	public void setIs_collect(int is_collect) {
		this.is_collect = is_collect;
	}

	public int getIs_share() {
		return is_share;
	}

	public void setIs_share(int is_share) {
		this.is_share = is_share;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<IntroBean> getIntros() {
		return intros;
	}

	public void setIntros(List<IntroBean> intros) {
		this.intros = intros;
	}

	public List<SBook> getSbs() {
		return sbs;
	}

	public void setSbs(List<SBook> sbs) {
		this.sbs = sbs;
	}

	public static final class IntroBean {

		private String type;// 文字type(text)：value为文字 图片type(img)：value为url
		private String value;

		public IntroBean(JSONObject jo) {
			this.type = jo.optString("type");
			this.value = jo.optString("value");
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

	}

	/**
	 * Implements Serializable, so a book can be written with Java object serialization. Its fields
	 * are all Strings and one int.
	 */
	public static final class SBook implements Serializable {
		private String id;
		private String title;
		private String img;
		private String author;
		private String recommend;
		private int isZan;// 是否推荐过 0 未推荐过 1 已经推荐过

		/**
		 * Missing keys give defaults rather than exceptions; isZan comes from "have_advice".
		 */
		public SBook(JSONObject jo) {
			this.id = jo.optString("id");
			this.img = jo.optString("img");
			this.title = jo.optString("title");
			this.author = jo.optString("author");
			this.recommend = jo.optString("recommend");
			this.isZan = jo.optInt("have_advice");
		}

		public int getIsZan() {
			return isZan;
		}

		public void setIsZan(int isZan) {
			this.isZan = isZan;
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

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getAuthor() {
			return author;
		}

		public void setAuthor(String author) {
			this.author = author;
		}

		public String getRecommend() {
			return recommend;
		}

		public void setRecommend(String recommend) {
			this.recommend = recommend;
		}

	}

}
