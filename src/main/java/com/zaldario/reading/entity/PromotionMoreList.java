/*
 * Parses one page of books: "totalPage" goes into pageCount, and each "bookList" entry becomes an
 * SBook.
 */
package com.zaldario.reading.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zaldario.reading.entity.SpeciaBeanParser.SBook;

public class PromotionMoreList {

	private List<SBook> cateDetails;
	private int pageCount;

	public PromotionMoreList(String json) {
		try {
			cateDetails = new ArrayList<SBook>();
			JSONObject j = new JSONObject(json);
			pageCount = j.optInt("totalPage");
			// Required key: if it is absent, the exception is caught, pageCount keeps its value
			// and the list stays empty.
			JSONArray array = j.getJSONArray("bookList");
			for (int i = 0; i < array.length(); i++) {
				cateDetails.add(new SBook(array.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<SBook> getCates() {
		return cateDetails;
	}

	public int getPageCount() {
		return pageCount;
	}

}
