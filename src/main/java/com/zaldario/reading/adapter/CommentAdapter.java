/*
 * Shows a list of comments, one row each with user name, comment text and date. Each user name is
 * shortened before display. Row views are cached in a HoldView stored as the view's tag.
 */
package com.zaldario.reading.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldario.reading.R;
import com.zaldario.reading.entity.CommentslList;
import com.zaldario.reading.utils.Utils;

import java.util.List;

public class CommentAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<CommentslList.Comment> data;
	private Activity activity;
	
	/**
	 * 
	 * @param context  上下文
	 * @param data 评论信息
	 */
	public CommentAdapter(Activity context,List<CommentslList.Comment> data){
		inflater = LayoutInflater.from(context);
		this.data = data;
		activity = context;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return data.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the Comment, so callers that need the
		// comment must index the data list themselves.
		return position;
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
		// The three TextViews are looked up only when a row is inflated; recycled rows reuse them
		// through the tag.
		if (convertView == null) {
			hold = new HoldView();
			convertView = inflater.inflate(R.layout.comment_adapter, null);
			hold.name = (TextView) convertView.findViewById(R.id.font_name1);
			hold.text = (TextView) convertView.findViewById(R.id.font_size1);
			
			hold.time = (TextView) convertView.findViewById(R.id.font_progress1);
			
			convertView.setTag(hold);
		}else {
			hold = (HoldView)convertView.getTag();
		}
		
		CommentslList.Comment comment = data.get(position);
		// show only part of the user name
		String name;
		// Example: a 14-character name keeps its first 10 characters plus "***". A name of 11 or
		// fewer characters keeps its first half rounded down, so 7 characters give 3 and 1
		// character gives an empty string. A null username throws here.
		if (comment.getUsername().length() > 11) {
			name = comment.getUsername().substring(0, 10) + "***";
		}else {
			name = comment.getUsername().substring(0, comment.getUsername().length() / 2);
		}
		
		hold.name.setText(name);
		// Sizes are 8, 9 and 7 times the text scale, truncated to an int. For example, a scale of
		// 1.3 gives 10, 11 and 9 dp.
		hold.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(8 * Utils.getTextSize(activity)));
		
		hold.text.setText(comment.getComment());
		hold.text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(9 * Utils.getTextSize(activity)));
		
		
		hold.time.setText(comment.getCdate());
		hold.time.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(7 * Utils.getTextSize(activity)));
		return convertView;
	}
	
	class HoldView{
		TextView name;
		TextView text;
		TextView time;
	}
}
