/*
 * Signs a user in either with a typed name and password or through a third-party platform's OAuth,
 * then stores the returned user key and name. Every click goes through onClick. The password path
 * checks both fields and runs login() on a background task. The platform path records the source
 * in from and Share_from, authorizes through mController, fetches the profile in getUserInfo and
 * then runs loginThrid. Both paths build a JSON payload, DES-encrypt it, send it through
 * FlyMessage and leave the reply in the shared bean field, which showResult reads on the UI thread
 * to flag the application as logged in, save the user key and name, and finish.
 */
package com.zaldario.reading;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.zaldario.reading.entity.LoginBean;
import com.zaldario.reading.message.FlyMessage;
import com.zaldario.reading.utils.DES;
import com.zaldario.reading.utils.UserPreference;
import com.zaldario.reading.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;

import java.util.Map;

import org.json.JSONObject;

public class LogInActivity extends Activity implements View.OnClickListener {
	private EditText name;
	private EditText pass;
	/**
	 * Reply to the latest login request, written by a background task and read in onPostExecute;
	 * null is treated as a failed login.
	 */
	private LoginBean bean;
	/**
	 * Source tag sent with third-party logins ("qq", "weibo" or "douban"), set by onClick before
	 * authorization starts and read later by getThirdData.
	 */
	private String from;
	/**
	 * Platform used by both the OAuth step in logWhich and the profile fetch in getUserInfo, so it
	 * must be set before logWhich runs.
	 */
	private SHARE_MEDIA Share_from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		initView();
		setViewSize();

	}

	private void initView() {
		findViewById(R.id.user_log).setOnClickListener(this);
		name = (EditText) findViewById(R.id.user_name);
		pass = (EditText) findViewById(R.id.user_pass);
		findViewById(R.id.reigest).setOnClickListener(this);
		findViewById(R.id.for_pass).setOnClickListener(this);
		findViewById(R.id.log_reg).setOnClickListener(this);
		findViewById(R.id.qq_login).setOnClickListener(this);
		findViewById(R.id.weibo_login).setOnClickListener(this);
		findViewById(R.id.douban_login).setOnClickListener(this);

	}

	/**
	 * Sizes the top bar in code by scaling base sizes with the density factors from Utils; with a
	 * height factor of 2, for example, the bar becomes 44 * 2 = 88 pixels tall.
	 */
	private void setViewSize() {
		// 顶部
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (44 * Utils.getPhoneHDensity(this)));
		findViewById(R.id.carol_topbar).setLayoutParams(lp);

		LayoutParams lp3 = new LayoutParams(
				(int) (109 * Utils.getPhoneHDensity(this)),
				(int) (26 * Utils.getPhoneHDensity(this)));
		lp3.addRule(RelativeLayout.CENTER_IN_PARENT);
		findViewById(R.id.topbar_title).setLayoutParams(lp3);

		// 设置标题backgr
		findViewById(R.id.topbar_title).setBackgroundResource(
				R.drawable.title_login);

		// 顶部左箭头
		LayoutParams lp2 = new LayoutParams(
				(int) (44 * Utils.getPhoneWDensity(this)),
				(int) (26 * Utils.getPhoneHDensity(this)));
		lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp2.addRule(RelativeLayout.CENTER_VERTICAL);
		// The 15 left margin is in raw pixels and is not scaled by density like the sizes above.
		lp2.setMargins(15, 0, 0, 0);
		findViewById(R.id.topbar_btn_left).setLayoutParams(lp2);
		findViewById(R.id.topbar_btn_left).setVisibility(View.VISIBLE);
		findViewById(R.id.topbar_btn_left).setOnClickListener(this);

		// 顶部右箭头
		findViewById(R.id.topbar_btn_right).setVisibility(View.GONE);
	}

	/**
	 * onClick installs the SSO handler on this object's config, and onActivityResult later looks
	 * the handler up by request code, so both must use this same instance.
	 */
	UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.login", RequestType.SOCIAL);

	@Override
	public void onClick(View v) {

		// The name is checked before the password, so when both are empty only the name prompt is
		// shown.
		if (v.getId() == R.id.user_log) {
			if (name.getText().toString() != null
					&& !name.getText().toString().equals("")) {
				if (pass.getText().toString() != null
						&& !pass.getText().toString().equals("")) {
					login();
				} else {
					Toast.makeText(LogInActivity.this, "请输入密码",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(LogInActivity.this, "请输入用户名",
						Toast.LENGTH_SHORT).show();
			}

		} else if (v.getId() == R.id.topbar_btn_left) {
			finish();
		} else if (v.getId() == R.id.reigest || v.getId() == R.id.log_reg) {
			Intent intent = new Intent(LogInActivity.this, RegistActivity.class);
			// Started for a result so that onActivityResult can close this screen when
			// registration returns result code 100.
			startActivityForResult(intent, 0);
		} else if (v.getId() == R.id.for_pass) {
			Intent intent = new Intent(LogInActivity.this,
					ForgetPassActivity.class);
			startActivity(intent);

		} else if (v.getId() == R.id.qq_login) {
			from = "qq";
			Share_from = SHARE_MEDIA.QZONE;
			mController.getConfig().setSsoHandler(
					new QZoneSsoHandler(LogInActivity.this));
			logWhich();
		} else if (v.getId() == R.id.weibo_login) {
			from = "weibo";
			Share_from = SHARE_MEDIA.SINA;
			mController.getConfig().setSsoHandler(new SinaSsoHandler());
			logWhich();
		} else if (v.getId() == R.id.douban_login) {
			from = "douban";
			Share_from = SHARE_MEDIA.DOUBAN;
			// No SSO handler is set for this platform before authorizing.
			logWhich();
		}
	}

	/**
	 * Starts OAuth for Share_from. Only onComplete acts: a null bundle or an empty uid counts as
	 * failure. Start, error and cancel are ignored, so no message is shown in those cases.
	 */
	private void logWhich() {
		mController.doOauthVerify(LogInActivity.this, Share_from,
				new SocializeListeners.UMAuthListener() {

					@Override
					public void onStart(SHARE_MEDIA platform) {

					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {

					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {

						if (value != null
								&& !TextUtils.isEmpty(value.getString("uid"))) {
							getUserInfo();
						} else {
							Toast.makeText(LogInActivity.this, "授权失败",
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {

					}
				});
	}

	/**
	 * Created in getUserInfo's onStart and closed either when the profile fetch fails or when
	 * loginThrid's reply arrives; it cannot be cancelled by the user, so those dismiss calls are
	 * what close it.
	 */
	private ProgressDialog dialog;

	private void showDialog() {
		dialog = new ProgressDialog(LogInActivity.this);
		dialog.setMessage("正在获取登录信息...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Fetches the platform profile. Status 200 with a non-null map passes the screen name and uid
	 * to loginThrid, which keeps the progress dialog open until the server replies; any other
	 * outcome closes the dialog and only logs the status.
	 */
	private void getUserInfo() {
		mController.getPlatformInfo(LogInActivity.this, Share_from,
				new SocializeListeners.UMDataListener() {
					@Override
					public void onStart() {
						showDialog();
					}

					@Override
					public void onComplete(int status, Map<String, Object> info) {

						if (status == 200 && info != null) {
							String name1 = info.get("screen_name").toString();
							String uid = info.get("uid").toString();
							loginThrid(name1, uid);
						} else {
							// the dialog cannot be cancelled by the user
							if (dialog != null) {
								dialog.dismiss();
							}
							Log.d("TestData", "发生错误：" + status);
						}
					}
				});
	}

	/**
	 * Builds {"name", "pass"} from the text fields and DES-encrypts it. If any step throws, the
	 * empty string is returned, and login still sends it.
	 */
	private String getData() {
		String result = "";
		try {
			JSONObject json = new JSONObject();
			json.put("name", name.getText().toString());
			json.put("pass", pass.getText().toString());
			DES crypt = new DES("YOUR_KEY");
			result = crypt.encrypt(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same as getData but carries the platform name, uid and the from tag instead of a password.
	 */
	private String getThirdData(String name, String uid) {
		String result = "";
		try {
			JSONObject json = new JSONObject();
			json.put("name", name);
			json.put("uid", uid);
			json.put("from", from);
			Log.v("josn", json.toString());
			DES crypt = new DES("YOUR_KEY");
			result = crypt.encrypt(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Runs the network call in doInBackground and handles the reply in onPostExecute on the UI
	 * thread, where showResult and the toast can touch views.
	 */
	private void login() {

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected Void doInBackground(Void... params) {
				FlyMessage message = new FlyMessage(LogInActivity.this);
				bean = message.Login(getData());

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (bean != null) {
					showResult();
				} else {
					Toast.makeText(LogInActivity.this, "登录失败",
							Toast.LENGTH_SHORT).show();
				}
			}

		}.execute();
	}

	/**
	 * Mirrors login() for platform accounts, and also closes the progress dialog that getUserInfo
	 * opened.
	 */
	private void loginThrid(final String name, final String uid) {

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected Void doInBackground(Void... params) {
				FlyMessage message = new FlyMessage(LogInActivity.this);

				bean = message.logThird(getThirdData(name, uid));

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				dialog.dismiss();
				if (bean != null) {
					showResult();
				} else {
					Toast.makeText(LogInActivity.this, "登录失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The password field's window token is used to hide the soft keyboard for the whole
		// window.
		imm.hideSoftInputFromWindow(pass.getWindowToken(), 0);
	}

	/**
	 * Status 1 means success. On success the application's login flag is set to 1, which
	 * MainActivity.onResume reads to refresh MyBooksActivity and then clears. Any other status
	 * shows the server's info text and keeps this screen open.
	 */
	private void showResult() {
		hideKeyboard();
		if (bean.getStatus() == 1) {
			BaseAppcation app = (BaseAppcation) getApplication();
			app.setLogin(1);
			// The preference store is initialized before the saves that follow depend on it.
			UserPreference.ensureIntializePreference(LogInActivity.this);
			UserPreference.save("userkey", bean.getUserkey());
			UserPreference.save("username", bean.getUserName());
			finish();

		} else {
			Toast.makeText(LogInActivity.this, bean.getInfo(),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Result code 100 from the registration screen closes this screen too. Every result is still
	 * forwarded to the SSO handler registered for that request code, which completes the platform
	 * authorization.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==100){
			finish();
		}
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pauses the analytics session alongside the activity; onResume resumes it.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
