/*
 * Hosts five tab screens inside one container through the local activity manager, and on start
 * checks for a stored user key. With no key it shows a login panel whose button opens
 * LogInActivity. With a key it opens the first tab and starts a background check for updated
 * want-to-read books. Tab clicks go through switchMainTabActivity, which records the selected
 * index, refreshes an existing tab activity, swaps its view into the container and then repaints
 * the tab icons. The update check compares a baseline and a fresh want-read list, keeps the
 * changed books in canReads for getCanDetail, and asks MainActivity to show a tip when any are
 * found.
 */
package com.zaldario.reading;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaldario.reading.entity.CateDetailList;
import com.zaldario.reading.entity.CateDetailList.CateDetail;
import com.zaldario.reading.message.FlyMessage;
import com.zaldario.reading.utils.UserPreference;
import com.zaldario.reading.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的阅读页
 */
public class MyBooksActivity extends ActivityGroup implements View.OnClickListener {

	private LinearLayout container;
	/**
	 * Tab icon view ids. This array, layoutIds, selImage and noSelImage are parallel by position,
	 * and initTabSelected indexes them together, so all four must keep the same order and length.
	 */
	public int[] images;
	private int[] selImage;
	private int[] noSelImage;
	private int[] layoutIds;
	/**
	 * Zero-based position of the selected tab, set by switchMainTabActivity before initTabSelected
	 * reads it.
	 */
	private int index;
	
	// 如果已经更新的书籍放在这里
	private List<CateDetailList.CateDetail> canReads;
	/**
	 * The baseline list is fetched with a false argument only while it is null; newWantRead is
	 * fetched with true on every check.
	 */
	private CateDetailList oldWantRead;
	private CateDetailList newWantRead;
	private String booksName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 所有activity的layout都放到一个layout里面
		setContentView(R.layout.activity_books_my);
		container = (LinearLayout) findViewById(R.id.gamecenter_content);
		layoutIds = new int[] { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5 };
		images = new int[] { R.id.main_rank1, R.id.main_rank2,
				R.id.main_rank3, R.id.main_rank4, R.id.main_rank5 };
		noSelImage = new int[] { R.drawable.btn_zaldario_0,R.drawable.btn_want_0,R.drawable.btn_read_00,R.drawable.btn_recommend_00,R.drawable.net_my_book0};
		selImage = new int[] { R.drawable.btn_zaldario_1,R.drawable.btn_want_1,R.drawable.btn_read_11,R.drawable.btn_recommend_11,R.drawable.net_my_book };
		
