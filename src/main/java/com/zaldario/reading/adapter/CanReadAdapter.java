/*
 * Binds CateDetail entries to can_read_adapter rows that show a cover, a title and an author line.
 * getView recycles rows through a HoldView stored as the view tag. Sizing of the cover and the two
 * fixed-height layouts therefore happens only when a row is first inflated, while text and image
 * are rebound on every call. Covers load through the shared AsyncImageLoader, and each cover
 * ImageView is tagged with its URL. The asynchronous callback then finds, through the ListView,
 * only a view still tagged with that URL. The context must be an Activity.
 */
package com.zaldario.reading.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zaldario.reading.R;
import com.zaldario.reading.entity.CateDetailList;
import com.zaldario.reading.utils.AsyncImageLoader;
import com.zaldario.reading.utils.AsyncImageLoader.ImageCallback;
import com.zaldario.reading.utils.Utils;

import java.util.List;

public class CanReadAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CateDetailList.CateDetail> tags;
	private Activity activity;
	/**
	 * Used only to look up cover views by tag when an image arrives asynchronously.
	 */
	private ListView listView;
	private AsyncImageLoader asyncImageLoader;

	public CanReadAdapter(Context context, List<CateDetailList.CateDetail> tags,
	 ListView listView) {
		this.inflater = (LayoutInflater.from(context));
		this.tags = tags;
		this.listView = listView;
		this.activity = (Activity) context;
		asyncImageLoader = AsyncImageLoader.getInstance();
	}

	public List<CateDetailList.CateDetail> getList() {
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

	class HoldView {
		TextView tagText;
		ImageView tagNum;
		RelativeLayout layout,layout1;
		TextView summer;
		TextView author;
		LinearLayout promotionBtn;
		ImageView	proIMg;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HoldView hold;
		if (convertView == null) {
			hold = new HoldView();
			convertView = inflater.inflate(R.layout.can_read_adapter, null);
			hold.tagText = (TextView) convertView.findViewById(R.id.pro_name);
			hold.tagNum = (ImageView) convertView.findViewById(R.id.pro_img);
			hold.summer =(TextView)  convertView.findViewById(R.id.good_book_comm_num);
			hold.author = (TextView) convertView.findViewById(R.id.pro_author);
			hold.promotionBtn =(LinearLayout)convertView.findViewById(R.id.good_book_zan_layout);
			hold.proIMg =(ImageView)convertView.findViewById(R.id.good_book_comm_img);
			// Cover width is a third of the screen minus 32 density units, and height is 1.43
			// times that width. At 1080 px and density 3 this gives 360 - 96 = 264 wide and 377
			// high.
			int wid = (int) (Utils.getPhoneWidth(activity) / 3
					- Utils.getDensity(activity) * 4 * 8);
			int hig = (int) (wid * 1.43);
			LayoutParams layoutParams1 = new LayoutParams(wid, hig);
			layoutParams1.setMargins(
					(int) (Utils.getDensity(activity) * 15), 0, 0, 0);
			layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			hold.tagNum.setLayoutParams(layoutParams1);
			hold.layout=(RelativeLayout)convertView.findViewById(R.id.layout1);
		hold.layout1=(RelativeLayout)convertView.findViewById(R.id.layout2);
		// Both layouts share one params object whose height is 100 times the height density.
		RelativeLayout.LayoutParams layout=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(100*Utils.getPhoneHDensity(activity)));
hold.layout.setLayoutParams(layout);
hold.layout1.setLayoutParams(layout);
			convertView.setTag(hold);
		} else {
			// A recycled row keeps the sizing done at inflation; only the fields below are
			// rebound.
			hold = (HoldView) convertView.getTag();
		}
		CateDetailList.CateDetail ads = tags.get(position);
		hold.tagText.setText(ads.getTitle());
	hold.tagText.setPadding(0, (int)(2*Utils.getPhoneHDensity(activity)), 0, 0);
	// The size is ten times the text scale, truncated to an int before use.
	hold.tagText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (10*Utils.getTextSize(activity)));
			// The author is compared with the literal string "null", which marks a missing author
			// and leaves the line empty. Any other value gets the label prefix.
			if (!ads.getAuthor().equals("null")) {
				String author="作者： "+ads.getAuthor();
				SpannableString sp=new SpannableString(author);
				ForegroundColorSpan colorSpan =new ForegroundColorSpan(Color.parseColor("#808396"));
				// Only the first three characters, the label prefix, are grey; the name keeps the
				// view's own color.
				sp.setSpan(colorSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				hold.author.setText(sp);
				hold.author.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (9*Utils.getTextSize(activity)));
			} else {
				hold.author.setText("");
			}
			
			if (ads.getImg() != null && !ads.getImg().equals("")) {
				String appIconUrl = Utils.getUrl(ads.getImg());
				// Tagging with the URL before loading lets a late callback skip a row that has
				// since been rebound to another item.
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
				// A null return means the image is still loading, so a placeholder is shown until
				// the callback replaces it.
				if (bitmap == null) {
					hold.tagNum.setImageResource(R.drawable.default_image);
				} else {
					hold.tagNum.setImageBitmap(bitmap);
				}
			} else {
				// Clearing the tag stops an earlier pending load for this recycled view from
				// finding it.
				hold.tagNum.setTag(null);
				hold.tagNum.setImageResource(R.drawable.default_image);
			}
			hold.promotionBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
				}
			});
		return convertView;

	}

}
