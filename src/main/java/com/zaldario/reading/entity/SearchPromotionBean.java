/*
 * Parses a top-level JSON array into SBook entries, the same way CateDList does. On a parse
 * failure the list stays empty or keeps the entries read so far.
 */
package com.zaldario.reading.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import com.zaldario.reading.entity.SpeciaBeanParser.SBook;

public class SearchPromotionBean {

	private List<SBook> beans;

	public SearchPromotionBean(String json) {
		try {
			beans = new ArrayList<SBook>();
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				beans.add(new SBook(array.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<SBook> getBeans() {
		return beans;
	}

}
