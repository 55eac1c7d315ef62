/*
 * Shows one topic screen. The id from the launching Intent is sent with the stored userkey to
 * FlyMessage.getSpecials on a background thread, and the returned SpeciaBeanParser becomes the
 * shared state that every later step reads. Once it arrives, setIntroduce fills the header with
 * the title, the collect count and a run of text and image intro views. setBookList then shows the
 * getSbs() entries as a grid or a list, chosen by the parser's type. The right top-bar button
 * flips that type and re-runs setBookList, the collect button toggles collection through
 * collectTopic, and the share button opens the share panel.
 */
package com.zaldario.reading;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldario.reading.adapter.SpecialGridAdapter;
import com.zaldario.reading.adapter.SpecialListAdapter;
import com.zaldario.reading.entity.SpeciaBeanParser;
import com.zaldario.reading.message.FlyMessage;
import com.zaldario.reading.utils.AsyncImageLoader;
import com.zaldario.reading.utils.UserPreference;
import com.zaldario.reading.utils.Utils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;

/**
 * 好书单专题页
 *
 */
public class SpecialActivity extends Activity implements View.OnClickListener{
	private ListView listView;
	private GridView gridView;
	/**
	 * Each flag is set once its adapter, height and click listener are installed, so later layout
	 * toggles only change visibility and never rebind.
	 */
	private boolean gridBound, listBound;
	/**
	 * Stays null until the load task finishes, and also stays null when getSpecials returns null;
	 * the toggle button checks it before use.
	 */
	private SpeciaBeanParser parser;
	private Button rightBtn;
	private String id;
	/**
	 * Written by the collect task's background thread and read afterwards in its onPostExecute on
	 * the UI thread.
	 */
	private boolean isSuccess;
	/**
	 * Container that setIntroduce appends the text and image intro views to, in the order the
	 * intros arrive.
	 */
	private LinearLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special);
		initView();
		setViewSize();
		getSpecialList();
	}
	
	private void initView(){
		// getExtras() must be non-null and carry an "id" string; the same id is used for loading,
		// collecting and the share links.
		id = getIntent().getExtras().getString("id");
		ImageView image = (ImageView) findViewById(R.id.topbar_title);
		image.setBackgroundResource(R.drawable.title_topic);
    	image.setFocusable(true);
        image.setFocusableInTouchMode(true);
        image.requestFocus();
		
		rightBtn = (Button) findViewById(R.id.topbar_btn_right);
		// The grid icon shows only until setBookList sets the icon that matches the loaded type.
		rightBtn.setBackgroundResource(R.drawable.btn_layout_grid);
		rightBtn.setOnClickListener(this);
		
		findViewById(R.id.topbar_btn_left).setVisibility(View.VISIBLE);
		findViewById(R.id.topbar_btn_left).setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.article_list);
		gridView = (GridView) findViewById(R.id.grid_view);
		layout = (LinearLayout) findViewById(R.id.special_intro);
		findViewById(R.id.good_book_btn).setOnClickListener(this);
		findViewById(R.id.share_btn).setOnClickListener(this);
	}
	
	private void setViewSize(){
		// Heights and widths scale by Utils.getPhoneHDensity; for example, a factor of 2 gives an
		// 88-pixel top bar and a 114 × 52 right button.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int)(44 * Utils.getPhoneHDensity(this)));
		findViewById(R.id.carol_topbar).setLayoutParams(lp);
		
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams((int)(44 * Utils.getPhoneHDensity(this)), (int)(26 * Utils.getPhoneHDensity(this)));
		lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp2.addRule(RelativeLayout.CENTER_VERTICAL);
		// These 15-pixel margins are raw pixels and are not scaled by density.
		lp2.setMargins(15, 0, 0, 0);
		findViewById(R.id.topbar_btn_left).setLayoutParams(lp2);
		
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams((int)(57 * Utils.getPhoneHDensity(this)), (int)(26 * Utils.getPhoneHDensity(this)));
		lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp3.addRule(RelativeLayout.CENTER_VERTICAL);
		lp3.setMargins(0, 0, 15, 0);
		findViewById(R.id.topbar_btn_right).setLayoutParams(lp3);
	}
	
	/**
	 * Hides the scrolling content while the load task runs.
	 */
	private void progressing() {
		findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.scorll_layout).setVisibility(View.GONE);
	}
	
	private void progressEnd() {
		findViewById(R.id.progress_layout).setVisibility(View.GONE);
		findViewById(R.id.scorll_layout).setVisibility(View.VISIBLE);
	}
	
	private void getSpecialList(){
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				progressing();
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				FlyMessage message = new FlyMessage(SpecialActivity.this);
				UserPreference.ensureIntializePreference(SpecialActivity.this);
				// An empty userkey is sent when no user is stored.
				String userkey = UserPreference.read("userkey", "");
				parser = message.getSpecials(id, userkey);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The spinner is hidden even when loading failed; with a null parser no header or
				// list is filled and the share layout stays in its initial state.
				progressEnd();
				if (parser != null) {
					setIntroduce();
					setBookList();
				}
			}
		}.execute();
	}
	
	private void setIntroduce(){
		// Both branches make the collect button clickable and write the count text; they differ
		// only in the icon, which is the pressed one when is_collect is 1.
		if (parser.getIs_collect() == 1) {
			findViewById(R.id.shoucang_btn).setClickable(true);
			findViewById(R.id.shoucang_btn).setOnClickListener(this);
			findViewById(R.id.good_book_read_img).setBackgroundResource(R.drawable.favate_press);
			((TextView)findViewById(R.id.good_book_read_num)).setText(parser.getCollect_num() + "人已收藏");
		}else {
			findViewById(R.id.shoucang_btn).setClickable(true);
			findViewById(R.id.shoucang_btn).setOnClickListener(this);
			findViewById(R.id.good_book_read_img).setBackgroundResource(R.drawable.favate);
			((TextView)findViewById(R.id.good_book_read_num)).setText(parser.getCollect_num() + "人已收藏");
		}
		TextView title = (TextView) findViewById(R.id.special_title);
		title.setText(parser.getTitle());
		// The size is 13 times Utils.getTextSize in sp, truncated to an int; for example, a factor
		// of 1.5 gives 19.5, which becomes 19sp.
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(13 * Utils.getTextSize(this)));
		// This one LayoutParams object is shared by every text intro view added in the loop below.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		lp1.setMargins((int)(10 *Utils.getDensity(this)), (int)(3 *Utils.getDensity(this)), (int)(10 *Utils.getDensity(this)), 0);
		AsyncImageLoader asyncImageLoader = AsyncImageLoader.getInstance();
		// Intros are appended in list order; an entry whose type is neither "txt" nor "img" adds
		// nothing.
		if (parser.getIntros() != null && parser.getIntros().size() != 0) {
			for (int i = 0; i < parser.getIntros().size(); i++) {
				SpeciaBeanParser.IntroBean bean = parser.getIntros().get(i);
				if (bean.getType().equals("txt")) {
					TextView t = new TextView(this);
					t.setText(bean.getValue());
					t.setTextColor(Color.parseColor("#808396"));
					t.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(10 * Utils.getTextSize(this)));
					t.setLayoutParams(lp1);
					layout.addView(t);
				}else if (bean.getType().equals("img")) {
					final ImageView image = new ImageView(this);
					// The entry's value is a path that is appended to a fixed host prefix.
					String appIconUrl = "http://site.example/" + bean.getValue();
					// loadDrawable returns a bitmap at once when it has one cached; otherwise the
					// callback sets the bitmap later. The view is added right away in both cases.
					Bitmap cachedImage = asyncImageLoader.loadDrawable(appIconUrl,
							new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
							if (imageDrawable != null)
								image.setImageBitmap(imageDrawable);
						}
					});
					if (cachedImage != null)
						image.setImageBitmap(cachedImage);
					layout.addView(image);
				}
			}
		}
		
	}
	
	private void setBookList(){

		// The share area appears only once data has loaded.
		findViewById(R.id.share_layout).setVisibility(View.VISIBLE);
		// A null type hides the toggle button and shows neither book view. "books1" picks the grid
		// and any other value picks the list, and each branch gives the button the icon of the
		// other layout.
		if (parser.getType() == null) {
			rightBtn.setVisibility(View.GONE);
		}else if (parser.getType().equals("books1")) {
			gridView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			rightBtn.setBackgroundResource(R.drawable.btn_layout_list);
			setGridList();
		}else {
			gridView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			rightBtn.setBackgroundResource(R.drawable.btn_layout_grid);
			setListList();
		}
	}
	
	private void setGridList(){
		// Binding happens only the first time the grid is shown; later toggles just switch
		// visibility.
		if (!gridBound) {
			SpecialGridAdapter adapter = new SpecialGridAdapter(SpecialActivity.this, parser.getSbs());
			gridView.setAdapter(adapter);
			gridView.setHorizontalSpacing((int)(20 * Utils.getDensity(this)));
			// The row count is the entry count divided by 3, rounded up; for example, 7 entries
			// give 2 + 1 = 3 rows.
			int count = parser.getSbs().size() / 3;
			if (parser.getSbs().size() % 3 != 0) {
				count++;
			}
			// The cell width is a third of the screen width minus 32 density units, and the height
			// is 1.43 times that plus 42 units. For example, at 1080 pixels and density 3 the
			// width is 360 - 96 = 264 and the height is 377.52 + 126, truncated to 503.
			int wid = (int)(Utils.getPhoneWidth(this) / 3f - Utils.getDensity(this) * 4 * 8);
			int hig = (int)(wid * 1.43 + Utils.getDensity(this) * 42);
			// The grid gets a fixed height of rows × cell height, so that all rows are laid out at
			// once.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					count * hig);
			params.setMargins((int)(20 * Utils.getDensity(this)), (int)(20 * Utils.getDensity(this)), (int)(20 * Utils.getDensity(this)), 0);
			gridView.setLayoutParams(params);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Without a network the detail screen is not opened and only a toast is shown.
					if (!Utils.hasNetwork(SpecialActivity.this)) {
						Toast.makeText(SpecialActivity.this, "当前网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
						return;
					}
					Intent intent = new Intent(SpecialActivity.this,ArticalSimpleDetailActivity.class);
			        Bundle bundle = new Bundle();   
			        // position indexes getSbs() directly, the same list the adapter was built
			        // from.
			        bundle.putString("id", parser.getSbs().get(position).getId());
			        intent.putExtras(bundle);        
			        startActivity(intent);
				}
			});
			gridBound = true;
		}
	}
	
	private void setListList(){
		if (!listBound) {
			SpecialListAdapter adapter = new SpecialListAdapter(SpecialActivity.this, parser.getSbs(), listView);
			listView.setAdapter(adapter);
			
			// The height is one 100-unit row, scaled by getPhoneHDensity, per entry; for example,
			// 5 entries at a factor of 2 give 1000 pixels.
			int count = parser.getSbs().size();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					(int)(count * (100 * Utils.getPhoneHDensity(this))));
			params.setMargins(0, (int)(10 * Utils.getDensity(this)), 0, 0);
			listView.setLayoutParams(params);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					Intent intent = new Intent(SpecialActivity.this,ArticalSimpleDetailActivity.class);
			        Bundle bundle = new Bundle();   
			        bundle.putString("id", parser.getSbs().get(position).getId());
			        intent.putExtras(bundle);        
			        startActivity(intent);
				}
			});
			listBound = true;
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; an unmatched id does nothing.
		if (v.getId() == R.id.topbar_btn_left) {
			finish();
		}else if (v.getId() == R.id.topbar_btn_right) {
			// 数据未加载成功时不能切换
			if (parser == null || parser.getType() == null) {
				return;
			}
			// Flipping between "books1" and "books2" and re-running setBookList swaps the visible
			// view; any type other than "books1" becomes "books1".
			if (parser.getType().equals("books1")) {
				parser.setType("books2");
			}else {
				parser.setType("books1");
			}
			setBookList();
		}else if (v.getId() == R.id.good_book_btn) {
			startActivity(new Intent(SpecialActivity.this, MyBookPromotionActivity.class));
		}else if (v.getId() == R.id.shoucang_btn) {
			UserPreference.ensureIntializePreference(this);
			// An empty stored userkey counts as not logged in and stops the collect request.
			if (UserPreference.read("userkey", "").equals("")) {
				Toast.makeText(this, "您还没有登录", Toast.LENGTH_SHORT).show();
				return;
			}
			collect();
		}else if (v.getId() == R.id.share_btn) {
			gotoshare();
		}
		
	}
	
	private void collect(){
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				FlyMessage mess = new FlyMessage(SpecialActivity.this);
				// op is 0 to remove an existing collection (is_collect is 1) and 1 to add one.
				int op = 0;
				if (parser.getIs_collect() == 1) {
					op = 0;
				}else {
					op = 1;
				}
				isSuccess = mess.collectTopic(id, op);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// On success the local state flips without a reload: is_collect toggles and
				// collect_num moves by one, so 12 collected becomes 11 after a removal.
				if (isSuccess) {
					if (parser.getIs_collect() == 1) {
						parser.setIs_collect(0);
						parser.setCollect_num(parser.getCollect_num() - 1);
						findViewById(R.id.good_book_read_img).setBackgroundResource(R.drawable.favate);
						((TextView)findViewById(R.id.good_book_read_num)).setText(parser.getCollect_num() + "人已收藏");
					}else {
						parser.setIs_collect(1);
						parser.setCollect_num(parser.getCollect_num() + 1);
						findViewById(R.id.good_book_read_img).setBackgroundResource(R.drawable.favate_press);
						((TextView)findViewById(R.id.good_book_read_num)).setText(parser.getCollect_num() + "人已收藏");
					}
					findViewById(R.id.shoucang_btn).setClickable(true);
					((BaseAppcation)getApplication()).setCollect(1);
				}else {
					// On failure the parser and icons are left as they were.
					Toast.makeText(SpecialActivity.this, "提交数据失败", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
	
	/**
	 * A share controller keyed by "com.umeng.share". gotoshare configures it, and onActivityResult
	 * routes sign-in results through its config.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
	/**
	 * 分享
	 */
	private void gotoshare() {
		// This text is the share content and also the title for both WeChat targets.
		String content = "云读好书单：" + parser.getTitle();
		mController.setShareContent(content);
		// 分享图片
		@SuppressWarnings("deprecation")
		UMImage urlImage = new UMImage(this, R.drawable.ic_launcher);
		mController.setShareMedia(urlImage);
		// 参数2为点击分享内容跳转到的目标url
		mController.getConfig().supportQQPlatform(this,"http://m.site.example/topic/share/1/id/" + id);        
		// 添加微信平台，appID为在微信开放平台注册的AppID
		String appID = "YOUR_WEIXIN_APP_ID";
		String contentUrl = "http://m.site.example/topic/share/1/id/" + id;
		UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(this, appID, contentUrl);
		wxHandler.setWXTitle(content);
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = mController.getConfig().supportWXCirclePlatform(this, appID, contentUrl);
		wxCircleHandler.setCircleTitle(content);
		// 设置分享平台的显示排列顺序
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ);
		// 移除邮箱、QQ空间、短信、腾讯微博、人人网和豆瓣的分享服务
		mController.getConfig().removePlatform(SHARE_MEDIA.EMAIL,SHARE_MEDIA.QZONE, SHARE_MEDIA.SMS,SHARE_MEDIA.TENCENT,SHARE_MEDIA.RENREN,SHARE_MEDIA.DOUBAN);
		mController.openShare(this, false);
		// The Sina SSO handler is registered after the panel opens, and onActivityResult looks it
		// up by request code.
		SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
		mController.getConfig().setSsoHandler(sinaSsoHandler);
	}
	
	/**
     * 处理SSO授权回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Finds the handler registered for this request code; a result with no matching
            // handler is ignored.
            UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
            if(ssoHandler != null){
                    ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
    }

}
