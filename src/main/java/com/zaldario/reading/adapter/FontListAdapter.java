/*
 * Renders downloadable fonts, each row showing a preview image chosen by file name plus a download
 * control. Whether a font counts as downloaded is decided by the existence of Const.TTFPath plus
 * its file name. Tapping the control hides it, shows the progress layout and starts a FontDown
 * with a URL built from the file name. FontDown receives the row's HoldView, which is public so it
 * can drive that row's bar and status text.
 */
package com.zaldario.reading.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldario.reading.R;
import com.zaldario.reading.entity.DownFont;
import com.zaldario.reading.entity.DownFont.Font;
import com.zaldario.reading.utils.Const;
import com.zaldario.reading.utils.FontDown;
import com.zaldario.reading.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class FontListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Font> tags;
	private Context context;
	/**
	 * The keys are font file names. Every font in the list must have its file name here, because
	 * getView unboxes the lookup and would throw NullPointerException on a missing key.
	 */
	private HashMap<String, Integer> maps;
	
	public FontListAdapter(Context context,List<Font> tags){
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.tags = tags;
		
		maps = new HashMap<String, Integer>();
		maps.put("DFYuanGB-W5.otf", R.drawable.yuan);
		maps.put("lanting.ttf", R.drawable.lanting);
		maps.put("DFSongGB-W5.otf", R.drawable.song);
		maps.put("msyh.ttf", R.drawable.yahei);
		
	}
	
	/**
	 * Returns the adapter's own list instance, so any change made through it changes what the
	 * adapter shows.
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
			convertView = inflater.inflate(R.layout.font_list, null);
			hold.name = (ImageView) convertView.findViewById(R.id.font_name);
			
			hold.downLayout = (LinearLayout) convertView.findViewById(R.id.down_btn);
			hold.downIcon = (ImageView) convertView.findViewById(R.id.font_down_icon);
			hold.downText = (TextView) convertView.findViewById(R.id.down_state);
			hold.bar = (ProgressBar) convertView.findViewById(R.id.pb_downloading_detailpage);
			hold.barlayout = (RelativeLayout) convertView.findViewById(R.id.bar_layout);
			hold.downState = (TextView) convertView.findViewById(R.id.tv_downloading_value);
			convertView.setTag(hold);
		}else {
			hold = (HoldView) convertView.getTag();
		}
		final Font font = tags.get(position);
		
		hold.name.setBackgroundResource(maps.get(font.getFileName()));
		 
		// The preview is 45 times getPhoneWDensity wide and 5/9 of that tall. For example, a
		// factor of 2 gives a 90×50 px image.
		float width = 45 * Utils.getPhoneWDensity((Activity) context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)width, (int)(width * 5 / 9));
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.setMargins(((int)(10 * Utils.getDensity((Activity) context))), 0, 0, 0);
		hold.name.setLayoutParams(layoutParams);

		
		hold.downText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(9 * Utils.getTextSize((Activity) context)));
		hold.downState.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(9 * Utils.getTextSize((Activity) context)));

		File file = new File(Const.TTFPath+font.getFileName());
		
		// The click listener needs a final reference to this row's holder.
		final HoldView holder = hold;
		// setOnClickListener makes the view clickable, so the file check below must come after it
		// for setClickable(false) to take effect on downloaded fonts.
		hold.downLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				holder.barlayout.setVisibility(View.VISIBLE);
				holder.downLayout.setVisibility(View.GONE);
				// The holder is handed over so the download can update this row's progress bar and
				// status text.
				new FontDown(context, "http://reading.example/uploads/fonts/"+font.getFileName(), font.getFileName(),holder);
			}
		});
		
		// Both branches set icon visibility, label, clickability and colour, so a recycled row
		// never shows another font's download state.
		if (file.exists()) {
			hold.downIcon.setVisibility(View.GONE);
			hold.downText.setText("已下载");
			hold.downLayout.setClickable(false);
			hold.downText.setTextColor(Color.parseColor("#454755"));
		}else {
			hold.downIcon.setVisibility(View.VISIBLE);
			hold.downText.setText("下载");
			hold.downLayout.setClickable(true);
			hold.downText.setTextColor(Color.parseColor("#7d8295"));
		}
		
		return convertView;
	}
	
	public class HoldView{
		public ImageView name;
		public LinearLayout downLayout;
		public ImageView downIcon;
		public TextView downText;
		public ProgressBar bar;
		public RelativeLayout barlayout;
		public TextView downState;
	}

}
