package com.zaldario.reading.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zaldario.reading.entity.SpeciaBeanParser.SBook;

/**
 * 书目列表
 */

public class ArticleListParser {

	private List<SBook> books;

	/**
	 * On bad input the list keeps only the books parsed before the failure.
	 */
	public ArticleListParser(String json) {
		try {
			books = new ArrayList<SBook>();
			JSONObject j = new JSONObject(json);
			JSONArray array = j.getJSONArray("books");
			for (int i = 0; i < array.length(); i++) {
				books.add(new SBook(array.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<SBook> getBooks() {
		return books;
	}

}
