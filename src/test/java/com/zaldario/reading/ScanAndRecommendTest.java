/*
 * Robolectric tests of the scanned shelf and the recommend screen, each run against the local book
 * service that Host.begin reseeds, so counts such as the shelf title's "(1)" come from its data.
 * Scan tests tap the shelf's scan button and take the capture intent recorded on main. They then
 * either run MipcaActivityCapture on synthetic camera frames or hand back a made-up result, and
 * watch the shelf title. Recommend tests open MyBookPromotionActivity from the promotion tab and
 * drive search, the like button, row taps and lead submission. Answers arrive on background
 * threads, so each check of them goes through Host.waitFor, which idles the main looper until the
 * condition holds.
 */
package com.zaldario.reading;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.zaldario.reading.entity.SpeciaBeanParser;
import com.zaldario.reading.host.Host;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: ISBN scanning into the scanned shelf, and the recommend-a-book screen. */
@RunWith(RobolectricTestRunner.class)
public class ScanAndRecommendTest {

	@Before
	public void setUp() {
		// Host.begin resets the session singleton and the service's state; deleting the card cache
		// makes each test start with no lists or pictures saved by an earlier one.
		Host.begin();
		Host.delete(Host.CACHE);
	}

	@After
	public void tearDown() {
		// Cleared again so the cache does not carry into the next test class either.
		Host.delete(Host.CACHE);
	}

	/** A preview frame (NV21) of the camera's preview size showing the EAN-13 barcode of isbn, or a blank one. */
	private static byte[] frame(Camera camera, String isbn) throws Exception {
		// The frame takes the camera's own preview size so it matches what the preview callback
		// reads. NV21 is width×height luma bytes followed by half as many interleaved chroma
		// bytes; 640×480, for example, gives 307200 + 153600 = 460800.
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// Chroma 128 is neutral and luma 255 is white, so a null isbn yields a plain white frame.
		Arrays.fill(nv21, (byte) 128);
		Arrays.fill(nv21, 0, size.width * size.height, (byte) 255);
		if (isbn != null) {
			// The code is encoded at full width and half the height and drawn from a quarter of
			// the way down, so its bars fill the middle half of the frame; only luma bytes are set
			// to 0, giving black bars.
			BitMatrix m = new MultiFormatWriter().encode(isbn, BarcodeFormat.EAN_13, size.width, size.height / 2);
			int top = size.height / 4;
			for (int y = 0; y < m.getHeight(); y++)
				for (int x = 0; x < m.getWidth(); x++)
					if (m.get(x, y))
						nv21[(top + y) * size.width + x] = 0;
		}
		return nv21;
	}

