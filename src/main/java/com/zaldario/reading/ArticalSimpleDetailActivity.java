/*
 * Shows a summary page for one book, identified by the "id" extra. The book record is fetched in a
 * background task, and the page then fills the cover, title, counters and three labelled text
 * blocks. From there the user can toggle the read and recommend marks, toggle a want-to-read flag,
 * or open the full-text screen. Each network action runs in an AsyncTask: the background step
 * calls FlyMessage and the UI step updates the views. All of them share the bean field, which
 * getCateSimple must fill before setData attaches the click listeners that start the other
 * actions.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldario.reading.entity.CateSimpleBean;
import com.zaldario.reading.entity.CollectParser;
import com.zaldario.reading.message.FlyMessage;
import com.zaldario.reading.utils.AsyncImageLoader;
import com.zaldario.reading.utils.AsyncImageLoader.ImageCallback;
import com.zaldario.reading.utils.Const;
import com.zaldario.reading.utils.UserPreference;
import com.zaldario.reading.utils.Utils;

public class ArticalSimpleDetailActivity extends Activity implements
		OnClickListener {

	private ImageView image;
	/**
	 * Result of the last like/read request, written on the background thread and read in
	 * onPostExecute; onPreExecute resets it to false before each request.
	 */
	private boolean isSuccess;
	/**
	 * Book record from getCateSimple; null until that task finishes, or if it fails, and changed
	 * locally after each successful toggle.
	 */
	private CateSimpleBean bean;
	/**
	 * Book id from the launching intent, used for the initial fetch and for every later request.
	 */
	private String id;
	/**
	 * Response of the last want-to-read request; a null value is treated as failure.
	 */
	private CollectParser collParser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_detail);
		// Order matters: initView must read id before getCateSimple uses it in the background.
		initView();
		setViewSize();
		getCateSimple();
	}

	private void initView() {
		// Requires the intent to carry an extras bundle with "id"; getExtras() returns null when
		// there are none, and this line would then throw.
		id = getIntent().getExtras().getString("id");
		image = (ImageView) findViewById(R.id.topbar_title);
		image.setBackgroundResource(R.drawable.title_simple_book);
		findViewById(R.id.topbar_btn_right).setVisibility(View.GONE);
		findViewById(R.id.topbar_btn_left).setVisibility(View.VISIBLE);
		findViewById(R.id.topbar_btn_left).setOnClickListener(this);
	}

	private void setViewSize() {
		// Sizes are base values scaled by the Utils density factors, e.g. a height factor of 2.0
		// gives an 88 px bar; the 15 px left margin below is not scaled.
		RelativeLayout.LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (44 * Utils
						.getPhoneHDensity(this)));
		findViewById(R.id.carol_topbar).setLayoutParams(params);

		params = new LayoutParams(
				(int) (109 * Utils.getPhoneWDensity(this)),
				(int) (22 * Utils.getPhoneHDensity(this)));
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		findViewById(R.id.topbar_title).setLayoutParams(params);

		params = new LayoutParams( (int) (44 * Utils.getPhoneWDensity(this)),
				(int) (26 * Utils.getPhoneHDensity(this)));
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.setMargins(15, 0, 0, 0);
		findViewById(R.id.topbar_btn_left).setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		// One listener dispatches on view id; the book buttons get this listener only in setData,
		// so those branches run only once bean is loaded.
		if (v.getId() == R.id.topbar_btn_left) {
			this.finish();
		} else if (v.getId() == R.id.gotolook) {
			Intent intent = new Intent(this, ArticalDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", bean.getId());
			bundle.putString("name", bean.getTitle());
			bundle.putString("author", bean.getAuthor());
			// Image paths starting with "http" are used as they are, others are prefixed with
			// Const.PirHost, the same rule setData applies.
			bundle.putString("icon", bean.getImg().startsWith("http") ? bean.getImg() : Const.PirHost + bean.getImg());
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v.getId() == R.id.good_book_zan_layout) {// 点赞
			zanAndRead(true);
		} else if (v.getId() == R.id.good_book_read_layout) {// 阅读
			zanAndRead(false);
		} else if (v.getId() == R.id.gotodoupan) {// +想读
			collect();
		}
	}

	/**
	 * Shows the spinner and hides the content; progressEnd reverses it.
	 */
	private void progressing() {
		findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.scorll_layout).setVisibility(View.GONE);
	}

	private void progressEnd() {
		findViewById(R.id.progress_layout).setVisibility(View.GONE);
		findViewById(R.id.scorll_layout).setVisibility(View.VISIBLE);
	}

	private void getCateSimple() {
		new AsyncTask<Void, Void, Void>() {
			protected void onPreExecute() {
				progressing();
			}

			@Override
			protected Void doInBackground(Void... params) {
				FlyMessage message = new FlyMessage(ArticalSimpleDetailActivity.this);
				bean = message.getCateSimple(id);
				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				progressEnd();
				// When the fetch returned null, only the spinner goes away and the content area
				// stays hidden.
				if (bean != null) {
					setData();
				} else {
					findViewById(R.id.scorll_layout).setVisibility(View.GONE);
				}
			}
		}.execute();
	}

	private void setData() {
		// Want-to-read state 1 gives the black button with icon_want_1, any other value the green
		// one with icon_want_0; collect() swaps these after a successful toggle.
		if (bean.getIs_want_read() == 1) {
			findViewById(R.id.gotodoupan)
					.setBackgroundResource(R.drawable.black_corners_normal);
			findViewById(R.id.want_read_img1).setBackgroundResource(
					R.drawable.icon_want_1);
		} else {
			findViewById(R.id.gotodoupan)
					.setBackgroundResource(R.drawable.green_corners_normal);
			findViewById(R.id.want_read_img1).setBackgroundResource(
					R.drawable.icon_want_0);
		}
		findViewById(R.id.good_book_read_layout).setOnClickListener(this);
		findViewById(R.id.good_book_zan_layout).setOnClickListener(this);
		findViewById(R.id.gotodoupan).setOnClickListener(this);
		String appIconUrl = null;
		if (bean.getImg().startsWith("http")) {
			appIconUrl = bean.getImg();
		} else {
			appIconUrl = Const.PirHost + bean.getImg();
		}
		AsyncImageLoader asyncImageLoader = AsyncImageLoader.getInstance();
		// A non-null return is shown at once; otherwise the default image is shown and the
		// callback replaces it when a bitmap arrives.
		Bitmap cachedImage = asyncImageLoader.loadDrawable(appIconUrl,
				new ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {
						((ImageView) findViewById(R.id.good_book_img))
								.setImageBitmap(imageDrawable);
					}
				});
		if (cachedImage == null) {
			((ImageView) findViewById(R.id.good_book_img))
					.setImageResource(R.drawable.default_image);
		} else {
			((ImageView) findViewById(R.id.good_book_img))
					.setImageBitmap(cachedImage);
		}
		((TextView) findViewById(R.id.good_book_name)).setText(bean.getTitle());
		((TextView) findViewById(R.id.good_book_author1)).setText(bean
				.getAuthor());
		((TextView) findViewById(R.id.good_book_read_num)).setText(""
				+ bean.getReadedNum());
		((TextView) findViewById(R.id.good_book_comm_num)).setText(""
				+ bean.getRecommedNum());
		// Read state 1 shows btn_read_0 with front_color6 text, otherwise btn_read_1 with white
		// text; zanAndRead applies the same mapping after a toggle.
		if (bean.getIsReaded() == 1) {
			findViewById(R.id.good_book_read_img).setBackgroundResource(
					R.drawable.btn_read_0);
			((TextView) findViewById(R.id.good_book_read_num))
					.setTextColor(getResources()
							.getColor(R.color.front_color6));
			findViewById(R.id.good_book_read_layout).setClickable(true);
		} else {
			findViewById(R.id.good_book_read_img).setBackgroundResource(
					R.drawable.btn_read_1);
			((TextView) findViewById(R.id.good_book_read_num))
					.setTextColor(getResources().getColor(R.color.white));
		}
		// Same mapping for recommendations: 1 gives btn_commend_0 with front_color6, otherwise
		// btn_commend_1 with white.
		if (bean.getIsRecommed() == 1) {
			findViewById(R.id.good_book_comm_img).setBackgroundResource(
					R.drawable.btn_commend_0);
			findViewById(R.id.good_book_zan_layout).setClickable(true);
			((TextView) findViewById(R.id.good_book_comm_num))
					.setTextColor(getResources()
							.getColor(R.color.front_color6));
		} else {
			findViewById(R.id.good_book_comm_img).setBackgroundResource(
					R.drawable.btn_commend_1);
			((TextView) findViewById(R.id.good_book_comm_num))
					.setTextColor(getResources().getColor(R.color.white));
		}
		String reason = "推荐理由："+bean.getSummer();
		SpannableString mSpannableString = new SpannableString(reason);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(
				Color.parseColor("#808396"));
		// Span 0 to 5 colours only the five-character label prefix grey, leaving the field value
		// in the TextView's own colour; a label of another length needs a different end index.
		mSpannableString.setSpan(colorSpan,0,5,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView) findViewById(R.id.pomotion_reson)).setText(mSpannableString);
		String intro = "内容简介："+bean.getContent();
		SpannableString mSpannableString2 = new SpannableString(intro);
		ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(
				Color.parseColor("#808396"));
		mSpannableString2.setSpan(colorSpan2,0,5,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView) findViewById(R.id.book_intro)).setText(mSpannableString2);
		String writer = "作者小传："+bean.getWriter();
		SpannableString mSpannableString3 = new SpannableString(writer);
		ForegroundColorSpan colorSpan3 = new ForegroundColorSpan(
				Color.parseColor("#808396"));
		mSpannableString3.setSpan(colorSpan3,0,5,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView) findViewById(R.id.book_writer)).setText(mSpannableString3);
		// With no full content, the full-text button is hidden and the want-to-read prompt and
		// count are filled; otherwise the want-to-read button is hidden and gotolook becomes
		// clickable.
		if (bean.getHasContent() == 0) {// 没有完整内容
			findViewById(R.id.gotolook).setVisibility(View.GONE);
			((TextView) findViewById(R.id.doupan_text)).setText("希望看到"+"《"
					+ bean.getTitle() + "》"
					+"的青禾精读内容？点击下面按钮，把它加入到【我的书房】吧，我们会优先处理大家最想看的书");
			// E.g. a count of 12 is shown as "12人想读".
			int wantNum = bean.getWantReadNum();
			((TextView) findViewById(R.id.good_book_want_num)).setText(wantNum
					+ "人想读");
			findViewById(R.id.gotodoupan).setOnClickListener(this);
			findViewById(R.id.doupan_text).setVisibility(View.GONE);
		} else {
			findViewById(R.id.gotodoupan).setVisibility(View.GONE);
			findViewById(R.id.gotolook).setOnClickListener(this);
			findViewById(R.id.doupan_text).setVisibility(View.GONE);
		}
	}

	/*
	 * 点赞 和阅读功能,true：点赞，false,阅读
	 */
	private void zanAndRead(final boolean zan) {
		// The zan argument selects the target: true sends to Const.zan using the recommend state,
		// false sends to Const.read using the read state.
		new AsyncTask<Void, Void, Void>() {
			protected void onPreExecute() {
				isSuccess = false;
			}

			@Override
			protected Void doInBackground(Void... params) {
				FlyMessage message = new FlyMessage(ArticalSimpleDetailActivity.this);
				String url = "";
				// op is the inverse of the current state: 1 when not yet marked, 0 when marked, so
				// each tap toggles; e.g. IsRecommed 1 sends op 0.
				int op = 0;
				if (zan) {
					url = Const.zan;
					if (bean.getIsRecommed() == 1) {
						op = 0;
					} else {
						op = 1;
					}
				} else {
					url = Const.read;
					if (bean.getIsReaded() == 1) {
						op = 0;
					} else {
						op = 1;
					}
				}
				// Sends the intent id rather than bean.getId().
				isSuccess = message.zanAndRead(url, id, op);
				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// On success the local flag flips, the counter moves by one and the icon and
				// colour follow setData's mapping; the text is computed before the bean count
				// changes, so both end up equal, e.g. 7 becomes 8 in both.
				if (isSuccess) {
					if (!zan) {
						if (bean.getIsReaded() == 1) {
							bean.setIsReaded(0);
							((TextView) findViewById(R.id.good_book_read_num))
									.setText(""
											+ (bean.getReadedNum() - 1));
							bean.setReadedNum(bean.getReadedNum() - 1);
							findViewById(R.id.good_book_read_img)
									.setBackgroundResource(R.drawable.btn_read_1);
							((TextView) findViewById(R.id.good_book_read_num)).setTextColor(getResources()
									.getColor(R.color.white));
						} else {
							// Only marking, not unmarking, sets the application-level readed flag
							// to 1.
							bean.setIsReaded(1);
							((BaseAppcation)getApplication()).setReaded(1);
							((TextView) findViewById(R.id.good_book_read_num))
									.setText(""
											+ (bean.getReadedNum() + 1));
							bean.setReadedNum(bean.getReadedNum() + 1);
							findViewById(R.id.good_book_read_img)
									.setBackgroundResource(R.drawable.btn_read_0);
							((TextView) findViewById(R.id.good_book_read_num)).setTextColor(getResources()
									.getColor(R.color.front_color6));
						}
					} else {
						if (bean.getIsRecommed() == 1) {
							bean.setIsRecommed(0);
							((TextView) findViewById(R.id.good_book_comm_num))
									.setText(""
											+ (bean.getRecommedNum() - 1));
							bean.setRecommedNum(bean.getRecommedNum() - 1);
							findViewById(R.id.good_book_comm_img)
									.setBackgroundResource(R.drawable.btn_commend_1);
							((TextView) findViewById(R.id.good_book_comm_num)).setTextColor(getResources()
									.getColor(R.color.white));
						} else {
							// Only marking sets the application-level promotion flag to 1.
							bean.setIsRecommed(1);
							((BaseAppcation)getApplication()).setPromotion(1);
							((TextView) findViewById(R.id.good_book_comm_num))
									.setText(""
											+ (bean.getRecommedNum() + 1));
							bean.setRecommedNum(bean.getRecommedNum() + 1);
							findViewById(R.id.good_book_comm_img)
									.setBackgroundResource(R.drawable.btn_commend_0);
							((TextView) findViewById(R.id.good_book_comm_num)).setTextColor(getResources()
									.getColor(R.color.front_color6));
						}
					}
				} else {
					Toast.makeText(ArticalSimpleDetailActivity.this, "提交数据失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
	
	/**
	 * Toggles the want-to-read flag for the book, with the server returning the new want count.
	 */
	private void collect(){
		new AsyncTask<Void, Void, Void>() {
			protected void onPreExecute() {
			}
			@Override
			protected Void doInBackground(Void... params) {
				FlyMessage message = new FlyMessage(ArticalSimpleDetailActivity.this);
				// Preferences are initialised before the read; a missing "userkey" yields an empty
				// string.
				UserPreference.ensureIntializePreference(ArticalSimpleDetailActivity.this);
				String userkey = UserPreference.read("userkey", "");
				int op = 0;
				// Same inversion as in zanAndRead: currently wanted sends op 0, otherwise 1.
				if(bean.getIs_want_read() == 1){
					op=0;
				}else{
					op=1;
				}
				collParser = message.addWantRead(userkey, id, 1, op);
				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if ( collParser != null && collParser.isSucess()) {
					BaseAppcation app = (BaseAppcation)getApplication();
					app.setWantread(1);
					// The views are chosen from the old flag before it flips below: an old value
					// of 1 gives the green button and icon_want_0, then the flag becomes 0.
					findViewById(R.id.gotodoupan)
					.setBackgroundResource(bean.getIs_want_read() == 1 ? R.drawable.green_corners_normal : R.drawable.black_corners_normal);
					findViewById(R.id.want_read_img1).setBackgroundResource(
							bean.getIs_want_read() == 1 ? R.drawable.icon_want_0 : R.drawable.icon_want_1);
					((TextView) findViewById(R.id.good_book_want_num)).setText(collParser
							.getNumColl() + "人想读");
					if(bean.getIs_want_read() == 1){
						bean.setIs_want_read(0);
					}else{
						bean.setIs_want_read(1);
					}
				} else {
					// Both a null response and an unsuccessful one end here.
					Toast.makeText(ArticalSimpleDetailActivity.this, "操作失败",
							Toast.LENGTH_SHORT).show();	
				}
			}
		}.execute();
	}

}
