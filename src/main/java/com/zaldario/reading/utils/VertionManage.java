/*
 * Checks for an app update on construction. The request runs through FlyMessage in an AsyncTask's
 * background step, and vb is read back on the main thread in onPostExecute. A null result or
 * update type 0 shows nothing. Type 2 shows a dialog that can be declined. Any other type shows
 * one whose cancel finishes the Activity, and starts VertionDown with type 1. The context must be
 * an Activity for the finishing paths.
 */
package com.zaldario.reading.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.zaldario.reading.R;
import com.zaldario.reading.entity.VertionBean;
import com.zaldario.reading.message.FlyMessage;

public class VertionManage {
	private Context context;
	/**
	 * Written in doInBackground and read only after onPostExecute begins, so the main thread sees
	 * the finished value.
	 */
	private VertionBean vb;

	public VertionManage(Context context) {
		this.context = context;
		getVertion();
	}

	private void getVertion() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected Void doInBackground(Void... params) {

				FlyMessage message = new FlyMessage(context);
				vb = message.getVertion();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The null check covers a failed request, and type 0 means no update is offered.
				if (vb != null && vb.getUpdateType() != 0) {
					int iType = vb.getUpdateType();
					if (iType == 2) {
						showDialog();
					} else {
						showDialog1();
					}
				}

			}
		};
		task.execute();
	}

	private void showDialog() {
		Dialog alertDialog = new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage(vb.getRemark())
				.setIcon(R.drawable.ic_launcher)
				.setNeutralButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// getDownUrl is treated as a path relative to PirHost.
								new VertionDown(context, Const.PirHost
										+ vb.getDownUrl(),2);
							}
						})
				.setPositiveButton("取消",
						null).create();
		alertDialog.show();
	}

	private void showDialog1() {
		Dialog alertDialog = new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage(vb.getRemark())
				.setIcon(R.drawable.ic_launcher)
				.setNeutralButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								new VertionDown(context, Const.PirHost
										+ vb.getDownUrl(),1);
							}
						}).create();
		alertDialog.show();
		// Cancelling, for example with the back key, closes the calling Activity, so this dialog
		// has no way to decline and stay.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
				((Activity)context).finish();
			}
		});
	}

}
