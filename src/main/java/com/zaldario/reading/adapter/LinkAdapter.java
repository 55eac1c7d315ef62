/*
 * Lists the titles of an article's linked entries, one link_adapter row per entry, recycling rows
 * through a HoldView. The text size is recomputed from Utils.getTextSize on every bind, recycled
 * rows included.
 */
package com.zaldario.reading.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldario.reading.R;
import com.zaldario.reading.entity.ArticleDetailParser;
import com.zaldario.reading.utils.Utils;

import java.util.List;

public class LinkAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ArticleDetailParser.LinkUrl> tags;


	public LinkAdapter(Context context, List<ArticleDetailParser.LinkUrl> tags) {
		inflater = LayoutInflater.from(context);
		this.tags = tags;
		// The context must be an Activity. It is cast here and kept for the text-size lookup.
		this.activity=(Activity)context;
	}



	@Override
	public int getCount() {
		return tags.size();
	}

	@Override
	public Object getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Set only in the constructor and read by getView.
	 */
	private Activity activity ;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HoldView hold;
		if (convertView == null) {
			hold = new HoldView();
			convertView = inflater.inflate(R.layout.link_adapter, null);
			hold.name = (TextView) convertView.findViewById(R.id.article_text);
			convertView.setTag(hold);
		} else {
			hold = (HoldView) convertView.getTag();
		}
		String ads = tags.get(position).getTitle();
		hold.name.setText(ads);
		// Size in dp is ten times the value from Utils.getTextSize.
		hold.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP,Utils.getTextSize(activity)*10);
		return convertView;
	}
	

	class HoldView {
		TextView name;
	}

}
