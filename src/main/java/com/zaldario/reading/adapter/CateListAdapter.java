/*
 * Lays out one category's sub-tags as clickable text chips wrapped into horizontal rows inside a
 * given LinearLayout. The constructor makes sure a "全部" entry carrying the group id sits at the
 * front of the list, and it does this in the caller's own list. setAdapter then measures each chip
 * and starts a new row when the running width passes the screen width minus 40dp. Clicking a chip
 * passes the group name, the tag id and the tag to the hosting NewOnActivity's setView2.
 * setAdapter only adds views, so the container must be emptied before each call.
 */
package com.zaldario.reading.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldario.reading.NewOnActivity;
import com.zaldario.reading.R;
import com.zaldario.reading.entity.CateGroryParser.Cate;
import com.zaldario.reading.utils.Utils;

import java.util.List;

public class CateListAdapter {

	private LayoutInflater inflater;
	private List<Cate> tags;
	private Context context;
	private Activity activity;
	private LinearLayout container;
	//分组的名字
	private String cateName;
	//cate id
	private String cateId;
	
	public CateListAdapter(Context context,List<Cate> tags,LinearLayout container,String cateName,String cateId) {
		inflater = LayoutInflater.from(context);
		this.tags = tags;
		this.context = context;
		activity = (Activity) context;
		this.container = container;
		this.cateName = cateName;
		this.cateId = cateId;
		addAllTag();
	}
	
	/**
	 * 对集合添加一个全部数据
	 */
	private void addAllTag() {
		// The check is by name, so building a new instance over the same list, as happens on every
		// rebind, adds "全部" only once.
		boolean isHas = false;
		for (Cate cate : tags) {
			if (cate.getName().equals("全部")) {
				isHas = true;
				break;
			}
		}
		if (!isHas) {
			Cate c = new Cate();
			c.setId(cateId);
			c.setName("全部");
			// Inserting at index 0 shifts every existing tag up by one and changes the list passed
			// in.
			tags.add(0, c);
		}
	}

	@SuppressLint("NewApi")
	public void setAdapter(){
		// `w` is the width used so far in the current row; a value of 0 means the next chip must
		// open a new row.
		float w = 0;
		LinearLayout l = null;
		for (int i = 0; i < tags.size(); i++) {
			if (w == 0) {
				l = new LinearLayout(context);
				l.setOrientation(LinearLayout.HORIZONTAL);
				l.setPadding(0, 0, 0, (int)(5 * Utils.getDensity(activity)));
				container.addView(l);
			}
			
			TextView textView = new TextView(context);
			textView.setBackgroundColor(Color.parseColor("#363844"));
			textView.setPadding((int)(15 * Utils.getDensity(activity)), (int)(5 * Utils.getDensity(activity)), (int)(15 * Utils.getDensity(activity)), (int)(5 * Utils.getDensity(activity)));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins((int)(5 * Utils.getDensity(activity)), 0, 0, 0);
			textView.setLayoutParams(layoutParams);
			textView.setTextColor(context.getResources().getColor(R.color.white));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(9 * Utils.getTextSize(activity)));
			
			TextPaint paint = textView.getPaint();
			// The chip width is estimated as the text width plus 30dp of horizontal padding plus
			// the 5dp left margin. For example, at density 2 a 60 px text gives 60 + 60 + 10 = 130
			// px.
			float width = paint.measureText(tags.get(i).getName()) + (30 * Utils.getDensity(activity)) + (5 * Utils.getDensity(activity));
			w = w + width;
			// row is full: start a new row and lay out this tag again, unless it is alone in its row
			if (w != width && w > (Utils.getPhoneWidth(activity) - (40 * Utils.getDensity(activity)))) {
				// Example: with 680 px available and w at 600, a 130 px chip makes w 730, so w
				// resets and i-- retries the same tag, which now opens a new row. A single chip
				// wider than the limit is still placed, because then w equals width.
				w = 0;
				i--;
			}else {
				// The listener needs an effectively final copy of the loop index.
				final int pos = i;
				textView.setText(tags.get(i).getName());
				textView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((NewOnActivity)activity).setView2(cateName,tags.get(pos).getId(),tags.get(pos));
					}
				});
				l.addView(textView);
			}
		}
	}
}
