package com.zaldario.reading.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads pictures by URL, keeping them in memory by URL. A favourite's pictures are also kept on
 * the card (getImageforFavatite), named by the MD5 of the address without its host, because the
 * favourite and the reader ask for the same path on different hosts. Loading reads that copy
 * first, so a kept article shows its pictures offline.
 */
public class AsyncImageLoader {
	private static AsyncImageLoader instance;
	private Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	public static AsyncImageLoader getInstance() {
		if (instance == null)
			instance = new AsyncImageLoader();
		return instance;
	}

	public Map<String, SoftReference<Bitmap>> getImageCache() {
		return imageCache;
	}

	/**
	 * Returns the bitmap at once if it is in memory. Otherwise returns null and loads it on a new
	 * thread; the callback then runs on the calling thread, with null if loading failed. Call it
	 * from a thread with a Looper (the main thread).
	 */
	public Bitmap loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		SoftReference<Bitmap> ref = imageCache.get(imageUrl);
		if (ref != null && ref.get() != null) {
			return ref.get();
		}
		@SuppressLint("HandlerLeak")
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				Bitmap bitmap = (Bitmap) msg.obj;
				if (bitmap != null) {
					imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
				}
				imageCallback.imageLoaded(bitmap, imageUrl);
			}
		};
		new Thread() {
			public void run() {
				handler.sendMessage(handler.obtainMessage(0, loadImage(imageUrl)));
			}
		}.start();
		return null;
	}

	/**
	 * Saves the picture to the card for offline reading, unless it is there already. Blocks, so
	 * run it off the main thread.
	 */
	public void getImageforFavatite(String imageUrl) {
		File file = getFile(imageUrl);
		if (file.exists()) {
			return;
		}
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			InputStream is = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int num;
			while ((num = is.read(buf)) != -1) {
				out.write(buf, 0, num);
			}
			out.close();
			is.close();
			conn.disconnect();
		} catch (Exception e) {
			file.delete();
			e.printStackTrace();
		}
	}

	private Bitmap loadImage(String imageUrl) {
		File file = getFile(imageUrl);
		if (file.exists()) {
			return BitmapFactory.decodeFile(file.getPath());
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * For example http://images.example/a/b.jpg?w=480 and http://reading.example/a/b.jpg?w=480
	 * share one file: /sdcard/zaldario/cache/ plus the MD5 of "/a/b.jpg?w=480".
	 */
	private File getFile(String imageUrl) {
		int start = imageUrl.indexOf('/', imageUrl.indexOf("//") + 2);
		String path = start < 0 ? imageUrl : imageUrl.substring(start);
		return new File("/sdcard/zaldario/cache/" + Utils.md5(path));
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}
}
