/*
 * Robolectric tests for the book reader and the screens it opens: the three-page article, the
 * tap-shown top and bottom bars, font, size and background settings, favourites with their offline
 * copy, comments, related content, the large picture, share and the favourites grid. Most tests
 * enter through the book's intro page with openBook, which waits for loading to finish, then tap
 * the reader to show the bars and click their buttons. Private popups are read by field name
 * through reflection, and the reader's pages are child activities fetched from its manager by
 * name. Assertions rest on toasts, UMShare log entries, started intents, view state and files
 * under Host.CACHE.
 */
package com.zaldario.reading;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaldario.reading.http.ContactHttpClient;
import com.zaldario.reading.host.Host;
import com.zaldario.reading.utils.UserPreference;
import com.zaldario.reading.utils.Utils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: the reader, its bars and settings, favourites with the offline copy, comments, related content, pictures, share. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
	/**
	 * Fonts the reader can offer are looked for in this folder; one test copies a font in and
	 * tearDown deletes the folder.
	 */
	private static final File TTF = new File(Host.CARD, "ttf");

	@Before
	public void setUp() {
		Host.begin();
		// Logs are cleared so the UMShare entries a test reads are its own.
		ShadowLog.clear();
	}

	@After
	public void tearDown() {
		// Removing the fonts and the cache after each test keeps a copied font or an offline copy
		// from changing the next test.
		Host.delete(TTF);
		Host.delete(Host.CACHE);
	}

	/** "Go look" on the book's intro opens the reader; returns it once the article has loaded. */
	private static ArticalDetailActivity openBook(String id) throws Exception {
		// The intro page loads first; its progress layout hiding marks that the book data arrived.
		final ArticalSimpleDetailActivity intro = Robolectric.buildActivity(ArticalSimpleDetailActivity.class,
				new Intent().putExtra("id", id)).setup().get();
		Host.waitFor(() -> intro.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
		intro.findViewById(R.id.gotolook).performClick();
		// The reader is built from the very intent the intro started.
		return reader(shadowOf(intro).getNextStartedActivity());
	}

	private static ArticalDetailActivity reader(Intent intent) throws Exception {
		final ArticalDetailActivity r = Robolectric.buildActivity(ArticalDetailActivity.class, intent).setup().get();
		Host.waitFor(() -> r.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
		return r;
	}

	private static PopupWindow popup(ArticalDetailActivity r, String name) {
		// The names used are "top" and "pop" for the two bars and "show1" for the settings panel.
		return ReflectionHelpers.getField(r, name);
	}

	/** A tap (down and up in place) on the reader; returns the bars once they show. */
	private static ArticalDetailActivity tap(final ArticalDetailActivity r) throws Exception {
		// Down and up at the same point (5, 10) make a tap rather than a drag.
		r.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 10, 0));
		r.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 10, 0));
		// Both bars must be showing before a test reaches into either of them.
		Host.waitFor(() -> popup(r, "top").isShowing() && popup(r, "pop").isShowing());
		return r;
	}

	private static View bottom(ArticalDetailActivity r, int id) {
		return popup(r, "pop").getContentView().findViewById(id);
	}

	private static View top(ArticalDetailActivity r, int id) {
		return popup(r, "top").getContentView().findViewById(id);
	}

	private static <T extends Activity> T page(ArticalDetailActivity r, String name) {
		// The cast is unchecked, so a wrong T fails only where the result is used.
		return (T) r.manager.getActivity(name);
	}

	private static ListView article(ArticalDetailActivity r) {
		return (ListView) page(r, "CatoryActivity").findViewById(R.id.article_list);
	}

	private static TextView block(ArticalDetailActivity r, int i) {
		ListView list = article(r);
		// A fresh view is built for position i, so text and spans are read without the list being
		// laid out.
		return (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.article_text);
	}

	private static boolean drawn(View v, int res) {
		// Drawables loaded from one resource share their constant state, so equal states show the
		// background came from res.
		return v.getBackground().getConstantState() == v.getResources().getDrawable(res).getConstantState();
	}

	private static void offline() {
		// Clearing the active network is how these tests simulate having no connection.
		shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void goLookOpensTheBookOnThreePages() throws Exception {
		ArticalDetailActivity r = openBook("1");
		assertEquals("山间的灯火", ((TextView) r.findViewById(R.id.title)).getText().toString());
		// data.json book 1: five blocks; bold heading, a picture, an italic coloured line, an underlined line
		assertEquals(5, article(r).getAdapter().getCount());
		TextView head = block(r, 0);
		assertEquals("第一章 回乡", head.getText().toString());
		// The span at the first character must be bold.
		assertEquals(Typeface.BOLD, ((Spanned) head.getText()).getSpans(0, 1, StyleSpan.class)[0].getStyle());
		// Block 3 is the coloured line, and its colour is compared as a full ARGB value.
		assertEquals(0xFF666666, block(r, 3).getCurrentTextColor());
		assertEquals(1, ((Spanned) block(r, 4).getText()).getSpans(0, 1, UnderlineSpan.class).length);
		// Selecting tab1 gives it the active background and shows the page named
		// DeirectoryActivity.
		r.findViewById(R.id.tab1).performClick();
		assertTrue(drawn(r.findViewById(R.id.tab1), R.drawable.tab_info_active));
		assertTrue(((TextView) page(r, "DeirectoryActivity").findViewById(R.id.article_text)).getText().toString()
				.startsWith("一盏灯照亮一座山村"));
		r.findViewById(R.id.tab3).performClick();
		assertEquals("内容简介及原书目录",
				((TextView) page(r, "SummerActivity").findViewById(R.id.summer_id1)).getText().toString());
		assertTrue(((TextView) page(r, "SummerActivity").findViewById(R.id.summer_id)).getText().toString()
				.contains("第四章 灯亮了"));
	}

	@Test
	public void pictureTapShowsItLarge() throws Exception {
		ArticalDetailActivity r = openBook("1");
		ListView list = article(r);
		// Block 2 is the picture; the article page handles its click and starts the large-picture
		// screen with the picture's relative url.
		list.getAdapter().getView(2, null, list).findViewById(R.id.article_img).performClick();
		Activity text = page(r, "CatoryActivity");
		Intent big = shadowOf(text).getNextStartedActivity();
		assertEquals("uploads/articles/1-1.jpg", big.getStringExtra("url"));
		final BigPirtureActivity pic = Robolectric.buildActivity(BigPirtureActivity.class, big).setup().get();
		// The large picture has loaded once the image view holds a drawable.
		Host.waitFor(() -> ((ImageView) pic.findViewById(R.id.big_img)).getDrawable() != null);
	}

	@Test
	public void tapShowsAndHidesTheBarsButADragDoesNot() throws Exception {
		ArticalDetailActivity r = tap(openBook("1"));
		assertEquals("山间的灯火", ((TextView) top(r, R.id.topbar_title)).getText().toString());
		assertEquals("作者:林远", ((TextView) top(r, R.id.topbar_author)).getText().toString());
		assertEquals("2", ((TextView) bottom(r, R.id.tab_num)).getText().toString());
		// A second tap hides both bars.
		r.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 10, 0));
		r.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 10, 0));
		assertFalse(popup(r, "top").isShowing() || popup(r, "pop").isShowing());
		// A move of 40 pixels, from x 5 to 45, between down and up is a drag and must not show the
		// bars.
		r.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 10, 0));
		r.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 45, 10, 0));
		r.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 45, 10, 0));
		// Sleeping and then idling the main looper lets any delayed handling of the gesture run
		// before the check.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(popup(r, "top").isShowing());
		tap(r);
		// The left top-bar button finishes the reader.
		top(r, R.id.topbar_btn_left).performClick();
		assertTrue(r.isFinishing());
	}

	@Test
	public void settingsApplyToAllPagesAndComeBackOnTheNextBook() throws Exception {
		TTF.mkdirs();
		// Copies a system font in as lanting.ttf; the test needs DejaVuSans at that path on the
		// machine that runs it.
		Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"), new File(TTF, "lanting.ttf").toPath());
		ArticalDetailActivity r = tap(openBook("1"));
		bottom(r, R.id.set1).performClick();
		View panel = popup(r, "show1").getContentView();
		assertTrue(popup(r, "show1").isShowing());
		// of the four fonts the book lists, only the downloaded one is offered
		GridView faces = (GridView) panel.findViewById(R.id.grid1);
		// Only one face is offered: of the four the book lists, the one whose file was just copied
		// in.
		assertEquals(1, faces.getAdapter().getCount());
		GridView sizes = (GridView) panel.findViewById(R.id.grid2), backs = (GridView) panel.findViewById(R.id.grid3);
		assertEquals(5, sizes.getAdapter().getCount());
		assertEquals(5, backs.getAdapter().getCount());
		// Picks the one face, the last size and the last background by clicking the cells' own
		// views.
		faces.getAdapter().getView(0, null, faces).performClick();
		sizes.getAdapter().getView(4, null, sizes).performClick();
		backs.getAdapter().getView(4, null, backs).performClick();
		// a chosen face widens the spaces of every text block
		assertEquals("第一章  回乡", block(r, 0).getText().toString());
		assertEquals("1994  年冬天，他决定留下来。", block(r, 4).getText().toString());
		// The reader's back view takes the chosen background colour.
		assertEquals(0xFF080C10, ((ColorDrawable) r.findViewById(R.id.back).getBackground()).getColor());
		// the pages are the child activities' decor views: drawn, their margin shows the chosen colour
		View pager = r.findViewById(R.id.home_viewPager), screen = r.getWindow().getDecorView();
		// at receives the pager's top-left corner in window pixels; the pixel 3 px in from its
		// left edge at half its height lies in the page margin and must have the chosen colour.
		int[] at = new int[2];
		pager.getLocationInWindow(at);
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		assertEquals(0xFF080C10, shot.getPixel(at[0] + 3, at[1] + pager.getHeight() / 2));
		TextView about = (TextView) page(r, "DeirectoryActivity").findViewById(R.id.article_text);
		// The text colour that goes with the chosen background reaches the other child pages as
		// well.
		assertEquals(0xFF45515E, about.getCurrentTextColor());
		assertTrue(about.getTypeface() != null && about.getTypeface() != Typeface.DEFAULT);
		assertEquals(0xFF45515E, ((TextView) page(r, "SummerActivity").findViewById(R.id.summer_id)).getCurrentTextColor());
		// With size cell 4, the first block's size is 16.
		assertEquals(16, r.parser.getAds().get(0).getText().getTextSize());

		// Preferences are initialised first so the stored choices can be read back.
		UserPreference.ensureIntializePreference(r);
		// The face is stored by its file name, and size cell 4 is stored as 2.
		assertEquals("lanting.ttf", UserPreference.read("font_face", null));
		assertEquals(2, UserPreference.read("size", 0));
		// Book 2 opens with the saved background, text colour, size and face without the panel
		// being used.
		ArticalDetailActivity next = openBook("2");
		assertEquals(0xFF080C10, ((ColorDrawable) next.findViewById(R.id.back).getBackground()).getColor());
		assertEquals(0xFF45515E, block(next, 1).getCurrentTextColor());
		assertEquals(14, next.parser.getAds().get(1).getText().getTextSize());
		Typeface face = ((TextView) page(next, "SummerActivity").findViewById(R.id.summer_id)).getTypeface();
		assertTrue(face != null && face != Typeface.DEFAULT);
	}

	@Test
	public void sizesAreOffsetsFromEachBlocksOwnSizeAndNoFaceIsOfferedWithoutDownloads() throws Exception {
		ArticalDetailActivity r = tap(openBook("1"));
		bottom(r, R.id.set1).performClick();
		// No font file exists, so opening the panel shows the no-fonts toast and the face grid is
		// empty.
		assertEquals("无可选字体", ShadowToast.getTextOfLatestToast());
		View panel = popup(r, "show1").getContentView();
		assertEquals(0, ((GridView) panel.findViewById(R.id.grid1)).getAdapter().getCount());
		GridView sizes = (GridView) panel.findViewById(R.id.grid2);
		// Worked sizes: cell 0 gives 12 and 10 for the first two blocks, cell 3 gives 15 and 13,
		// so three steps add 3 to each block and the 2-point gap between them stays.
		sizes.getAdapter().getView(0, null, sizes).performClick();
		assertEquals(12, r.parser.getAds().get(0).getText().getTextSize());
		assertEquals(10, r.parser.getAds().get(1).getText().getTextSize());
		sizes.getAdapter().getView(3, null, sizes).performClick();
		assertEquals(15, r.parser.getAds().get(0).getText().getTextSize());
		assertEquals(13, r.parser.getAds().get(1).getText().getTextSize());
	}

	@Test
	public void favouriteKeepsAnOfflineCopyAndUnfavouriteDropsIt() throws Exception {
		Host.signIn("guest@example.com");
		final ArticalDetailActivity r = tap(openBook("1"));
		final View star = bottom(r, R.id.favate);
		star.performClick();
		Host.waitForToast("已收藏");
		assertTrue(drawn(star, R.drawable.favate_press));
		// The offline copy is named by the MD5 of the book id.
		final File copy = new File(Host.CACHE, Utils.md5("1"));
		assertTrue(copy.exists());
		// the article's picture is fetched for offline reading too
		Host.waitFor(() -> new File(Host.CACHE, Utils.md5("/uploads/articles/1-1.jpg?w=" + Utils.getPhoneWidth(r))).exists());
		// Unfavouriting deletes that copy and puts back the plain star.
		star.performClick();
		Host.waitForToast("已取消收藏");
		assertTrue(drawn(star, R.drawable.favate));
		assertFalse(copy.exists());
	}

	@Test
	public void favouriteStateFollowsTheServiceAndNeedsLogin() throws Exception {
		ArticalDetailActivity r = tap(openBook("1"));
		// Without sign-in the star only toasts, and the comments button starts nothing.
		bottom(r, R.id.favate).performClick();
		assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
		bottom(r, R.id.set3).performClick();
		assertNull(shadowOf(r).getNextStartedActivity());
		Host.signIn("reader@example.com");
		// the seeded reader keeps book 1 among favourites, so the star starts pressed and a tap removes it
		r = tap(openBook("1"));
		assertTrue(drawn(bottom(r, R.id.favate), R.drawable.favate_press));
		bottom(r, R.id.favate).performClick();
		Host.waitForToast("已取消收藏");
		// Reopened after the removal, the book reports collect 0 and the star starts plain.
		r = tap(openBook("1"));
		assertEquals(0, r.parser.getCollect());
		assertTrue(drawn(bottom(r, R.id.favate), R.drawable.favate));
	}

	@Test
	public void withoutNetworkAFavouriteReadsFromItsSavedCopy() throws Exception {
		Host.signIn("guest@example.com");
		ArticalDetailActivity r = tap(openBook("1"));
		bottom(r, R.id.favate).performClick();
		Host.waitForToast("已收藏");
		// After the favourite is saved, going offline makes the reader build its five blocks from
		// the copy.
		offline();
		r = reader(new Intent().putExtra("id", "1").putExtra("name", "山间的灯火"));
		assertEquals(5, article(r).getAdapter().getCount());
		assertEquals("第一章 回乡", block(r, 0).getText().toString());
		// a book never kept has no copy to read
		assertEquals(0, reader(new Intent().putExtra("id", "2")).parser.getAds().size());
	}

	@Test
	public void commentsListShortNamesAndPostThenReload() throws Exception {
		Host.signIn("reader@example.com");
		ArticalDetailActivity r = tap(openBook("1"));
		bottom(r, R.id.set3).performClick();
		final ArticalCommentActivity c = Robolectric.buildActivity(ArticalCommentActivity.class,
				shadowOf(r).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) c.findViewById(R.id.font_list);
		// Waits until both comments have loaded.
		Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// The right top-bar button shows the comment count.
		assertEquals("2条", ((TextView) c.findViewById(R.id.topbar_btn_right)).getText().toString());
		// The short name 夜读 is shown whole.
		assertEquals("夜读", name(list, 1));
		assertEquals("2013-12-01 08:40", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.font_progress1))
				.getText().toString());
		// 9000 bytes of UTF-8: the reloaded list reaches the app in several reads
		String text = "好书".repeat(1500);
		((EditText) c.findViewById(R.id.re_edit)).setText(text);
		// Posting the long text reloads the list with the new comment first, at position 0.
		c.findViewById(R.id.re_btn).performClick();
		Host.waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("reader@exa***", name(list, 0));
		assertEquals(text, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.font_size1)).getText().toString());
		// The edit box is emptied after a successful post.
		assertEquals("", ((EditText) c.findViewById(R.id.re_edit)).getText().toString());
	}

	private static String name(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.font_name1)).getText().toString();
	}

	@Test
	public void anEmptyCommentIsRefused() throws Exception {
		Host.signIn("reader@example.com");
		ArticalCommentActivity c = Robolectric.buildActivity(ArticalCommentActivity.class,
				new Intent().putExtra("id", "2").putExtra("name", "海边的信").putExtra("author", "周晴")).setup().get();
		// An empty box is refused with a toast, and no dialog is opened.
		c.findViewById(R.id.re_btn).performClick();
		assertEquals("您还没有点评", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void relatedContentOpensLinksAndOtherBooks() throws Exception {
		ArticalDetailActivity r = tap(openBook("1"));
		// The right top-bar button opens the related-content screen.
		top(r, R.id.topbar_btn_right).performClick();
		ArticalAboutActivity about = Robolectric.buildActivity(ArticalAboutActivity.class,
				shadowOf(r).getNextStartedActivity()).setup().get();
		assertEquals("作者谈《山间的灯火》", ((TextView) about.findViewById(R.id.vidio_text)).getText().toString());
		about.findViewById(R.id.vidio_image).performClick();
		// The video image opens its page by URL.
		assertEquals("http://site.example/video/1", shadowOf(about).getNextStartedActivity().getDataString());
		ListView links = (ListView) about.findViewById(R.id.link_list);
		links.performItemClick(null, 0, 0);
		// A link row starts a view intent carrying the link URL.
		Intent view = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://site.example/links/1", view.getDataString());
		GridView others = (GridView) about.findViewById(R.id.grid_view);
		assertEquals(2, others.getAdapter().getCount());
		others.performItemClick(null, 0, 0);
		Intent book = Host.next(ArticalDetailActivity.class);
		assertEquals("2", book.getStringExtra("id"));
		// Book 2, opened from the other-books grid, loads four blocks.
		assertEquals(4, reader(book).parser.getAds().size());
	}

	@Test
	public void relatedContentHidesEmptySectionsAndTellsWhenThereIsNone() throws Exception {
		ArticalDetailActivity r = tap(openBook("2"));
		top(r, R.id.topbar_btn_right).performClick();
		ArticalAboutActivity about = Robolectric.buildActivity(ArticalAboutActivity.class,
				shadowOf(r).getNextStartedActivity()).setup().get();
		// Book 2 has no video and no ee section, so both are hidden while the links show.
		assertEquals(View.GONE, about.findViewById(R.id.vidio).getVisibility());
		assertEquals(View.GONE, about.findViewById(R.id.ee).getVisibility());
		assertEquals(View.VISIBLE, about.findViewById(R.id.link_list).getVisibility());
		r = tap(openBook("4"));
		top(r, R.id.topbar_btn_right).performClick();
		// Book 4 has no related content: a toast shows and no activity is started.
		assertEquals("抱歉，暂无相关内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(r).getNextStartedActivity());
	}

	@Test
	public void shareOffersTheBooksTextAndLink() throws Exception {
		ArticalDetailActivity r = tap(openBook("1"));
		bottom(r, R.id.set4).performClick();
		String shared = null;
		// The loop keeps the last UMShare entry, the one the share click wrote.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMShare"))
			shared = item.msg;
		assertTrue(shared.contains("这本《山间的灯火》真心不错"));
		assertTrue(shared.contains("http://m.bookshare.example/book/share/1/id/1"));
	}

	@Test
	public void myZaldarioListsFavouritesAndRemovesOneAfterConfirm() throws Exception {
		Host.signIn("reader@example.com");
		final MyZaldarioActivity my = Robolectric.buildActivity(MyZaldarioActivity.class).setup().get();
		final GridView grid = (GridView) my.findViewById(R.id.grid_view);
		// Waits until both favourites have loaded.
		Host.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		View cell = grid.getAdapter().getView(0, null, grid);
		grid.performItemClick(cell, 0, 0);
		assertEquals("1", shadowOf(my).getNextStartedActivity().getStringExtra("id"));
		// The long click enters remove mode, after which a click on cell 0 asks for confirmation
		// instead of opening.
		grid.getOnItemLongClickListener().onItemLongClick(grid, cell, 0, 0);
		grid.performItemClick(cell, 0, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// The removal is done once one cell remains.
		Host.waitFor(() -> grid.getAdapter().getCount() == 1);
		// the kept list is rewritten: read offline, it holds the remaining book with its author
		ContactHttpClient cache = new ContactHttpClient();
		// The rewritten favourites list is read back by its URL; it must hold the remaining book
		// and its author and no longer the removed one.
		String kept = cache.read("http://bookapp.example/api/collectBooks");
		assertTrue(kept, kept.contains("星图简史") && kept.contains("陈砚") && !kept.contains("山间的灯火"));
		// Offline, a new favourites screen still shows the one remaining book from the rewritten
		// list.
		offline();
		final MyZaldarioActivity again = Robolectric.buildActivity(MyZaldarioActivity.class).setup().get();
		final GridView grid2 = (GridView) again.findViewById(R.id.grid_view);
		Host.waitForAdapter(grid2);
		assertEquals(1, grid2.getAdapter().getCount());
	}
}
