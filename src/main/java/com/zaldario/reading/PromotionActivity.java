/*
 * Loads promotion data once, when the activity starts with a network, and fills a scrolling page
 * with a list of ad images and a recommended-book panel. The background fetch stores its result in
 * pro. When it completes, the progress layout is hidden and, if pro is not null, setFirstAds and
 * then setGoodBook run, both of which read pro. Tapping an ad opens SpecialActivity with its topic
 * id, and tapping the book opens ArticalSimpleDetailActivity with its id. Two header controls open
 * CatoryMoreActivity and MyBookPromotionActivity.
 */
package com.zaldario.reading;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldario.reading.adapter.ProAdImageAdapter;
import com.zaldario.reading.entity.PromotionList;
import com.zaldario.reading.entity.PromotionList.CateDetail;
import com.zaldario.reading.entity.PromotionList.ProAd;
import com.zaldario.reading.message.FlyMessage;
import com.zaldario.reading.utils.AsyncImageLoader;
import com.zaldario.reading.utils.AsyncImageLoader.ImageCallback;
import com.zaldario.reading.utils.Const;
import com.zaldario.reading.utils.MyListView;
import com.zaldario.reading.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PromotionActivity extends Activity implements OnItemClickListener {
	private PromotionList pro;
	private List<ProAd> ads;
	private MyListView adListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cate_detail);
		// Without a network no listeners are set and no fetch starts, so the layout stays as
		// inflated.
		if (Utils.hasNetwork(this)) {
			initView();
			setViewSize();
			getCateDetailList();
		}
	}

	private void initView() {
		ads = new ArrayList<ProAd>();
		adListView = (MyListView) findViewById(R.id.cate_list);
		findViewById(R.id.ad_jiantou1).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(PromotionActivity.this,CatoryMoreActivity.class));
				
			}
		});
		findViewById(R.id.my_promotion_img).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(PromotionActivity.this,MyBookPromotionActivity.class));
			}
		});
	}

	private void setViewSize() {
		// Both section header rows get a height of 40 scaled by Utils.getPhoneHDensity, which is
		// 80 px at a value of 2.0. The four labels get 10 times Utils.getTextSize in dip.
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				((int) (40 * Utils.getPhoneHDensity(this))));
		findViewById(R.id.zuan_ti_layout).setLayoutParams(lp2);
		findViewById(R.id.good_book_layout).setLayoutParams(lp2);
		((TextView)findViewById(R.id.ad_new1)).setTextSize(TypedValue.COMPLEX_UNIT_DIP,((int) (10 * Utils.getTextSize(this))));
		((TextView)findViewById(R.id.ad_new2)).setTextSize(TypedValue.COMPLEX_UNIT_DIP,((int) (10 * Utils.getTextSize(this))));
		((Button)findViewById(R.id.ad_jiantou1)).setTextSize(TypedValue.COMPLEX_UNIT_DIP,((int) (10 * Utils.getTextSize(this))));
		((Button)findViewById(R.id.ad_jiantou2)).setTextSize(TypedValue.COMPLEX_UNIT_DIP,((int) (10 * Utils.getTextSize(this))));

	}

	private void progressing() {
		findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.scorll_layout).setVisibility(View.GONE);
	}

	private void progressEnd() {
		findViewById(R.id.progress_layout).setVisibility(View.GONE);
		findViewById(R.id.scorll_layout).setVisibility(View.VISIBLE);
	}

	private void getCateDetailList() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				// The progress layout replaces the scroll content while the request runs.
				progressing();

			}

			@Override
			protected Void doInBackground(Void... params) {
				FlyMessage msg = new FlyMessage(PromotionActivity.this);
				pro = msg.getPromotion();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// progressEnd shows the scroll content first, and a null result hides it again, so
				// on failure both the spinner and the content end up hidden.
				progressEnd();
				if (pro != null) {
					findViewById(R.id.scorll_layout).setVisibility(
							View.VISIBLE);
					setFirstAds();
					setGoodBook();
				} else {
					findViewById(R.id.scorll_layout).setVisibility(
							View.GONE);
				}

			}

		};
		task.execute();
	}

	private void setFirstAds() {
		// ads is appended to, not replaced. Without ads there is no row to size or show.
		ads.addAll(pro.getAds());
		if (!ads.isEmpty())
			setAd();
		adListView.setNoMore();
	}

	private void setAd() {
		ProAdImageAdapter adapter = new ProAdImageAdapter(this, ads, adListView);
		adListView.setAdapter(adapter);
		// Row height follows the first ad's aspect ratio at full screen width
		ProAd ad = pro.getAds().get(0);
		// Multiplying before dividing keeps integer precision: a 1080 px wide screen and a 640 by
		// 320 ad give 1080 * 320 / 640 = 540.
		int hight = Utils.getPhoneWidth(this) * ad.getHight() / ad
				.getWidth();
		// The list height fits every row plus 10 dp gaps between rows, so the list needs no
		// scrolling of its own. With 3 ads, 540 px rows and density 2, that is 1620 + 40 = 1660
		// px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) ((hight
						* ads.size() + (10 * Utils.getDensity(this)
						* (ads.size() - 1)))));
		// A further 10 dp margin is added above the list.
		params.setMargins(0, (int) (10 * Utils.getDensity(this)), 0, 0);
		adListView.setLayoutParams(params);
		adListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent(PromotionActivity.this,
						SpecialActivity.class);
				Bundle bundle = new Bundle();
				// position indexes ads directly, since no header is added to this list.
				bundle.putString("id", ads.get(position).getTopic_id());
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		if (!Utils.hasNetwork(this)) {
			Toast.makeText(this, "当前网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, ArticalSimpleDetailActivity.class);
			Bundle bundle = new Bundle();
			// Opens a category book by its index in pro.getCates(), after checking the network.
			bundle.putString("id", pro.getCates().get(position)
					.getId());
			intent.putExtras(bundle);
			startActivity(intent);
		}
		
	}

	private void setGoodBook() {
		CateDetail cate=pro.getGoodBook();
		// The panel is filled only for a book with a non-empty id; otherwise good_book_layout1 is
		// hidden.
		if(cate!=null && cate.getId()!=null &&!cate.getId().equals("")){
			String appIconUrl;  
			// Image paths that start with "http" are used as given, and all others are joined to
			// Const.PirHost.
			if(cate.getImg().startsWith("http")){
				appIconUrl=cate.getImg();
			}else{
				appIconUrl=Const.PirHost+cate.getImg();
			}
			AsyncImageLoader asyncImageLoader = AsyncImageLoader.getInstance();  
			Bitmap cachedImage = asyncImageLoader.loadDrawable(appIconUrl,  
					new ImageCallback() {  
	       
					public void imageLoaded(Bitmap imageDrawable,  
							String imageUrl) {  
										((ImageView)findViewById(R.id.good_book_img)).setImageBitmap(imageDrawable);  
					}  
				});      
			
			// A null return from loadDrawable shows the default image, and the callback sets the
			// bitmap when it is invoked.
			if (cachedImage == null) {  
				((ImageView)findViewById(R.id.good_book_img)).setImageResource(R.drawable.default_image);  
            }else{
                ((ImageView)findViewById(R.id.good_book_img)).setImageBitmap(cachedImage);
            }  
			((TextView)findViewById(R.id.good_book_name)).setText(cate.getTitle());
			((TextView)findViewById(R.id.good_book_author1)).setText(cate.getAuthor());
			((TextView)findViewById(R.id.good_book_read_num)).setText(cate.getReadedNum()+"");
			((TextView)findViewById(R.id.good_book_comm_num)).setText(cate.getAdviceNum()+"");
			String s="推荐理由："+cate.getSummer();
			SpannableString spanString = new SpannableString(s);        
		 	ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#808396"));
		 	// The span colors characters 0 to 4, which is the five-character label in front of the
		 	// summary.
		 	spanString.setSpan(span, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((TextView)findViewById(R.id.good_book_reson)).setText(spanString);
			findViewById(R.id.good_book_aa).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(PromotionActivity.this, ArticalSimpleDetailActivity.class);
					Bundle bundle = new Bundle();
					// The click reads the book from pro again at click time rather than using
					// cate.
					bundle.putString("id", pro.getGoodBook().getId());
					intent.putExtras(bundle);
					startActivity(intent);
					
				}
			});
		}else {
			findViewById(R.id.good_book_layout1).setVisibility(View.GONE);
		}
	}

}
