/*
 * Shows the current user's promoted books in a grid and lets them be removed. onCreate loads the
 * list in the background with the stored user key. setGrid then builds an adapter over that list
 * and writes the count into a header held in the parent activity's layout. A long press toggles
 * remove mode. In that mode a tap asks for confirmation, and zanAndRead posts the book's id,
 * dropping the book and refreshing the count only on success. Outside remove mode a tap opens the
 * detail page for the book's id.
 */
package com.zaldario.reading;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldario.reading.adapter.MyBookAdapter;
import com.zaldario.reading.entity.CateDetailList.CateDetail;
import com.zaldario.reading.entity.CateDetailList;
import com.zaldario.reading.message.FlyMessage;
import com.zaldario.reading.utils.UserPreference;
import com.zaldario.reading.utils.Utils;

public class MyPromotionActivity extends Activity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private GridView grid;
	private MyBookAdapter adapter;
	/**
	 * Result of the last load; it stays null until the background fetch finishes, and setGrid,
	 * setNum and the click handlers read it on the main thread.
	 */
	private CateDetailList parser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_zaldario);
		initView();
		getPromotions();
	}

	/**
	 * The header view is looked up through getParent(), so this activity must run inside a parent
	 * activity whose layout has my_books_text.
	 */
	private void initView() {
		grid = (GridView) findViewById(R.id.grid_view);
		((TextView) getParent().findViewById(R.id.my_books_text)).setText("我推荐的图书");
	}

	/**
	 * Rewrites the header with the current list size, so three books left shows the label followed
	 * by (3); parser must already be loaded.
	 */
	public void setNum() {
		((TextView) getParent().findViewById(R.id.my_books_text)).setText("我推荐的图书"
		        + "(" + parser.getCates().size() + ")");
	}

	public void getPromotions() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				// The grid stays hidden and the spinner shown until onPostExecute swaps them back.
				grid.setVisibility(View.GONE);
				findViewById(R.id.progressing).setVisibility(View.VISIBLE);
			}

			@Override
			protected Void doInBackground(Void... params) {
				FlyMessage message = new FlyMessage(MyPromotionActivity.this);
				UserPreference.ensureIntializePreference(MyPromotionActivity.this);
				// The preference store is set up before the read; with no stored key the empty
				// default is passed to the fetch.
				String userkey = UserPreference.read("userkey", "");
				// parser is assigned on the worker thread, and AsyncTask makes that value visible
				// to onPostExecute on the main thread.
				parser = message.getMyPromotion(userkey);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				grid.setVisibility(View.VISIBLE);
				findViewById(R.id.progressing).setVisibility(View.GONE);
				// A null result or null list leaves the grid shown but empty and the yy view
				// untouched. An empty list hides the grid and keeps yy. Only a non-empty list
				// hides yy and builds the grid.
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

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Toggles remove mode; returning true consumes the long press, so onItemClick does not
		// also fire for it.
		if (adapter.getIsRemove()) {
			adapter.setRemoveMode(false);
		} else {
			adapter.setRemoveMode(true);
		}
		return true;
	}

	private void setGrid() {
		((TextView) getParent().findViewById(R.id.my_books_text)).setText("我推荐的图书"
		        + "(" + parser.getCates().size() + ")");
		// Sizes are in dp times density: at density 2.0 columns sit 20 px apart, rows overlap by
		// 10 px, and the margins below become 40, 20, 40 and 0 px.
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
		// Listeners are attached only here, so taps and long presses do nothing until a non-empty
		// list has loaded.
		grid.setOnItemClickListener(this);
		grid.setOnItemLongClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		if (adapter.getIsRemove()) {
			// The dialog is built on the parent activity; its neutral button starts zanAndRead for
			// this position and its positive button only closes it.
			Dialog alertDialog =
			        new AlertDialog.Builder(getParent()).setTitle("提示").setMessage("确定要删除该推荐吗？")
			                .setIcon(R.drawable.ic_launcher).setNeutralButton("确定", new DialogInterface.OnClickListener() {
				                @Override
				                public void onClick(DialogInterface dialog, int which) {
					                zanAndRead(position);
				                }
			                }).setPositiveButton("取消", null).create();
			alertDialog.show();
		} else {
			Intent intent = new Intent(this, ArticalSimpleDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", parser.getCates().get(position).getId());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	private void zanAndRead(final int position) {
		// The book is taken when the removal is confirmed: an earlier removal may still shift the list.
		final CateDetail book = parser.getCates().get(position);
		new AsyncTask<Void, Void, Void>() {
			// Each removal keeps its own result, so a later one cannot reset it before it is handled.
			private boolean isSuccess;

			@Override
			protected void onPreExecute() {
				isSuccess = false;
			}

			@Override
			protected Void doInBackground(Void... params) {
				FlyMessage message = new FlyMessage(MyPromotionActivity.this);
				String url = "http://reading.example/api/advice";
				int op = 0;
				// The server call and the local removal both use the book taken at confirmation.
				isSuccess = message.zanAndRead(url, book.getId(), op);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// On success the book is removed by object, not by position, then the grid and
				// header count are refreshed; on failure the list is kept and a toast is shown.
				if (isSuccess) {
					parser.getCates().remove(book);
					adapter.notifyDataSetChanged();
					setNum();
				} else {
					Toast.makeText(MyPromotionActivity.this, "提交数据失败", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

}
