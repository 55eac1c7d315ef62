/*
 * Hosts three child activities as pages of a ViewPager, embedding each one through a
 * LocalActivityManager and switching between them with three tab labels and a moving arrow.
 * initHomeViewPager starts the children under fixed ids, and later code uses those ids to fetch
 * them back: NewOnActivity for back navigation, MyBooksActivity for refreshes and the tip popup.
 * Lifecycle callbacks are forwarded to the manager so the children pause, resume and are destroyed
 * with the host. onResume reads refresh flags kept on the application object and clears them. Back
 * presses return to the first page, and from there a second press within 2.5 seconds exits.
 */
package com.zaldario.reading;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldario.reading.adapter.CanReadAdapter;
import com.zaldario.reading.adapter.MypagerAdapter;
import com.zaldario.reading.entity.CateDetailList;
import com.zaldario.reading.utils.Utils;
import com.zaldario.reading.utils.VertionManage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener {
	private ViewPager homeViewPager;
	private List<View> homeListViews;
	private ImageView jiantou;
	private TextView[] texts;
	private boolean isBack;

	/**
	 * Static reference set to the most recently created instance in onCreate.
	 */
	public static MainActivity intance;
	private ViewGroup group;
	LocalActivityManager manager = null;
	/**
	 * Marker shown elsewhere, hidden here whenever page 2 is selected.
	 */
	public ImageView UpdateImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_control);
		intance = this;
		manager = new LocalActivityManager(this, true);
		// Must run before initHomeViewPager, because that method starts the child activities
		// through this manager.
		manager.dispatchCreate(savedInstanceState);
		initHomeViewPager();
		setViewSize();
		// 版本更新管理
		new VertionManage(this);

	}

	private void initHomeViewPager() {
		// 更新提示
		UpdateImg = (ImageView) findViewById(R.id.book_update);

		jiantou = (ImageView) findViewById(R.id.jiantou);
		homeViewPager = (ViewPager) findViewById(R.id.home_viewPager);

		homeListViews = new ArrayList<View>();

		Intent interActivity = new Intent(MainActivity.this,
				PromotionActivity.class);

		// The order of adds fixes the page indexes: 0 promotion, 1 new, 2 my books. texts[i],
		// onResume and dispatchKeyEvent all depend on these indexes.
		homeListViews.add(getView("PromotionActivity", interActivity));

		Intent newActivity = new Intent(MainActivity.this, NewOnActivity.class);

		homeListViews.add(getView("NewOnActivity", newActivity));

		Intent bookActivity = new Intent(MainActivity.this,
				MyBooksActivity.class);

		homeListViews.add(getView("MyBooksActivity", bookActivity));

		homeViewPager.setAdapter(new MypagerAdapter(homeListViews));
		homeViewPager.setOnPageChangeListener(new HomeViewPageChangeListener());

		texts = new TextView[3];
		texts[0] = (TextView) findViewById(R.id.text1);
		texts[1] = (TextView) findViewById(R.id.text2);
		texts[2] = (TextView) findViewById(R.id.text3);

		for (TextView t : texts) {
			t.setOnClickListener(this);

		}

		showSelectBar(0);

		findViewById(R.id.topbar_btn_right).setOnClickListener(this);

		// Without a network the pager opens on page 2, where saved books can be read offline.
		if (!Utils.hasNetwork(this)) {
			homeViewPager.setCurrentItem(2);
			Toast.makeText(MainActivity.this, "无网络，可离线阅读您收藏的图书",
					Toast.LENGTH_SHORT).show();
		}

	}

	private void setViewSize() {
		// 设置标题栏总的
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (44 * Utils.getPhoneHDensity(this)));
		findViewById(R.id.carol_topbar).setLayoutParams(lp);

		// title部分
		LayoutParams lp1 = new LayoutParams(
				(int) (109 * Utils.getPhoneWDensity(this)),
				(int) (22 * Utils.getPhoneHDensity(this)));
		lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
		findViewById(R.id.topbar_title).setLayoutParams(lp1);

		LayoutParams lp2 = new LayoutParams(
				(int) (44 * Utils.getPhoneWDensity(this)),
				(int) (26 * Utils.getPhoneHDensity(this)));
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp2.addRule(RelativeLayout.CENTER_VERTICAL);
		lp2.setMargins(0, 0, 15, 0);
		findViewById(R.id.topbar_btn_right).setLayoutParams(lp2);

		LinearLayout ll = (LinearLayout) findViewById(R.id.home_bar_layout);
		LayoutParams lp3 = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (50 * Utils.getPhoneHDensity(this)));
		lp3.addRule(RelativeLayout.BELOW, R.id.top);
		ll.setGravity(Gravity.CENTER);
		ll.setLayoutParams(lp3);

		LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				(int) (37 * Utils.getPhoneWDensity(this)));
		// The negative top margin pulls the tab labels up by 3 density units.
		lp4.setMargins((int) (5 * Utils.getDensity(this)),
				(int) (-3 * Utils.getDensity(this)),
				(int) (5 * Utils.getDensity(this)), 0);
		lp4.gravity = Gravity.CENTER;
		lp4.weight = 1;

		for (int i = 0; i < texts.length; i++) {
			texts[i].setGravity(Gravity.CENTER);
			texts[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					(float) (9.3 * Utils.getTextSize1(this)));
			texts[i].setLayoutParams(lp4);
		}
	}

	/**
	 * Starts (or reuses) the child under the given id and returns its window's decor view; the id
	 * must match the later getActivity lookups.
	 */
	private View getView(String id, Intent intent) {
		return manager.startActivity(id, intent).getDecorView();
	}

	/**
	 * Highlights the chosen tab and moves the arrow under it. The left offset is the centre of the
	 * index-th sixth-pair of the screen minus 7 density units: with width 720, index 1 and density
	 * 2, this gives 720 / 6 * 3 - 14 = 346.
	 */
	private void showSelectBar(int index) {
		for (int i = 0; i < texts.length; i++) {
			if (index == i) {
				texts[i].setBackgroundResource(R.drawable.darkbutton);
				texts[i].setTextColor(getResources().getColor(R.color.white));
			} else {
				texts[i].setBackgroundResource(R.drawable.touming);
				texts[i].setTextColor(getResources().getColor(
						R.color.front_color6));
			}
		}

		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, R.id.top);
		int left = (int) (Utils.getPhoneWidth(this) / 6.0F * (2 * (index + 1) - 1) - Utils
				.getDensity(this) * 7);
		lp.setMargins(left, 0, 0, 0);
		jiantou.setLayoutParams(lp);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.topbar_btn_right) {
			Intent intent = new Intent(MainActivity.this,
					FontdownActivity.class);
			// Brings an existing instance of that screen to the front instead of stacking a new
			// one.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		} else if (v == texts[0]) {
			homeViewPager.setCurrentItem(0);
		} else if (v == texts[1]) {

			homeViewPager.setCurrentItem(1);
		} else if (v == texts[2]) {
			homeViewPager.setCurrentItem(2);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key's release is handled here; the press and all other keys go to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			if (homeViewPager.getCurrentItem() != 0) {
				if (homeViewPager.getCurrentItem() == 1) {
					// If gotoFirst returns false, the back press instead moves the pager to page
					// 0.
					boolean b = ((NewOnActivity) manager
							.getActivity("NewOnActivity")).gotoFirst();
					if (!b) {
						homeViewPager.setCurrentItem(0);
					}
				} else if (homeViewPager.getCurrentItem() == 2) {
					homeViewPager.setCurrentItem(0);
				}
				return true;
			} else {
				// isBack is set on the first press and cleared 2500 ms later by a sleeping thread.
				// A second press within that window finishes every activity the application
				// tracks, and then this one.
				if (isBack) {
					List<Activity> acts = ((BaseAppcation) getApplication())
							.getActivitys();
					if (acts != null && acts.size() != 0) {
						for (Activity act : acts) {
							act.finish();
						}
					}
					this.finish();
					return super.dispatchKeyEvent(event);
				} else {
					// An open tip popup is closed first, and that press does not count as the
					// first of the two.
					if (show1 != null && show1.isShowing()) {
						show1.dismiss();
						return true;
					}
					Toast.makeText(this, "再按一次返回键,退出程序", Toast.LENGTH_SHORT).show();
					isBack = true;
					new Thread(new Runnable() {

						public void run() {
							try {
								Thread.sleep(2500);
								isBack = false;
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}).start();
				}

				return true;
			}
		} else {
			return super.dispatchKeyEvent(event);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		manager.dispatchResume();
		MobclickAgent.onResume(this);
		// Each non-zero application flag triggers one refresh of MyBooksActivity and is then reset
		// to 0, so it acts only once. Flags map to tabs as collect 0, wantread 1, readed 2 and
		// promotion 3.
		if (Utils.hasNetwork(this) && homeViewPager != null) {
			BaseAppcation app = (BaseAppcation) getApplication();
			Activity activity = manager.getActivity("MyBooksActivity");
			if (activity != null && activity instanceof MyBooksActivity) {
				MyBooksActivity books = (MyBooksActivity) activity;
				if (app.getLogin() != 0) {
					books.isLogin();
					app.setLogin(0);
				}
				if (app.getCollect() != 0) {
					books.reViewTab(0, null);
					app.setCollect(0);
				}
				if (app.getWantread() != 0) {
					books.reViewTab(1, null);
					app.setWantread(0);
				}
				if (app.getReaded() != 0) {
					books.reViewTab(2, null);
					app.setReaded(0);
				}
				if (app.getPromotion() != 0) {
					books.reViewTab(3, null);
					app.setPromotion(0);
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		manager.dispatchPause(isFinishing());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager.dispatchDestroy(isFinishing());
	}

	private PopupWindow show1;

	/**
	 * Shows a popup almost the full screen width (20 density units narrower) and 365 units tall.
	 * It sits below the scaled 44-unit top bar plus 65 units, and lists the readable books
	 * returned by MyBooksActivity.getCanDetail.
	 */
	public void showTipPop() {
		View popView = LayoutInflater.from(this).inflate(
				R.layout.pop_tip_zaldario, null);
		show1 = new PopupWindow(popView,
				(int) (Utils.getPhoneWidth(this) - Utils.getDensity(this) * 20),
				(int) (365 * Utils.getDensity(this)));
		int top = (int) (44 * Utils.getPhoneHDensity(this))
				+ (int) (65 * Utils.getDensity(this));
		show1.showAtLocation(texts[1], Gravity.TOP, 0, top);
		// Focus is enabled after showing, and update() applies the change to the popup already on
		// screen.
		show1.setFocusable(true);
		show1.update();

		ListView listView = (ListView) popView.findViewById(R.id.font_list);

		MyBooksActivity books = (MyBooksActivity) manager
				.getActivity("MyBooksActivity");
		List<CateDetailList.CateDetail> canReads = books.getCanDetail();
		CanReadAdapter adapter = new CanReadAdapter(this, canReads, listView);
		listView.setAdapter(adapter);
		popView.findViewById(R.id.later_read_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						show1.dismiss();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On RESULT_OK the "result" string from the returned extras is passed to tab 4 of
		// MyBooksActivity.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String result = bundle.getString("result");
			Log.v("11111111111", result);
			MyBooksActivity books = (MyBooksActivity) manager
					.getActivity("MyBooksActivity");
			books.reViewTab(4, result);
		}
	}

	private class HomeViewPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			if (!Utils.hasNetwork(MainActivity.this)) {
				if (index != 2) {
					Toast.makeText(MainActivity.this, "当前网络不可用，请检查网络设置",
							Toast.LENGTH_SHORT).show();
				}
			}
			showSelectBar(index);
			if (index == 2) {
				UpdateImg.setVisibility(View.GONE);
			}

		}

	}
}
