/*
 * Fetches page 0 of a book list through FlyMessage.getNewOn in the background and shows it in a
 * grid under a custom top bar, whose left button closes the activity. Each non-null result is
 * appended to books, and setMore then binds a new adapter over the whole list and lays out the
 * grid. Tapping a book while a network is available opens ArticalDetailActivity with its id,
 * title, author and image URL.
 */
package com.zaldario.reading;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zaldario.reading.adapter.PromotionMoreAdapter;
import com.zaldario.reading.entity.PromotionMoreList;
import com.zaldario.reading.entity.SpeciaBeanParser;
import com.zaldario.reading.message.FlyMessage;
import com.zaldario.reading.utils.Const;
import com.zaldario.reading.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PromotionMoreActivity extends Activity implements OnClickListener,
		OnItemClickListener {
	private PromotionMoreList parser;
	private List<SpeciaBeanParser.SBook> books;
	private GridView grid;
	/**
	 * Page number passed to getNewOn; this class only fetches with its starting value 0.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotion_more);
		initView();
		initViewSize();
		// The fetch starts without a network check, and a null result leaves the grid empty with
		// no message.
		getPromotionMore();
	}

	private void initView() {
		grid = (GridView) findViewById(R.id.grid_view);

	}

	private void initViewSize() {
		// The top bar is 44 units tall scaled by Utils.getPhoneHDensity, which is 66 px at 1.5.
		// The title is 109 by 22 and the left button 44 by 26, with widths scaled by the width
		// factor and heights by the height factor.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) (Utils.getPhoneHDensity(this) * 44));
		findViewById(R.id.carol_topbar).setLayoutParams(lp);
		RelativeLayout.LayoutParams lpOne = new RelativeLayout.LayoutParams(
				(int) (Utils.getPhoneWDensity(this) * 109),
				(int) (Utils.getPhoneHDensity(this) * 22));
		lpOne.addRule(RelativeLayout.CENTER_IN_PARENT);
		findViewById(R.id.topbar_title).setLayoutParams(lpOne);

		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				(int) (Utils.getPhoneWDensity(this) * 44),
				(int) (Utils.getPhoneHDensity(this) * 26));
		lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp2.addRule(RelativeLayout.CENTER_VERTICAL);
		lp2.setMargins(15, 0, 0, 0);
		findViewById(R.id.topbar_btn_left).setLayoutParams(lp2);
		findViewById(R.id.topbar_btn_left).setVisibility(View.VISIBLE);
		findViewById(R.id.topbar_btn_left).setOnClickListener(this);
		// Only the left back button is shown, and the right one is hidden.
		findViewById(R.id.topbar_btn_right).setVisibility(View.GONE);

	}

	private void getPromotionMore() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected Void doInBackground(Void... params) {
				FlyMessage msg = new FlyMessage(PromotionMoreActivity.this);
				parser = msg.getNewOn(page);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (parser != null) {
					// books is created on the first non-null answer and afterwards only grows, so
					// a later answer is added to what is already shown.
					if (books == null) {
						books = new ArrayList<SpeciaBeanParser.SBook>();
					}
					books.addAll(parser.getCates());
					setMore();
				}

			}

		};
		task.execute();
	}

	private void setMore() {
		// Columns are spaced 20 dp apart, converted to px with Utils.getDensity.
		grid.setHorizontalSpacing((int) (20 * Utils.getDensity(this)));

		PromotionMoreAdapter adapter1 = new PromotionMoreAdapter(
				PromotionMoreActivity.this, books);

		grid.setAdapter(adapter1);
		// The grid sits below R.id.top with 20 dp side and top margins, which is 40 px at density 2.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.top);
		params.setMargins((int) (20 * Utils.getDensity(this)),
				(int) (20 * Utils.getDensity(this)),
				(int) (20 * Utils.getDensity(this)), 0);
		grid.setLayoutParams(params);
		grid.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.topbar_btn_left) {
			finish();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		if (!Utils.hasNetwork(PromotionMoreActivity.this)) {
			Toast.makeText(PromotionMoreActivity.this, "当前网络不可用，请检查网络设置",
					Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(PromotionMoreActivity.this,
					ArticalDetailActivity.class);
			Bundle bundle = new Bundle();
			// position indexes books directly. The icon extra is Const.PirHost followed by the
			// book's img value.
			bundle.putString("id", books.get(position).getId());
			bundle.putString("name", books.get(position).getTitle());
			bundle.putString("author", books.get(position).getAuthor());
			bundle.putString("icon", Const.PirHost
					+ books.get(position).getImg());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

}
