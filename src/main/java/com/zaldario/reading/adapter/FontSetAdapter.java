/*
 * Shows one image button per font choice and keeps at most one of them marked as selected. The
 * constructor reads the saved "font_face" value and marks the entry that matches it. It also
 * builds two icon lists alongside data, so selectedIcons, unselectedIcons, data and checked are
 * all read at the same position. A click clears every flag, marks the tapped position, redraws the
 * list and passes that entry's font value to the hosting ArticalDetailActivity.
 */
package com.zaldario.reading.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zaldario.reading.ArticalDetailActivity;
import com.zaldario.reading.R;
import com.zaldario.reading.entity.ArticleDetailParser;
import com.zaldario.reading.utils.UserPreference;
import com.zaldario.reading.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FontSetAdapter extends BaseAdapter {
	private Context context;
	private List<ArticleDetailParser.NameV> data;
	/**
	 * One selection flag per data entry. All flags start false until the constructor marks the
	 * saved font.
	 */
	private List<Boolean> checked;
	private List<Integer> unselectedIcons;
	private List<Integer> selectedIcons;

	public FontSetAdapter(Context context, List<ArticleDetailParser.NameV> data) {
		this.context = context;
		this.data = data;
		checked = new ArrayList<Boolean>();
		for (int i = 0; i < data.size(); i++) {
			checked.add(false);
		}
		UserPreference.ensureIntializePreference(context);
		String name = UserPreference.read("font_face", "");
		// If no entry carries the saved value, getPos returns -1, every flag stays false and every
		// button shows its unselected icon.
		int pos = getPos(name);
		if (pos != -1) {
			checked.set(pos, true);
		}
		unselectedIcons = new ArrayList<Integer>();
		selectedIcons = new ArrayList<Integer>();
		// Each recognised font file name adds one unselected and one selected drawable at the same
		// index. This is what lets getView pick either icon by position.
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getValue().equals("DFYuanGB-W5.otf")) {
				unselectedIcons.add(R.drawable.yuan);
				selectedIcons.add(R.drawable.yuan_quan);
			} else if (data.get(i).getValue().equals("lanting.ttf")) {
				unselectedIcons.add(R.drawable.lanting);
				selectedIcons.add(R.drawable.lanting_quan);
			} else if (data.get(i).getValue().equals("DFSongGB-W5.otf")) {
				unselectedIcons.add(R.drawable.song);
				selectedIcons.add(R.drawable.song_quan);
			} else if (data.get(i).getValue().equals("msyh.ttf")) {
				unselectedIcons.add(R.drawable.yahei);
				selectedIcons.add(R.drawable.yahei_quan);
			}
		}
	}

	/**
	 * 获取当前字体在数据里的位置
	 */
	private int getPos(String name) {
		// Linear scan that returns the first match, so a duplicated value resolves to its earliest
		// position.
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getValue().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the font entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new ImageView is built on every call and convertView is not reused, so no state
		// carries over between rows.
		ImageView button = new ImageView(context);
		// Width is 45 times the density factor and height is 5/9 of the width. For example, a
		// factor of 2 gives 90 by 50 px.
		float width = 45 * Utils.getPhoneWDensity((Activity) context);
		button.setLayoutParams(new AbsListView.LayoutParams(
				(int) width, (int) (width * 5 / 9)));
		button.setBackgroundColor(Color.TRANSPARENT);
		final String name = data.get(position).getValue();
		button.setPadding(1, 1, 1, 1);
		if (checked.get(position)) {
			button.setBackgroundResource(selectedIcons.get(position));
		} else {
			button.setBackgroundResource(unselectedIcons.get(position));
		}
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing every flag before setting one keeps the selection single.
				for (int i = 0; i < checked.size(); i++) {
					checked.set(i, false);
				}
				checked.set(position, true);
				// The redraw swaps the icons of the old and new choice before the font is applied.
				// The context must be an ArticalDetailActivity, or the cast below fails.
				notifyDataSetChanged();
				((ArticalDetailActivity) context).setFontFace(name);
			}
		});
		return button;
	}

}
