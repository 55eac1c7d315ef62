/*
 * A settings screen that loads a list of downloadable fonts in the background and shows it sized
 * to its row count. It also sends feedback text typed by the user, and shows either the stored
 * user name with a logout control or a guest prompt with a login button. onCreate wires the views,
 * scales the top bar and text, then starts the font fetch. onResume redraws the account area from
 * UserPreference and copies the application's search flag into state. back(), reached from the
 * back key or the top-left button, uses that flag to bring SearchActivity or MainActivity forward;
 * background results reach the UI thread through fields.
 */
package com.zaldario.reading;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldario.reading.adapter.FontListAdapter;
import com.zaldario.reading.entity.DownFont;
import com.zaldario.reading.message.FlyMessage;
import com.zaldario.reading.utils.UserPreference;
import com.zaldario.reading.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class FontdownActivity extends Activity implements View.OnClickListener{
	private DownFont downfont;
	private ListView listView;
	private ImageView image;
	private EditText edit;
	private boolean feedbackSent ;//是否提交反馈成功
	private ProgressDialog dialog;
	/**
	 * Copied from the application's getSearch() on every onResume; back() treats 1 as "return to
	 * search" and resets it to 0 both here and in the application, while any other value returns
	 * to MainActivity.
	 */
	private int state;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_font_list);
		((BaseAppcation)getApplication()).addActivity(this);
		initView();
		setViewSize();
		// Must run after initView, because setFontList writes into listView once the fetch
		// completes.
		getFontList();
	}
	
	private void initView(){
		listView = (ListView)findViewById(R.id.font_list);
		image = (ImageView)findViewById(R.id.topbar_title);
		image.setBackgroundResource(R.drawable.setting_bg);
		findViewById(R.id.topbar_btn_right).setVisibility(View.GONE);
		findViewById(R.id.topbar_btn_left).setVisibility(View.VISIBLE);
		findViewById(R.id.topbar_btn_left).setOnClickListener(this);
		findViewById(R.id.re_btn).setOnClickListener(this);
		edit = (EditText)findViewById(R.id.re_edit);
		findViewById(R.id.exite).setOnClickListener(this);
		// Only warns; the font fetch below still runs and, if it gets nothing back, leaves the
		// list empty without a message.
		if(!Utils.hasNetwork(this))
			Toast.makeText(this, "当前网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
	}
	
	@SuppressWarnings("deprecation")
	private void setViewSize(){
		// Sizes scale by per-device factors from Utils, e.g. a height factor of 2 gives an 88 px
		// top bar.
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, (int)(44*Utils.getPhoneHDensity(this)));
		this.findViewById(R.id.carol_topbar).setLayoutParams(lp);
		
		LayoutParams lp3 = new LayoutParams((int)(52*Utils.getPhoneWDensity(this)),(int) (22*Utils.getPhoneHDensity(this)));
		lp3.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.findViewById(R.id.topbar_title).setLayoutParams(lp3);
		
		LayoutParams lp2 = new LayoutParams((int)(44*Utils.getPhoneWDensity(this)), (int)(26*Utils.getPhoneHDensity(this)));
		lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp2.addRule(RelativeLayout.CENTER_VERTICAL);
		lp2.setMargins(15, 0, 0, 0);
		this.findViewById(R.id.topbar_btn_left).setLayoutParams(lp2);
		((TextView)findViewById(R.id.font_t)).setTextSize(TypedValue.COMPLEX_UNIT_DIP ,(int)(10*Utils.getTextSize(this)));
		((TextView)findViewById(R.id.font_m)).setTextSize(TypedValue.COMPLEX_UNIT_DIP ,(int)(10*Utils.getTextSize(this)));
		((TextView)findViewById(R.id.re_back)).setTextSize(TypedValue.COMPLEX_UNIT_DIP ,(int)(10*Utils.getTextSize(this)));
		((TextView)findViewById(R.id.font_u)).setTextSize(TypedValue.COMPLEX_UNIT_DIP ,(int)(10*Utils.getTextSize(this)));
		edit.setTextSize(TypedValue.COMPLEX_UNIT_DIP ,(int)(10*Utils.getTextSize(this)));
	}
	
	private void getFontList(){
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected Void doInBackground(Void... params) {
				FlyMessage message = new FlyMessage(FontdownActivity.this);
				// Written on the background thread and read in onPostExecute on the UI thread; a
				// null result skips setFontList.
				downfont = message.getDownFonts();
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if(downfont != null)
					setFontList();
			}
		}.execute();
	}
	
	private void setFontList(){
		FontListAdapter adapter = new FontListAdapter(this, downfont.getFonts());
		listView.setAdapter(adapter);
		// The list gets a fixed height of 60 per font times Utils.getDensity, e.g. 5 fonts at 1.5
		// gives 450 px, and sits below the view with id dd.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, (int)(downfont.getFonts().size()*60*Utils.getDensity(this)));
		params.addRule(RelativeLayout.BELOW, R.id.dd);
		listView.setLayoutParams(params);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Only the first press (repeat count 0) calls back(), so holding the key does not start
		// the target screen repeatedly.
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			back();
			
		}
		// super.onKeyDown is never called, so the back key runs back() instead of the default
		// finish, and false is returned for every key.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.topbar_btn_left:
			back();
			break;
		case R.id.re_btn:
			String content = edit.getText().toString();
			// Only an empty string is rejected; whitespace-only text is still sent.
			if(content == null || content.equals(""))
				Toast.makeText(this, "您还没有输入内容", Toast.LENGTH_SHORT).show();
			else{
				hideKeyboard();
				postData(content);
			}
			break;
		case R.id.exite:
			// Logout removes the stored userkey and username, redraws the guest state like
			// onResume's else branch, and sets the application's login value to 1.
			UserPreference.ensureIntializePreference(this);
			UserPreference.delect("userkey");
			UserPreference.delect("username");
			findViewById(R.id.exite).setVisibility(View.GONE);
			Button button = (Button)findViewById(R.id.font_log);
			button.setVisibility(View.VISIBLE);
			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP ,(int)(9*Utils.getTextSize(this)));
			((TextView)findViewById(R.id.user_tip)).setText("游客");
			((TextView)findViewById(R.id.user_name1)).setText("您还未登录哦亲");
			((TextView)findViewById(R.id.user_tip)).setTextSize(TypedValue.COMPLEX_UNIT_DIP ,(int)(11*Utils.getTextSize(this)));
			((TextView)findViewById(R.id.user_name1)).setTextSize(TypedValue.COMPLEX_UNIT_DIP ,(int)(9*Utils.getTextSize1(this)));
			// The login button was hidden until now, so its listener is attached as it is shown.
			button.setOnClickListener(this);
			BaseAppcation app = (BaseAppcation)getApplication();
			app.setLogin(1);
			break;
		case R.id.font_log:
			// When the user returns from login, onResume rereads the stored name and redraws the
			// account area.
			startActivity(new Intent(this, LogInActivity.class));
			break;
		}
	}
	
	private void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(),0);
	}
	
	private void showDialog(){
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在提交...");
		dialog.setCanceledOnTouchOutside(false);
		// Neither back nor an outside tap closes the dialog, so it stays up until postData's
		// onPostExecute dismisses it.
		dialog.setCancelable(false);
		dialog.show();
	}
	
	private void postData(final String content){
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected void onPreExecute() {
				showDialog();
			}
			@Override
			protected Void doInBackground(Void... params) {
				FlyMessage message = new FlyMessage(FontdownActivity.this);
				// Set on the background thread and read in onPostExecute after the request
				// returns.
				feedbackSent = message.sendFeedback(content);
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// dialog was created in onPreExecute by showDialog, so it is always set by this
				// point.
				dialog.dismiss();
				if(feedbackSent){
					// Clears the text only on success, so a failed message stays in the field to
					// be sent again.
					edit.setText("");
					Toast.makeText(FontdownActivity.this, "反馈成功", Toast.LENGTH_SHORT).show();
				}else
					Toast.makeText(FontdownActivity.this, "反馈失败", Toast.LENGTH_SHORT).show();
			}
		}.execute();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Moves focus onto the title image, away from the feedback field.
		image.setFocusable(true);
		image.setFocusableInTouchMode(true);
		image.requestFocus();
		UserPreference.ensureIntializePreference(this);
		String userName = UserPreference.read("username", null);
		if(userName != null){
			this.findViewById(R.id.exite).setVisibility(View.VISIBLE);
			this.findViewById(R.id.font_log).setVisibility(View.GONE);
			// Names with an "@" show both halves cut to 6 characters each, e.g. "readerone@site"
			// shows "reader***" and "@site"; "abc@" splits to one element, because trailing empty
			// strings are dropped, and takes the else branch.
			String [] names = userName.split("@");
			if(names.length>1){
				String name1 = names[0];
				if(name1.length() > 6)
					name1 = name1.substring(0,6) + "***";
				String name2 = names[1];
				if(name2.length() > 6)
					name2 = name2.substring(0,6) + "***";
				((TextView)findViewById(R.id.user_tip)).setText(name1);
				((TextView)findViewById(R.id.user_name1)).setText("@"+name2);
			}else{
				((TextView)findViewById(R.id.user_tip)).setText("欢迎您，");
				String name = names[0];
				// Without an "@", up to 10 characters show, e.g. a 12-character name shows its
				// first 10 plus "***".
				if(name.length() > 10)
					name = name.substring(0, 10) + "***";
				((TextView)findViewById(R.id.user_name1)).setText(name);
			}
			((TextView)findViewById(R.id.user_tip)).setTextSize(TypedValue.COMPLEX_UNIT_DIP ,(int)(11*Utils.getTextSize(this)));
			((TextView)findViewById(R.id.user_name1)).setTextSize(TypedValue.COMPLEX_UNIT_DIP ,(int)(9*Utils.getTextSize(this)));
		}else{
			this.findViewById(R.id.exite).setVisibility(View.GONE);
			Button button = (Button)this.findViewById(R.id.font_log);
			button.setVisibility(View.VISIBLE);
			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP ,(int)(9*Utils.getTextSize(this)));
			((TextView)findViewById(R.id.user_tip)).setText("游客");
			((TextView)findViewById(R.id.user_name1)).setText("您还未登录哦亲");
			((TextView)findViewById(R.id.user_tip)).setTextSize(TypedValue.COMPLEX_UNIT_DIP ,(int)(11*Utils.getTextSize(this)));
			((TextView)findViewById(R.id.user_name1)).setTextSize(TypedValue.COMPLEX_UNIT_DIP ,(int)(9*Utils.getTextSize(this)));
			button.setOnClickListener(this);
		}
		// Read on each resume so a flag set elsewhere while this screen was paused decides where
		// back() goes.
		state = ((BaseAppcation)getApplication()).getSearch();
	}
	
	private void back(){
		if(state == 1){
			Intent intent = new Intent(this, SearchActivity.class);
			// REORDER_TO_FRONT brings an existing instance of the target forward instead of
			// creating one; this screen is not finished.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			state = 0;
			((BaseAppcation)getApplication()).setSearch(0);
			startActivity(intent);
		}else{
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
