/*
 * Shows a book's details, fetched by the id in the intent extras, beside a cover taken from
 * AsyncImageLoader's cache. A "want to read" button toggles the book on the user's wishlist.
 * getDouban loads the details and the userkey in the background. collect sends the toggle, using
 * the isColl state stored in parser. On success, collect flips that state locally so the next
 * click sends the opposite action.
 */
package com.zaldario.reading;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldario.reading.entity.CollectParser;
import com.zaldario.reading.entity.DoubanParser;
import com.zaldario.reading.message.FlyMessage;
import com.zaldario.reading.utils.AsyncImageLoader;
import com.zaldario.reading.utils.UserPreference;
import com.zaldario.reading.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;

public class DoupanActivity extends Activity implements View.OnClickListener{

	
	/**
	 * Filled by getDouban; setDouban and collect both read it.
	 */
	private DoubanParser parser;
	/**
	 * userkey is set in getDouban's background step; "" means no user is logged in. title and id
	 * come from the intent extras.
	 */
	private String id,userkey,title;
	private ProgressDialog dialog;
	private TextView buttontext,tip;
	// 想读
	private CollectParser collParser;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_douban);
		initView();
		setViewSize();
		getDouban();
	}

	private void setViewSize(){
		RelativeLayout.LayoutParams lptitile=new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				(int)(Utils.getPhoneHDensity(DoupanActivity.this)*44));
		findViewById(R.id.carol_topbar).setBackgroundResource(R.drawable.bg_repeat);
		findViewById(R.id.carol_topbar).setLayoutParams(lptitile);		
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(
				(int)(Utils.getPhoneWDensity(DoupanActivity.this)*44),
				(int)(Utils.getPhoneHDensity(DoupanActivity.this)*26));
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.setMargins(15, 0, 0, 0);
		findViewById(R.id.topbar_btn_left).setLayoutParams(lp);
		findViewById(R.id.topbar_btn_left).setBackgroundResource(R.drawable.back1_selector);
		findViewById(R.id.topbar_btn_right).setVisibility(View.GONE);
		buttontext=(TextView)findViewById(R.id.add_doupan_text);
	}
	private void initView(){
		findViewById(R.id.topbar_btn_left).setVisibility(View.VISIBLE);
		findViewById(R.id.topbar_btn_left).setOnClickListener(this);
		findViewById(R.id.topbar_btn_right).setVisibility(View.GONE);
		// Reads the "name", "url" and "id" extras; "url" is only used as a key into the image
		// cache.
		Bundle bundle=getIntent().getExtras();
		((TextView)findViewById(R.id.topbar_title)).setText(bundle.getString("name"));
		
		title = bundle.getString("name");
		// The cache holds soft references, so the bitmap may have been cleared. In that case a
		// default image is shown instead.
		SoftReference<Bitmap> drawable=AsyncImageLoader.getInstance().getImageCache().get(bundle.getString("url"));
		// 图片可能尚未缓存
		Bitmap bitmap=drawable!=null?drawable.get():null;
		if(bitmap!=null){
			((ImageView)findViewById(R.id.douban_icon)).setImageBitmap(bitmap);
		}else{
			((ImageView)findViewById(R.id.douban_icon)).setBackgroundResource(R.drawable.default_image);
		}
		id=bundle.getString("id");
		tip = (TextView)findViewById(R.id.text1);
		findViewById(R.id.add_doupan).setOnClickListener(this);
	}
	
	
	private void progressing(){
		findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.scorll_layout).setVisibility(View.GONE);
	}
	
	private void progressEnd(){
		findViewById(R.id.progress_layout).setVisibility(View.GONE);
		findViewById(R.id.scorll_layout).setVisibility(View.VISIBLE);
	}

	private void getDouban(){
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				progressing();
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				FlyMessage fmsage=new FlyMessage(DoupanActivity.this);
				UserPreference.ensureIntializePreference(DoupanActivity.this);
				userkey=UserPreference.read("userkey","");
				parser=fmsage.getDouban(id,userkey);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				progressEnd();
				// If the fetch returns null, the progress view is hidden and the detail fields are
				// left empty.
				if(parser!=null){
					setDouban();
				}
			}
		}.execute();
	}
	private void setDouban(){
		((TextView)findViewById(R.id.author)).setText(parser.getAuthor());
		((TextView)findViewById(R.id.yeshu)).setText(parser.getNumRaters());
		((TextView)findViewById(R.id.dingjia)).setText(parser.getPrice());
		((TextView)findViewById(R.id.zhuang)).setText(parser.getBinding());
		((TextView)findViewById(R.id.isbn)).setText(parser.getISBN());
		((TextView)findViewById(R.id.banshe)).setText(parser.getPublisher());
		((TextView)findViewById(R.id.riqi)).setText(parser.getPubdate());
		((TextView)findViewById(R.id.content)).setText(parser.getSummary());
		((TextView)findViewById(R.id.content)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(Utils.getTextSize(this)*9));
		((TextView)findViewById(R.id.aa)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(Utils.getTextSize(this)*9));
		((TextView)findViewById(R.id.ii)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(Utils.getTextSize(this)*9));
		
		((TextView)findViewById(R.id.author_content)).setText(parser.getAuthor_intro());
		((TextView)findViewById(R.id.author_content)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(Utils.getTextSize(this)*9));
		
		// 设置想读人数
		buttontext.setText(parser.getNumColl()+"人想读");
		
		// 设置想读的结果显示
		if(parser.getIsColl()==1){
			// The book is already on the wishlist. The count is colored red from index 8, right
			// after the 7-character prefix and its space; for example, "123" covers indices 8 to
			// 11.
			findViewById(R.id.add_doupan).setVisibility(View.VISIBLE);
			String numcoll = String.valueOf(parser.getNumColl());
			String talk="连同您在内已有 "+numcoll+" 人将此书加入愿望清单。我们会优先处理大家最想看的图书，敬请等待。";
			SpannableString sp = new SpannableString(talk);  
			ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);  
			sp.setSpan(fcs, 8, 8+numcoll.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
			tip.setText(sp);	
			tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(Utils.getTextSize(this)*10));
			buttontext.setTextColor(getResources().getColor(R.color.front_color6));
		}else{
			findViewById(R.id.add_doupan).setVisibility(View.VISIBLE);
			String talk="希望看到“"+title+"”的青阅精读的内容？";
			SpannableString sp = new SpannableString(talk);  
			ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);  
			// The opening quote ends at index 5, so exactly the title's characters are colored
			// red.
			sp.setSpan(fcs, 5, 5+title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
			tip.setText(sp);
			tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(Utils.getTextSize(this)*10));
			buttontext.setTextColor(getResources().getColor(R.color.white));
		}
		buttontext.setText(parser.getNumColl()+"人想读");
	}

	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.topbar_btn_left){
			finish();
		}else if(v.getId()==R.id.add_doupan){
			// 想读
			if(userkey.equals("")){
				Toast.makeText(DoupanActivity.this,"您还没有登录",Toast.LENGTH_SHORT).show();
			}else{
				collect();
			}
		}
	}
	
	private void showDialog(){
		dialog=new ProgressDialog(this);
		dialog.setMessage("正在提交数据...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}


	/** 
	 * 想读
	 * 
	 * */

	private void collect(){
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				showDialog();
			}
			
			@SuppressWarnings("unchecked")
			@Override
			protected Void doInBackground(Void... params) {
				FlyMessage fmsage=new FlyMessage(DoupanActivity.this);
				UserPreference.ensureIntializePreference(DoupanActivity.this);
				String userkey=UserPreference.read("userkey","");
				// Sends 0 to remove the book if it is already wanted, and 1 to add it otherwise.
				int collact = 1;
				if(parser.getIsColl()==1){
					collact = 0;
				}
				collParser=fmsage.addWantRead(userkey, id, 0,collact);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The dialog is dismissed before the result is checked, so it closes on failure
				// too.
				dialog.dismiss();
				if(collParser!=null&&collParser.isSucess()){
					BaseAppcation app=(BaseAppcation)getApplication();
					
					// Sets the app-wide wishlist flag to 1 after each successful toggle.
					app.setWantread(1);
					Toast.makeText(DoupanActivity.this,"操作成功" ,Toast.LENGTH_SHORT).show();
					String numcoll = String.valueOf(collParser.getNumColl());
					String talk="连同您在内已有"+numcoll+"人将此书加入愿望清单。我们会优先处理大家最想看的图书，敬请等待。";
					SpannableString sp = new SpannableString(talk);  
					ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);  
					// The prefix here has no trailing space, so the count starts at index 7, not 8
					// as in setDouban.
					sp.setSpan(fcs, 7, 7+numcoll.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
					((TextView)findViewById(R.id.text1)).setText(sp);
					((TextView)findViewById(R.id.text1)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(Utils.getTextSize(DoupanActivity.this)*10));
					buttontext.setText(collParser.getNumColl()+"人想读");
					// Flips the stored state so the next click sends the opposite action.
					if(parser.getIsColl()==1){
						parser.setIsColl(0);
					}else{
						parser.setIsColl(1);
					}
				}else{
					Toast.makeText(DoupanActivity.this,"操作失败",Toast.LENGTH_SHORT).show();
				}
			}
			
		}.execute();
	}
	
	
	/**
	 * Pauses the analytics session while the screen is hidden.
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
