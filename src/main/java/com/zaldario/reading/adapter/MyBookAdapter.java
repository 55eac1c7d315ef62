/*
 * Fills a grid of book cells from CateDetail entries, reusing the home_ad layout and sizing each
 * cover from the screen width. Each bind sets the title and loads the cover through the shared
 * AsyncImageLoader. It then applies the remove icon and the new-content badge according to
 * isRemove and the entry's flag. setRemoveMode switches all cells at once by redrawing, and
 * getIsRemove lets callers read the current mode.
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
import com.zaldario.reading.entity.CateDetailList;
import com.zaldario.reading.utils.AsyncImageLoader;
import com.zaldario.reading.utils.Const;
import com.zaldario.reading.utils.Utils;

import java.util.List;

/**
 * Book shelf grid. When isRemove is true, each cover shows a remove icon, and a badge appears for
 * books flagged with new content.
 */
public class MyBookAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<CateDetailList.CateDetail> data;
	/**
	 * Read on every bind. Changing it through setRemoveMode redraws every visible cell.
	 */
	private boolean isRemove;

	public MyBookAdapter(Activity context, List<CateDetailList.CateDetail> data,
			boolean isremove) {
		inflater = LayoutInflater.from(context);
		this.data = data;
		isRemove = isremove;
		this.activity = context;
		this.asyncImageLoader = AsyncImageLoader.getInstance();
	}

	private Activity activity;
	private AsyncImageLoader asyncImageLoader;

	public void setRemoveMode(boolean isremove) {
		isRemove = isremove;
		// The redraw shows or hides the remove icon on the cells already on screen.
		notifyDataSetChanged();
	}

	public boolean getIsRemove() {
		return isRemove;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the book entry.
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
			convertView = inflater.inflate(R.layout.home_ad, null);
			hold.tagNum = (ImageView) convertView.findViewById(R.id.ad_img);
			hold.layout = (RelativeLayout) convertView
					.findViewById(R.id.ad_img1);
			// Sizing runs only when a cell is inflated, and recycled cells keep it. The cover is a
			// third of the screen width minus 32 dp wide, and 1.43 times that tall. For example,
			// 1080 px at density 3 gives 360 − 96 = 264 by 377.
			int wid1 = (int) (Utils.getPhoneWidth(activity) / 3 - Utils
					.getDensity(activity) * 4 * 8);
			int hig1 = (int) (wid1 * 1.43);
			RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
					wid1, hig1);
			// Shifts the cover 10 dp right and 15 dp down inside its container.
			lp3.setMargins((int) (Utils.getDensity(activity) * 10),
					(int) (Utils.getDensity(activity) * 15), 0, 0);// 设置当前图片显示的位置
			hold.tagNum.setLayoutParams(lp3);
			// The container grows by the same margins so the shifted cover still fits. In the
			// example that is 264 + 30 = 294 by 377 + 45 = 422.
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
					(int) (Utils.getDensity(activity) * 10) + wid1, (int) (Utils.getDensity(activity) * 15) + hig1);
			hold.layout = (RelativeLayout) convertView
					.findViewById(R.id.ad_img1);
			hold.layout.setLayoutParams(lp2);
			hold.tagNum.setScaleType(ImageView.ScaleType.FIT_CENTER);
			hold.title = (TextView) convertView.findViewById(R.id.new_title);
			hold.author = (TextView) convertView.findViewById(R.id.new_author);
			hold.remove = (ImageView) convertView.findViewById(R.id.ad_remove);
			hold.state = (ImageView) convertView.findViewById(R.id.ad_state);
			convertView.setTag(hold);
		} else {
			hold = (HoldView) convertView.getTag();
		}
		CateDetailList.CateDetail cms = data.get(position);
		hold.title.setText(cms.getTitle());
		// The title size in dp is seven times Utils.getTextSize, truncated to an int.
		hold.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				(int) (Utils.getTextSize(activity) * 7));
		if (cms != null) {
			String appIconUrl;
			// URLs already starting with "http" are used as they are. Relative paths get the
			// Const.PirHost prefix.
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
							if (imageDrawable != null && imageUrl.equals(hold.tagNum.getTag())) {
								hold.tagNum.setImageBitmap(imageDrawable);
							}
						}
					});
			// The default image shows until the callback delivers the cover, replacing any cover
			// left on a recycled cell.
			if (cachedImage == null) {
				hold.tagNum.setImageResource(R.drawable.default_image);
			} else {
				hold.tagNum.setImageBitmap(cachedImage);
			}

			// Both visibilities are set on every bind because a recycled cell may still carry the
			// previous book's state.
			if (isRemove) {
				hold.remove.setVisibility(View.VISIBLE);
			} else {
				hold.remove.setVisibility(View.GONE);
			}
			// Only a value of 1 shows the badge; any other value hides it.
			if (cms.getHasContent() == 1) {
				hold.state.setVisibility(View.VISIBLE);
				hold.state.setBackgroundResource(R.drawable.my_book_new);
			} else {
				hold.state.setVisibility(View.GONE);
			}

		}

		return convertView;
	}

	class HoldView {
		ImageView tagNum;
		TextView title;
		TextView author;
		RelativeLayout layout;
		ImageView remove;
		ImageView state;
	}

}
