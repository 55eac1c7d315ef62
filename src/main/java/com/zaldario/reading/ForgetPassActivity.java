/*
 * A password-recovery screen: the user types a registration email, and the button sends it through
 * FlyMessage.findPass on a background thread. The button's tag holds the step: "find" sends the
 * request, and "return", set after success, closes the screen. The returned array decides the
 * outcome: element 0 equal to "success" swaps in the confirmation layout showing the entered
 * email. Any other first element shows element 1 as a toast, and a null array shows a generic
 * failure toast.
 */
package com.zaldario.reading;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldario.reading.message.FlyMessage;
import com.zaldario.reading.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class ForgetPassActivity extends Activity implements View.OnClickListener{
	private Button bt;
	private EditText edit;
	/**
	 * Written by findPass's background thread and read in onPostExecute; null means the request
	 * gave no answer.
	 */
	private String [] result;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		setView();
		setViewSize();
	}
	
	private void setView(){
		findViewById(R.id.find_text).setVisibility(View.VISIBLE);
		edit = (EditText)findViewById(R.id.user_name);
		bt = (Button) findViewById(R.id.user_reg);
		bt.setOnClickListener(this);
		// The tag is the screen's only step state; onClick branches on it and showResult changes
		// it.
		bt.setTag("find");
	}
	
	@SuppressWarnings("deprecation")
	private void setViewSize(){
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, (int)(44*Utils.getPhoneHDensity(this)));
		this.findViewById(R.id.carol_topbar).setLayoutParams(lp);
		
		// Both the title's width and its height scale by the height factor.
		LayoutParams lp3 = new LayoutParams((int)(109*Utils.getPhoneHDensity(this)),(int) (26*Utils.getPhoneHDensity(this)));
		lp3.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.findViewById(R.id.topbar_title).setLayoutParams(lp3);
		this.findViewById(R.id.topbar_title).setBackgroundResource(R.drawable.title_findpwd);
		
		LayoutParams lp2 = new LayoutParams((int)(44*Utils.getPhoneWDensity(this)), (int)(26*Utils.getPhoneHDensity(this)));
		lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp2.addRule(RelativeLayout.CENTER_VERTICAL);
		lp2.setMargins(15, 0, 0, 0);
		this.findViewById(R.id.topbar_btn_left).setLayoutParams(lp2);
		this.findViewById(R.id.topbar_btn_left).setVisibility(View.VISIBLE);
		findViewById(R.id.topbar_btn_left).setOnClickListener(this);
		findViewById(R.id.topbar_btn_right).setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.user_reg){
			if(bt.getTag().equals("find")){
				String email = this.edit.getText().toString();
				// Only an empty field is rejected; the text is not checked for email form before
				// sending.
				if(email == null || email.equals("")){
					Toast.makeText(this, "请输入您的注册邮箱", Toast.LENGTH_SHORT).show();
				}else
					findPass(email);
			}else if(bt.getTag().equals("return"))
				this.finish();
		}else if(v.getId() == R.id.topbar_btn_left)
			this.finish();
	}
	
	private void findPass(final String email){
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected Void doInBackground(Void... params) {
				FlyMessage message = new FlyMessage(ForgetPassActivity.this);
				result = message.findPass(email);
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The callback's parameter is also named result, so the field is reached through
				// ForgetPassActivity.this.
				if(ForgetPassActivity.this.result != null)
					showResult();
				else
					Toast.makeText(ForgetPassActivity.this, "找回密码失败", Toast.LENGTH_SHORT).show();
			}
		}.execute();
	}
	
	private void showResult(){
		// A non-success answer must carry a message at index 1, or the toast line throws.
		if(result[0].equals("success")){
			this.findViewById(R.id.find_text).setVisibility(View.GONE);
			this.findViewById(R.id.find_layout).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.user_email)).setText(edit.getText().toString());
			bt.setText("返回");
			// After this, the next button press takes the "return" branch and finishes the screen.
			bt.setTag("return");
		}else{
			Toast.makeText(this, result[1], Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
}
