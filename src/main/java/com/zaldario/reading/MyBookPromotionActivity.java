/*
 * Lets the user search for a book by name or author, scan a code whose result is searched the same
 * way, or submit a recommendation keyword. Pressing Enter in the search field, or getting a
 * successful scan result, runs FlyMessage.getSearchPromotionList on a background task and stores
 * the result in the shared parser field. On the main thread, setData then either fills the list
 * with an adapter or shows the empty-result panel. The recommend button sends the re_edit text
 * through FlyMessage.thread in the background, and the isSuccess field carries the outcome back to
 * onPostExecute. Tapping a list row opens DoupanActivity with that book's title, image and id.
 */
package com.zaldario.reading;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldario.reading.adapter.SearchPromotionAdapter;
import com.zaldario.reading.entity.SearchPromotionBean;
import com.zaldario.reading.entity.SpeciaBeanParser;
import com.zaldario.reading.message.FlyMessage;

/**
 * 书籍推荐页
 */
public class MyBookPromotionActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private EditText edit = null;
	private EditText re_edit = null;

	/**
	 * Written on the worker thread in promotionData and read in onPostExecute; onPreExecute resets
	 * it to false first, so a missing result shows the failure toast.
	 */
	private boolean isSuccess;
	private ListView mListView;
	/**
	 * Holds the latest search result and is overwritten by both getSearchList and getScan; setData
	 * reads it only after a non-null check.
	 */
	private SearchPromotionBean parser;
	/**
	 * Shown in place of mListView when a search returns zero books.
	 */
	private LinearLayout noSearchLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_promotion);
		initView();
		setViewSize();
	}
	private void initView() {
		findViewById(R.id.topbar_title).setBackgroundResource(R.drawable.title_recommend);
		findViewById(R.id.topbar_btn_right).setVisibility(View.VISIBLE);
		findViewById(R.id.topbar_btn_right).setBackgroundResource(R.drawable.scan_btn);
		findViewById(R.id.topbar_btn_right).setOnClickListener(this);
		findViewById(R.id.topbar_btn_left).setVisibility(View.VISIBLE);
		findViewById(R.id.topbar_btn_left).setOnClickListener(this);
		
		mListView = (ListView) findViewById(R.id.article_list);
		noSearchLayout = (LinearLayout) findViewById(R.id.no_search_layout);
		edit = (EditText) this.findViewById(R.id.search_edit);
		 // Searches only on the key-up of Enter, so one press starts one search instead of one for
		 // each of the down and up events; returning false still lets the EditText handle the key
		 // itself.
		 edit.setOnKeyListener(new View.OnKeyListener() {    
		     public boolean onKey(View v, int keyCode, KeyEvent event) {    
		        if (keyCode == KeyEvent.KEYCODE_ENTER     
		                 && event.getAction() == KeyEvent.ACTION_UP) {
		        	 String name = edit.getText().toString();
		        	 // Empty text shows a prompt instead of searching; the text is not trimmed, so
		        	 // a run of spaces is sent as a search.
		        	 if(name.equals("")){
		        		 Toast.makeText(MyBookPromotionActivity.this, "请输入要搜索的书名或作者", Toast.LENGTH_SHORT).show();
		        	 }else{
		        		 // The keyboard is hidden before searching so it does not cover the result
		        		 // list or the empty-result panel.
		        		 hideKeyboard();
		        		 getSearchList(name);
		        	 }
		         }    
		        return false;    
		      }    
		  });
		re_edit = (EditText) this.findViewById(R.id.re_edit);
		findViewById(R.id.good_book_zan_layout).setOnClickListener(this);
	}

	private void hideKeyboard(){
		 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		 imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		
	}
	private void setViewSize() {

	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.topbar_btn_left){
			finish();
		}else if(v.getId() == R.id.good_book_zan_layout){
			String data = re_edit.getText().toString();
			// An empty keyword shows a prompt; any other text goes to promotionData unchanged.
			if(data == null || data.equals("")){
				Toast.makeText(this, "请输入推荐关键词", Toast.LENGTH_SHORT).show();
			}else{
				promotionData(data);
			}
		}else if(v.getId() == R.id.topbar_btn_right){
			Intent intent = new Intent();
			intent.setClass(this, MipcaActivityCapture.class);
			// Request code 0 is not checked later, because onActivityResult switches only on the
			// result code.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 0);
		}
	}

	private void getSearchList(final String name) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Void... params) {
				FlyMessage message = new FlyMessage(MyBookPromotionActivity.this);
				// Runs off the main thread; a null result leaves parser null, so onPostExecute
				// keeps the current list and shows no message.
				parser = message.getSearchPromotionList(name);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
					if (parser != null) {
						setData();
					} 
			}

		}.execute();
	}
	
	
	private void setData() {
		// A non-empty bean list shows the list; an empty one hides it and shows the panel, whose
		// message quotes the current search-field text.
		if(parser.getBeans().size() >0){
			mListView.setVisibility(View.VISIBLE);
			noSearchLayout.setVisibility(View.GONE);
			// A new adapter is built for each result set, replacing the previous one, and the item
			// listener is attached only once books exist.
			SearchPromotionAdapter adapter = new SearchPromotionAdapter(this, parser.getBeans(), mListView);
			 mListView.setAdapter(adapter);
			 mListView.setOnItemClickListener(this);
		}else{
			mListView.setVisibility(View.GONE);
			noSearchLayout.setVisibility(View.VISIBLE);
			TextView tt = (TextView) findViewById(R.id.no_search_text);
			tt.setText("抱歉，暂时没有查找到《" + edit.getText().toString() + "》的相关内容，请重新搜索，或在下方提供此书的相关信息和线索继续推荐，我们会尽力帮您寻找它！");
		}

	}

	private void promotionData(final String name) {

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				isSuccess = false;
			}

			@Override
			protected Void doInBackground(Void... params) {
				FlyMessage message = new FlyMessage(
						MyBookPromotionActivity.this);
				// thread returns a boolean success flag, which is kept in the field because
				// doInBackground returns nothing.
				isSuccess = message.thread(name);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (isSuccess) {
					// The keyword is cleared only on success, so after a failure the same text
					// stays in the field and can be resent.
					re_edit.setText("");
					Toast.makeText(MyBookPromotionActivity.this, "推荐成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MyBookPromotionActivity.this, "提交数据失败",
							Toast.LENGTH_SHORT).show();
				}
			}

		}.execute();
	}
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled: the scanned text comes from the "result" extra and is
        // searched like typed text. Any other code, such as a cancel, does nothing.
        switch (resultCode) {
            case RESULT_OK:
                Bundle bundle = data.getExtras();
                String scanResult = bundle.getString("result");
                getScan(scanResult);
                break;
            default:
                break;
        }
    }
	
	private void getScan(final String name) {
		

		// Same flow as getSearchList, taking the scanned text as the query.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Void... params) {
				FlyMessage message = new FlyMessage(MyBookPromotionActivity.this);
				parser = message.getSearchPromotionList(name);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
					if (parser != null) {
						setData();
						
						
					} 
			}

		}.execute();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Intent intent = new Intent(this, DoupanActivity.class);
		Bundle bundle = new Bundle();
		// position indexes the list the adapter shows, which a newer search may already have
		// replaced in parser. Each entry is read as a SpeciaBeanParser.SBook.
		bundle.putString("name", ((SpeciaBeanParser.SBook) parent.getItemAtPosition(position)).getTitle());
		bundle.putString("url", ((SpeciaBeanParser.SBook) parent.getItemAtPosition(position)).getImg());
		bundle.putString("id", ((SpeciaBeanParser.SBook) parent.getItemAtPosition(position)).getId());
		intent.putExtras(bundle);
		
		startActivity(intent);
		
	}
	
	
}
