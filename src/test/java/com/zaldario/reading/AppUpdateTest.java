/*
 * Robolectric tests of the version offer shown at startup and of the update download. Each test
 * launches MainActivity, waits for the offer dialog, presses one of its buttons, then checks
 * dialogs, toasts, the partial and finished files under Host.CARD and the kept filesize
 * preference. The download runs on a DownLoadThread. Tests that inspect a half-written file stall
 * that thread by locking the main message queue. tearDown joins any such thread before deleting
 * both files, so one test's download cannot spill into the next.
 */
package com.zaldario.reading;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;

import com.zaldario.reading.host.Host;
import com.zaldario.reading.utils.DownLoadThread;
import com.zaldario.reading.utils.UserPreference;
import com.zaldario.stub.BookService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The version check at the start and the update download. stubs/server/data.json: version 6, not
 * forced, a download of 65536 bytes; the app posts versionNum 5.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
	/**
	 * Must equal the byte count the stub serves, since the cancel and resume tests compare file
	 * lengths and the kept preference with it.
	 */
	private static final int SIZE = 65536;
	/**
	 * TEMP is the file being written during a download, and APK the finished one.
	 */
	private static final File TEMP = new File(Host.CARD, "zaldario.temp"), APK = new File(Host.CARD, "zaldario.apk");

	private BookService service;

	@Before
	public void setUp() {
		// The service is kept so tests can change the offered version before launching.
		service = Host.begin();
		UserPreference.ensureIntializePreference(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() throws Exception {
		// Joining first matters: a thread still writing could recreate TEMP after it is deleted.
		joinDownloads();
		TEMP.delete();
		APK.delete();
	}

	@Test
	public void optionalUpdateDownloadsWithProgressAndDropsAnArchiveNotSignedLikeTheApp() throws Exception {
		MainActivity main = Host.launch();
		AlertDialog offer = offer();
		assertEquals("发现新版本 1.6：新增阅读字体下载，修复若干问题。", shadowOf(offer).getMessage().toString());
		// In this dialog the positive button cancels and the neutral one, checked in offer,
		// confirms.
		assertEquals("取消", offer.getButton(BUTTON_POSITIVE).getText().toString());
		click(offer, BUTTON_NEUTRAL);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The served bytes are not an archive signed like the app, so after reaching 100 the
		// download is refused. The dialog closes, both files are removed, filesize goes back to -1
		// and no installer is started.
		Host.waitForToast("文件解析出错");
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
		assertFalse(TEMP.exists() || APK.exists());
		assertEquals(-1, UserPreference.read("filesize", -1));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void optionalUpdateCancelledDownloadsNothing() throws Exception {
		MainActivity main = Host.launch();
		AlertDialog offer = offer();
		click(offer, BUTTON_POSITIVE);
		assertFalse(offer.isShowing());
		// Cancelling an optional offer opens no further dialog and leaves the screen open.
		assertSame(offer, ShadowDialog.getLatestDialog());
		assertFalse(main.isFinishing());
	}

	@Test
	public void noDialogWhenUpToDate() throws Exception {
		// Version 5 is the one the app posts, so no update is offered.
		service.setApp(5, false);
		Host.launch();
		// The check runs on AsyncTask's serial executor: a task queued after it ends after it.
		final boolean[] done = new boolean[1];
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				return null;
			}

			protected void onPostExecute(Void result) {
				done[0] = true;
			}
		}.execute();
		// When the queued task has posted its result, the version check queued before it has also
		// ended, so a missing dialog is final.
		Host.waitFor(() -> done[0]);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void forcedUpdateHasNoCancelAndBackingOutClosesTheScreen() throws Exception {
		service.setApp(6, true);
		MainActivity main = Host.launch();
		AlertDialog offer = offer();
		// A forced offer hides the cancel button.
		assertEquals(View.GONE, offer.getButton(BUTTON_POSITIVE).getVisibility());
		offer.onBackPressed();
		// idle runs the work that the back press posted, which finishes the main screen for a
		// forced update.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void cancelledDownloadKeepsSizeAndPartAndForcedUpdateClosesTheScreen() throws Exception {
		service.setApp(6, true);
		MainActivity main = Host.launch();
		AlertDialog offer = offer();
		MessageQueue queue = Looper.getMainLooper().getQueue();
		// Holding the main queue stops the download thread at its first progress message.
		synchronized (queue) {
			click(offer, BUTTON_NEUTRAL);
			// Waiting for length 0 means at least one byte has been written before the cancel.
			waitForPart(0);
			// Backing out of the progress dialog cancels the download while the thread is held.
			ShadowDialog.getLatestDialog().onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The lock is released by now, so the thread can see the cancel and end before the checks.
		joinDownloads();
		shadowOf(Looper.getMainLooper()).idle();
		// A cancel keeps the total size and the partial bytes for a later resume. Because the
		// update is forced, the screen closes too.
		assertEquals(SIZE, UserPreference.read("filesize", -1));
		assertTrue(TEMP.length() > 0 && TEMP.length() < SIZE);
		assertFalse(APK.exists());
		assertTrue(main.isFinishing());
	}

	@Test
	public void downloadResumesFromThePartialFileWithTheKeptSize() throws Exception {
		// 1000 zero bytes stand as a partial file. The kept filesize tells the app to resume
		// rather than restart.
		byte[] part = new byte[1000];
		Files.write(TEMP.toPath(), part);
		UserPreference.save("filesize", SIZE);
		Host.launch();
		AlertDialog offer = offer();
		MessageQueue queue = Looper.getMainLooper().getQueue();
		synchronized (queue) {
			click(offer, BUTTON_NEUTRAL);
			// Waits until bytes past the kept 1000 exist, with the thread still held.
			waitForPart(part.length);
			byte[] whole;
			// The full file is fetched from the stub server to compare what was appended.
			try (InputStream in = new URL("http://books.example/uploads/app/zaldario.apk").openStream()) {
				whole = in.readAllBytes();
			}
			byte[] now = Files.readAllBytes(TEMP.toPath());
			// The first 1000 bytes are untouched, and the bytes after them match the served file
			// from offset 1000. This shows the request asked for the remainder rather than the
			// whole file again.
			assertArrayEquals(part, Arrays.copyOf(now, part.length));
			assertArrayEquals(Arrays.copyOfRange(whole, part.length, now.length),
					Arrays.copyOfRange(now, part.length, now.length));
		}
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		Host.waitForToast("文件解析出错");
		assertEquals(100, progress.getProgress());
		// A finished download, even one refused afterwards, clears the kept size.
		assertEquals(-1, UserPreference.read("filesize", -1));
	}

	private static AlertDialog offer() throws Exception {
		// The offer comes from a background check, so its arrival is polled for.
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		assertEquals("确定", offer.getButton(BUTTON_NEUTRAL).getText().toString());
		return offer;
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// idle runs the handlers the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits (without running the main looper) until the download wrote past the given length. */
	private static void waitForPart(long length) throws Exception {
		// A 15-second deadline turns a stuck download into a failed assertion instead of a hang.
		long end = System.currentTimeMillis() + 15000;
		// The strict comparison makes waitForPart(0) need one byte, and waitForPart(1000) one byte
		// past the kept part.
		while (TEMP.length() <= length) {
			assertTrue("no download", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	private static void joinDownloads() throws Exception {
		// Only threads still alive are listed, so only running downloads are joined, each for up
		// to 15 seconds.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof DownLoadThread) {
				t.join(15000);
			}
		}
	}
}
