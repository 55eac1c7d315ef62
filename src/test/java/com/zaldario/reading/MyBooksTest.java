/*
 * Robolectric tests for the personal shelves page inside the main activity: the login prompt when
 * no one is signed in, five tabs whose titles carry item counts, reloads driven by flags on the
 * application object when the main activity resumes, remove mode with a confirm dialog, and the
 * popup listing updated want-read books. Tests sign in as Host.READER, open a tab through
 * Host.openMyBooks with the title they expect, then reach the tab's child activity by name.
 * Host.CACHE is emptied before and after each test because one test seeds a cached response file
 * there.
 */
package com.zaldario.reading;

import android.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zaldario.reading.entity.CateDetailList;
import com.zaldario.reading.host.Host;
import com.zaldario.reading.message.FlyMessage;
import com.zaldario.reading.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: the 我的 tab (login gate, five shelves, reloads, remove mode, the "updated books" tip). */
@RunWith(RobolectricTestRunner.class)
public class MyBooksTest {
	@Before
	public void setUp() {
		Host.begin();
		// Clearing the cache keeps a file written by one test, such as the seeded want-read list,
		// from changing what the next test loads.
		Host.delete(Host.CACHE);
	}

	@After
	public void tearDown() {
		// Cleared again so no cached file outlives this class.
		Host.delete(Host.CACHE);
	}

	@Test
	public void loggedOutShowsTheLoginPromptWhichOpensLogin() {
		MyBooksActivity books = Host.myBooks(Host.launch());
		// With no sign-in the log_layout prompt is visible; its bbbb button is the one that opens
		// login.
		assertEquals(View.VISIBLE, books.findViewById(R.id.log_layout).getVisibility());
		books.findViewById(R.id.bbbb).performClick();
		Host.next(LogInActivity.class);
	}

