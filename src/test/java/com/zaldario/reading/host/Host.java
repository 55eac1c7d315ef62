package com.zaldario.reading.host;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.zaldario.reading.MainActivity;
import com.zaldario.reading.SplashActivity;
import com.zaldario.reading.http.YangSession;
import com.zaldario.reading.utils.UserPreference;
import com.zaldario.reading.utils.Utils;
import com.zaldario.stub.BookService;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** Host set-up shared by the tests and the start: the stand-in service and the device's card. */
public final class Host {
	public static final File CARD = new File("/sdcard/zaldario");

	private Host() {
	}

	/** Starts the stand-in service with fresh state and mounts the card; the session singleton starts anew as in a new process. */
	public static BookService begin() {
		ReflectionHelpers.setStaticField(YangSession.class, "yangSession", null);
		YangSession.getYangSession(RuntimeEnvironment.getApplication());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CARD.mkdirs();
		BookService service = BookService.start();
		service.reset();
		return service;
	}

	/** Leaves a seeded user signed in as LogInActivity does: the service's key (MD5 of the name) and the name kept. */
	public static void signIn(String name) {
		UserPreference.ensureIntializePreference(RuntimeEnvironment.getApplication());
		UserPreference.save("userkey", Utils.md5(name));
		UserPreference.save("username", name);
	}

	/** Starts the launcher, waits out the splash and starts the screen it asks for. */
	public static MainActivity launch() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		if (!splash.isFinishing() || next == null) {
			throw new AssertionError("the splash did not hand on");
		}
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/** Waits until the latest toast says text. */
	public static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Runs the main looper (and the clock) until the condition holds: background tasks run on real threads. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
