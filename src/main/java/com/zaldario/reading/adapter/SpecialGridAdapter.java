/*
 * Binds a list of SBook entries to grid cells that each show a cover image and a title. getView
 * reuses cells through a HoldView and builds an absolute cover URL. It draws a cached bitmap at
 * once, or the default image until the AsyncImageLoader callback supplies one for the URL the cell
 * still shows.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldario.reading.R;
import com.zaldario.reading.entity.SpeciaBeanParser.SBook;
import com.zaldario.reading.utils.AsyncImageLoader;
import com.zaldario.reading.utils.AsyncImageLoader.ImageCallback;
import com.zaldario.reading.utils.Const;
import com.zaldario.reading.utils.Utils;

import java.util.List;

public class SpecialGridAdapter extends BaseAdapter {
	private List<SBook> data;
	private LayoutInflater inflater;
	private AsyncImageLoader asyncImageLoader;
	private Activity activity;

	public SpecialGridAdapter(Activity context, List<SBook> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		asyncImageLoader = AsyncImageLoader.getInstance();
		activity = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the SBook, so callers of getItem receive an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HoldView hold = null;

		if (convertView == null) {
			hold = new HoldView();
			convertView = inflater.inflate(R.layout.home__new_ad, null);
			hold.tagNum = (ImageView) convertView.findViewById(R.id.ad_img);
			// Uses the same box as the list adapters: a third of the screen width minus 32
			// density-scaled pixels, with a height 1.43 times that. FIT_CENTER keeps the whole
			// cover visible inside the box.
			int wid = (int) ((Utils.getPhoneWidth(activity) / 3f) - (Utils
					.getDensity(activity) * 4 * 8));
			int hig = (int) (wid * 1.43);
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
					wid, hig);
			hold.tagNum.setLayoutParams(lp2);
			hold.tagNum.setScaleType(ScaleType.FIT_CENTER);
			hold.title = (TextView) convertView.findViewById(R.id.new_title);
			convertView.setTag(hold);
		} else {
			hold = (HoldView) convertView.getTag();
		}
		SBook cms = data.get(position);
		hold.title.setText(cms.getTitle());
		// The title size in dip is seven times Utils.getTextSize, truncated to an int.
		hold.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (Utils
				.getTextSize(activity) * 7));
		if (cms != null) {

			String appIconUrl;
			// Image paths that already start with "http" are used as they are; any other path gets
			// Const.PirHost prepended, so a relative "covers/a.jpg" becomes PirHost followed by
			// that path.
			if (cms.getImg().startsWith("http")) {
				appIconUrl = cms.getImg();
			} else {
				appIconUrl = Const.PirHost + cms.getImg();
			}
		
			// hold is assigned in two branches and so is not effectively final; the anonymous
			// callback may capture only this single-assignment copy.
			HoldView view = hold;
			// The URL tag lets a late callback tell whether the row still shows this URL.
			view.tagNum.setTag(appIconUrl);
			Bitmap cachedImage = asyncImageLoader.loadDrawable(appIconUrl,
					new ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							if (imageDrawable != null && imageUrl.equals(view.tagNum.getTag())) {
								view.tagNum.setImageBitmap(imageDrawable);
							}
						}
					});
			// Null from the loader means no cached bitmap yet, so the default image fills the cell
			// until the callback draws over it.
			if (cachedImage == null) {
				hold.tagNum.setImageResource(R.drawable.default_image);
			} else {
				hold.tagNum.setImageBitmap(cachedImage);
			}

		}

		return convertView;
	}

	class HoldView {
		TextView title;
		ImageView tagNum;
	}
}
