/*
 * Shows the comments for one item and lets the user post a new one. initView reads the item's id,
 * name and author from the Intent extras. getComments fetches the list on an AsyncTask through
 * FlyMessage; setComments then binds the list and shows its count on the right top-bar button.
 * Submitting non-empty text runs sendComment, which posts with the stored user key behind a
 * progress dialog that cannot be cancelled. On success it clears the input and reloads the list.
 * The fields parser and sendResult carry results from the background threads to the UI thread.
 */
package com.zaldario.reading;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldario.reading.adapter.CommentAdapter;
import com.zaldario.reading.entity.CommentslList;
import com.zaldario.reading.message.FlyMessage;
import com.zaldario.reading.utils.UserPreference;
import com.zaldario.reading.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class ArticalCommentActivity extends Activity implements OnClickListener {
	/**
	 * Replaced on each getComments run and read only on the UI thread, after a null check.
	 */
	private CommentslList parser;
	private EditText et;
	private ProgressDialog dialog;
	/**
	 * Index 0 is the status, compared with "success"; index 1 is the message shown to the user
	 * either way.
	 */
	private String[] sendResult;
	private ListView listView;
	private String name, author, id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		initView();
		initViewSize();
		getComments();
	}

	private void initView() {
		Bundle bundle = getIntent().getExtras();
		name = bundle.getString("name");
		author =  bundle.getString("author");
		id = bundle.getString("id");
		Log.v("id", id);

		et = (EditText) findViewById(R.id.re_edit);
		findViewById(R.id.re_btn).setOnClickListener(this);
		findViewById(R.id.topbar_btn_left).setOnClickListener(this);
		listView= (ListView) findViewById(R.id.font_list);
		// Only warns; getComments still runs after initViewSize.
		if (!Utils.hasNetwork(this)) {
			Toast.makeText(this, "当前网络不可用，请检查网络设置", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void initViewSize() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) (100 * Utils
						.getDensity(this)));
		// Fixed at 100 dp, scaled by the display density.
		findViewById(R.id.wyy).setLayoutParams(lp);
		
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				(int) (44 * Utils.getPhoneWDensity(this)),
				(int) (26 * Utils.getPhoneHDensity(this)));
		lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Margins are raw pixels, unlike the scaled width and height.
		lp2.setMargins(15, 0, 0, 0);
		lp2.addRule(RelativeLayout.CENTER_VERTICAL);
		findViewById(R.id.topbar_btn_left).setLayoutParams(lp2);
		
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
				(int) (44 * Utils.getPhoneWDensity(this)),
				(int) (26 * Utils.getPhoneHDensity(this)));
		lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp3.addRule(RelativeLayout.CENTER_VERTICAL);
		lp3.setMargins(0, 0, 15, 0);
		findViewById(R.id.topbar_btn_right).setLayoutParams(lp3);
		((TextView) findViewById(R.id.topbar_title)).setText(name);
		((TextView) findViewById(R.id.topbar_author)).setText("作者:" + author);
	}

	private void showDialog() {
		// A new dialog is made for each submission, and the field keeps the latest one so
		// onPostExecute dismisses it.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在提交...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	// 发送评论
	private void sendComment(final String comment) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				showDialog();
			}

			@Override
			protected Void doInBackground(Void... params) {
				FlyMessage message = new FlyMessage(ArticalCommentActivity.this);
				// Initialises the preference store before reading; when no key is stored, an empty
				// user key is sent.
				UserPreference.ensureIntializePreference(ArticalCommentActivity.this);
				String userkey = UserPreference.read("userkey", "");
				// sendResult is written on the background thread and read only in onPostExecute,
				// after the task has finished.
				sendResult = message.sendComment(comment, id,
						userkey);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				dialog.dismiss();
				// A null result just closes the dialog; the input is kept and no message is shown.
				if (sendResult != null) {
					showSendResult();
				}
			}

		}.execute();
	}

	private void showSendResult() {
		// On success it logs the analytics event, clears the input and fetches the list again so
		// the new comment appears; the message toast is shown for every result.
		if (sendResult[0].equals("success")) {
			MobclickAgent.onEvent(this, "comment_submit_btn");
			et.setText("");
			getComments();
		}
		Toast.makeText(this, sendResult[1], Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.re_btn) {
			String comment = et.getText().toString();
			// Only exactly empty text is rejected; whitespace-only text is still sent.
			if (comment.equals("")) {
				Toast.makeText(this, "您还没有点评", Toast.LENGTH_SHORT).show();
			} else {
				sendComment(comment);
			}
		} else if (v.getId() == R.id.topbar_btn_left) {
			finish();
		}
	}

	// 获得点评数据
	private void getComments() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected Void doInBackground(Void... params) {
				FlyMessage message = new FlyMessage(ArticalCommentActivity.this);
				// If this returns null, onPostExecute skips setComments and the list on screen
				// stays as it was.
				parser = message.getComments(id);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (parser != null) {
					setComments();
				}
			}

		}.execute();
	}

	private void setComments() {
		Button rightBtn = (Button) findViewById(R.id.topbar_btn_right);
		// The count button is shown only when at least one comment exists, with text such as "5条".
		if (parser.getCates().size() != 0) {
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setText(parser.getCates().size() + "条");
		}
		// A fresh adapter is built on each refresh, so the whole list is replaced.
		CommentAdapter adapter = new CommentAdapter(this,
				parser.getCates());
		listView.setAdapter(adapter);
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
