/*
 * Binds promotion entries to home_promote rows showing a title, summary, author and picture. Rows
 * recycle through a HoldView kept in the view tag. Entries with a non-empty URL load their picture
 * through the shared AsyncImageLoader from Const.PirHost plus that URL; entries without one show
 * the default image. getList returns the very list the adapter reads, so changes made through it
 * appear once the list redraws.
 */
package com.zaldario.reading.adapter;

import android.content.Context;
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

public class HomePromoteAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<HomeParser.HomePromote> tags;
	private AsyncImageLoader asyncImageLoader;

	public HomePromoteAdapter(Context context, List<HomeParser.HomePromote> tags) {
		inflater = LayoutInflater.from(context);
		this.tags = tags;
		this.asyncImageLoader = AsyncImageLoader.getInstance();
	}
	
	public List<HomeParser.HomePromote> getList(){
		return tags;
	}

	@Override
	public int getCount() {
		return tags.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the HomePromote entry itself, unlike the position that the other adapters
		// return.
		return tags.get(position);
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
			convertView = inflater.inflate(R.layout.home_promote, null);
			hold.tagText = (TextView) convertView.findViewById(R.id.pro_name);
			hold.tagNum = (ImageView) convertView.findViewById(R.id.pro_img);
			hold.author = (TextView) convertView.findViewById(R.id.pro_author);
			hold.summer = (TextView) convertView
					.findViewById(R.id.pro_summary);
			convertView.setTag(hold);
		} else {
			hold = (HoldView) convertView.getTag();
		}
		HomeParser.HomePromote ads = tags.get(position);
		hold.tagText.setText(ads.getTitle());
		hold.summer.setText(ads.getSummary());
		hold.author.setText(ads.getAuthor());
		// A null or empty URL skips loading altogether.
		if(ads.getUrl()!=null && !ads.getUrl().equals("")){
			String appIconUrl = Const.PirHost + ads.getUrl();
			// The URL tag lets a late callback tell whether the row still shows this URL.
			hold.tagNum.setTag(appIconUrl);
			Bitmap cachedImage = asyncImageLoader.loadDrawable(appIconUrl,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							if(imageDrawable!=null && imageUrl.equals(hold.tagNum.getTag())){
								hold.tagNum.setImageBitmap(imageDrawable);
							}
						}
					});
			// Without a cached bitmap the default image stays until the callback arrives, which
			// also hides a stale picture from a recycled row.
			if (cachedImage == null) {
				hold.tagNum.setImageResource(R.drawable.default_image);
			} else{
				hold.tagNum.setImageBitmap(cachedImage);
			}
		}else{
			// Clearing the tag makes any callback still pending for a picture this recycled row
			// showed earlier fail the equals check, so it cannot overwrite the default image.
			hold.tagNum.setTag(null);
			hold.tagNum.setImageResource(R.drawable.default_image);
		}
		
		
		return convertView;
	}

	/**
	 * Cached child views of one row. summer holds the summary text.
	 */
	class HoldView {
		TextView tagText;
		ImageView tagNum;
		TextView author;
		TextView summer;
	}

}
