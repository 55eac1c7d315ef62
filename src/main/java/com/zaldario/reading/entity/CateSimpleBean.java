/*
 * Parses one book's detail JSON object into flat fields: text fields, counts of readers, wishers
 * and recommenders, and the current user's read, recommend and want-read flags. Everything happens
 * in the constructor; the getters and setters only read and replace the stored values afterwards.
 */
package com.zaldario.reading.entity;

import org.json.JSONObject;

/**
 * 书的详细内容bean
 */

public class CateSimpleBean {

	private String title;// *书名
	private String summer;// 书的介绍*
	private String id;// *书的id
	private String img;// 图片地址*
	private String author;// *作者
	private String writer;// *发行
	private int hasContent;// 是否有书的正文
	private int wantReadNum;// 想读该书人数
	/**
	 * Filled from the "summary" key, while summer takes "recommend".
	 */
	private String content;// 书评

	private int readedNum;// 已经读该书人数
	private int recommedNum;// 推荐该书人数

	private int isReaded;// 是否读过这本书
	private int isRecommed;// 是否推荐过这本书
	/**
	 * optInt gives 0 for a missing key, so an absent "is_want_read" reads as 0 rather than -1.
	 */
	private int is_want_read;// 是否想读这本书 1：想读，0：不想读 -1：该用户未登录

	/**
	 * If the text is not valid JSON, the exception is printed and every field keeps its default:
	 * null for strings and 0 for ints. Missing individual keys do not throw.
	 */
	public CateSimpleBean(String json) {
		try {
			JSONObject j = new JSONObject(json);
			this.title = j.optString("title");
			this.summer = j.optString("recommend");
			this.id = j.optString("id");
			this.img = j.optString("img");
			this.author = j.optString("author");
			this.hasContent = j.optInt("have_content");

			// The counts come from "want_read_num", "have_read_num" and "advice_num". Each
			// defaults to 0 when absent, so a zero may mean either no one or no data.
			this.wantReadNum = j.optInt("want_read_num");
			this.content = j.optString("summary");
			this.readedNum = j.optInt("have_read_num");
			this.recommedNum = j.optInt("advice_num");
			// The three user flags come from "is_read", "is_advice" and "is_want_read". They are
			// kept as raw ints, not booleans, so values other than 0 and 1 pass through unchanged.
			this.isReaded = j.optInt("is_read");
			this.isRecommed = j.optInt("is_advice");
			this.is_want_read = j.optInt("is_want_read");
			this.writer = j.optString("writer");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getIs_want_read() {
		return is_want_read;
	}

	public void setIs_want_read(int is_want_read) {
		this.is_want_read = is_want_read;
	}

	public int getHasContent() {
		return hasContent;
	}

	public void setHasContent(int hasContent) {
		this.hasContent = hasContent;
	}

	public int getWantReadNum() {
		return wantReadNum;
	}

	public void setWantReadNum(int wantReadNum) {
		this.wantReadNum = wantReadNum;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getReadedNum() {
		return readedNum;
	}

	public void setReadedNum(int readedNum) {
		this.readedNum = readedNum;
	}

	public int getRecommedNum() {
		return recommedNum;
	}

	public void setRecommedNum(int recommedNum) {
		this.recommedNum = recommedNum;
	}

	public int getIsReaded() {
		return isReaded;
	}

	public void setIsReaded(int isReaded) {
		this.isReaded = isReaded;
	}

	public int getIsRecommed() {
		return isRecommed;
	}

	public void setIsRecommed(int isRecommed) {
		this.isRecommed = isRecommed;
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

	public String getWriter() {
		return writer;
	}

	public void setWriter(String writer) {
		this.writer = writer;
	}

}
