package com.zaldario.reading.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zaldario.reading.MainActivity;
import com.zaldario.reading.MyBooksActivity;
import com.zaldario.reading.R;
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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Host set-up shared by the tests and the start (the stand-in service and the device's card), and the helpers the tests share. */
public final class Host {
	public static final File CARD = new File("/sdcard/zaldario");
	/** Where the app caches lists and pictures on the card. */
	public static final File CACHE = new File(CARD, "cache");
	/** The seeded user with items on every shelf. */
	public static final String READER = "reader@example.com";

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

	/** Deletes file, or a folder with all it holds. */
	public static void delete(File file) {
		File[] in = file.listFiles();
		for (int i = 0; in != null && i < in.length; i++)
			delete(in[i]);
		file.delete();
	}

	/** The next screen the app started (the earliest not yet taken); asserts it is of the class screen. */
	public static Intent next(Class<?> screen) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Taps the item at position of view as the user does. */
	public static void tapItem(AdapterView<?> view, int position) {
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
	}

	/** Presses and releases the enter key in box. */
	public static void enter(EditText box) {
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/** The text of the TextView id under root. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Waits until the TextView id under root shows text. */
	public static void waitText(final View root, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(root, id));
			}
		});
	}

	/** Waits until the app has set the adapter of view (its data has come). */
	public static void waitForAdapter(final AdapterView<?> view) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return view.getAdapter() != null;
			}
		});
	}

	/** Waits until the first tab of main (推荐) has loaded and returns its decor view. */
	public static View promotionPage(MainActivity main) throws Exception {
		final View page = tab(main, "PromotionActivity").getWindow().getDecorView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.findViewById(R.id.scorll_layout).getVisibility() == View.VISIBLE;
			}
		});
		return page;
	}

	/** The 我的 tab of main. */
	public static MyBooksActivity myBooks(MainActivity main) {
		return (MyBooksActivity) tab(main, "MyBooksActivity");
	}

	/** Opens the 我的 page of the signed-in reader (one collected topic) and the given tab, and waits for its count. */
	public static MyBooksActivity openMyBooks(MainActivity main, int tab, String title) throws Exception {
		main.findViewById(R.id.text3).performClick();
		MyBooksActivity books = myBooks(main);
		waitMyBooksTitle(books, "我的收藏书单(1)");
		books.findViewById(tab).performClick();
		waitMyBooksTitle(books, title);
		return books;
	}

	/** The title of the shelf the 我的 page shows, with its count. */
	public static String myBooksTitle(MyBooksActivity books) {
		return text(books.getWindow().getDecorView(), R.id.my_books_text);
	}

	/** Waits until the 我的 page's title is text. */
	public static void waitMyBooksTitle(MyBooksActivity books, String text) throws Exception {
		waitText(books.getWindow().getDecorView(), R.id.my_books_text, text);
	}

	/** The grid of the shelf activity named tab inside the 我的 page. */
	public static GridView myBooksGrid(MyBooksActivity books, String tab) {
		return (GridView) books.getLocalActivityManager().getActivity(tab).findViewById(R.id.grid_view);
	}

	/** The tab activity named name of main (its manager is package-private). */
	private static Activity tab(MainActivity main, String name) {
		LocalActivityManager manager = ReflectionHelpers.getField(main, "manager");
		return manager.getActivity(name);
	}
}
