/*
 * Collects a user name and password, sends them off the main thread as an encrypted JSON payload,
 * and acts on the server's answer. A click on the register button checks that both fields are
 * non-empty before regist starts an AsyncTask. Its background step calls getData and stores the
 * reply in bean, and its post step reads bean back on the main thread. On status 1, showResult
 * marks the application logged in, stores the returned user key and name in preferences, and
 * finishes with result code 100; any other status shows the server's info text.
 */
package com.zaldario.reading;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zaldario.reading.entity.LoginBean;
import com.zaldario.reading.message.FlyMessage;
import com.zaldario.reading.utils.DES;
import com.zaldario.reading.utils.UserPreference;
import com.zaldario.reading.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class RegistActivity extends Activity implements View.OnClickListener{

	/**
	 * Both fields are read only when the user taps register, so their text at that moment is what
	 * gets sent.
	 */
	private EditText name, pass;
	/**
	 * Set by the background step of regist and read in onPostExecute; null means the request
	 * produced no parsed reply.
	 */
	private LoginBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		initView();
		setViewSize();
	}

	private void initView() {
		findViewById(R.id.topbar_btn_left).setVisibility(View.VISIBLE);
		findViewById(R.id.topbar_title).setBackgroundResource(R.drawable.reg_title);
		findViewById(R.id.topbar_btn_right).setVisibility(View.GONE);
		
		findViewById(R.id.user_reg).setOnClickListener(this);
		findViewById(R.id.topbar_btn_left).setOnClickListener(this);
		
		name = (EditText) findViewById(R.id.user_name);
		pass = (EditText) findViewById(R.id.user_pass);
	}

	/**
	 * Sizes the top bar, its title and its back button from the density factors in Utils, so for
	 * example the 44-unit bar height scales with the device.
	 */
	private void setViewSize() {
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) (44 * Utils.getPhoneHDensity(this)));
		findViewById(R.id.carol_topbar).setLayoutParams(lp);
		
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams((int) (109 * Utils.getPhoneHDensity(this)), (int) (26 * Utils.getPhoneHDensity(this)));
		lp3.addRule(RelativeLayout.CENTER_IN_PARENT);
		findViewById(R.id.topbar_title).setLayoutParams(lp3);
		// This runs after initView, so this background replaces the title image set there.
		findViewById(R.id.topbar_title).setBackgroundResource(R.drawable.title_register);
		
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams((int) (44 * Utils.getPhoneWDensity(this)), (int) (26 * Utils.getPhoneHDensity(this)));
		lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp2.addRule(RelativeLayout.CENTER_VERTICAL);
		// The 15 left margin is in raw pixels and is not scaled by density.
		lp2.setMargins(15, 0, 0, 0);
		findViewById(R.id.topbar_btn_left).setLayoutParams(lp2);
		findViewById(R.id.topbar_btn_left).setVisibility(View.VISIBLE);
		findViewById(R.id.topbar_btn_left).setOnClickListener(this);
		findViewById(R.id.topbar_btn_right).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Both fields must be non-empty. The name is checked first, so with both empty only the
		// name prompt appears.
		if (v.getId() == R.id.user_reg) {
			if(name.getText().toString() != null && !name.getText().toString().equals("")) {
				if(pass.getText().toString() != null && !pass.getText().toString().equals("")) {
					regist();
				} else {
					Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
			}
		} else if(v.getId() == R.id.topbar_btn_left) {
			finish();
		}
	}
	
	// Builds the DES-encrypted JSON payload with name and password.
	private String getData() {
		JSONObject o;
		String result;
		try {
			o = new JSONObject();
			o.put("name", name.getText().toString());
			o.put("pass", pass.getText().toString());
			DES des = new DES("CHANGEME"); 
			result = des.encrypt(o.toString());
		} catch (Exception e) {
			// An empty string is returned when building the JSON or encrypting throws, and regist
			// still sends it.
			result = "";
			e.printStackTrace();
		}
		return result;
	}

	private void regist() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Void... params) {
				FlyMessage m = new FlyMessage(RegistActivity.this);
				// getData reads the EditTexts from this background thread; the reply, or null, is
				// left in bean for onPostExecute.
				bean = m.regist(getData());
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// A null bean gets a generic failure toast, while a non-null bean with a failing
				// status shows the server's own message in showResult.
				if (bean != null) {
					showResult();
				} else {
					Toast.makeText(RegistActivity.this, "注册失败", Toast.LENGTH_SHORT)
							.show();
				}
			}

		}.execute();
	}

	private void showResult() {
		// Only status 1 counts as success; the analytics event, login flag and saved credentials
		// are recorded only on this path.
		if (bean.getStatus()==1) {
			MobclickAgent.onEvent(RegistActivity.this, "regist_btn");
			BaseAppcation app = (BaseAppcation) getApplication();
			app.setLogin(1);
			// The preference store is initialized before the two saves that depend on it.
			UserPreference.ensureIntializePreference(RegistActivity.this);
			UserPreference.save("userkey", bean.getUserkey());
			UserPreference.save("username", bean.getUserName());
			// Result code 100 with an empty Intent is what the starting activity receives when
			// registration succeeds.
			setResult(100, new Intent());
			finish();
		} else {
			Toast.makeText(this, bean.getInfo(), Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
