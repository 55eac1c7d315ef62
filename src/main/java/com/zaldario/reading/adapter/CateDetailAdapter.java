/*
 * Binds CateDetail entries to home_promote rows that show a title, a summary, an author and a
 * cover image. Rows are recycled through a HoldView stored as the view tag. Every field is rebound
 * on each call, so a reused row never keeps the previous item's text or image. Cover URLs are
 * built from a fixed host prefix plus the entry's image path and loaded through the shared
 * AsyncImageLoader. The callback matches each loaded image back to its ImageView by URL tag
 * through the ListView.
 */
package com.zaldario.reading.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldario.reading.R;
import com.zaldario.reading.entity.CateDetailList;
import com.zaldario.reading.utils.AsyncImageLoader;
import com.zaldario.reading.utils.AsyncImageLoader.ImageCallback;

import java.util.List;

public class CateDetailAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CateDetailList.CateDetail> tags;
	private ListView listView;
	private AsyncImageLoader asyncImageLoader;

	public CateDetailAdapter(Context context, List<CateDetailList.CateDetail> tags,
			ListView listView) {
		this.inflater = (LayoutInflater.from(context));
		this.tags = tags;
		this.listView = listView;
		asyncImageLoader = AsyncImageLoader.getInstance();
	}

	public List<CateDetailList.CateDetail> getList() {
		return tags;
	}

	public int getCount() {
		return tags.size();
	}

	public Object getItem(int position) {
		return tags.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	class HoldView {
		TextView tagText;
		ImageView tagNum;
		TextView summer;
		TextView author;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		HoldView hold;
		if (convertView == null) {
			hold = new HoldView();
			convertView = inflater.inflate(R.layout.home_promote, null);
			hold.tagText = (TextView) convertView.findViewById(R.id.pro_name);
			hold.tagNum = (ImageView) convertView.findViewById(R.id.pro_img);
			hold.summer =(TextView)  convertView.findViewById(R.id.pro_summary);
			hold.author = (TextView) convertView.findViewById(R.id.pro_author);
			convertView.setTag(hold);
		} else {
			hold = (HoldView) convertView.getTag();
		}
		CateDetailList.CateDetail ads = tags.get(position);
		hold.tagText.setText(ads.getTitle());
			// Summary and author both use the literal string "null" as the missing marker. In that
			// case they show empty text, which also clears any value left from a recycled row.
			if (!ads.getSummer().equals("null")) {
				hold.summer.setText(ads.getSummer());
			} else {
				hold.summer.setText("");
			}
			
			if (!ads.getAuthor().equals("null")) {
				hold.author.setText(ads.getAuthor());
			} else {
				hold.author.setText("");
			}
			if (ads.getImg() != null && !ads.getImg().equals("")) {
				String appIconUrl = "http://images.example/" + ads.getImg();
				// The tag lets the callback find this view only while it still displays this URL;
				// a row rebound to another item no longer matches.
				hold.tagNum.setTag(appIconUrl);
				final Bitmap bitmap = asyncImageLoader.loadDrawable(appIconUrl,
						new ImageCallback() {

							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								ImageView imageViewByTag = (ImageView) listView
										.findViewWithTag(imageUrl);
								if (imageDrawable != null
										&& imageViewByTag != null) {
									imageViewByTag
											.setImageBitmap(imageDrawable);
								}
							}
						});
				// Null means the image is not yet cached, so the placeholder stays until the
				// callback delivers the bitmap.
				if (bitmap == null) {
					hold.tagNum.setImageResource(R.drawable.default_image);
				} else {
					hold.tagNum.setImageBitmap(bitmap);
				}
			} else {
				// Without an image the tag is cleared, so a pending load for the previous item
				// cannot land here.
				hold.tagNum.setTag(null);
				hold.tagNum.setImageResource(R.drawable.default_image);
			}
		return convertView;

	}

}
