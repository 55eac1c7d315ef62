/*
 * Supplies one full-width promotion image per row of a MyListView, reusing rows through the
 * HoldView kept in each view's tag. Each row's height follows the ad's width-to-height ratio, and
 * its bitmap is loaded through AsyncImageLoader from the ad's src appended to a fixed base URL.
 */
package com.zaldario.reading.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.zaldario.reading.R;
import com.zaldario.reading.entity.PromotionList;
import com.zaldario.reading.utils.AsyncImageLoader;
import com.zaldario.reading.utils.AsyncImageLoader.ImageCallback;
import com.zaldario.reading.utils.MyListView;
import com.zaldario.reading.utils.Utils;

import java.util.List;

public class ProAdImageAdapter extends BaseAdapter {
	private LayoutInflater flater;
	private AsyncImageLoader asyncImageLoader;
	private List<PromotionList.ProAd> ads;
	private Context context;
	private MyListView layout;

	public ProAdImageAdapter(Context context, List<PromotionList.ProAd> ads,
			MyListView layout) {
		super();
		this.context = context;
		this.ads = ads;
		flater = LayoutInflater.from(context);
		asyncImageLoader = AsyncImageLoader.getInstance();
		this.layout = layout;
	}
  
	@Override
	public int getCount() {
		return ads.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the ProAd itself, whereas the other list adapters here return the position.
		return ads.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		final HoldView hold;
		if (convertView == null) {
			convertView = flater.inflate(R.layout.adapter_ad_image, null);
			hold = new HoldView();
			hold.image = (ImageView) convertView.findViewById(R.id.adapter_img);
			convertView.setTag(hold);
		} else {
			hold = (HoldView) convertView.getTag();
		}
		final PromotionList.ProAd ad = ads.get(position);
		Activity a = (Activity) context;
		// Height is recomputed on every bind because a recycled row may now show an ad of another
		// size; a 640x300 ad on a 1080-pixel screen gets 506 pixels.
		int hight = Utils.getPhoneWidth(a) * ad.getHight() / ad
				.getWidth();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, hight);
		hold.image.setLayoutParams(lp);
		hold.image.setScaleType(ScaleType.FIT_CENTER);
		String appIconUrl = "http://promo.example/" + ad.getSrc();
		// The URL tag lets a late callback tell whether the row still shows this URL.
		hold.image.setTag(appIconUrl);
		Bitmap cachedImage = asyncImageLoader.loadDrawable(appIconUrl,
				new ImageCallback() {

					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						if (imageDrawable != null && imageUrl.equals(hold.image.getTag())) {
							hold.image.setImageBitmap(imageDrawable);
						}
					}
				});
		// 如果本地存在,直接加载
		if (cachedImage != null) {
			hold.image.setImageBitmap(cachedImage);
		} else {
			// Clearing the image on a cache miss keeps a recycled row from showing the previous
			// ad's bitmap until the callback delivers the new one.
			hold.image.setImageDrawable(null);
		}
		return convertView;
	}

	class HoldView {
		ImageView image;
	}

}
