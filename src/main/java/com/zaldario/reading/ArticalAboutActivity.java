/*
 * Displays content related to a named item, using data passed in the launching Intent's extras: an
 * optional video, a list of links, grids of print books and e-books, and a grid of other books.
 * initView reads the extras into fields. For each section it then either hides the section because
 * its data is empty, or binds the data to an adapter and adds a click listener; initViewSize then
 * sizes the top bar. Taps on links, books and the video all go through gotoUrl. Tapping another
 * book instead opens ArticalDetailActivity and closes this screen.
 */
package com.zaldario.reading;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldario.reading.adapter.EbookAdapter;
import com.zaldario.reading.adapter.LinkAdapter;
import com.zaldario.reading.adapter.SpecialGridAdapter;
import com.zaldario.reading.entity.ArticleDetailParser.LinkUrl;
import com.zaldario.reading.entity.SpeciaBeanParser.SBook;
import com.zaldario.reading.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ArticalAboutActivity extends Activity implements OnClickListener {
	/**
	 * Filled once from the extras in initView; the click listeners later index these same lists by
	 * the tapped position.
	 */
	private List<LinkUrl> links;
	private List<LinkUrl> pbooks;
	private List<LinkUrl> ebooks;
	private List<SBook> otherBooks;
	private String name;
	/**
	 * Stays null when the extras have no video; the video image listener is only registered when a
	 * non-empty URL is present.
	 */
	private LinkUrl vedio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_articla_about);
		initView();
		initViewSize();

	}

	private void initView() {
		// Only warns; the screen is still built from the extras whether or not a network is
		// available.
		if (!Utils.hasNetwork(this)) {
			Toast.makeText(this, "当前网络不可用，请检查网络设置", Toast.LENGTH_SHORT)
					.show();
		}
		// Keys must match those the launching activity uses; the four lists must be present, even
		// if empty, because size() is called on each below.
		Bundle bundle = getIntent().getExtras();
		vedio = (LinkUrl) bundle.getSerializable("vedio");
		links = (List<LinkUrl>) bundle.getSerializable("link");
		pbooks = (List<LinkUrl>) bundle.getSerializable("pbook");
		ebooks = (List<LinkUrl>) bundle.getSerializable("ebook");
		otherBooks = (List<SBook>) bundle.getSerializable("otherbook");
		name = bundle.getString("name");

		// 设置标题栏
		findViewById(R.id.topbar_btn_left).setVisibility(View.VISIBLE);
		findViewById(R.id.topbar_btn_left).setOnClickListener(this);
		findViewById(R.id.topbar_btn_right).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.topbar_title))
				.setBackgroundResource(R.drawable.title_about);

		((TextView) findViewById(R.id.user_tip)).setText("<<" + name + ">>的相关内容");
		((TextView) findViewById(R.id.user_tip)).setTextSize(
				TypedValue.COMPLEX_UNIT_DIP, 9 * Utils.getTextSize(this));
		// 设置视频图标
		if (vedio == null || vedio.getUrl().equals("")) {
			// One test covers both a missing video and an empty URL, and both cases hide the
			// header and the container.
			findViewById(R.id.dd).setVisibility(View.GONE);
			findViewById(R.id.vidio).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.vidio_text)).setText(vedio.getTitle());
			((TextView) findViewById(R.id.vidio_text)).setTextSize(
					TypedValue.COMPLEX_UNIT_DIP, 9 * Utils.getTextSize(this));
			findViewById(R.id.vidio_image).setOnClickListener(this);
		}
		// 设置链接列表
		if (links.size() == 0) {
			findViewById(R.id.cc).setVisibility(View.GONE);
			findViewById(R.id.link_list).setVisibility(View.GONE);
		} else {
			ListView listView = (ListView) findViewById(R.id.link_list);
			LinkAdapter adapter = new LinkAdapter(this, links);
			listView.setAdapter(adapter);
			int length = links.size();
			// The list's height is fixed at 55 dp per row, so it holds every link: 4 links at
			// density 2.0 give 4 × 110 = 440 px.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					(int) (length * (Utils.getDensity(this) * 55)));
			// Keeps the list under its header cc, since replacing the layout params drops any rule
			// set in XML.
			layoutParams.addRule(RelativeLayout.BELOW, R.id.cc);
			layoutParams.setMargins(0, 0, 0, 0);
			listView.setLayoutParams(layoutParams);
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position indexes the same links list given to the adapter.
					gotoUrl(links.get(position).getUrl());
				}
			});
		}
		// 设置电子书、纸质书列表
		if (pbooks.size() == 0 && ebooks.size() == 0) {
			// The whole book block is hidden only when both lists are empty; otherwise each grid
			// below is hidden on its own.
			findViewById(R.id.ee).setVisibility(View.GONE);
			findViewById(R.id.pbook).setVisibility(View.GONE);
			findViewById(R.id.ebook).setVisibility(View.GONE);
		} else {
			// 纸质书
			if (pbooks.size() == 0) {
				findViewById(R.id.pbook).setVisibility(View.GONE);
			} else {
				GridView grid = (GridView) findViewById(R.id.pbook_grid);
				EbookAdapter adapter = new EbookAdapter(this, pbooks);
				grid.setAdapter(adapter);
				grid.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						gotoUrl(pbooks.get(position).getUrl());
					}
				});
			}
			// 电子书
			if (ebooks.size() == 0) {
				findViewById(R.id.ebook).setVisibility(View.GONE);
			} else {
				GridView grid = (GridView) findViewById(R.id.ebook_grid);
				EbookAdapter adapter = new EbookAdapter(this, ebooks);
				grid.setAdapter(adapter);
				grid.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						gotoUrl(ebooks.get(position).getUrl());
					}
				});
			}

		}
		// 其他相关书籍列表
		if (otherBooks.size() == 0) {
			findViewById(R.id.other_book).setVisibility(View.GONE);
			findViewById(R.id.grid_view).setVisibility(View.GONE);
		} else {
			GridView gridView = (GridView) findViewById(R.id.grid_view);
			SpecialGridAdapter adapter = new SpecialGridAdapter(this,
					otherBooks);
			gridView.setAdapter(adapter);
			gridView.setHorizontalSpacing((int) (20 * Utils
					.getDensity(ArticalAboutActivity.this)));
			// Ceiling division to get rows of three: 7 books give 2, plus 1 for the remainder, so
			// 3 rows.
			int count = otherBooks.size() / 3;
			if (otherBooks.size() % 3 != 0) {
				count++;
			}
			// A cell is a third of the phone width minus 32 dp, and its height is 1.43 × width
			// plus 42 dp. At width 1080 and density 3, wid = 264 and hig = 503, so 3 rows make the
			// grid 1509 px tall.
			int wid = (int) (Utils.getPhoneWidth(this) / 3.0F - 4 * 8 * Utils.getDensity(this));
			int hig = (int) (1.43 * wid + 42 * Utils.getDensity(this));
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, count * hig);
			layout.addRule(RelativeLayout.BELOW, R.id.other_book);
			layout.setMargins((int) (20 * Utils
					.getDensity(ArticalAboutActivity.this)), 
					(int) (20 * Utils.getDensity(ArticalAboutActivity.this)),
					(int) (20 * Utils.getDensity(ArticalAboutActivity.this)),
					0);
			gridView.setLayoutParams(layout);
			gridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(ArticalAboutActivity.this,
							ArticalDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("id", otherBooks.get(position).getId());
					bundle.putString("name", otherBooks.get(position).getTitle());
					bundle.putString("author", otherBooks.get(position).getAuthor());
					intent.putExtras(bundle);
					startActivity(intent);
					// Closes this screen so the detail screen for the chosen book replaces it.
					finish();
				}
			});
		}

	}

	/**
	 * Top bar sizes are scaled by the phone's height and width factors, but the 15 margin on the
	 * left button is in raw pixels.
	 */
	private void initViewSize() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (44 * Utils
						.getPhoneHDensity(this)));
		findViewById(R.id.carol_topbar).setLayoutParams(lp);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				(int) (57 * Utils.getPhoneWDensity(this)),
				(int) (26 * Utils.getPhoneHDensity(this)));
		lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
		findViewById(R.id.topbar_title).setLayoutParams(lp1);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				(int) (44 * Utils.getPhoneWDensity(this)),
				(int) (26 * Utils.getPhoneHDensity(this)));
		lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp2.addRule(RelativeLayout.CENTER_VERTICAL);
		lp2.setMargins(15, 0, 0, 0);
		findViewById(R.id.topbar_btn_left).setLayoutParams(lp2);

	}

	@Override
	public void onClick(View v) {
		// Only the back button and the video image are registered with this listener.
		if (v.getId() == R.id.topbar_btn_left) {
			finish();
		} else if (v.getId() == R.id.vidio_image) {
			gotoUrl(vedio.getUrl());
		}
	}

	/**
	 * Hands the URL to whichever app handles ACTION_VIEW for it, such as a browser for http links.
	 */
	private void gotoUrl(String url) {
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume below so the analytics session matches the screen's
		// visible time.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
