package com.zaldario.reading.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类列表：每个大类带有它的标签
 */

public class CateGroryParser {

	private List<CateDetail> cds;

	/**
	 * On bad input the list keeps only the groups parsed before the failure.
	 */
	public CateGroryParser(String json) {
		try {
			cds = new ArrayList<CateDetail>();
			JSONObject j = new JSONObject(json);
			JSONArray array = j.getJSONArray("classes");
			for (int i = 0; i < array.length(); i++) {
				cds.add(new CateDetail(array.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<CateDetail> getCds() {
		return cds;
	}

	public static final class CateDetail {

		private String id;// 大类id
		private String cateName;// 大类名称
		private List<Cate> cates;// 大类下的标签

		/**
		 * tags may be absent; cates is then empty. It is a plain ArrayList, because
		 * CateListAdapter puts a "全部" entry at its head.
		 */
		public CateDetail(JSONObject json) throws JSONException {
			this.id = json.optString("id");
			this.cateName = json.optString("name");
			this.cates = new ArrayList<Cate>();
			JSONArray array = json.optJSONArray("tags");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					cates.add(new Cate(array.getJSONObject(i)));
				}
			}
		}

		public String getId() {
			return id;
		}

		public String getCateName() {
			return cateName;
		}

		public List<Cate> getCates() {
			return cates;
		}

	}

	public static final class Cate {

		private String id;// 标签id
		private String name;// 标签名称

		public Cate() {
		}

		public Cate(JSONObject json) {
			this.id = json.optString("id");
			this.name = json.optString("name");
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}

}
