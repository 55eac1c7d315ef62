/*
 * Shows the user's want-to-read books in a grid and opens a page for a tapped book. getWantRead
 * works in the background with the stored user key. On every call it fetches the list with flag
 * true, and only on the first call it also fetches one with flag false. The flag-true list drives
 * the grid, the adapter and the count in the parent activity's header. Only taps are handled;
 * there is no remove mode on this screen.
 */
package com.zaldario.reading;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldario.reading.adapter.MyBookAdapter;
import com.zaldario.reading.entity.CateDetailList;
import com.zaldario.reading.message.FlyMessage;
import com.zaldario.reading.utils.UserPreference;
import com.zaldario.reading.utils.Utils;

public class MyWantReadActivity extends Activity implements AdapterView.OnItemClickListener {
	private GridView grid;
	private MyBookAdapter adapter;
	/**
	 * List shown in the grid, fetched with flag true; null until the first fetch returns.
	 */
	private CateDetailList parser;
	/**
	 * Fetched with flag false only while still null, so later calls to getWantRead keep the first
	 * result.
	 */
	private CateDetailList oldParser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_zaldario);
		initView();
		getWantRead();
	}

	private void initView() {
		// The header is in the parent activity's layout, so this screen needs a parent that
		// provides my_books_text.
		grid = (GridView) findViewById(R.id.grid_view);
		((TextView) getParent().findViewById(R.id.my_books_text)).setText("我想读的图书");
	}

	public void getWantRead() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				grid.setVisibility(View.GONE);
				findViewById(R.id.progressing).setVisibility(View.VISIBLE);
			}

			@Override
			protected Void doInBackground(Void... params) {
				FlyMessage message = new FlyMessage(MyWantReadActivity.this);
				UserPreference.ensureIntializePreference(MyWantReadActivity.this);
				String userkey = UserPreference.read("userkey", "");
				// The null check means only the first load pays for this second request.
				if (oldParser == null) {
					oldParser = message.getWantRead(userkey, false);
				}
				parser = message.getWantRead(userkey, true);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				grid.setVisibility(View.VISIBLE);
				findViewById(R.id.progressing).setVisibility(View.GONE);
				// A null result changes nothing more, an empty list hides the grid with yy left
				// visible, and a non-empty list hides yy and fills the grid.
				if (parser != null && parser.getCates() != null) {
					if (parser.getCates().size() > 0) {
						findViewById(R.id.yy).setVisibility(View.GONE);
						setGrid();
					} else {
						grid.setVisibility(View.GONE);
					}
				}
			}

		}.execute();
	}

	/**
	 * Shows the current list size in the header, such as the label followed by (4) for four books.
	 */
	public void setNum() {
		((TextView) getParent().findViewById(R.id.my_books_text)).setText("我想读的图书" + "(" + parser.getCates().size()
		        + ")");
	}

	private void setGrid() {
		((TextView) getParent().findViewById(R.id.my_books_text)).setText("我想读的图书" + "(" + parser.getCates().size()
		        + ")");
		// At density 2.0 columns are 20 px apart, rows overlap by 10 px, and the margins become
		// 40, 20, 40 and 0 px.
		grid.setHorizontalSpacing((int) (10 * Utils.getDensity(this)));
		grid.setVerticalSpacing((int) (-5 * Utils.getDensity(this)));
		LinearLayout.LayoutParams params =
		        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
		                LinearLayout.LayoutParams.MATCH_PARENT);
		params.setMargins((int) (20 * Utils.getDensity(this)), (int) (10 * Utils.getDensity(this)),
		        (int) (20 * Utils.getDensity(this)), 0);
		grid.setLayoutParams(params);
		adapter = new MyBookAdapter(this, parser.getCates(), false);
		grid.setAdapter(adapter);
		// Only the tap listener is set; a long press has no handler here.
		grid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// An id of "0" opens DoupanActivity with the item's title, image and douban id. Any other
		// value opens the detail page for that id. getZaldarioId must not return null here.
		if (parser.getCates().get(position).getZaldarioId().equals("0")) {
			Intent intent = new Intent(this, DoupanActivity.class);
			Bundle bundle = new Bundle();
			// The title, image and douban id go under the keys name, url and id.
			bundle.putString("name", parser.getCates().get(position).getTitle());
			bundle.putString("url", parser.getCates().get(position).getImg());
			bundle.putString("id", parser.getCates().get(position).getDoubanId());
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, ArticalSimpleDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", parser.getCates().get(position).getZaldarioId());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
}
