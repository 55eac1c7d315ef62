/*
 * Parses the reply's "fonts" array into Font entries, in array order, each with a display name,
 * file name and size text as strings. FontTextListAdapter lists them and marks a font as
 * downloaded when a file with its fileName exists under Const.TTFPath.
 */
package com.zaldario.reading.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 可下载字体列表
 */

public class DownFont {

	private List<Font> fonts;

	/**
	 * On bad input the list keeps only the fonts parsed before the failure.
	 */
	public DownFont(String json) {
		try {
			// Made before parsing, so text that is not JSON yields an empty list, not null.
			fonts = new ArrayList<Font>();
			JSONObject j = new JSONObject(json);
			JSONArray array = j.getJSONArray("fonts");
			for (int i = 0; i < array.length(); i++) {
				fonts.add(new Font(array.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<Font> getFonts() {
		return fonts;
	}

	public static final class Font {

		private String name;// 字体名称
		private String fileName;// 字体文件名，也是下载地址的最后一段
		private String fileSize;// 显示用的文件大小，如 "3.2M"

		public Font(JSONObject json) {
			this.name = json.optString("name");
			this.fileName = json.optString("file_name");
			this.fileSize = json.optString("file_size");
		}

		public String getName() {
			return name;
		}

		public String getFileName() {
			return fileName;
		}

		public String getFileSize() {
			return fileSize;
		}

	}

}
