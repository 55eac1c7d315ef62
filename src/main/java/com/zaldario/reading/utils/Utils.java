package com.zaldario.reading.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;

/**
 * Screens are laid out against a 320x480 design: getPhoneWDensity and getPhoneHDensity give the
 * pixels of one design unit across and down, so 44 * getPhoneHDensity is the top bar on any
 * screen. For example, 1080x1920 gives 3.375 and 4.
 */
public class Utils {

	public static float getDensity(Activity activity) {
		return activity.getResources().getDisplayMetrics().density;
	}

	public static int getPhoneWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	public static float getPhoneWDensity(Activity activity) {
		return getPhoneWidth(activity) / 320f;
	}

	public static float getPhoneHDensity(Activity activity) {
		return activity.getResources().getDisplayMetrics().heightPixels / 480f;
	}

	/**
	 * Text sizes are given in dip, so the factor is the screen width in dip against the design's
	 * 320. For example, 1080px at density 3 gives 1.125.
	 */
	public static float getTextSize(Activity activity) {
		return getPhoneWDensity(activity) / getDensity(activity);
	}

	/**
	 * Like getTextSize but also bounded by the height, for text that must fit a fixed-height bar.
	 */
	public static float getTextSize1(Activity activity) {
		return Math.min(getPhoneWDensity(activity), getPhoneHDensity(activity))
				/ getDensity(activity);
	}

	/**
	 * The height taken above the window's content, that is the status bar.
	 */
	public static int getStatusBarHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}

	public static boolean hasNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True only on a mobile network whose access point is cmwap, which needs the operator proxy.
	 */
	public static boolean isCMWAP(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
				&& "cmwap".equalsIgnoreCase(info.getExtraInfo());
	}

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Lowercase hex MD5 of the UTF-8 bytes, 32 characters.
	 */
	public static String md5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest(s.getBytes("UTF-8"))) {
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			return s;
		}
	}

	/**
	 * The device id, or ANDROID_ID where the phone refuses it (no permission, newer systems).
	 */
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			if (imei != null) {
				return imei;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * A cover value is either a full address, kept as it is, or a path on the book host.
	 */
	public static String getUrl(String img) {
		if (img.startsWith("http")) {
			return img;
		}
		return Const.PirHost + img;
	}

	/**
	 * Asks the image host for the picture at the screen's width.
	 */
	public static String getImgUrl(Activity activity, String url) {
		return url + "?w=" + getPhoneWidth(activity);
	}

	public static Bitmap createSizeImage(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
