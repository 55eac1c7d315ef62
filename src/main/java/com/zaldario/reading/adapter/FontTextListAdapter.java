/*
 * Lists fonts as text rows showing name and file size, with a button whose label depends on
 * whether the font file exists under Const.TTFPath. Tapping the button switches it to a disabled
 * "下载中" look and makes the progress text visible. Views are cached per row in a HoldView kept as
 * the view's tag.
 */
package com.zaldario.reading.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zaldario.reading.R;
import com.zaldario.reading.entity.DownFont;
import com.zaldario.reading.entity.DownFont.Font;
import com.zaldario.reading.utils.Const;

import java.io.File;
import java.util.List;

public class FontTextListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Font> tags;
	private Context context;
	
	public FontTextListAdapter(Context context,List<Font> tags){
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.tags = tags;
	}
	
	/**
	 * Returns the same list the adapter reads, not a copy made here.
	 */
	public List<DownFont.Font> getList(){
		return tags;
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
			convertView = inflater.inflate(R.layout.font_list1, null);
			hold.name = (TextView) convertView.findViewById(R.id.font_name1);
			hold.size = (TextView) convertView.findViewById(R.id.font_size1);
			hold.progress = (TextView) convertView.findViewById(R.id.font_progress1);
			hold.downBtn = (Button) convertView.findViewById(R.id.downbtn1);
			convertView.setTag(hold);
		}else {
			hold = (HoldView) convertView.getTag();
		}
		final DownFont.Font font = tags.get(position);
		hold.name.setText(font.getName());
		hold.size.setText(font.getFileSize());

		// The font counts as downloaded only when a file with exactly this name exists in
		// Const.TTFPath.
		File file = new File(Const.TTFPath+font.getFileName());
		
		
		final HoldView holder = hold;
		// Attaching the listener makes the button clickable, so the existence check below has to
		// run after this for setClickable(false) to stick.
		hold.downBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				holder.downBtn.setText("下载中");
				holder.downBtn.setBackgroundResource(R.drawable.btn_bg_press);
				holder.downBtn.setClickable(false);
				holder.progress.setVisibility(View.VISIBLE);
			}
		});
		
		// Text and clickability are set in both branches, so recycled rows take on this font's
		// state.
		if (file.exists()) {
			hold.downBtn.setText("已下载");
			hold.downBtn.setBackgroundResource(R.drawable.btn_bg_press);
			hold.downBtn.setClickable(false);
		}else {
			hold.downBtn.setText("下载");
			hold.downBtn.setClickable(true);
		}
		
		return convertView;
	}
	
	class HoldView{
		TextView name;
		TextView size;
		TextView progress;
		Button downBtn;
	}

}
