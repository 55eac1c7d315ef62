/*
 * Shows one article's detail as three swipeable pages, each the window of a child activity hosted
 * through a LocalActivityManager, with the middle page opened first. A background task fetches the
 * detail with the stored user key. On success the parsed result goes to the middle child, and the
 * saved font face, colours and size are applied to all three children. The side pages are filled
 * from the same parsed result only when selected. Once the detail has loaded, a tap toggles top
 * and bottom popup bars, and the public font setters save each choice to preferences and push it
 * to every child.
 */
package com.zaldario.reading;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldario.reading.adapter.BackAdapter;
import com.zaldario.reading.adapter.FontSetAdapter;
import com.zaldario.reading.adapter.FontSizeAdapter;
import com.zaldario.reading.adapter.MypagerAdapter;
import com.zaldario.reading.entity.ArticleDetailParser;
import com.zaldario.reading.entity.ArticleDetailParser.NameV;
import com.zaldario.reading.message.FlyMessage;
import com.zaldario.reading.utils.Const;
import com.zaldario.reading.utils.UserPreference;
import com.zaldario.reading.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ArticalDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Hosts the three child activities. It is created and given the saved state before
	 * initHomeViewPager starts the children through it, and the children are later looked up by
	 * the same string keys.
	 */
	LocalActivityManager manager = null;
	/**
	 * Set once a touch drifts more than 15 pixels from where it went down, so that releasing a
	 * swipe does not toggle the popup bars; cleared on each ACTION_DOWN.
	 */
	boolean isMoving = false;
	/**
	 * Popup bars built on first use: top and pop on the first release after the detail loads,
	 * show1 on the first tap of the settings button; each is null until then.
	 */
	private PopupWindow pop, top, show1;
	private List<View> listViews;
	private ViewPager viewPager;
	private ImageView[] images;
	/**
	 * Tab backgrounds by page index: nom holds the inactive drawable and nol the active one.
	 */
	private Integer[] nom, nol;
	private ViewGroup group;
	/**
	 * Null until the background fetch returns a result; touch handling and the page refills are
	 * skipped while it is null.
	 */
	public ArticleDetailParser parser;
	public View popView;
	/**
	 * id, name, author and icon come from the launching intent's extras; userkey and content are
	 * filled by the background fetch.
	 */
	private String id, name, author, content, userkey, icon;
	private List<NameV> fontChoices;
	/**
	 * One share service for the whole activity; the share button configures it on each press, and
	 * onActivityResult routes sign-in callbacks through it.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.share", RequestType.SOCIAL);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_detail);
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		initHomeViewPager();
		// Page 1 has no case in onPageSelected; its child is filled directly by getArticleDetail
		// once the fetch succeeds.
		viewPager.setCurrentItem(1);
		getArticleDetail();
	}

	private void initHomeViewPager() {
		// The four fields are read only when the extras contain an "id" key; otherwise they stay
		// null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("id")) {
				id = bundle.getString("id");
				name = bundle.getString("name");
				author = bundle.getString("author");
				icon = bundle.getString("icon");
			}
		}
		viewPager = (ViewPager) findViewById(R.id.home_viewPager);
		listViews = new ArrayList<View>();
		// Page order is fixed: 0 is DeirectoryActivity, 1 CatoryActivity, 2 SummerActivity, and
		// the string keys passed here are the ones later given to manager.getActivity.
		Intent intent1 = new Intent(this, DeirectoryActivity.class);
		listViews.add(getView("DeirectoryActivity", intent1));
		Intent intent2 = new Intent(this, CatoryActivity.class);
		listViews.add(getView("CatoryActivity", intent2));
		Intent intent3 = new Intent(this, SummerActivity.class);
		listViews.add(getView("SummerActivity", intent3));
		viewPager.setAdapter(new MypagerAdapter(listViews));
		viewPager.setOnPageChangeListener(new HomeViewPageChangeListener());
		// images[i] is the tab for page i; onClick maps a click on it to that page.
		images = new ImageView[3];
		images[0] = (ImageView) findViewById(R.id.tab1);
		images[0].setOnClickListener(this);
		images[1] = (ImageView) findViewById(R.id.tab2);
		images[1].setOnClickListener(this);
		images[2] = (ImageView) findViewById(R.id.tab3);
		images[2].setOnClickListener(this);
		nom = new Integer[3];
		nom[0] = R.drawable.tab_info_nom;
		nom[1] = R.drawable.tab_zaldario_nom;
		nom[2] = R.drawable.tab_catalog_nom;
		nol = new Integer[3];
		nol[0] = R.drawable.tab_info_active;
		nol[1] = R.drawable.tab_zaldario_active;
		nol[2] = R.drawable.tab_catalog_active;

	}

	private class HomeViewPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			// The tab bar is restyled first; then the page's child is refilled from the parsed
			// data each time page 0 or 2 is selected.
			showSelectBar(index);
			switch (index) {
			case 0:
				// Guarded on the parser and its summer field; the child is given the recommend and
				// writer lists.
				if (parser != null && parser.getSummer() != null) {
					DeirectoryActivity deirectoryActivity = (DeirectoryActivity) manager
							.getActivity("DeirectoryActivity");
					deirectoryActivity.initView(parser.getRecommend(),
							parser.getWriter());
				}
				break;

			case 2:
				// Guarded on the directory field; the child is given the summer and directory
				// data.
				if (parser != null && parser.getDirectory() != null) {
					SummerActivity summerActivity = (SummerActivity) manager
							.getActivity("SummerActivity");
					summerActivity.initView(parser.getSummer(),
							parser.getDirectory());
				}
				break;
			}
		}
	}

	/**
	 * Rebuilds layout params for all three tabs. The selected tab gets its active drawable and a
	 * 42 dp square, the others the inactive drawable and 29 dp. At density 2.0 that is 84 by 84
	 * pixels against 58 by 58, with a 60 pixel inset for the outer tabs.
	 */
	private void showSelectBar(int index) {

		for (int i = 0; i < images.length; i++) {
			RelativeLayout.LayoutParams lp;
			if (index == i) {
				images[i].setBackgroundResource(nol[i]);
				lp = new RelativeLayout.LayoutParams((int) (42 * Utils.getDensity(this)),
						(int) (42 * Utils.getDensity(this)));
			} else {
				images[i].setBackgroundResource(nom[i]);
				lp = new RelativeLayout.LayoutParams((int) (29 * Utils.getDensity(this)),
						(int) (29 * Utils.getDensity(this)));
			}

			// Tab 0 is pinned left and tab 2 right, each inset by 30 dp; tab 1 is centred
			// horizontally.
			if (i == 0) {
				lp.setMargins((int) (30 * Utils.getDensity(this)), 0, 0, 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				images[0].setLayoutParams(lp);
			} else if (i == 1) {
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				images[1].setLayoutParams(lp);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
			} else if (i == 2) {
				lp.setMargins(0, 0, (int) (30 * Utils.getDensity(this)), 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				images[2].setLayoutParams(lp);
			}

		}

	}

	private void setViewSize() {
	}

	/**
	 * Starts the child activity under the given manager key and returns its window's decor view as
	 * the page; this id parameter is the manager key, not the article id.
	 */
	private View getView(String id, Intent intent) {
		return manager.startActivity(id, intent).getDecorView();
	}

	@Override
	public void onClick(View v) {
		// Each tab image selects the page with its own index; other views are ignored.
		if (v == images[0]) {
			viewPager.setCurrentItem(0);
		} else if (v == images[1]) {

			viewPager.setCurrentItem(1);
		} else if (v == images[2]) {

			viewPager.setCurrentItem(2);
		}

	}

	/**
	 * Swaps the spinner layout and the content scroller: progressing shows the spinner,
	 * progressEnd the content.
	 */
	private void progressing() {
		findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.scorll_layout).setVisibility(View.GONE);
	}

	private void progressEnd() {
		findViewById(R.id.progress_layout).setVisibility(View.GONE);
		findViewById(R.id.scorll_layout).setVisibility(View.VISIBLE);
	}

	/**
	 * The fetch runs off the main thread; onPreExecute and onPostExecute run on the main thread
	 * and are the only steps here that touch views.
	 */
	private void getArticleDetail() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				progressing();
			}

			@Override
			protected Void doInBackground(Void... params) {
				FlyMessage message = new FlyMessage(ArticalDetailActivity.this);
				UserPreference
						.ensureIntializePreference(ArticalDetailActivity.this);
				// An empty string means no logged-in user; the favourite and comment buttons check
				// for exactly that value.
				userkey = UserPreference.read("userkey", "");
				// If the fetch yields no parser, onPostExecute only hides the spinner and touches
				// stay inactive.
				parser = message.getArticleDetail(id,
						ArticalDetailActivity.this, userkey);
				content = message.getMessage();
				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				progressEnd();
				if (parser != null) {

					((TextView) findViewById(R.id.title)).setText(name);
					CatoryActivity catoryActivity = (CatoryActivity) manager
							.getActivity("CatoryActivity");
					// Only the middle child is filled here; the side pages are filled when they
					// are selected.
					catoryActivity.setData(parser, id, name, author, content);

					// Saved styles are applied only after a successful fetch, once the children
					// hold the article data.
					initSet();
				}

			};

		}.execute();

	}

	/**
	 * Reapplies stored settings: a saved font face, the background and text colour pair only when
	 * a colour is saved, and the size index, which falls back to 0 when none was stored and is
	 * pushed to all three children either way.
	 */
	private void initSet() {
		UserPreference
				.ensureIntializePreference(ArticalDetailActivity.this);
		String name = UserPreference.read("font_face", null);
		if (name != null) {
			setFontFace(name);
		}
		String back = UserPreference.read("font_back", null);
		String color = UserPreference.read("font_color", null);
		if (color != null) {
			setFontBack(back, color);
		}
		
		int size = UserPreference.read("size", 0);
		((CatoryActivity) manager
				.getActivity("CatoryActivity")).setFontSize(size);
		((DeirectoryActivity) manager
				.getActivity("DeirectoryActivity")).setFontSize(size);
		((SummerActivity) manager
				.getActivity("SummerActivity")).setFontSize(size);

	}

	/**
	 * Where the current touch went down, compared with each move to decide isMoving.
	 */
	private float x, y;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Nothing is acted on until the detail has loaded, and every event is still passed to
		// super so the pages scroll and receive taps.
		if (parser != null) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				// The first release after loading builds both bars; getPopwindow reads the
				// parser's comment count, so it cannot run earlier.
				if (top == null) {
					getTopPop();
					getPopwindow();
					
				}
				if (!isMoving) {
					if (!top.isShowing()) {
						// Showing is delayed 200 ms on a worker thread and then posted to
						// mHandler, which was created on the main thread, so the popups are shown
						// from the main thread.
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									Thread.sleep(200);
									mHandler.sendEmptyMessage(0);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();

					} else {
						// A release while the bars are showing hides both, plus the settings panel
						// if it is open.
						top.dismiss();
						pop.dismiss();
						if (show1 != null && show1.isShowing()) {
							show1.dismiss();
						}
					}
				}

			} else if (ev.getAction() == MotionEvent.ACTION_DOWN) {

				isMoving = false;
				x = ev.getX();
				y = ev.getY();
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				float xx = ev.getX();
				float yy = ev.getY();
				// Movement beyond 15 pixels on either axis counts as a drag: open bars are hidden
				// and the coming release will not reopen them. A touch going down at (100, 200)
				// and moving to (110, 220) is a drag because 20 exceeds 15.
				if (Math.abs(xx - x) > 15 || Math.abs(yy - y) > 15) {
					if (top != null && top.isShowing()) {
						top.dismiss();
						pop.dismiss();
						if (show1 != null && show1.isShowing()) {
							show1.dismiss();
						}
					}
					isMoving = true;
				}

			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Message 0 shows the top bar offset by getStatusBarHeight and the bottom bar at the screen
	 * bottom. The favourite icon is pressed when getCollect() is 1.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				top.showAtLocation((View) findViewById(R.id.back), Gravity.TOP, 0,
						Utils.getStatusBarHeight(ArticalDetailActivity.this));
				pop.showAtLocation((View) findViewById(R.id.back), Gravity.BOTTOM, 0,
						0);
				if (parser.getCollect() == 1) {
					popView.findViewById(R.id.favate).setBackgroundResource(
							R.drawable.favate_press);
				} else {
					popView.findViewById(R.id.favate).setBackgroundResource(
							R.drawable.favate);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Builds the bottom bar, screen width by 52 dp, and wires its four buttons; it needs parser to
	 * be set because it reads the comment count.
	 */
	private void getPopwindow() {
		popView = LayoutInflater.from(ArticalDetailActivity.this).inflate(
				R.layout.setting_bottom, null);
		pop = new PopupWindow(popView,
				Utils.getPhoneWidth(ArticalDetailActivity.this),
				(int) (52 * Utils.getDensity(this)));
		popView.findViewById(R.id.set1).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The settings panel is built on first use and then toggled; it is shown
						// 51 dp up from the bottom edge so it sits over the bottom bar.
						if (show1 == null) {
							getShow();
						}
						if (!show1.isShowing()) {
							show1.showAtLocation(
									(View) findViewById(R.id.back),
									Gravity.BOTTOM,
									0,
									(int) (51 * Utils
											.getDensity(ArticalDetailActivity.this)));
						} else {
							show1.dismiss();
						}
					}
				});
		popView.findViewById(R.id.favate).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// op 1 adds a favourite, and op 2 removes it when the article is already
						// collected.
						if (userkey.equals("")) {
							Toast.makeText(ArticalDetailActivity.this, "您还没有登录",
									Toast.LENGTH_SHORT).show();
						} else {
							// The request itself is made by the middle child activity, with this
							// activity passed along.
							int op = 1;
							if (parser.getCollect() == 1) {
								op = 2;
							}
							((CatoryActivity) manager
									.getActivity("CatoryActivity")).collect(op,
									ArticalDetailActivity.this);
						}
					}
				});
		popView.findViewById(R.id.set3).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Commenting also needs a user key; without one only a toast is shown,
						// otherwise the comment screen receives the article's name, author and id.
						if (userkey.equals("")) {
							Toast.makeText(ArticalDetailActivity.this, "您还没有登录",
									Toast.LENGTH_SHORT).show();
						} else {

							Intent intent = new Intent(
									ArticalDetailActivity.this,
									ArticalCommentActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("name", name);
							bundle.putString("author", author);
							bundle.putString("id", id);
							intent.putExtras(bundle);
							startActivity(intent);

						}

					}
				});
		popView.findViewById(R.id.set4).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Records a share event for analytics, then sets the share text from the
						// name and an article link built with the id, uses the icon as the image,
						// and gives the same link to the other share targets.
						MobclickAgent.onEvent(ArticalDetailActivity.this,
								"share_btn");
						mController.setShareContent("这本《" + name
								+ "》真心不错，特别推荐给你看看。http://m.bookshare.example/book/share/1/id/"+id);
						mController.setShareMedia(new UMImage(
								ArticalDetailActivity.this,  
								icon)); 
						mController.getConfig().supportQQPlatform(ArticalDetailActivity.this,"http://m.bookshare.example/book/share/1/id/"+id);
						String appID = "YOUR_WX_APP_ID";
						String contentUrl = "http://m.bookshare.example/book/share/1/id/"+id;
						UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(ArticalDetailActivity.this, appID, contentUrl);
						wxHandler.setWXTitle("这本《" + name
								+ "》真心不错，特别推荐给你看看。");
						UMWXHandler wxCircleHandler = mController.getConfig().supportWXCirclePlatform(ArticalDetailActivity.this, appID, contentUrl);
						wxCircleHandler.setCircleTitle("这本《" + name
								+ "》真心不错，特别推荐给你看看。");
						// Platform order is set and the unwanted platforms removed before
						// openShare, so the share panel lists only the remaining ones.
						mController.getConfig().setPlatformOrder(SHARE_MEDIA.SINA,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ);
						
						mController.getConfig().removePlatform(SHARE_MEDIA.EMAIL,SHARE_MEDIA.QZONE,SHARE_MEDIA.SMS,SHARE_MEDIA.TENCENT,SHARE_MEDIA.RENREN,SHARE_MEDIA.DOUBAN);
						mController.openShare(ArticalDetailActivity.this, false);
						// The Sina sign-in handler is registered after the panel opens;
						// onActivityResult later finds it by request code.
						mController.getConfig().setSsoHandler(new SinaSsoHandler());
						 
					}
				});
		// The comment count is written only when nonzero, so a zero count leaves the layout's own
		// text in place.
		if(parser.getComment_num()!=0){
			((TextView)popView.findViewById(R.id.tab_num)).setText(parser.getComment_num()+"");
		}
	}

	/**
	 * Builds the settings panel, screen width by 165 dp (about 247 pixels at density 1.5), with
	 * three grids for font faces, font sizes and backgrounds. Heading sizes are 12 times
	 * Utils.getTextSize, truncated to an int.
	 */
	private void getShow() {
		View popView1 = LayoutInflater
				.from(ArticalDetailActivity.this)
				.inflate(R.layout.set_next,
						null);
		show1 = new PopupWindow(popView1,
				Utils.getPhoneWidth(ArticalDetailActivity.this),
				(int) (Utils.getDensity(this) * 165));
		((TextView) popView1.findViewById(R.id.font_font)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(Utils.getTextSize(this)*12));
		((TextView) popView1.findViewById(R.id.font_size)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(Utils.getTextSize(this)*12));
		((TextView) popView1.findViewById(R.id.font_back)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(Utils.getTextSize(this)*12));
		// Must run before the font adapter is created, since it fills fontChoices.
		loadFontChoices();
		GridView grid1 = (GridView) popView1.findViewById(R.id.grid1);

		FontSetAdapter adapter = new FontSetAdapter(this, fontChoices);
		grid1.setAdapter(adapter);

		GridView grid2 = (GridView) popView1.findViewById(R.id.grid2);
		FontSizeAdapter adapter1 = new FontSizeAdapter(this);
		grid2.setAdapter(adapter1);

		GridView grid3 = (GridView) popView1.findViewById(R.id.grid3);
		BackAdapter adapter2 = new BackAdapter(this);
		grid3.setAdapter(adapter2);
	}

	/**
	 * Offers only fonts that are both present under /sdcard/zaldario/ttf/ and listed by the parser.
	 * The list is empty, with a toast, when the directory is missing, cannot be listed, or holds
	 * no .ttf, .ttc or .otf file.
	 */
	private void loadFontChoices() {

		File f = new File(Const.TTFPath);
		String[] fonts = null;
		if (f.exists()) {
			fonts = f.list();
		}
		if (fonts != null && !hasNoFontFile(fonts)) {
			fontChoices = getNameV(fonts);

		} else {
			Toast.makeText(this, "无可选字体", Toast.LENGTH_SHORT).show();
			fontChoices = new ArrayList<NameV>();
		}
	}

	/**
	 * Returns false as soon as any name ends in .ttf, .ttc or .otf in any letter case, so
	 * ["a.TXT", "b.OTF"] gives false; an empty array gives true.
	 */
	private boolean hasNoFontFile(String[] s) {
		for (String ss : s) {
			if (ss.toLowerCase().endsWith(".ttf")
					|| ss.toLowerCase().endsWith(".ttc")
					|| ss.toLowerCase().endsWith(".otf")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Keeps the parser's font order: each listed font is added once for every file name equal to
	 * its value. With files ["a.ttf", "b.otf"] and listed values a.ttf and c.ttf, the result holds
	 * only the a.ttf entry. The match is exact and case-sensitive, unlike the extension check.
	 */
	private List<NameV> getNameV(String[] s) {

		List<NameV> nvs = new ArrayList<ArticleDetailParser.NameV>();
		for (NameV nv : parser.getFonts()) {
			for (int i = 0; i < s.length; i++) {
				if (s[i].equals(nv.getValue()))
					nvs.add(nv);
			}
		}

		return nvs;
	}

	/**
	 * Builds the top bar, screen width by 100 dp, holding the title and author texts and two 44 by
	 * 26 buttons. The buttons are scaled by getPhoneHDensity rather than getDensity and inset 15
	 * raw pixels from each side.
	 */
	private void getTopPop() {
		View popView1 = LayoutInflater
				.from(ArticalDetailActivity.this)
				.inflate(R.layout.top_setting,
						null);
		top = new PopupWindow(popView1,
				Utils.getPhoneWidth(ArticalDetailActivity.this),
				(int) (100 * Utils.getDensity(ArticalDetailActivity.this)));

		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				(int) (44 * Utils.getPhoneHDensity(ArticalDetailActivity.this)),
				(int) (26 * Utils.getPhoneHDensity(ArticalDetailActivity.this)));
		lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp2.setMargins(15, 0, 0, 0);
		lp2.addRule(RelativeLayout.CENTER_VERTICAL);

		popView1.findViewById(R.id.topbar_btn_left).setLayoutParams(lp2);
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
				(int) (44 * Utils.getPhoneHDensity(ArticalDetailActivity.this)),
				(int) (26 * Utils.getPhoneHDensity(ArticalDetailActivity.this)));
		lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp3.addRule(RelativeLayout.CENTER_VERTICAL);
		lp3.setMargins(0, 0, 15, 0);
		popView1.findViewById(R.id.topbar_btn_right).setLayoutParams(lp3);

		((TextView) popView1.findViewById(R.id.topbar_title)).setText(name);
		((TextView) popView1.findViewById(R.id.topbar_author)).setText("作者:"
				+ author);
		popView1.findViewById(R.id.topbar_btn_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						back();
					}
				});
		popView1.findViewById(R.id.topbar_btn_right).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Related content counts as absent only when there is no video and the
						// link, e-book and printed-book lists are all empty; the promotion list is
						// not checked but is still passed on.
						if (parser.getVidio() == null && parser.getLinks().size() == 0
								&& parser.getEbooks().size() == 0 && parser.getPbooks().size() == 0) {
							Toast.makeText(ArticalDetailActivity.this, "抱歉，暂无相关内容",
									Toast.LENGTH_SHORT).show();
						} else {
							MobclickAgent.onEvent(ArticalDetailActivity.this,
									"actcle_about_btn");
							Intent intent = new Intent(
									ArticalDetailActivity.this,
									ArticalAboutActivity.class);
							Bundle b = new Bundle();
							b.putSerializable("vedio", parser.getVidio());
							b.putSerializable("link", (Serializable) parser.getLinks());
							b.putSerializable("pbook", (Serializable)parser.getPbooks());
							b.putSerializable("ebook", (Serializable)parser.getEbooks());
							b.putSerializable("otherbook", (Serializable)parser.getPromotionBooks());
							b.putString("name", name);
							intent.putExtras(b);
							startActivity(intent);
						}
					}
				});
	}

	/**
	 * A file that cannot be loaded leaves the children unchanged, yet the name is still saved, so
	 * initSet tries it again on the next open.
	 */
	public void setFontFace(String name) {
		Typeface face = getFace(name);
		if(face!=null){
		((CatoryActivity) manager.getActivity("CatoryActivity"))
				.setFont(face);
		((DeirectoryActivity) manager.getActivity("DeirectoryActivity"))
				.setFont(face);
		((SummerActivity) manager.getActivity("SummerActivity")).setFont(face);
		}
		UserPreference
				.ensureIntializePreference(ArticalDetailActivity.this);
		UserPreference.save("font_face", name);
	}

	private Typeface getFace(String name) {

		Typeface typeFace = null;
		// The name is joined to Const.TTFPath by plain string concatenation; any exception from
		// createFromFile is caught and yields null.
		File ff = new File(Const.TTFPath + name);
		try {
			typeFace = Typeface.createFromFile(ff);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return typeFace;
	}

	/**
	 * The background colour goes on the root view and the text colour to each child; both strings
	 * are saved as given, for initSet to reapply.
	 */
	public void setFontBack(String back, String color) {
		findViewById(R.id.back).setBackgroundColor(Color.parseColor(back));

		((CatoryActivity) manager.getActivity("CatoryActivity"))
				.setFontColor(color);
		((DeirectoryActivity) manager.getActivity("DeirectoryActivity"))
				.setFontColor(color);
		((SummerActivity) manager.getActivity("SummerActivity"))
				.setFontColor(color);
		UserPreference
				.ensureIntializePreference(ArticalDetailActivity.this);
		UserPreference.save("font_back", back);
		UserPreference.save("font_color", color);
	}

	/**
	 * The index is saved before it is applied, and it is the same value initSet reads back, with a
	 * default of 0.
	 */
	public void setFontSize(int position) {
		UserPreference
				.ensureIntializePreference(ArticalDetailActivity.this);
		UserPreference.save("size", position);
		((CatoryActivity) manager.getActivity("CatoryActivity"))
				.setFontSize(position);
		((DeirectoryActivity) manager.getActivity("DeirectoryActivity"))
				.setFontSize(position);
		((SummerActivity) manager.getActivity("SummerActivity"))
				.setFontSize(position);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the sign-in result to the handler registered for this request code, if there is
		// one.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Dismisses any showing popup before finishing, so none stays attached to the closing window.
	 */
	private void back() {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
		if (top != null && top.isShowing()) {
			top.dismiss();
		}
		if (show1 != null && show1.isShowing()) {
			show1.dismiss();
		}
		ArticalDetailActivity.this.finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled on key release, and the event still goes to super afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			back();
		}
		return super.dispatchKeyEvent(event);
	}

	public void onPause() {
		super.onPause();
		// Pause and resume are reported to the analytics library in step with the activity
		// lifecycle.
		MobclickAgent.onPause(this);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