		for (int i = 0; i < layoutIds.length; i++) {
			findViewById(layoutIds[i]).setOnClickListener(mainTabOnClickListener);
		}
		isLogin();
	}

	/**
	 * Returns true only when a non-empty user key is stored. In that case it opens tab1 and starts
	 * an update check, so calling it again repeats both.
	 */
	public boolean isLogin(){
		boolean isLogin = false;
		UserPreference.ensureIntializePreference(this);
		String userkey = UserPreference.read("userkey", "");
		if(userkey.equals("")){
			findViewById(R.id.bbbb).setOnClickListener(this);
			findViewById(R.id.log_layout).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.log_layout).setVisibility(View.GONE);
			switchMainTabActivity(R.id.tab1);
			checkWantReadUpdates();
			isLogin = true;
		}
		
		return isLogin;
	}
	
	View.OnClickListener mainTabOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switchMainTabActivity(id);
		}
	};

	public void switchMainTabActivity(int id) {

		switch (id) {
		case R.id.tab1:
			index = 0;
			// Each tab uses one fixed id string for both getActivity and startActivity, and
			// reViewTab uses the same strings, so they must stay identical for the running
			// activity to be found.
			MyZaldarioActivity1 myZaldarioActivity = (MyZaldarioActivity1) getLocalActivityManager().getActivity("MyFeimangActivity1");
			// setNum is called only when an earlier visit already created this tab's activity; on
			// the first visit the lookup returns null.
			if(myZaldarioActivity!=null){
				myZaldarioActivity.setNum();
			}
			// Clearing the container first keeps exactly one tab's view in it.
			container.removeAllViews();
			container.addView(getLocalActivityManager().startActivity("MyFeimangActivity1", new Intent(this, MyZaldarioActivity1.class))
					.getDecorView(), LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			break;
		case R.id.tab2:
			index = 1;
			MyWantReadActivity myWantReadActivity = (MyWantReadActivity) getLocalActivityManager().getActivity("MyWantReadActivity");
			if(myWantReadActivity!=null){
				myWantReadActivity.setNum();
			}
			container.removeAllViews();
			container.addView(getLocalActivityManager().startActivity("MyWantReadActivity", new Intent(this, MyWantReadActivity.class))
					.getDecorView(), LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			break;
		case R.id.tab3:
			index = 2;
			MyReadedActivity myReadedActivity = (MyReadedActivity) getLocalActivityManager().getActivity("MyReadedActivity");
			if(myReadedActivity!=null){
				myReadedActivity.setNum();
			}
			container.removeAllViews();
			container.addView(getLocalActivityManager().startActivity("MyReadedActivity", new Intent(this, MyReadedActivity.class))
					.getDecorView(), LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			break;
		case R.id.tab4:
			index = 3;
			MyPromotionActivity myPromotionActivity = (MyPromotionActivity) getLocalActivityManager().getActivity("MyPromotionActivity");
			if(myPromotionActivity!=null){
				myPromotionActivity.setNum();
			}
			container.removeAllViews();
			container.addView(getLocalActivityManager().startActivity("MyPromotionActivity", new Intent(this, MyPromotionActivity.class))
					.getDecorView(), LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			break;
		case R.id.tab5:
			index = 4;
			MyNetZaldarioActivity myNetZaldarioActivity = (MyNetZaldarioActivity) getLocalActivityManager().getActivity("MyNetZaldarioActivity");
			if(myNetZaldarioActivity!=null){
				myNetZaldarioActivity.setNum();
			}
			container.removeAllViews();
			container.addView(getLocalActivityManager().startActivity("MyNetZaldarioActivity", new Intent(this, MyNetZaldarioActivity.class))
					.getDecorView(), LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			break;
		}
		// Icons are repainted after index is set; an id matching no case leaves index unchanged
		// and just repaints.
		initTabSelected();
	}

	/**
	 * 重新加載數據
	 * 
	 * @param index 标签序号
	 * @param scan 扫描结果
	 */
	public void reViewTab(int index,String scan) {
		// Index values 0 to 4 match the tab order in switchMainTabActivity; scan is used only by
		// case 4, which passes it to MyNetZaldarioActivity.scanView.
		switch (index) {
		case 0:
			Activity myZaldario = getLocalActivityManager().getActivity("MyFeimangActivity1");
			((MyZaldarioActivity1)myZaldario).getData();
			break;
		case 1:
			Activity myWantRead = getLocalActivityManager().getActivity("MyWantReadActivity");
			if(myWantRead!=null){
				((MyWantReadActivity)myWantRead).getWantRead();
			}
			break;
		case 2:
			Activity readed = getLocalActivityManager().getActivity("MyReadedActivity");
			if(readed!=null){
				((MyReadedActivity)readed).getReaded();
			}
			break;
		case 3:
			Activity myPr = getLocalActivityManager().getActivity("MyPromotionActivity");
			if(myPr!=null){
				((MyPromotionActivity)myPr).getPromotions();
			}
			break;
		case 4:
			Activity netMyBook = getLocalActivityManager().getActivity("MyNetZaldarioActivity");
			Log.v("2222222222", scan);
			if(netMyBook!=null){
				((MyNetZaldarioActivity)netMyBook).scanView(scan);
			}
			break;
		}
	}

	private void initTabSelected() {
		// For example, with index 2, main_rank3 gets btn_read_11 and the other four icons get
		// their unselected drawables.
		for (int i = 0; i < images.length; i++) {
			if (i == index) {
				((ImageView) findViewById(images[i]))
						.setImageResource(selImage[i]);
			} else {
				// noSelected
				((ImageView) findViewById(images[i]))
						.setImageResource(noSelImage[i]);
			}
		}
	}

	private void checkWantReadUpdates(){
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Void... params) {

				// Both network fetches and hasUpdate run on the worker thread; canReads is read
				// only afterwards, in onPostExecute on the main thread.
				FlyMessage message = new FlyMessage(MyBooksActivity.this);
				UserPreference.ensureIntializePreference(MyBooksActivity.this);
				String userkey = UserPreference.read("userkey", "");
				// 獲取所有数据
				if (oldWantRead == null) {
					oldWantRead = message.getWantRead(userkey, false);
				}
				newWantRead = message.getWantRead(userkey, true);
				hasUpdate();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The tip is shown through the static MainActivity.intance only when at least one
				// updated book was found.
				if (canReads != null && canReads.size() != 0) {
					MainActivity.intance.showTipPop();
				}
			}
		}.execute();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.bbbb){
			startActivity(new Intent(this,LogInActivity.class));
		}
	}
	
	/**
	 * 判断是否已经被更新
	 */
	private void hasUpdate() {
		// A fresh empty list is created on every call, so the early return leaves canReads empty
		// instead of holding results from an earlier check.
		canReads = new ArrayList<CateDetail>();
		// 先确定是否有网络，是否成功获取数据
		if (!Utils.hasNetwork(this) || newWantRead == null || newWantRead.getCates().size() == 0 || oldWantRead == null || oldWantRead.getCates() ==null || oldWantRead.getCates().size() == 0) {
			return;
		}
		// Each baseline book is looked up in the fresh list, so canReads holds the updated
		// versions in baseline order.
		for (int i = 0; i < oldWantRead.getCates().size(); i++) {

			CateDetailList.CateDetail oldDetail = oldWantRead.getCates().get(i);
			CateDetail newDetail = findUpdated(newWantRead.getCates(), oldDetail);
			if(newDetail != null){
				canReads.add(newDetail);
			}
		}
	}

	/**
	 * 判断这个书是否已经被更新，更新就返回更新后的书，否则返回null
	 * @param newDetails 新获取的书籍列表
	 * @param detail 原来的书
	 * @return 更新后的书或null
	 */
	private CateDetail findUpdated(List<CateDetail> newDetails,CateDetail detail){
		for (CateDetail newDetail : newDetails) {
			// Only baseline books whose hasContent is 1 are considered, and they are matched to
			// fresh entries by equal id.
			if (detail.getHasContent() == 1 && detail.getId().equals(newDetail.getId())) {
				// 更新时间不同说明已被更新
				long oldTime = detail.getUpdateTime();
				long newTime = newDetail.getUpdateTime();
				// Any difference counts as an update, not only a later time: an old value of 100
				// and a new value of 90 still returns the fresh entry.
				if (oldTime != newTime) {
					// 这里返回的是更新后的的书
					return  newDetail;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the list from the latest hasUpdate run; before the first check reaches hasUpdate it
	 * is null.
	 */
	public List<CateDetail> getCanDetail(){
		return canReads;
	}
	
}
