/*
 * Streams an HTTP resource into DownFile.saveFile on its own thread, starting at file.startPos. It
 * reports through the handler with what codes: 0 for a status of 400 or above, 1 after every
 * chunk, 2 at the end unless flag was cleared, 3 for an IOException and 4 for any other exception.
 * The owner's handler reads the same DownFile's startPos and fileSize on the main thread to
 * compute progress. Clearing flag ends the read loop and suppresses code 2.
 */
package com.zaldario.reading.utils;

import android.os.Handler;

import com.zaldario.reading.entity.DownFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadThread extends Thread {
	Handler handler;
	String downUrl;
	DownFile file;
	/**
	 * Cleared by a cancelling owner. The loop notices only after its current read returns.
	 */
	public boolean flag = true;

	public DownLoadThread(Handler handler, DownFile saveFile, String downUrl) {
		this.handler = handler;
		this.file = saveFile;
		this.downUrl = downUrl;
	}

	@Override
	public void run() {
		try {
			int num = 0;
			URL url = new URL(downUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			RandomAccessFile accessFile = new RandomAccessFile(file.saveFile,
					"rwd");
			// Asks the server to send only the bytes from startPos onward, so that a partly
			// written file can be continued.
			conn.setRequestProperty("Range", "bytes=" + file.startPos + "-");
			// A resuming caller passes the full size it saved earlier, so this is filled only when
			// nothing is known yet.
			if (file.fileSize == 0) {
				file.fileSize = conn.getContentLength();
			}
			// Writing starts at the same offset the Range header requested, so the old bytes stay
			// untouched.
			accessFile.seek(file.startPos);
			InputStream is = conn.getInputStream();
			byte[] buf = new byte[4096];
			conn.connect();
			if (conn.getResponseCode() >= 400) {
				handler.sendEmptyMessage(0);
			} else {
				// A chunk that is read after flag turns false is dropped rather than written.
				while ((num = is.read(buf)) != -1&&flag) {
					// Advanced before the write and before message 1, so the handler's percentage
					// already counts this chunk.
					file.startPos = file.startPos + num;
					accessFile.write(buf, 0, num);

					handler.sendEmptyMessage(1);
				}
			}
			conn.disconnect();
			is.close();
			accessFile.close();
			// A cancelled run sends no completion message, so its owner never treats a partial
			// file as finished.
			if (flag) {
				handler.sendEmptyMessage(2);
			}

		} catch (IOException e) {
			handler.sendEmptyMessage(3);
		} catch (Exception e) {
			handler.sendEmptyMessage(4);
		}
	}
}