	@Test
	public void loggedInSwitchesAmongFiveTabsWithCountsAndOpensTheirItems() throws Exception {
		Host.signIn(Host.READER);
		MainActivity main = Host.launch();
		// The title must show a count of 1 before the tab's child activity is looked up by name.
		MyBooksActivity books = Host.openMyBooks(main, R.id.tab1, "我的收藏书单(1)");
		ListView topics = (ListView) books.getLocalActivityManager().getActivity("MyFeimangActivity1").findViewById(R.id.cate_list);
		// Position 0 of the collected topics opens topic "1".
		topics.performItemClick(null, 0, 0);
		assertEquals("1", Host.next(SpecialActivity.class).getStringExtra("id"));
		int[] tabs = { R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5 };
		String[] titles = { "我想读的图书(2)", "我读过的图书(2)", "我推荐的图书(1)", "我的掌上书房(1)" };
		// Each tab click waits for its counted title, since the tab loads after the click returns.
		for (int i = 0; i < tabs.length; i++) {
			books.findViewById(tabs[i]).performClick();
			Host.waitMyBooksTitle(books, titles[i]);
		}
		// The loop ends on tab5, and both icons are checked by the drawable resource they were
		// created from.
		assertEquals(R.drawable.net_my_book, shadowOf(((ImageView) books.findViewById(R.id.main_rank5)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.btn_want_0, shadowOf(((ImageView) books.findViewById(R.id.main_rank2)).getDrawable()).getCreatedFromResId());
		// want-read: a book of the service opens its intro, a Douban book (zaldario_id "0") the Douban page
		books.findViewById(R.id.tab2).performClick();
		GridView want = Host.myBooksGrid(books, "MyWantReadActivity");
		// Position 0 has a book of the service and opens its intro; position 1 is the Douban book
		// and opens the Douban screen with id 3002.
		want.performItemClick(null, 0, 0);
		assertEquals("5", Host.next(ArticalSimpleDetailActivity.class).getStringExtra("id"));
		want.performItemClick(null, 1, 1);
		assertEquals("3002", Host.next(DoupanActivity.class).getStringExtra("id"));
		// nothing changed since the list was first fetched: no "updated books" tip
		assertNull(ReflectionHelpers.getField(main, "show1"));
	}

	@Test
	public void resumingMainReloadsTheTabsTheFlagsName() throws Exception {
		// The controller is kept so the test can pause, resume and destroy the main activity
		// itself.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		MyBooksActivity books = Host.myBooks(main);
		// Signing in after the shelves page is built leaves the prompt showing until a reload
		// happens.
		Host.signIn(Host.READER);
		BaseAppcation app = (BaseAppcation) main.getApplication();
		app.setLogin(1);
		// With the login flag at 1, pausing and resuming makes the shelves reload and hide the
		// prompt.
		controller.pause().resume();
		assertEquals(View.GONE, books.findViewById(R.id.log_layout).getVisibility());
		books = Host.openMyBooks(main, R.id.tab2, "我想读的图书(2)");
		// want-read marked elsewhere (the intro page does this and sets the flag)
		new FlyMessage(main).addWantRead(Utils.md5(Host.READER), "1", 1, 1);
		// The wantread flag makes the next resume reload the want-read tab: its count goes from 2
		// to 3 and the flag is reset to 0.
		app.setWantread(1);
		controller.pause().resume();
		Host.waitMyBooksTitle(books, "我想读的图书(3)");
		assertEquals(0, app.getWantread());
		// Destroying the main activity must also destroy the shelves child activity.
		controller.pause().stop().destroy();
		assertTrue("the tabs end with it", books.isDestroyed());
	}

	@Test
	public void removeModeAsksAndRemovesAReadBookThroughTheService() throws Exception {
		Host.signIn(Host.READER);
		MainActivity main = Host.launch();
		MyBooksActivity books = Host.openMyBooks(main, R.id.tab3, "我读过的图书(2)");
		GridView grid = Host.myBooksGrid(books, "MyReadedActivity");
		// The listener is called directly; the long click puts the grid in remove mode, which
		// shows ad_remove on the cells.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.ad_remove).getVisibility());
		// In remove mode a click asks for confirmation instead of opening the book; the neutral
		// button confirms.
		grid.performItemClick(null, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// the second book is confirmed before the first removal's result is handled
		grid.performItemClick(null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Both removals must land: the title goes from 2 to 0 and the stored read list is empty
		// too.
		Host.waitMyBooksTitle(books, "我读过的图书(0)");
		assertEquals(0, new FlyMessage(main).getReaded(Utils.md5(Host.READER)).getCates().size());
	}

	@Test
	public void scannedShelfRemovesOnlyAfterTheServiceAgrees() throws Exception {
		Host.signIn(Host.READER);
		MainActivity main = Host.launch();
		MyBooksActivity books = Host.openMyBooks(main, R.id.tab5, "我的掌上书房(1)");
		GridView grid = Host.myBooksGrid(books, "MyNetZaldarioActivity");
		// Before remove mode, a click opens the scanned book's Douban page.
		grid.performItemClick(null, 0, 0);
		assertEquals("3001", Host.next(DoupanActivity.class).getStringExtra("id"));
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		// removed elsewhere first: the service refuses, the book stays
		assertTrue(new FlyMessage(main).delscan("3001"));
		// This removal of 3001 is refused, so a toast shows, the cell stays and the title keeps
		// its count of 1.
		grid.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Host.waitForToast("删除失败");
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("我的掌上书房(1)", Host.myBooksTitle(books));
	}

	@Test
	public void updatedWantReadBooksWithContentAreListedInTheTip() throws Exception {
		Host.signIn(Host.READER);
		new FlyMessage(RuntimeEnvironment.getApplication()).addWantRead(Utils.md5(Host.READER), "1", 1, 1);
		// the list as an earlier session cached it: book 1 (with content) and book 5 (without) have changed since
		Host.CACHE.mkdirs();
		// The file is named by the MD5 of the want-read list's URL, the name under which the
		// launch is expected to find the earlier copy.
		FileOutputStream out = new FileOutputStream(new File(Host.CACHE, Utils.md5("http://bookapp.example/api/wantReadBooks")));
		out.write(("{\"total_num\":1,\"books\":[{\"id\":\"5\",\"have_content\":0,\"udate\":1},"
				+ "{\"id\":\"3002\",\"have_content\":0,\"udate\":0},{\"id\":\"1\",\"have_content\":1,\"udate\":1}]}").getBytes("UTF-8"));
		out.close();
		MainActivity main = Host.launch();
		// The tip is created after the fresh list arrives, so the field is polled until it is set.
		Host.waitFor(() -> ReflectionHelpers.getField(main, "show1") != null);
		PopupWindow tip = ReflectionHelpers.getField(main, "show1");
		assertTrue(tip.isShowing());
		ListView list = (ListView) tip.getContentView().findViewById(R.id.font_list);
		// Worked case: book 5 changed but has no content, 3002 is unchanged with udate 0, and book
		// 1 changed and has content, so only book 1 is listed.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("山间的灯火", ((CateDetailList.CateDetail) list.getAdapter().getItem(0)).getTitle());
		// The later button dismisses the tip.
		tip.getContentView().findViewById(R.id.later_read_btn).performClick();
		assertFalse(tip.isShowing());
	}
}
