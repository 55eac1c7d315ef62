/*
 * Runs a search for the query passed in the launching Intent's "search" extra and shows the
 * results in two grids. getSearchList fetches the results on an AsyncTask behind a blocking
 * progress dialog and stores the parsed reply in parser. Once the fetch returns, setMydata fills
 * the first grid from the search list and setDoubanData fills the second from the douban list, and
 * each sizes its grid for rows of three. Pressing Enter with a changed, non-empty query reruns the
 * same path. Tapping an item opens a detail screen that depends on which grid was tapped.
 */
package com.zaldario.reading;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldario.reading.adapter.SearchAdapter;
import com.zaldario.reading.entity.SearchListParser;
import com.zaldario.reading.message.FlyMessage;
import com.zaldario.reading.utils.Utils;

public class SearchActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private EditText edit;
	/**
	 * Replaced by each finished search; both fill methods and onItemClick read their lists from
	 * it, so item positions refer to the latest reply.
	 */
	private SearchListParser parser;
	/**
	 * The current query. It is compared with the edit text so that pressing Enter on unchanged
	 * text does not search again.
	 */
	private String search;
	private GridView grid1, grid2;
	/**
	 * Created anew by each showDialog call and dismissed in onPostExecute of the same search.
	 */
	private ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// Keeps the soft keyboard hidden when the screen opens, even though the edit box is filled
		// with the query.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		setViewSize();
	}

	private void initView() {
		edit = (EditText) findViewById(R.id.search_edit);
		grid1 = (GridView) findViewById(R.id.grid_view1);
		grid2 = (GridView) findViewById(R.id.grid_view2);
		findViewById(R.id.topbar_btn_left).setOnClickListener(this);
		findViewById(R.id.topbar_btn_right).setOnClickListener(this);
		Bundle b = getIntent().getExtras();
		// Without a query the activity finishes and returns before the key listener is set or any
		// search runs; onCreate still goes on to setViewSize.
		if (b != null && b.containsKey("search")) {
			search = b.getString("search");
		} else {
			finish();
			return;
		}
		edit.setText(search);
		edit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-up of Enter is handled, so one press triggers at most one search.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					String s = edit.getText().toString();
					if (s.equals(search)) {
						return false;
					} else {
						// An empty query is not sent and shows a toast prompt instead.
						if (s.equals("")) {
							Toast.makeText(SearchActivity.this,
									"请输入要搜索的书名或作者", Toast.LENGTH_SHORT).show();
						} else {
							hideKeyboard();
							search = s;
							getSearchList();
						}
					}
				}
				// Returning false leaves the event unconsumed in every case, so the EditText still
				// gets its default key handling.
				return false;
			}
		});
		// The first search uses the query taken from the extra.
		getSearchList();
	}

	/**
	 * Sizes the labels and icon from the Utils density factors; text sizes are 10 times the Utils
	 * text-size multiplier.
	 */
	private void setViewSize() {
		RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
				(int) (59 * Utils.getPhoneHDensity(this)),
				(int) (14 * Utils.getPhoneHDensity(this)));
		l.setMargins(15, 0, 0, 0);
		l.addRule(RelativeLayout.CENTER_VERTICAL);
		findViewById(R.id.dd).setLayoutParams(l);
		
		RelativeLayout.LayoutParams l1 = new RelativeLayout.LayoutParams(
				(int) (28 * Utils.getPhoneHDensity(this)),
				(int) (14 * Utils.getPhoneHDensity(this)));
		l1.setMargins(15, 0, 0, 0);
		l1.addRule(RelativeLayout.CENTER_VERTICAL);
		findViewById(R.id.ee).setLayoutParams(l1);
		
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams((int) (33 * Utils
				.getPhoneWDensity(this)), (int) (33 * Utils.getPhoneWDensity(this)));
		lp3.setMargins((int) (20 * Utils.getDensity(this)), 0, 0, 0);
		findViewById(R.id.fei_image).setLayoutParams(lp3);
		
		((TextView)findViewById(R.id.rr)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (10 *  Utils.getTextSize(this)));
		((TextView)findViewById(R.id.yy)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (10 *  Utils.getTextSize(this)));
		((TextView)findViewById(R.id.tt)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (10 *  Utils.getTextSize(this)));
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The edit box's window token identifies which window's keyboard to hide.
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}
	
	private void showDialog() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在搜索...");
		dialog.setCanceledOnTouchOutside(false);
		// The dialog cannot be dismissed by touch or back, so the user waits until onPostExecute
		// closes it.
		dialog.setCancelable(false);
		dialog.show();
	}

	private void getSearchList() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				// The result area stays hidden while loading and is shown again after the dialog
				// closes.
				findViewById(R.id.s_scroll).setVisibility(View.GONE);
				showDialog();
			}

			@Override
			protected Void doInBackground(Void... params) {
				FlyMessage m = new FlyMessage(SearchActivity.this);
				parser = m.getSearchList(search);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				dialog.dismiss();
				findViewById(R.id.s_scroll).setVisibility(View.VISIBLE);
				// When the reply is null, neither grid is refilled.
				if (parser != null) {
					setMydata();
					setDoubanData();
				}
			}

		}.execute();
	}
	
	private void setMydata() {
		if(parser.getSearchList().size() != 0) {
			grid1.setVisibility(View.VISIBLE);
			findViewById(R.id.fei_null).setVisibility(View.GONE);
			SearchAdapter adapter = new SearchAdapter(this, parser.getSearchList());
			grid1.setAdapter(adapter);
			// The row count is the list size divided by three, rounded up. For example, 7 results
			// give 7/3 = 2 plus 1 for the remainder, so 3 rows and a grid height of 3 × 166 scaled
			// by density.
			int count = parser.getSearchList().size() / 3;
			if(parser.getSearchList().size() % 3 != 0) {
				count = count + 1;
			}
			TextView t = (TextView) findViewById(R.id.my_num);
			String num = String.valueOf(parser.getSearchList().size());
			String s = "共 " + num + " 条";
			SpannableString spanString = new SpannableString(s);
			ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#bdbec3"));
			// The label begins with a two-character prefix, so the span from index 2 covers only
			// the digits; for 12 results it colors indices 2 and 3.
			spanString.setSpan(span, 2, 2+num.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			t.setText(spanString);
			t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (10 *  Utils.getTextSize(this)));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (count * 166 * Utils.getDensity(this)));
			params.setMargins((int) (20 * Utils.getDensity(this)), (int) (20 * Utils.getDensity(this)), (int) (20 * Utils.getDensity(this)), 0);
			grid1.setLayoutParams(params);
			grid1.setOnItemClickListener(this);
		} else {
			findViewById(R.id.fei_null).setVisibility(View.VISIBLE);
			String s = "抱歉，暂时没有搜索到有关“"+search+"”的飞芒精读内容";
			SpannableString spanString = new SpannableString(s);
			ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#bdbec3"));
			// The text before the quoted query is 13 characters long, so the span starting at 13
			// and running search.length() characters colors exactly the query.
			spanString.setSpan(span, 13, 13+search.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((TextView)findViewById(R.id.yy)).setText(spanString);
			((TextView)findViewById(R.id.my_num)).setText("");
			grid1.setVisibility(View.GONE);
		}
	}
	
	private void setDoubanData() {
		// Uses the same row and label rules as setMydata. With no results, the whole section
		// including its header is hidden rather than showing a message.
		if(parser.getDoubanList().size() != 0) {
			grid2.setVisibility(View.VISIBLE);
			findViewById(R.id.doupan_layout).setVisibility(View.VISIBLE);
			SearchAdapter adapter = new SearchAdapter(this, parser.getDoubanList());
			grid2.setAdapter(adapter);
			TextView t = (TextView) findViewById(R.id.douban_num);
			String num = String.valueOf(parser.getDoubanList().size());
			String s = "共 " + num + " 条";
			SpannableString spanString = new SpannableString(s);
			ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#bdbec3"));
			spanString.setSpan(span, 2, 2+num.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			t.setText(spanString);
			t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (10 *  Utils.getTextSize(this)));
			int count = parser.getDoubanList().size() / 3;
			if(parser.getDoubanList().size() % 3 != 0) {
				count = count + 1;
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (count * 166 * Utils.getDensity(this)));
			params.setMargins((int) (20 * Utils.getDensity(this)), (int) (20 * Utils.getDensity(this)), (int) (20 * Utils.getDensity(this)), 0);
			grid2.setLayoutParams(params);
			grid2.setOnItemClickListener(this);
		} else {
			findViewById(R.id.doupan_layout).setVisibility(View.GONE);
			grid2.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Sets the application's search flag to 1, then opens FontdownActivity, bringing an
		// existing instance forward if one is in the task.
		if(v.getId() == R.id.topbar_btn_right) {
			Intent i2 = new Intent(this, FontdownActivity.class);
			BaseAppcation app = (BaseAppcation) getApplication();
			app.setSearch(1);
			i2.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i2);
		} else if (v.getId() == R.id.topbar_btn_left) {
			// Returns to MainActivity, brought forward rather than recreated, and closes this
			// screen.
			Intent i = new Intent(this, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long arg3) {
		// Without a network connection no detail screen opens and a toast is shown instead.
		if(!Utils.hasNetwork(this)) {
			Toast.makeText(this, "当前网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
		} else {
			// The grid's id picks the list: position indexes the douban list for the second grid
			// and the search list otherwise, matching the adapter each grid was given.
			if (parent.getId() == R.id.grid_view2) {
				Intent i = new Intent(this, DoupanActivity.class);
				Bundle b = new Bundle();
				b.putString("name", parser.getDoubanList().get(position).getTitle());
				// The item's image address is passed under the "url" key.
				b.putString("url", parser.getDoubanList().get(position).getImg());
				b.putString("id", parser.getDoubanList().get(position).getId());
				i.putExtras(b);
				startActivity(i);
			} else {
				Intent i = new Intent(this, ArticalSimpleDetailActivity.class);
				Bundle b = new Bundle();
				b.putString("id", parser.getSearchList().get(position).getId());
				i.putExtras(b);
				startActivity(i);
			}
		}
	}
	
}
