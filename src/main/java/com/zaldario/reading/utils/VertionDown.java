/*
 * Downloads the update APK and hands it to the package installer. initFile resumes from the length
 * of zaldario.temp and the size saved in preferences, and the thread appends from there. Failures
 * and cancel store fileSize, so the next attempt's Range request continues. On code 2, install
 * clears the stored size, renames the temp file to zaldario.apk and checks its signing. Only then
 * does it open the installer. The order of the getSaveFile calls matters, because each call
 * overwrites path.
 */
package com.zaldario.reading.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zaldario.reading.entity.DownFile;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Downloads the update APK with resume. Partial data stays in zaldario.temp, and the full size is
 * kept in the "filesize" preference between runs.
 */
public class VertionDown implements DialogInterface.OnCancelListener {
	private Context context;
	/**
	 * Overwritten by every getSaveFile call. install relies on its last call being for
	 * zaldario.apk.
	 */
	private String path;
	private DownFile file;
	private DownLoadThread thread;
	private ProgressDialog dialog;
	/**
	 * A value of 1 makes cancelling finish the hosting Activity. VertionManage passes 1 or 2.
	 */
	private int updateType;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Only a toast is shown here. The dialog stays open and no size is stored.
				Toast.makeText(context, "连接超时", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// The long multiply avoids int overflow. For example, 30,000,000 of 40,000,000
				// gives 3,000,000,000 / 40,000,000 = 75, and 3,000,000,000 exceeds the int range.
				int process = (int) (file.startPos * 100L / file.fileSize);
				dialog.setProgress(process);
				break;
			case 2:
				install();
				break;
			case 3:
				reSaveFile();
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				reSaveFile();
				Toast.makeText(context, "文件解析出错", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public VertionDown(Context context, String updateUrl, int updateType) {
		this.context = context;
		showDialog();
		initFile();
		this.updateType = updateType;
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
		file.saveFile = getSaveFile("zaldario.temp");
		// For example, an existing 1,500,000-byte temp file makes the thread request
		// bytes=1500000- and seek to that offset.
		file.startPos = getStartPos();
		// Returns 0 when nothing was saved, and the thread then takes the size from the response.
		file.fileSize = getProcess("filesize");
	}

	private int getStartPos() {
		int startPos = 0;
		File file = getSaveFile("zaldario.temp");
		if (file.exists()) {
			startPos = (int) file.length();
		}
		return startPos;
	}

	private int getProcess(String name) {
		UserPreference.ensureIntializePreference(context);
		return UserPreference.read(name, 0);
	}

	private File getSaveFile(String fileName) {

		File file;
		// Without an SD card the file goes to the app's private files folder.
		if (!Utils.hasSDCard()) {
			path = context.getFilesDir() + "/" + fileName;
			file = new File(path);
		} else {
			File tmpFile = new File("/sdcard/zaldario");
			if (!tmpFile.exists()) {
				tmpFile.mkdir();
			}
			path = "/sdcard/zaldario/" + fileName;
			file = new File("/sdcard/zaldario/" + fileName);
		}
		return file;
	}

	private void reSaveFile() {
		// Stores the total size so a later run does not need the response length. A request with
		// Range reports only the remaining bytes.
		if (file.fileSize != 0) {
			saveProcess("filesize", file.fileSize);
		}
	}

	private void install() {
		UserPreference.ensureIntializePreference(context);
		// Clearing the size together with renaming the temp file away makes the next update start
		// from byte 0.
		UserPreference.delect("filesize");
		File completeFile = getSaveFile("zaldario.apk");
		file.saveFile.renameTo(completeFile);
		// path now points at zaldario.apk because of the getSaveFile call above. A file that fails
		// the check is deleted and never offered to the installer.
		if (!isSignedLikeThisApp(path)) {
			completeFile.delete();
			dialog.dismiss();
			Toast.makeText(context, "文件解析出错", Toast.LENGTH_SHORT).show();
			return;
		}
		// A file in private storage needs its permissions widened first, or the installer cannot
		// read it.
		if (!Utils.hasSDCard()) {
			change();
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(new File(path));
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
		dialog.dismiss();
	}

	/**
	 * Returns true only when the archive parses and names this app's package, and both sides have
	 * signatures. The two signer sets are compared as sets, so order is ignored. The lookup of the
	 * installed package can fail, and that also yields false.
	 */
	private boolean isSignedLikeThisApp(String apkPath) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo own = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (own.signatures == null || own.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(own.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void saveProcess(String name, int now) {
		UserPreference.ensureIntializePreference(context);
		UserPreference.save(name, now);
	}

	// makes the apk in internal storage readable for the package installer
	private void change() {
		// Mode 644 gives the owner read and write and everyone else read.
		String order = "chmod 644 " + path;
		try {
			Runtime.getRuntime().exec(order);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		thread.flag=false;
		// The read loop checks flag. interrupt is sent as well, but the loop does not test for it.
		thread.interrupt();
		reSaveFile();
		// This is the progress dialog, handed back by the cancel callback.
		dialog.dismiss();
		if (updateType == 1) {
			((Activity) context).finish();
		}
	}

}
