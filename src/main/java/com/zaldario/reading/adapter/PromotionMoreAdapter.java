/*
 * Binds a list of SBook entries to rows showing a cover image and a title, reusing rows through
 * the HoldView kept in each view's tag. Covers load through AsyncImageLoader: a cached bitmap is
 * shown at once, otherwise a default image stays until the callback arrives, and a late callback
 * is dropped if the row has been rebound to another URL.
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
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.zaldario.reading.R;
import com.zaldario.reading.entity.SpeciaBeanParser;
import com.zaldario.reading.entity.SpeciaBeanParser.SBook;
import com.zaldario.reading.utils.AsyncImageLoader;
import com.zaldario.reading.utils.AsyncImageLoader.ImageCallback;
import com.zaldario.reading.utils.Utils;

import java.util.List;

public class PromotionMoreAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<SpeciaBeanParser.SBook> data;
	private AsyncImageLoader asyncImageLoader;
	private Activity a;

	public PromotionMoreAdapter(Activity context, List<SpeciaBeanParser.SBook> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		asyncImageLoader = AsyncImageLoader.getInstance();
		a = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the SBook, so callers have to index the data list
		// themselves.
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

			// Cover size is fixed once at inflation and kept by recycled rows: a third of the
			// screen minus 32 density units wide, 1.43 times that high, e.g. 360 - 96 = 264 by 377
			// pixels at width 1080 and density 3.
			int wid = (int) ((Utils.getPhoneWidth(a) / 3.0F) - (Utils
					.getDensity(a) * 4 * 8));
			int hig = (int) (wid * 1.43);// 封面的宽高比
			android.widget.RelativeLayout.LayoutParams lp2 = new android.widget.RelativeLayout.LayoutParams(
					wid, hig);

			hold.tagNum.setLayoutParams(lp2);
			hold.tagNum.setScaleType(ScaleType.FIT_CENTER);
			hold.title = (TextView) convertView.findViewById(R.id.new_title);
			convertView.setTag(hold);
		} else {
			hold=(HoldView) convertView.getTag();
		}

		SBook cms = data.get(position);
		hold.title.setText(cms.getTitle());
		hold.title
				.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
						(int) (7 * Utils.getTextSize(a)));
		String appIconUrl;
		if (cms != null) {
			// Image paths already starting with http are used as given; any other path is treated
			// as relative and prefixed with the base URL.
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
	}

}
