/*
 * Turns a reply's "comments" array into Comment objects, in array order, each holding commenter,
 * text and display time as strings; getCates hands back that list.
 */
package com.zaldario.reading.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书的评论列表
 */

public class CommentslList {

	private List<Comment> comments;

	/**
	 * On bad input the list keeps only the comments parsed before the failure.
	 */
	public CommentslList(String json) {
		try {
			// Made before the text is parsed, so input that is not JSON still gives an empty list,
			// not null.
			comments = new ArrayList<Comment>();
			JSONObject j = new JSONObject(json);
			JSONArray array = j.getJSONArray("comments");
			for (int i = 0; i < array.length(); i++) {
				comments.add(new Comment(array.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<Comment> getCates() {
		return comments;
	}

	public static final class Comment {

		private String username;// 评论人
		private String comment;// 评论内容
		private String cdate;// 评论时间，显示用的文字

		/**
		 * A missing key gives an empty string, so no field is null.
		 */
		public Comment(JSONObject json) {
			this.username = json.optString("username");
			this.comment = json.optString("comment");
			this.cdate = json.optString("cdate");
		}

		public String getUsername() {
			return username;
		}

		public String getComment() {
			return comment;
		}

		public String getCdate() {
			return cdate;
		}

	}

}
