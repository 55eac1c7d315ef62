package com.zaldario.reading.entity;

import org.json.JSONObject;

/**
 * 豆瓣图书的详细内容bean
 */

public class DoubanParser {

	private String author;// 作者
	private String numRaters;// 页数一栏显示的数字
	private String price;// 定价
	private String binding;// 装帧
	private String ISBN;
	private String publisher;// 出版社
	private String pubdate;// 出版日期
	private String summary;// 内容简介
	private String author_intro;// 作者简介
	private int numColl;// 想读该书人数
	private int isColl;// 是否已想读 1：已想读 0：未想读

	/**
	 * The text fields are shown as they are, so they are read as strings even when the reply
	 * holds numbers. A parse failure leaves them null and both counters at 0.
	 */
	public DoubanParser(String json) {
		try {
			JSONObject j = new JSONObject(json);
			this.author = j.optString("author");
			this.numRaters = j.optString("num_raters");
			this.price = j.optString("price");
			this.binding = j.optString("binding");
			this.ISBN = j.optString("isbn");
			this.publisher = j.optString("publisher");
			this.pubdate = j.optString("pubdate");
			this.summary = j.optString("summary");
			this.author_intro = j.optString("author_intro");
			this.numColl = j.optInt("num_collection");
			this.isColl = j.optInt("is_collect");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getAuthor() {
		return author;
	}

	public String getNumRaters() {
		return numRaters;
	}

	public String getPrice() {
		return price;
	}

	public String getBinding() {
		return binding;
	}

	public String getISBN() {
		return ISBN;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getPubdate() {
		return pubdate;
	}

	public String getSummary() {
		return summary;
	}

	public String getAuthor_intro() {
		return author_intro;
	}

	public int getNumColl() {
		return numColl;
	}

	public int getIsColl() {
		return isColl;
	}

	public void setIsColl(int isColl) {
		this.isColl = isColl;
	}

}
