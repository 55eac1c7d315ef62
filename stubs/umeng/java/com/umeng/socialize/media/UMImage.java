// Stand-in for the Umeng social SDK (not served): the image to share, by URL or resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	private final String source;

	public UMImage(Context context, String url) {
		source = url;
	}

	public UMImage(Context context, int resId) {
		source = "res:" + resId;
	}

	@Override
	public String toString() {
		return source;
	}
}
