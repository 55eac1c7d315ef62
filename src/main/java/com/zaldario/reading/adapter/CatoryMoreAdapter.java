/*
 * Binds a list of CatoryMore items to ListView rows that show each item's title in white. The text
 * size is 10 times Utils.getTextSize, and the row height is 40 times Utils.getPhoneHDensity. Each
 * inflated row caches its views in a HoldView kept as the view's tag.
 */
package com.zaldario.reading.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldario.reading.R;
import com.zaldario.reading.entity.CatoryMoreParser.CatoryMore;
import com.zaldario.reading.utils.Utils;

import java.util.List;

public class CatoryMoreAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<CatoryMore> tags;
	private Activity activity;

	/**
	 * The context must be an Activity; the cast throws otherwise, and the Activity is needed by
	 * the Utils size helpers.
	 */
	public CatoryMoreAdapter(Context context, List<CatoryMore> tags) {
		inflater = LayoutInflater.from(context);
		this.tags = tags;
		activity = (Activity) context;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView hold;
		if (convertView == null) {
			hold = new HoldView();
			convertView = inflater.inflate(R.layout.catory_more_adapter, null);
			hold.name = (TextView)convertView.findViewById(R.id.ad_title);
			// The row height is fixed once at inflate time. For example, a getPhoneHDensity of 2
			// gives an 80 px row.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(40 * Utils.getPhoneHDensity(activity)));
			hold.l = (RelativeLayout)convertView.findViewById(R.id.ad_link_layout);
			hold.l.setLayoutParams(layoutParams);
			convertView.setTag(hold);
		}else {
			hold = (HoldView)convertView.getTag();
		}
		
		String name = tags.get(position).getTitle();
		hold.name.setText(name);
		
		// Size and colour are reapplied on every bind, so recycled rows pick up the current text
		// scale.
		hold.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10*Utils.getTextSize(activity));
		hold.name.setTextColor(activity.getResources().getColor(R.color.white));
		
		return convertView;
	}
	
	class HoldView{
		TextView name;
		RelativeLayout l;
	}
}
