/*
 * Downloads one file behind a progress dialog. The constructor shows the dialog, prepares the
 * target file, records mlHandler and then starts the thread. mHandler turns the thread's codes
 * into dialog progress, or into dismissal with a result for mlHandler. Each failure deletes what
 * was written. Unlike FontDown, bytes go straight to the final name, which is why every failure
 * path and cancel must delete the file.
 */
package com.zaldario.reading.utils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zaldario.reading.entity.DownFile;

import java.io.File;

/**
 * Downloads straight to /sdcard/zaldario/<fileName> behind a cancellable progress dialog. It then
 * sends mlHandler 0 on success, or 1 on failure or cancel.
 */
public class TTfDown implements DialogInterface.OnCancelListener {
	private Context context;
	private DownFile file;
	private DownLoadThread thread;
	private ProgressDialog dialog;
	private String fileName;
	private Handler mlHandler;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dialog.dismiss();
				delectFile();
				mlHandler.sendEmptyMessage(1);
				Toast.makeText(context, "连接超时", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// For example, 512000 written of 1024000 sets the bar to 50 out of its maximum of
				// 100.
				int process = (int) (file.startPos * 100L / file.fileSize);
				dialog.setProgress(process);
				break;
			case 2:
				dialog.dismiss();
				mlHandler.sendEmptyMessage(0);
				break;
			case 3:
				dialog.dismiss();
				delectFile();
				mlHandler.sendEmptyMessage(1);
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				dialog.dismiss();
				delectFile();
				mlHandler.sendEmptyMessage(1);
				Toast.makeText(context, "文件解析出错", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public TTfDown(Context context, String updateUrl, String fileName,
			Handler mlHandler) {
		this.context = context;
		this.fileName = fileName;
		showDialog();
		initFile();
		// Assigned before thread.start, because any thread message may forward to mlHandler.
		this.mlHandler = mlHandler;
		thread = new DownLoadThread(mHandler, file, updateUrl);
		thread.start();
	}

	private void showDialog() {
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在下载...");
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMax(100);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(this);
		dialog.show();
	}

	private void initFile() {
		file = new DownFile();
		file.saveFile = getSaveFile(fileName);
	}

	private File getSaveFile(String fileName) {

		File tmpFile = new File("/sdcard/zaldario");
		if (!tmpFile.exists()) {
			tmpFile.mkdir();
		}
		// Only the last folder level is created by mkdir, so /sdcard must already exist.
		File file = new File("/sdcard/zaldario/" + fileName);
		return file;
	}

	private void delectFile() {
		if (file.saveFile != null && file.saveFile.exists()) {
			file.saveFile.delete();
		}
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		// Stops the loop after its current read and suppresses code 2. The partial file is then
		// deleted here.
		thread.flag = false;
		delectFile();
		mlHandler.sendEmptyMessage(1);
	}

}
