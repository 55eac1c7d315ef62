/*
 * Shadow that reports every intent as not an SDK sandbox activity intent, so activities a
 * LocalActivityManager starts take the ordinary start path; isInAndroidSdk is false because the
 * class is not in the public SDK.
 */
package com.zaldario.reading.host;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host set-up: LocalActivityManager children are never SDK sandbox activities. */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
