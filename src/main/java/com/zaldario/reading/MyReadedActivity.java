/*
 * Shows the books the current user has read in a grid and lets entries be removed. onCreate
 * fetches the list in the background with the stored user key, and setGrid builds the adapter and
 * writes the count into a header in the parent activity's layout. A long press switches remove
 * mode on or off. In remove mode a tap opens a confirmation dialog, and zanAndRead posts the
 * book's id, removing it locally only if the post succeeds. Otherwise a tap opens the detail page
 * for the book's id.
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

public class MyReadedActivity extends Activity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private GridView grid;
	private MyBookAdapter adapter;
	/**
	 * Loaded list; null until getReaded's background work returns, then read on the main thread by
	 * setGrid, setNum and the click handlers.
	 */
	private CateDetailList parser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_zaldario);
		initView();
		getReaded();
	}

	/**
	 * The header sits in the parent activity's layout, so this screen must be hosted by a parent
	 * that provides my_books_text.
	 */
	private void initView() {
		grid = (GridView) findViewById(R.id.grid_view);
		((TextView) getParent().findViewById(R.id.my_books_text)).setText("我读过的图书");
	}

	public void getReaded() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				// The grid is hidden behind the spinner for the duration of the fetch.
				grid.setVisibility(View.GONE);
				findViewById(R.id.progressing).setVisibility(View.VISIBLE);
			}

			@Override
			protected Void doInBackground(Void... params) {
				FlyMessage message = new FlyMessage(MyReadedActivity.this);
				// The preference store is initialised first; when no user key is stored, the empty
				// default is sent.
				UserPreference.ensureIntializePreference(MyReadedActivity.this);
				String userkey = UserPreference.read("userkey", "");
				parser = message.getReaded(userkey);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				grid.setVisibility(View.VISIBLE);
				findViewById(R.id.progressing).setVisibility(View.GONE);
				// With a null result nothing else changes; an empty list hides the grid and leaves
				// yy showing; a non-empty list hides yy and builds the grid.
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
		// Each long press flips remove mode, and the true return keeps the press from also
		// counting as a tap.
		if (adapter.getIsRemove()) {
			adapter.setRemoveMode(false);
		} else {
			adapter.setRemoveMode(true);
		}
		return true;
	}

	/**
	 * Refreshes the header count after a removal, so two books left gives the label followed by
	 * (2); parser must be non-null.
	 */
	public void setNum() {

		((TextView) getParent().findViewById(R.id.my_books_text)).setText("我读过的图书" + "(" + parser.getCates().size() + ")");
	}

	private void setGrid() {
		((TextView) getParent().findViewById(R.id.my_books_text)).setText("我读过的图书" + "(" + parser.getCates().size() + ")");
		// At density 1.5 this gives 15 px between columns and rows overlapping by 7 px, since the
		// cast truncates -7.5 toward zero.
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
		// Listeners are set only when a non-empty list loads, so an empty or failed load leaves
		// the grid without click handling.
		grid.setOnItemClickListener(this);
		grid.setOnItemLongClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		if (adapter.getIsRemove()) {
			// The dialog uses the parent activity as its context; its neutral button runs
			// zanAndRead and its positive button simply closes it.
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
			// The detail page is started with the tapped book's id under the key id.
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
				FlyMessage message = new FlyMessage(MyReadedActivity.this);
				String url = "http://reading.example/api/read";
				int op = 0;
				// Runs off the main thread, with the book taken at confirmation.
				isSuccess = message.zanAndRead(url, book.getId(), op);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The book is removed as an object, so the one taken at confirmation is matched
				// whatever its current index; a failed post keeps the list and shows a toast.
				if (isSuccess) {
					parser.getCates().remove(book);
					setNum();
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(MyReadedActivity.this, "提交数据失败", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
}