	/** Opens the capture screen the app asked for, shows it a blank frame, then the barcode; returns its result. */
	private static Intent capture(Intent request, String isbn) throws Exception {
		// The capture screen is built from the app's own request intent so it sees the same
		// extras.
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, request).setup().get();
		// The camera field is read reflectively; its shadow delivers each frame to the preview
		// callback as a real preview would.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		shadowOf(camera).invokePreviewCallback(frame(camera, null));
		// A frame without a code must leave the screen scanning; only the barcode frame may finish
		// it, with RESULT_OK.
		assertFalse(capture.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame(camera, isbn));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		return shadowOf(capture).getResultIntent();
	}

	/** The reader's scanned shelf in the 我的 tab, with its scan button tapped. */
	private static MyBooksActivity tapScanOnTheShelf(MainActivity main) throws Exception {
		// openMyBooks waits for the collected-topic title and then for tab5's "(1)", the one
		// scanned book the reader is seeded with; the scan button belongs to the child activity
		// MyNetZaldarioActivity.
		MyBooksActivity books = Host.openMyBooks(main, R.id.tab5, "我的掌上书房(1)");
		books.getLocalActivityManager().getActivity("MyNetZaldarioActivity").findViewById(R.id.scan_btn).performClick();
		return books;
	}

	@Test
	public void scanningABarcodeAddsTheBookToTheScannedShelf() throws Exception {
		Host.signIn(Host.READER);
		MainActivity main = Host.launch();
		MyBooksActivity books = tapScanOnTheShelf(main);
		// The request is read from main because a child activity starts others through its parent.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MipcaActivityCapture.class.getName(), request.intent.getComponent().getClassName());
		Intent result = capture(request.intent, "9787500000020");
		assertEquals("9787500000020", result.getStringExtra("result"));
		// Handing the result to main as the system would lets the app send the ISBN; the title
		// reaching "(2)" shows the book was added and the shelf reloaded.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
		Host.waitMyBooksTitle(books, "我的掌上书房(2)");
	}

	@Test
	public void aScannedIsbnTheServiceDoesNotKnowAddsNothing() throws Exception {
		Host.signIn(Host.READER);
		MainActivity main = Host.launch();
		MyBooksActivity books = tapScanOnTheShelf(main);
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		// The capture screen is skipped here: an ISBN missing from the service's data is handed
		// back directly, and after the toast the shelf must keep its single book.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("result", "9780000000002"));
		Host.waitForToast("未搜索到该书籍");
		assertEquals("我的掌上书房(1)", Host.myBooksTitle(books));
		assertEquals(1, Host.myBooksGrid(books, "MyNetZaldarioActivity").getAdapter().getCount());
	}

	private static MyBookPromotionActivity recommendScreen() {
		Host.signIn(Host.READER);
		MainActivity main = Host.launch();
		main.manager.getActivity("PromotionActivity").findViewById(R.id.my_promotion_img).performClick();
		// Host.next asserts that the tap started MyBookPromotionActivity, and the screen is built
		// from that intent so its extras match.
		return Robolectric.buildActivity(MyBookPromotionActivity.class, Host.next(MyBookPromotionActivity.class)).setup().get();
	}

	@Test
	public void recommendScreenSearchesDoubanRecommendsAndOpensABook() throws Exception {
		MyBookPromotionActivity screen = recommendScreen();
		EditText edit = (EditText) screen.findViewById(R.id.search_edit);
		ListView list = (ListView) screen.findViewById(R.id.article_list);
		// An empty query is refused on the screen before any request, so the toast is read at once
		// without waiting.
		edit.setText("");
		Host.enter(edit);
		assertEquals("请输入要搜索的书名或作者", ShadowToast.getTextOfLatestToast());
		edit.setText("许默");
		Host.enter(edit);
		Host.waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(1, list.getAdapter().getCount());
		SpeciaBeanParser.SBook book = (SpeciaBeanParser.SBook) list.getAdapter().getItem(0);
		assertEquals("城南旧梦", book.getTitle());
		// getView binds a fresh row to the same item; waiting on book.getIsZan shows the click
		// updates that item object once the service answers.
		list.getAdapter().getView(0, null, list).findViewById(R.id.good_book_zan_layout).performClick();
		Host.waitFor(() -> book.getIsZan() == 1);
		// A null view is enough here: the tap opens the Douban detail screen with the item's id.
		list.performItemClick(null, 0, 0);
		assertEquals("3002", Host.next(DoupanActivity.class).getStringExtra("id"));
		// the recommendation is kept by the service
		edit.setText("城南");
		Host.enter(edit);
		// A new search gives new item objects, so waiting for a different item shows the answer
		// has come; its isZan of 1 and the unclickable like button then reflect what the service
		// recorded.
		Host.waitFor(() -> list.getAdapter().getItem(0) != book);
		assertEquals(1, ((SpeciaBeanParser.SBook) list.getAdapter().getItem(0)).getIsZan());
		assertFalse("recommended", list.getAdapter().getView(0, null, list).findViewById(R.id.good_book_zan_layout).isClickable());
		// parser holds the latest answer; keeping a reference lets the loop below see when the
		// next one replaces it.
		Object shown = ReflectionHelpers.getField(screen, "parser");
		edit.setText("无此书");
		Host.enter(edit);
		// a row tapped after the next answer has come, before the list shows it, is the book shown
		for (int i = 0; i < 1500 && ReflectionHelpers.getField(screen, "parser") == shown; i++)
			Thread.sleep(10);
		// The wait above sleeps up to 1500 × 10 ms = 15 s without idling the main looper, so the
		// parser has changed while the list still holds its earlier rows.
		list.performItemClick(null, 0, 0);
		assertEquals("3002", Host.next(DoupanActivity.class).getStringExtra("id"));
		// Idling then shows the empty answer: the list hides and the no-result text quotes the
		// query in 《》.
		Host.waitFor(() -> list.getVisibility() == View.GONE);
		assertTrue(((TextView) screen.findViewById(R.id.no_search_text)).getText().toString().contains("《无此书》"));
	}

	@Test
	public void recommendScreenSubmitsALeadAndSearchesAScannedIsbn() throws Exception {
		MyBookPromotionActivity screen = recommendScreen();
		EditText lead = (EditText) screen.findViewById(R.id.re_edit);
		// Lead submission uses the same good_book_zan_layout id; an empty box is refused on the
		// screen, so the toast is checked at once.
		screen.findViewById(R.id.good_book_zan_layout).performClick();
		assertEquals("请输入推荐关键词", ShadowToast.getTextOfLatestToast());
		lead.setText("一本讲灯塔守塔人的小说，作者姓唐");
		screen.findViewById(R.id.good_book_zan_layout).performClick();
		Host.waitForToast("推荐成功");
		// A successful submission clears the box.
		assertEquals("", lead.getText().toString());
		// The top-right button starts the capture for a result from this screen itself, not from
		// main.
		screen.findViewById(R.id.topbar_btn_right).performClick();
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MipcaActivityCapture.class.getName(), request.intent.getComponent().getClassName());
		// The returned ISBN is searched like a typed query, and the first result row shows the
		// book with that ISBN.
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("result", "9787500000037"));
		ListView list = (ListView) screen.findViewById(R.id.article_list);
		Host.waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals("夜空的形状", ((SpeciaBeanParser.SBook) list.getAdapter().getItem(0)).getTitle());
	}
}
