/*
 * Downloads one font on construction and shows its state in the list row's HoldView. The bytes
 * first go to a timestamp-named .temp file under Const.TTFPath. On code 2 that file is renamed to
 * fileName and the row shows it as downloaded. On codes 0, 3 and 4 the row's download button is
 * restored, the temp file is deleted and a toast explains the failure. initFile must run before
 * the thread is built, because the thread receives the DownFile it creates.
 */
package com.zaldario.reading.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.zaldario.reading.adapter.FontListAdapter;
import com.zaldario.reading.entity.DownFile;

import java.io.File;

public class FontDown {
	private Context context;
	private DownFile file;
	private DownLoadThread thread;
	private String fileName;
	private FontListAdapter.HoldView hold;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				hold.barlayout.setVisibility(View.GONE);
				hold.downLayout.setVisibility(View.VISIBLE);
				hold.downIcon.setVisibility(View.VISIBLE);
				hold.downText.setText("下载");
				hold.downLayout.setClickable(true);
				delectFile();
				Toast.makeText(context, "连接超时", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Percentage of bytes written. For example, 2048 of 8192 gives 204800 / 8192 = 25.
				// The 100L makes the product long-typed.
				int process = (int) (file.startPos * 100L / file.fileSize);
				hold.downState.setText("下载中");
				hold.bar.setProgress(process);
				break;
			case 2:
				// The final name is used only here, so a font file under its real name is always
				// complete.
				file.saveFile.renameTo(new File(Const.TTFPath + fileName));
				hold.downIcon.setVisibility(View.GONE);
				hold.downLayout.setVisibility(View.VISIBLE);
				hold.barlayout.setVisibility(View.GONE);
				hold.downText.setText("已下载");
				hold.downText.setTextColor(Color.parseColor("#454755"));
				// The row stops responding to clicks once the font exists, which prevents a second
				// download.
				hold.downLayout.setClickable(false);
				break;
			case 3:
				hold.barlayout.setVisibility(View.GONE);
				hold.downLayout.setVisibility(View.VISIBLE);
				hold.downIcon.setVisibility(View.VISIBLE);
				hold.downText.setText("下载");
				hold.downLayout.setClickable(true);
				delectFile();
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				hold.barlayout.setVisibility(View.GONE);
				hold.downLayout.setVisibility(View.VISIBLE);
				hold.downIcon.setVisibility(View.VISIBLE);
				hold.downText.setText("下载");
				hold.downLayout.setClickable(true);
				delectFile();
				Toast.makeText(context, "文件解析出错", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public FontDown(Context context, String updateUrl, String fileName,
			FontListAdapter.HoldView hold) {
		this.context = context;
		this.fileName = fileName;
		this.hold = hold;
		initFile();
		thread = new DownLoadThread(mHandler, file, updateUrl);
		thread.start();
	}

	private void initFile() {
		file = new DownFile();
		// The timestamp gives each attempt its own temp name, so two rows downloading at once do
		// not share a file.
		String s = System.currentTimeMillis() + ".temp";
		file.saveFile = getSaveFile(s);
	}

	private File getSaveFile(String fileName) {

		File tmpFile = new File(Const.TTFPath);
		if (!tmpFile.exists()) {
			// mkdir creates only the last level, so /sdcard/zaldario must already exist.
			tmpFile.mkdir();
		}
		File file = new File(Const.TTFPath + fileName);
		return file;
	}

	/**
	 * Removes only the temp file of this instance. A renamed, finished font is never reached,
	 * because the handler calls this only on failure paths.
	 */
	private void delectFile() {
		if (file.saveFile != null && file.saveFile.exists()) {
			file.saveFile.delete();
		}
	}
}
