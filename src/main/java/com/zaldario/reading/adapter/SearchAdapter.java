/*
 * Feeds search results to a list, one row per CateDetail with a cover and a title, using the same
 * HoldView reuse and AsyncImageLoader flow as the other list adapters. Because rows are reused,
 * each bind resets the title, text size and image, and the tag on the image decides whether a late
 * load still belongs to the row.
 */
package com.zaldario.reading.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldario.reading.R;
import com.zaldario.reading.entity.SearchListParser;
import com.zaldario.reading.entity.SearchListParser.CateDetail;
import com.zaldario.reading.utils.AsyncImageLoader;
import com.zaldario.reading.utils.AsyncImageLoader.ImageCallback;
import com.zaldario.reading.utils.Utils;

import java.util.List;

/**
 * 搜索页面的listView适配类
 * 
 */
public class SearchAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<SearchListParser.CateDetail> data;
	private AsyncImageLoader asyncImageLoader;
	private Activity a;

	public SearchAdapter(Activity context,
			List<SearchListParser.CateDetail> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		a = context;
		asyncImageLoader = AsyncImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the CateDetail.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HoldView hold;
		if (convertView == null) {
			hold = new HoldView();
			convertView = inflater.inflate(R.layout.search_adapter, null);
			hold.tagNum = (ImageView) convertView.findViewById(R.id.ad_img);
			hold.layout = (RelativeLayout) convertView
					.findViewById(R.id.adapter_layout);
			// The row container is sized once at inflation to 80 by 151 units scaled by
			// Utils.getDensity, e.g. 240 by 453 pixels at density 3, and recycled rows keep that
			// size.
			android.widget.RelativeLayout.LayoutParams lp1 = new android.widget.RelativeLayout.LayoutParams(
					(int) (80 * Utils.getDensity(a)),(int) (151*Utils.getDensity(a)));
			hold.layout.setLayoutParams(lp1);
			hold.title = (TextView) convertView.findViewById(R.id.new_title);
			convertView.setTag(hold);
		} else {
			hold = (HoldView) convertView.getTag();
		}
		String appIconUrl;
		CateDetail cms = data.get(position);
		hold.title.setText(cms.getTitle());
		// Title size is 7 times Utils.getTextSize in dip, reapplied on every bind.
		hold.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int) (7*Utils.getTextSize(a)));
		if (cms != null) {
			// Absolute http paths are used unchanged; relative ones get the fixed base URL in
			// front.
			if (cms.getImg().startsWith("http")) {
				appIconUrl = cms.getImg();
			} else {
				appIconUrl = "http://promo.example/" + cms.getImg();
			}
			// The URL tag lets a late callback tell whether the row still shows this URL.
			hold.tagNum.setTag(appIconUrl);
			Bitmap cachedImage = asyncImageLoader.loadDrawable(appIconUrl,
					new ImageCallback() {

						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							if (imageDrawable != null && imageUrl.equals(hold.tagNum.getTag())) {
								hold.tagNum.setImageBitmap(imageDrawable);
							}
						}
					});
			// 如果本地存在,直接加载
			if (cachedImage == null) {
				hold.tagNum.setImageResource(R.drawable.default_image);
			} else {
				hold.tagNum.setImageBitmap(cachedImage);
			}
		}
		return convertView;
	}

	class HoldView {
		ImageView tagNum;
		TextView title;
		RelativeLayout layout;
	}

}
