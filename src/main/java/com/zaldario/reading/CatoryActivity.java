/*
 * Shows one article's content blocks (parser.getAds()) in a ListView and restyles them for a host
 * screen, which calls setData after onCreate and before the other public methods, because they all
 * use parser and articleAdapter. Font, size and color changes edit the shared block objects in
 * place and then redraw the list. collect sends a network request on a background thread and
 * applies the result on the UI thread. A successful collect also prefetches each block's image in
 * turn, chaining downLoadImage through mHandler.
 */
package com.zaldario.reading;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import com.zaldario.reading.adapter.ArticleAdapter;
import com.zaldario.reading.entity.ArticleDetailParser;
import com.zaldario.reading.entity.CollectParser;
import com.zaldario.reading.http.ContactHttpClient;
import com.zaldario.reading.message.FlyMessage;
import com.zaldario.reading.utils.AsyncImageLoader;
import com.zaldario.reading.utils.UserPreference;
import com.zaldario.reading.utils.Utils;

public class CatoryActivity extends Activity{

	private ListView articleList;
	private ArticleAdapter articleAdapter;
	private ArticleDetailParser parser;
	private String author,content;
	private String id,name;
	private String userkey;
	private boolean isShow = true;
	/**
	 * Set to true after the first setFont call, so the spaces in the text are doubled only once no
	 * matter how often the font is applied.
	 */
	private boolean isLishu = false; // 是否是隶书
	private CollectParser collectResult;// 收藏结果

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		initView();
	}

	private void initView() {
		articleList=(ListView)findViewById(R.id.article_list);
	}

	/**
	 * Needs onCreate to have run first, because setArticle uses articleList. userkey falls back to
	 * "" when no key is stored.
	 */
	public void setData(ArticleDetailParser p,String id,String name,String author, String content){
		this.id=id;
		this.name=name;
		this.author=author;
		parser=p;
		this.content = content;
		setDownTtf();
		UserPreference.ensureIntializePreference(this);
		userkey = UserPreference.read("userkey","");
	}

	private void setDownTtf(){
		setArticle(null);
	}
	
	
	private void setArticle(Typeface typeface){
		articleAdapter=new ArticleAdapter(this, parser.getAds(),typeface);
		articleList.setAdapter(articleAdapter);
	}
	
	/**
	 * 设置字体
	 * */
	public void setFont(Typeface typeface){
		// On the first call only, every single space becomes two; for example "a b" becomes "a
		// b". Later calls skip this step because isLishu is already true.
		for(int i=0;i<parser.getAds().size();i++){
			if(parser.getAds().get(i).getText()!=null){
				if(!isLishu){
					String oldString = parser.getAds().get(i).getText().getText();
					String newString = oldString.replaceAll(" ", "  ");
					parser.getAds().get(i).getText().setText(newString);
				}
				parser.getAds().get(i).getText().setFont("my");
				
			}
		}
		isLishu = true;
		// The adapter is rebuilt rather than notified, because the typeface is only passed in
		// through its constructor.
		setArticle(typeface);
	}


	/** 
	 * 收藏 op为2时取消收藏，否则收藏
	 * 
	 * */
	public void collect(int op,ArticalDetailActivity act){
		// The result is stored in the field collectResult by doInBackground and read in
		// onPostExecute on the UI thread. op is passed to the server unchanged, and the same value
		// picks the local branch below.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				
			}
			
			@SuppressWarnings("unchecked")
			@Override
			protected Void doInBackground(Void... params) {
				FlyMessage fmsage=new FlyMessage(CatoryActivity.this);
				collectResult=fmsage.collect("zaldario", id, CatoryActivity.this,userkey,op);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if(collectResult!=null&&collectResult.isSucess()){
					// 保存本地标示
					BaseAppcation app=(BaseAppcation)getApplication();
					// This flag is set to 1 after both a successful collect and a successful
					// cancel.
					app.setCollect(1);
					ContactHttpClient htc=new ContactHttpClient();
					if(op==2){
						htc.delect(id);
						Toast.makeText(CatoryActivity.this,"已取消收藏" ,Toast.LENGTH_SHORT).show();
						// Uses the host activity's popView and parser, so both must be non-null
						// when the request finishes.
						act.popView.findViewById(R.id.favate).setBackgroundResource(R.drawable.favate);
						act.parser.setCollect(0);
					}else{
						htc.save(id, content);
						Toast.makeText(CatoryActivity.this,"已收藏" ,Toast.LENGTH_SHORT).show();
						act.popView.findViewById(R.id.favate).setBackgroundResource(R.drawable.favate_press);
						act.parser.setCollect(1);
						// Starts the image chain at the current pos; each finished block posts
						// message 3 to move on to the next.
						downLoadImage();
					}
				}else{
					Toast.makeText(CatoryActivity.this,"操作失败",Toast.LENGTH_SHORT).show();
				}
			}
			
		}.execute();
	}

	
	/**
	 * 设置字体大小
	 * */
	public void setFontSize(int size){
		for(int i=0;i<parser.getAds().size();i++){
			if(parser.getAds().get(i).getText()!=null){
				// The new size is always oldSize plus the offset, so calls do not add up: with
				// oldSize 16, size 2 gives 18, and a later size 0 goes back to 16.
				int oldSize=parser.getAds().get(i).getText().getOldSize();
				parser.getAds().get(i).getText().setTextSize(oldSize+size);
			}
		}
		articleAdapter.notifyDataSetChanged();
	}

	/**
	 * Index of the block whose image is being fetched. It moves forward one step per message 3 and
	 * stops at the last index: with 4 blocks it goes 0, 1, 2, 3, then 3 < 3 fails.
	 */
	int pos = 0;  //图片位置
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there,
	 * and downLoadImage is always entered from the UI thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:  
				if(pos < parser.getAds().size()-1){
					pos++;
					downLoadImage();
					
				}
				break;
			default:
				break;
			}
		};
	};
	private void downLoadImage(){
			// 下载图片
			ArticleDetailParser.Ads ads = parser.getAds().get(pos);
			// A block with no image, or with a null or empty URL, posts message 3 straight away so
			// the chain still moves past it.
			if(ads.getImg()!=null && ads.getImg().getImgUrl()!=null && !ads.getImg().getImgUrl().equals("")){
				
			
				final String appIconUrl = Utils.getImgUrl(this, "http://reading.example/"+ads.getImg().getImgUrl());
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// The fetch runs on its own thread. Message 3 is sent after it returns, so
						// the next block is only started once this one finishes.
						AsyncImageLoader.getInstance().getImageforFavatite(appIconUrl);
						mHandler.sendEmptyMessage(3);
					}
				}).start();
			}else{
				mHandler.sendEmptyMessage(3);
			}
	}
	
	/**
	 * The color string is handed to each text block unchanged; the adapter redraw then applies it.
	 */
	public void setFontColor(String color){
		for(int i=0;i<parser.getAds().size();i++){
			if(parser.getAds().get(i).getText()!=null){
				parser.getAds().get(i).getText().setColor(color);
			}
		}
		articleAdapter.notifyDataSetChanged();
	}
}
