package com.zaldario.reading.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;

import com.zaldario.reading.entity.SpeciaBeanParser.SBook;

/**
 * 书的正文bean：正文段落（文字或图片）、推荐语、作者小传、内容简介、原书目录以及相关内容
 */

public class ArticleDetailParser {

	private List<Ads> ads;// 正文段落
	private String recommend;// 推荐语
	private String writer;// 作者小传
	private String summer;// 内容简介
	private String directory;// 原书目录
	private int collect;// 是否收藏 1：已收藏 0：未收藏
	private int comment_num;// 评论数
	private List<NameV> fonts;// 可选的阅读字体
	private LinkUrl vidio;// 视频，没有时为null
	private ArrayList<LinkUrl> links;// 相关链接
	private ArrayList<LinkUrl> pbooks;// 纸质书
	private ArrayList<LinkUrl> ebooks;// 电子书
	private ArrayList<SBook> promotionBooks;// 其他相关书籍

	/**
	 * The same text is parsed for the online reply and for the offline copy kept by a favourite.
	 * The texts and counters are read first, then content, fonts, video, links, pbooks, ebooks and
	 * promotion_books in that order: video may be absent (vidio stays null), every array must be
	 * present, and a missing one leaves it and the later lists empty. The related lists are
	 * ArrayLists, as they are passed on in a Bundle.
	 */
	public ArticleDetailParser(String json, Context context) {
		try {
			ads = new ArrayList<Ads>();
			fonts = new ArrayList<NameV>();
			links = new ArrayList<LinkUrl>();
			pbooks = new ArrayList<LinkUrl>();
			ebooks = new ArrayList<LinkUrl>();
			promotionBooks = new ArrayList<SBook>();
			JSONObject j = new JSONObject(json);
			this.recommend = j.optString("recommend");
			this.writer = j.optString("writer");
			this.summer = j.optString("summary");
			this.directory = j.optString("directory");
			this.collect = j.optInt("is_collect");
			this.comment_num = j.optInt("comment_num");
			JSONArray array = j.getJSONArray("content");
			for (int i = 0; i < array.length(); i++) {
				ads.add(new Ads(array.getJSONObject(i)));
			}
			JSONArray array1 = j.getJSONArray("fonts");
			for (int i = 0; i < array1.length(); i++) {
				fonts.add(new NameV(array1.getJSONObject(i)));
			}
			if (!j.isNull("video")) {
				this.vidio = new LinkUrl(j.getJSONObject("video"));
			}
			addLinks(j.getJSONArray("links"), links);
			addLinks(j.getJSONArray("pbooks"), pbooks);
			addLinks(j.getJSONArray("ebooks"), ebooks);
			JSONArray array2 = j.getJSONArray("promotion_books");
			for (int i = 0; i < array2.length(); i++) {
				promotionBooks.add(new SBook(array2.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addLinks(JSONArray array, List<LinkUrl> list) throws Exception {
		for (int i = 0; i < array.length(); i++) {
			list.add(new LinkUrl(array.getJSONObject(i)));
		}
	}

	public List<Ads> getAds() {
		return ads;
	}

	public String getRecommend() {
		return recommend;
	}

	public String getWriter() {
		return writer;
	}

	public String getSummer() {
		return summer;
	}

	public String getDirectory() {
		return directory;
	}

	public int getCollect() {
		return collect;
	}

	public void setCollect(int collect) {
		this.collect = collect;
	}

	public int getComment_num() {
		return comment_num;
	}

	public List<NameV> getFonts() {
		return fonts;
	}

	public LinkUrl getVidio() {
		return vidio;
	}

	public List<LinkUrl> getLinks() {
		return links;
	}

	public List<LinkUrl> getPbooks() {
		return pbooks;
	}

	public List<LinkUrl> getEbooks() {
		return ebooks;
	}

	public List<SBook> getPromotionBooks() {
		return promotionBooks;
	}

	/**
	 * 正文的一段：type为text时是文字，type为img时是图片，另一个为null
	 */
	public static final class Ads {

		private Text text;
		private Img img;

		public Ads(JSONObject json) {
			String type = json.optString("type");
			if (type.equals("text")) {
				this.text = new Text(json);
			} else if (type.equals("img")) {
				this.img = new Img(json);
			}
		}

		public Text getText() {
			return text;
		}

		public Img getImg() {
			return img;
		}

	}

	public static final class Text {

		private String text;// 文字
		private boolean bold;// 粗体
		private boolean italic;// 斜体
		private boolean underline;// 下划线
		private String font;// 非空时使用所选字体
		private String align;// left center right
		private String color;// 如 #333333
		private int textSize;// 当前字号
		private int oldSize;// 原始字号，调整字号时在它上面加偏移

		/**
		 * The flags are ints in the reply, 1 meaning on. textSize starts at the reply's size and
		 * oldSize keeps that value for the reader's size offsets.
		 */
		public Text(JSONObject json) {
			this.text = json.optString("value");
			this.bold = json.optInt("bold") == 1;
			this.italic = json.optInt("italic") == 1;
			this.underline = json.optInt("underline") == 1;
			this.font = json.optString("font");
			this.align = json.optString("align");
			this.color = json.optString("color");
			this.oldSize = json.optInt("size");
			this.textSize = oldSize;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public boolean isBold() {
			return bold;
		}

		public boolean isItalic() {
			return italic;
		}

		public boolean isUnderline() {
			return underline;
		}

		public String getFont() {
			return font;
		}

		public void setFont(String font) {
			this.font = font;
		}

		public String getAlign() {
			return align;
		}

		public String getColor() {
			return color;
		}

		public void setColor(String color) {
			this.color = color;
		}

		public int getTextSize() {
			return textSize;
		}

		public void setTextSize(int textSize) {
			this.textSize = textSize;
		}

		public int getOldSize() {
			return oldSize;
		}

	}

	public static final class Img {

		private String imgUrl;// 图片地址，相对于图片服务器
		private String align;// left center right，为空时居中

		public Img(JSONObject json) {
			this.imgUrl = json.optString("value");
			this.align = json.optString("align");
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public String getAlign() {
			return align;
		}

	}

	/**
	 * 可选字体，value为字体文件名
	 */
	public static final class NameV {

		private String value;

		public NameV(JSONObject json) {
			this.value = json.optString("value");
		}

		public String getValue() {
			return value;
		}

	}

	/**
	 * Passed in a Bundle, so it must stay Serializable; both fields are Strings.
	 */
	public static final class LinkUrl implements Serializable {

		private String title;
		private String url;// 完整地址，用浏览器打开

		public LinkUrl(JSONObject json) {
			this.title = json.optString("title");
			this.url = json.optString("url");
		}

		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
		}

	}

}
