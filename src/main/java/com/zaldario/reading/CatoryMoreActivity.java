/*
 * Shows a paged list of categories that grows as the user scrolls. page starts at 1, and each
 * getCatoryMore call fetches that page in the background, appends its items to books, and creates
 * the adapter on the first success or refreshes it after that. MyListView's load-more callback
 * starts the next fetch. Tapping a row opens SpecialActivity with that row's id. Analytics
 * sessions follow onPause and onResume.
 */
package com.zaldario.reading;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.zaldario.reading.adapter.CatoryMoreAdapter;
import com.zaldario.reading.entity.CatoryMoreParser;
import com.zaldario.reading.message.FlyMessage;
import com.zaldario.reading.utils.MyListView;
import com.zaldario.reading.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 分类更多
 * */
public class CatoryMoreActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private MyListView listView;
	/**
	 * The next page to request. It only advances after a non-empty response, so a failed or empty
	 * fetch asks for the same page again next time.
	 */
	private int page=1;
	// 数据
	private CatoryMoreParser parser;
	private List<CatoryMoreParser.CatoryMore> books;
	// 数据绑定
	private CatoryMoreAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catory_more);
		initView();
		initViewSize();
		getCatoryMore();
	}

	private void initView(){
		listView=(MyListView)findViewById(R.id.cate_list);
		listView.setOnMoreListener(new MyListView.OnMoreListener() {
			
			@Override
			public void toAddMore() {
				// Marks the list as loading before the request starts; lessThanPage is later
				// called with the page count.
				listView.onMoreStart();
				getCatoryMore();
				
			}
		});
	}
	/**
	 * Every size is a base value times a density factor from Utils; for example, a height factor
	 * of 2 makes the 44-unit top bar 88 px tall.
	 */
	private void initViewSize(){
		RelativeLayout.LayoutParams lptitile=new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				(int)(Utils.getPhoneHDensity(CatoryMoreActivity.this)*44));
		findViewById(R.id.carol_topbar).setLayoutParams(lptitile);
		RelativeLayout.LayoutParams lptitile_title=new RelativeLayout.LayoutParams(
				(int)(Utils.getPhoneWDensity(CatoryMoreActivity.this)*109),
				(int)(Utils.getPhoneHDensity(CatoryMoreActivity.this)*22));
		lptitile_title.addRule(RelativeLayout.CENTER_IN_PARENT);
		findViewById(R.id.topbar_title).setLayoutParams(lptitile_title);
		
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(
				(int)(Utils.getPhoneWDensity(CatoryMoreActivity.this)*44),
				(int)(Utils.getPhoneHDensity(CatoryMoreActivity.this)*26));
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.setMargins(15, 0, 0, 0);
		findViewById(R.id.topbar_btn_left).setLayoutParams(lp);
		findViewById(R.id.topbar_btn_left).setVisibility(View.VISIBLE);
		findViewById(R.id.topbar_btn_left).setOnClickListener(this);
		findViewById(R.id.topbar_btn_right).setVisibility(View.GONE);
	}

	/**
	 * parser is written on the background thread and read in onPostExecute on the UI thread.
	 */
	private void getCatoryMore(){
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				FlyMessage fmsage=new FlyMessage(CatoryMoreActivity.this);
				parser=fmsage.getCatoryMore(page);
				return null;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				
				// A null response, or one with no items, changes nothing: books, the adapter and
				// page all stay as they were.
				if(parser!=null&&parser.getSearchList()!=null&&parser.getSearchList().size()!=0){
					if(books==null){
						books=new ArrayList<CatoryMoreParser.CatoryMore>();
					}
					if(!books.contains(parser.getSearchList())){
						books.addAll(parser.getSearchList());
					}
					if(adapter==null){
						setMore();
						// Gets the page just loaded, before it is incremented, together with the
						// server's page count.
						listView.lessThanPage(page, parser.getPageNum());
					}else{
						adapter.notifyDataSetChanged();
						listView.lessThanPage(page, parser.getPageNum());
					}
					page++;
					// Cleared once its items have been copied into books.
					parser=null;
				}
			}
		}.execute();
	}
	private void setMore(){
		adapter=new CatoryMoreAdapter(this,books);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.topbar_btn_left){
			finish();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent(this,SpecialActivity.class);
		Bundle bundle=new Bundle();
		// position is used directly as an index into books, and the row's id is the only extra
		// passed on.
		bundle.putString("id", books.get(position).getId());
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Ends the analytics session for this screen; onResume starts it again.
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	
	}
}
