/*
 * Fills a grid of promoted books from PromotionList entries, each home__new_ad cell showing a
 * title and a cover. The cover's size is set once when a cell is inflated and uses the same rule
 * as the shelf grid. Its bitmap comes from the shared AsyncImageLoader, with the default image
 * shown while nothing is cached. Cells recycle through a HoldView kept in the view tag, so each
 * bind only rewrites the title, its size and the cover.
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
import com.zaldario.reading.entity.PromotionList;
import com.zaldario.reading.utils.AsyncImageLoader;
import com.zaldario.reading.utils.Const;
import com.zaldario.reading.utils.Utils;

import java.util.List;

public class NewProAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<PromotionList.CateDetail> data;

	public NewProAdapter(Activity context, List<PromotionList.CateDetail> data) {
		inflater = LayoutInflater.from(context);
		this.data = data;
		this.asyncImageLoader = AsyncImageLoader.getInstance();
		activity = context;
	}

	private AsyncImageLoader asyncImageLoader;
	private Activity activity;

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the promotion entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HoldView hold;
		if (convertView == null) {
			hold = new HoldView();
			convertView = inflater.inflate(R.layout.home__new_ad, null);
			hold.tagNum = (ImageView) convertView.findViewById(R.id.ad_img);
			// Width is a third of the screen width minus 32 dp and height is 1.43 times that. For
			// example, 720 px at density 2 gives 240 − 64 = 176 by 251.
			int wid = (int) (Utils.getPhoneWidth(activity) / 3 - Utils
					.getDensity(activity) * 4 * 8);
			int hig = (int) (wid * 1.43);
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
					wid, hig);
			hold.tagNum.setLayoutParams(lp2);
			// FIT_CENTER scales the whole cover into the box, keeping its aspect ratio, without
			// cropping.
			hold.tagNum.setScaleType(ImageView.ScaleType.FIT_CENTER);
			hold.title = (TextView) convertView.findViewById(R.id.new_title);
			convertView.setTag(hold);
		} else {
			hold = (HoldView) convertView.getTag();
		}
		PromotionList.CateDetail cms = data.get(position);
		hold.title.setText(cms.getTitle());
		// The title size in dp is seven times Utils.getTextSize, truncated to an int.
		hold.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				(int) (Utils.getTextSize(activity) * 7));
		if (cms != null) {
			String appIconUrl;
			// Absolute "http" URLs pass unchanged. Relative paths get the Const.PirHost prefix.
			if (cms.getImg().startsWith("http")) {
				appIconUrl = cms.getImg();
			} else {
				appIconUrl = Const.PirHost + cms.getImg();
			}
			// The URL tag lets a late callback tell whether the row still shows this URL.
			hold.tagNum.setTag(appIconUrl);
			Bitmap cachedImage = asyncImageLoader.loadDrawable(appIconUrl,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							// A null bitmap is ignored, so a failed load leaves the default image
							// in place.
							if (imageDrawable != null && imageUrl.equals(hold.tagNum.getTag())) {
								hold.tagNum.setImageBitmap(imageDrawable);
							}
						}
					});
			// The default image replaces a recycled cell's old cover until the new one is
			// available.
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
	}

}
