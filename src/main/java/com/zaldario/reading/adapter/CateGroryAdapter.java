/*
 * Builds the rows of a ListView of book categories. Each row shows a name, an icon looked up by
 * that name and a show/hide toggle. The list `expanded` holds one open/closed flag per position
 * and is kept parallel to `tags` and `names`. Tapping a row closes every other row, flips the
 * tapped one and calls notifyDataSetChanged, so getView runs again. An open row fills its grid
 * through CateListAdapter, which leaves at most one row open at a time.
 */
package com.zaldario.reading.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldario.reading.R;
import com.zaldario.reading.entity.CateGroryParser.CateDetail;
import com.zaldario.reading.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CateGroryAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private List<CateDetail> tags;
	private List<String> names;
	private Activity activity;
	private Context context;
	//是否展开
	private List<Boolean> expanded;
	private ListView listView;
	/**
	 * Maps a category name to its icon drawable; names not listed here get no icon set in getView.
	 */
	private HashMap<String, Integer> maps;

	@SuppressLint("UseSparseArrays")
	public CateGroryAdapter(Context context,List<CateDetail> tags,ListView listView) {
		
		this.tags = tags;
		inflater = LayoutInflater.from(context);
		names = new ArrayList<String>();
		expanded = new ArrayList<Boolean>();
		
		// Index i in `tags`, `names` and `expanded` always means the same category, but the last
		// two are sized only here. Tags added to the list later would have no name or flag and
		// would overflow these lists in getView.
		for (CateDetail cateDetail : tags) {
			names.add(cateDetail.getCateName());
			expanded.add(false);
		}
		// The context must be an Activity or this cast throws ClassCastException; the Activity is
		// what Utils uses for density and text scale.
		activity = (Activity) context;
		this.context = context;
		this.listView = listView;
		
		maps = new HashMap<String, Integer>();
		maps.put("经管", R.drawable.icon_jingguan);
		maps.put("励志", R.drawable.icon_lizhi);
		maps.put("传记", R.drawable.icon_zhuanji);
		maps.put("人文社科", R.drawable.icon_renwen);
		maps.put("历史", R.drawable.icon_lishi);
		maps.put("哲学", R.drawable.icon_zhexue);
		maps.put("国学", R.drawable.icon_guoxue);
		maps.put("生活", R.drawable.icon_life);
		maps.put("教育", R.drawable.icon_jiaoyu);
		maps.put("文学", R.drawable.wenxue);
		maps.put("科技", R.drawable.keji);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		HoldView hold;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cate_new_adapter, null);
			hold = new HoldView();
			hold.name = (TextView) convertView.findViewById(R.id.new_title);
			hold.image = (ImageView) convertView.findViewById(R.id.new_image);
			// Sizes are dp multiplied by the screen density. For example, at density 2.0 the
			// toggle is 38×38 px with a 10 px right margin.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(19 * Utils.getDensity(activity)), (int)(19 * Utils.getDensity(activity)));
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.setMargins(0, 0, (int)(5 * Utils.getDensity(activity)), 0);
			hold.image.setLayoutParams(layoutParams);
			
			hold.layout = (RelativeLayout) convertView.findViewById(R.id.cate_layout);
			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(55 * Utils.getDensity(activity)));
			layoutParams2.setMargins((int)(10 * Utils.getDensity(activity)), 0, (int)(10 * Utils.getDensity(activity)), 0);
			hold.layout.setLayoutParams(layoutParams2);
			
			hold.cateImg = (ImageView) convertView.findViewById(R.id.cate_icon);
			RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams((int)(30 * Utils.getDensity(activity)), (int)(30 * Utils.getDensity(activity)));
			layoutParams3.setMargins((int)(10 * Utils.getDensity(activity)), 0, 0, 0);
			layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
			hold.cateImg.setLayoutParams(layoutParams3);
			
			hold.grid = (LinearLayout) convertView.findViewById(R.id.grid_view);
			convertView.setTag(hold);
		}else {
			hold = (HoldView) convertView.getTag();
		}
		
		// This runs for fresh and recycled rows alike, so text, toggle state and grid contents are
		// all reapplied here rather than at inflate time.
		hold.name.setText(names.get(position));
		hold.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11*Utils.getTextSize(activity));
		
		// When the name has no entry in the map, the icon is left unchanged, so a recycled row
		// keeps the icon of whatever category it showed before.
		if (maps.containsKey(names.get(position))) {
			hold.cateImg.setImageResource(maps.get(names.get(position)));
		}
		
		if (expanded.get(position)) {
			hold.image.setBackgroundResource(R.drawable.btn_hide);
			hold.grid.setVisibility(View.VISIBLE);
			// The grid of a recycled row may still hold chip rows from a previous bind, and
			// CateListAdapter only appends, so the grid is cleared first.
			hold.grid.removeAllViews();
			CateListAdapter adapter = new CateListAdapter(context, tags.get(position).getCates(), hold.grid,names.get(position),tags.get(position).getId());
			adapter.setAdapter();
		}else {
			hold.image.setBackgroundResource(R.drawable.btn_show);
			hold.grid.setVisibility(View.GONE);
		}
		
		// A new listener is attached on every bind so that it captures the current position rather
		// than the position the recycled view first had.
		hold.layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Others are closed first, then the tapped row is flipped. For example, with row 2
				// open, tapping row 4 closes 2 and opens 4; tapping row 4 again closes it and
				// leaves nothing open.
				collapseOthers(position);
				if (expanded.get(position)) {
					expanded.set(position, false);
				}else {
					expanded.set(position, true);
				}
				
				notifyDataSetChanged();
			}
		});
		
		
		return convertView;
	}


	/**
	 * Clears every flag except `pos`, which is left for the caller to toggle.
	 */
	private void collapseOthers(int pos) {
		for (int i = 0; i < tags.size(); i++) {
			if (i != pos) {
				expanded.set(i, false);
			}
		}
	}
	
	/**
	 * Holds the views found once per inflated row; it is stored as the row's tag and reused on
	 * recycling.
	 */
	class HoldView{
		public TextView name;
		public ImageView image;
		public RelativeLayout layout;
		public ImageView cateImg;
		public LinearLayout grid;
	}
}
