/*
 * Lists LinkUrl entries by title, each in a single-TextView row with white text 9 times
 * Utils.getTextSize dp. Rows are recycled by keeping the TextView in a HoldView set as the view's
 * tag.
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
import com.zaldario.reading.entity.ArticleDetailParser.LinkUrl;
import com.zaldario.reading.utils.Utils;

import java.util.List;

public class EbookAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<LinkUrl> tags;
	private Activity activity;


	/**
	 * The context must be an Activity or the cast throws; the Activity is used for resources and
	 * text scaling.
	 */
	public EbookAdapter(Context context, List<LinkUrl> tags) {
		inflater = LayoutInflater.from(context);
		this.tags = tags;
		activity = (Activity) context;
	}


	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return tags.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return tags.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView hold;
		if (convertView == null) {
			hold = new HoldView();
			convertView = inflater.inflate(R.layout.ebookadapter, null);
			hold.name = (TextView)convertView.findViewById(R.id.article_text);
			convertView.setTag(hold);
		}else {
			hold = (HoldView)convertView.getTag();
		}
		
		String name = tags.get(position).getTitle();
		hold.name.setText(name);
		// Unlike the other adapters, the size is not cast to int, so fractions remain. For
		// example, a scale of 1.3 gives 11.7 dp.
		hold.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9*Utils.getTextSize(activity));
		hold.name.setTextColor(activity.getResources().getColor(R.color.white));
		
		return convertView;
	}


	/**
	 * Cached per inflated row so recycled views skip findViewById.
	 */
	class HoldView{
		TextView name;
	}

}
