/*
 * Binds a list of home ads to home_ad rows, each showing a title, an author and a picture
 * addressed by Const.PirHost plus the ad's relative URL. Rows are recycled through a HoldView kept
 * in the row's tag, so child lookups run only when a row is first inflated. Pictures come from the
 * shared AsyncImageLoader instance, with a default image shown while none is available.
 */
package com.zaldario.reading.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldario.reading.R;
import com.zaldario.reading.entity.HomeParser;
import com.zaldario.reading.utils.AsyncImageLoader;
import com.zaldario.reading.utils.Const;

import java.util.List;

public class HomeAdAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<HomeParser.HomeAd> tags;
	private AsyncImageLoader asyncImageLoader;

	public HomeAdAdapter(Activity context, List<HomeParser.HomeAd> tags) {
		inflater = LayoutInflater.from(context);
		this.tags = tags;
		this.asyncImageLoader = AsyncImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return tags.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the HomeAd.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so the anonymous callback can reach the holder of the row it was bound for.
		final HoldView hold;
		// Only a freshly inflated row pays for inflating and finding its child views. A recycled
		// row gets its holder back from the tag.
		if (convertView == null) {
			hold = new HoldView();
			convertView = inflater.inflate(R.layout.home_ad, null);
			hold.tagNum = (ImageView) convertView.findViewById(R.id.ad_img);
			hold.title=(TextView)convertView.findViewById(R.id.new_title);
			hold.author=(TextView)convertView.findViewById(R.id.new_author);
			convertView.setTag(hold);
		} else {
			hold = (HoldView) convertView.getTag();
		}

		HomeParser.HomeAd cms = tags.get(position);
		hold.title.setText(cms.getTitle());
		hold.author.setText(cms.getAuthor());
		if (cms != null) {
			String appIconUrl = Const.PirHost + cms.getUrl();
			// A cached bitmap comes back at once. Otherwise the callback sets the image later,
			// once the loader has fetched it.
			// The URL tag lets a late callback tell whether the row still shows this URL.
			hold.tagNum.setTag(appIconUrl);
			Bitmap cachedImage = asyncImageLoader.loadDrawable(appIconUrl,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							if (imageDrawable != null && imageUrl.equals(hold.tagNum.getTag())) {
								hold.tagNum.setImageBitmap(imageDrawable);
							}
						}
					});
			// The default image covers the wait for a download. It also replaces whatever picture
			// a recycled row was still showing.
			if (cachedImage == null) {
				hold.tagNum.setImageResource(R.drawable.default_image);
			} else {
				hold.tagNum.setImageBitmap(cachedImage);
			}
		}
		return convertView;
	}

	/**
	 * Child views of one row, cached in that row's tag. tagNum is the ad picture.
	 */
	class HoldView {
		ImageView tagNum;
		TextView title;
		TextView author;
	}

}
