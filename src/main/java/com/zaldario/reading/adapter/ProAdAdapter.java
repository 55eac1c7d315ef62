/*
 * Builds promotion banners straight into a given LinearLayout instead of through a list adapter:
 * setAdapter walks the ad list once and, by each ad's type string, inflates a single big image, a
 * pair of side-by-side images or a text link row, then appends it. Image sizes come from the
 * screen width and the ad's stated width and height, bitmaps come from AsyncImageLoader, and every
 * tap opens SpecialActivity with a topic id under the "id" extra. The context passed in must be an
 * Activity, because each branch casts it to one for the Utils measurements.
 */
package com.zaldario.reading.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldario.reading.R;
import com.zaldario.reading.SpecialActivity;
import com.zaldario.reading.entity.PromotionList;
import com.zaldario.reading.utils.AsyncImageLoader;
import com.zaldario.reading.utils.AsyncImageLoader.ImageCallback;
import com.zaldario.reading.utils.Utils;

import java.util.List;

/**
 * 广告适配类
 * 
 */
public class ProAdAdapter {
	private LayoutInflater flater;
	private AsyncImageLoader asyncImageLoader;
	private List<PromotionList.ProAd> ads;
	private Context context;
	private LinearLayout layout;

	public ProAdAdapter(Context context, List<PromotionList.ProAd> ads,
			LinearLayout layout) {
		super();
		this.context = context;
		this.ads = ads;
		flater = LayoutInflater.from(context);
		asyncImageLoader = AsyncImageLoader.getInstance();
		this.layout = layout;//要插入的布局，传递参数给它
	}

	/**
	 * 填充广告数据
	 */
	public void setAdapter() {
		// Each call appends a fresh set of views without clearing the layout, and an entry whose
		// type is not bigImg, twoImg or link adds nothing.
		for (int i = 0; i < ads.size(); i++) {
			final PromotionList.ProAd ad = ads.get(i);
			
			if (ad.getType().equals("bigImg")) {//根据类型添加图片布局（大图）
				View view = flater.inflate(R.layout.ad_big_image, null);
				final ImageView image = (ImageView) view
						.findViewById(R.id.ad_big_image);
				Activity a = (Activity) context;
				//根据原图比例设置适配的宽高
				int hight = Utils.getPhoneWidth(a) * ad.getHight() / ad
						.getWidth();
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						-1, hight);
				// Every big image after the first is pushed down 8 units scaled by
				// Utils.getDensity, so stacked banners keep a gap while the first sits flush at
				// the top.
				int top = 8;
				if (i == 0)
					top = 0;
				lp.setMargins((int) (6 * Utils.getDensity(a)),
						(int) (top * Utils.getDensity(a)),
						(int) (6 * Utils.getDensity(a)), 0);
				image.setLayoutParams(lp);
				image.setScaleType(ScaleType.FIT_CENTER);

				String appIconUrl = "http://promo.example/" + ad.getSrc();
				// A cached bitmap may come back at once; otherwise the callback fills the view
				// later, with no URL tag check because each view here is created fresh for one ad.
				Bitmap cachedImage = asyncImageLoader.loadDrawable(appIconUrl,
						new ImageCallback() {

							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								if (imageDrawable != null) {
									image.setImageBitmap(imageDrawable);
								}
							}
						});
				// 如果本地存在,直接加载
				if (cachedImage != null) {
					image.setImageBitmap(cachedImage);
				}
				image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {//点击跳转到专题页面，传递专题ID
						Intent intent = new Intent(context,
								SpecialActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("id", ad.getTopic_id());
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				});
				layout.addView(view);
			} else if (ad.getType().equals("twoImg")) {//根据类型添加布局图片（两张图片）
				
				View view = flater.inflate(R.layout.ad_two_image, null);
				final ImageView image1 = (ImageView) view
						.findViewById(R.id.ad_image1);
				final ImageView image2 = (ImageView) view
						.findViewById(R.id.ad_image2);
				Activity a = (Activity) context;
				
				//按照原图等比算出适配的宽高
				int hight = (int) ((Utils.getPhoneWidth(a) / 2.0F - 9 * Utils
						.getDensity(a)) * ad.getHight() / ad.getWidth());
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
						(int) (Utils.getPhoneWidth(a) / 2.0F - 9
								* Utils.getDensity(a)), hight);
				int top = 5;
				if (i == 0)
					top = 0;
				lp1.setMargins(0, (int) (top * Utils.getDensity(a)), 0, 0);
				image1.setLayoutParams(lp1);
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
						(int) (Utils.getPhoneWidth(a) / 2.0F - 9
								* Utils.getDensity(a)), hight);
				// Only the second image gets an 8-unit left gap, so the example row spans 513 + 24
				// + 513 = 1050 of 1080 pixels.
				lp2.setMargins((int) (8 * Utils.getDensity(a)),
						(int) (top * Utils.getDensity(a)), 0, 0);
				
				image2.setLayoutParams(lp2);

				image1.setScaleType(ScaleType.FIT_CENTER);
				image2.setScaleType(ScaleType.FIT_CENTER);

				String appIconUrl1 = "http://promo.example/" + ad.getSrc1();
				Bitmap cachedImage = asyncImageLoader.loadDrawable(appIconUrl1,
						new ImageCallback() {

							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								if (imageDrawable != null) {
									image1.setImageBitmap(imageDrawable);
								}
							}
						});
				// 如果本地存在,直接加载
				if (cachedImage != null) {
					image1.setImageBitmap(cachedImage);
				}
				String appIconUrl2 = "http://promo.example/" + ad.getSrc2();
				Bitmap cachedImage2 = asyncImageLoader.loadDrawable(appIconUrl2,
						new ImageCallback() {

							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								if (imageDrawable != null) {
									image2.setImageBitmap(imageDrawable);
								}
							}
						});
				// 如果本地存在,直接加载
				if (cachedImage2 != null) {
					image2.setImageBitmap(cachedImage2);
				}

				// Each half opens its own topic, image1 by getTopic1_id and image2 by
				// getTopic2_id.
				image1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context,
								SpecialActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("id", ad.getTopic1_id());
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				});
				image2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context,
								SpecialActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("id", ad.getTopic2_id());
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				});
				layout.addView(view);

			} else if (ad.getType().equals("link")) {//根据类型添加连接文字广告

				View view = flater.inflate(R.layout.ad_link, null);
				Activity a = (Activity) context;
				RelativeLayout rl = (RelativeLayout) view
						.findViewById(R.id.ad_link_layout);
				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
						-1, (int) (40 * Utils.getPhoneHDensity(a)));
				// Spacing above a link row is 0 for the first entry, 2 units after another link so
				// links stack tightly, and 8 units after an image row.
				int d = 0;
				if (i != 0) {
					if (ads.get(i - 1).getType().equals("link")) {
						d = 2;
					} else {
						d = 8;
					}
				}
				lp1.setMargins(0, (int) (d * Utils.getDensity(a)), 0, 0);
				rl.setLayoutParams(lp1);

				TextView title = (TextView) view.findViewById(R.id.ad_title);
				title.setTextSize(
						TypedValue.COMPLEX_UNIT_DIP,
						(int) (10 * Utils.getTextSize(a)));
				title.setText(ad.getTitle());

				RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
						(int) (Utils.getDensity(a) * 4), -1);
				view.findViewById(R.id.ad_link2).setLayoutParams(lp2);

				rl.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context,
								SpecialActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("id", ad.getTopic_id());
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				});

				layout.addView(view);
			}

		}
	}
}
