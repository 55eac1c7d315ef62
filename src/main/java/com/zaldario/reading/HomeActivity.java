/*
 * The home screen fetches home data in the background through FlyMessage.getHome. It fills a grid
 * of new-book entries inside a list header and a list of promoted books below it. Tapping an item
 * opens ArticalDetailActivity with the book's id, name and author. The header links open
 * NewOnActivity, and the top-right button brings FontdownActivity forward. Back must be released
 * twice within 2.5 seconds to finish every activity registered with the application and then this
 * one.
 */
package com.zaldario.reading;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.zaldario.reading.adapter.HomeAdAdapter;
import com.zaldario.reading.adapter.HomePromoteAdapter;
import com.zaldario.reading.entity.HomeParser;
import com.zaldario.reading.message.FlyMessage;
import com.zaldario.reading.utils.Utils;
import com.zaldario.reading.utils.VertionManage;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class HomeActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener{
	private HomeParser parser;
	private HomeAdAdapter adAdapter;
	private ListView listView;
	private GridView gallery;
	private RelativeLayout rl;
	/**
	 * Set by the first back release and cleared by a background thread 2.5 seconds later.
	 */
	private boolean isBack;//判断是否按一次返回键。

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_view1);
		initView();
		// Constructed with this activity and not kept.
		new VertionManage(this);
		getHome();
	}
	
	private void initView(){
		listView = (ListView)findViewById(R.id.list1);
		View headView = getLayoutInflater().inflate(R.layout.home_new, null);
		rl = (RelativeLayout)headView.findViewById(R.id.home_new_lay);
		gallery = (GridView)headView.findViewById(R.id.gallery);
		headView.findViewById(R.id.new_more).setOnClickListener(this);
		headView.findViewById(R.id.new_text).setOnClickListener(this);
		headView.findViewById(R.id.new_text1).setOnClickListener(this);
		findViewById(R.id.topbar_btn_right).setOnClickListener(this);
		// The header is added as not selectable and occupies list position 0, which is why list
		// taps subtract 1.
		listView.addHeaderView(headView, null, false);
	}
	
	private void getHome(){
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected Void doInBackground(Void... params) {
				FlyMessage message = new FlyMessage(HomeActivity.this);
				// A null parser leaves both lists empty with no message.
				parser = message.getHome();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if(parser != null){
					setHome();
				}
			}
		}.execute();
	}
	
	private void setHome(){
		// Sizes the header before the adapters fill it.
		setRl();
		adAdapter = new HomeAdAdapter(this, parser.getHomeAds());
		gallery.setAdapter(adAdapter);
		HomePromoteAdapter pAdapter = new HomePromoteAdapter(this, parser.getHomePros());
		listView.setAdapter(pAdapter);
		listView.setOnItemClickListener(this);
		gallery.setOnItemClickListener(this);
	}
	
	private void setRl(){
		boolean islinetwo = false;//新书榜单中是否有书名超过六个字，有则加高布局以容纳两行
		for(int i =0; i<parser.getHomeAds().size(); i++){
			if(parser.getHomeAds().get(i).getTitle().length()>6){
				islinetwo = true;
				break;
			}
		}
		// With a density of 2 the header is 498 px tall when a title wraps and 460 px otherwise.
		if(islinetwo){
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, (int)(249*Utils.getDensity(this)));
			rl.setLayoutParams(lp);
		}else{
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, (int)(230*Utils.getDensity(this)));
			rl.setLayoutParams(lp);
		}
	}
	
	
	
	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String bookid,bookname,authorname;
		// The adapter tells which view was tapped: grid positions index getHomeAds directly, and
		// list positions are shifted by the header.
		if(parent.getAdapter() == adAdapter){
			bookid = parser.getHomeAds().get(position).getId();
			bookname = parser.getHomeAds().get(position).getTitle();
			authorname = parser.getHomeAds().get(position).getAuthor();
		}else{
			bookid = parser.getHomePros().get(position-1).getId();
			bookname = parser.getHomePros().get(position-1).getTitle();
			authorname = parser.getHomePros().get(position-1).getAuthor();
		}
		Intent intent = new Intent(this, ArticalDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("id", bookid);
		bundle.putString("name", bookname);
		bundle.putString("author", authorname);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
		case R.id.topbar_btn_right:
			intent = new Intent(this, FontdownActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;
		case R.id.new_text:
			intent = new Intent(this, NewOnActivity.class);
			startActivity(intent);
			break;
		case R.id.new_more:
			intent = new Intent(this, NewOnActivity.class);
			startActivity(intent);
			break;
		case R.id.new_text1:
			intent = new Intent(this, NewOnActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	public boolean dispatchKeyEvent(KeyEvent event){
		boolean result = true;
		// Only ACTION_UP is handled here; the matching down event and all other keys go to the
		// default dispatch.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
			if(!isBack){
				// The first release is consumed (result stays true), so the default back handling
				// does not run.
				Toast.makeText(this, "在按一次返回键,退出程序", Toast.LENGTH_SHORT).show();
				isBack = true;
				new Thread(new Runnable(){
					@Override
					public void run() {
						try {
							Thread.sleep(2500L);//2.5秒内再按一次返回键才退出
							isBack = false;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}else{
				// Finishes every activity the application tracked, e.g. FontdownActivity, which
				// registers itself in onCreate.
				List<Activity> acts = ((BaseAppcation)getApplication()).getActivitys();
				if(acts != null && acts.size() != 0){
					for(Activity act : acts)
						act.finish();
				}
				finish();
				// After finishing, the second release is still passed to the default dispatch and
				// its result returned.
				result = super.dispatchKeyEvent(event);
			}
		}else
			result = super.dispatchKeyEvent(event);
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
