/*
 * Parses a top-level JSON array into a list of SBook entries, each read by SBook's own
 * constructor. A parse failure is printed and leaves the list empty, or holding the entries read
 * before the failure.
 */
package com.zaldario.reading.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import com.zaldario.reading.entity.SpeciaBeanParser.SBook;

/**
 * 专题内容的包装bean
 */

public class CateDList {

	private List<SBook> cateDetails;

	public CateDList(String json) {
		try {
			cateDetails = new ArrayList<SBook>();
			JSONArray array = new JSONArray(json);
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

}
