// Stand-in for the Umeng social SDK (not served). The share panel logs what would be shared;
// sign-in answers a signed-in account of the chosen platform at once.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {
	public static final String TAG = "UMShare";
	private final String descriptor;
	private final Config config = new Config();
	private String shareContent;
	private UMImage shareMedia;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public Config getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMImage media) {
		shareMedia = media;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		Log.i(TAG, descriptor + " share \"" + shareContent + "\" image " + shareMedia + " to "
				+ config.platforms + " links " + config.links);
	}

	/**
	 * onError and onCancel are never called here, whereas the real SDK uses them to report a
	 * failed or cancelled authorization.
	 */
	public void doOauthVerify(Context context, SHARE_MEDIA platform, UMAuthListener listener) {
		listener.onStart(platform);
		Bundle value = new Bundle();
		value.putString("uid", uid(platform));
		listener.onComplete(value, platform);
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, UMDataListener listener) {
		listener.onStart();
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("uid", uid(platform));
		info.put("screen_name", platform.name().toLowerCase() + "_reader");
		listener.onComplete(200, info);
	}

	/**
	 * The uid comes from the enum position, so QQ (ordinal 1) always gets "10001", whereas the
	 * real SDK returns the id the platform reports for the signed-in account.
	 */
	private static String uid(SHARE_MEDIA platform) {
		return String.valueOf(10000 + platform.ordinal());
	}

	public static class Config {
		private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(SHARE_MEDIA.values()));
		private final Map<SHARE_MEDIA, String> links = new HashMap<SHARE_MEDIA, String>();
		private final Map<Integer, UMSsoHandler> ssoHandlers = new HashMap<Integer, UMSsoHandler>();

		public void setSsoHandler(UMSsoHandler handler) {
			ssoHandlers.put(handler.getRequestCode(), handler);
		}

		public UMSsoHandler getSsoHandler(int requestCode) {
			return ssoHandlers.get(requestCode);
		}

		public void supportQQPlatform(Activity activity, String url) {
			links.put(SHARE_MEDIA.QQ, url);
		}

		public UMWXHandler supportWXPlatform(Context context, String appId, String url) {
			links.put(SHARE_MEDIA.WEIXIN, url);
			return new UMWXHandler();
		}

		public UMWXHandler supportWXCirclePlatform(Context context, String appId, String url) {
			links.put(SHARE_MEDIA.WEIXIN_CIRCLE, url);
			return new UMWXHandler();
		}

		public void setPlatformOrder(SHARE_MEDIA... order) {
			List<SHARE_MEDIA> first = Arrays.asList(order);
			platforms.removeAll(first);
			platforms.addAll(0, first);
		}

		public void removePlatform(SHARE_MEDIA... removed) {
			platforms.removeAll(Arrays.asList(removed));
		}
	}
}
