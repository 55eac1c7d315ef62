/*
 * Robolectric tests of browsing. They cover the category tab inside MainActivity (groups, tags,
 * list/grid toggle, breadcrumbs and back key), the search screen with its own and Douban results,
 * the book intro's read, recommend and want-read toggles, the Douban page, and the HTTP client's
 * reply parsing. Screens are built through Robolectric from the intent Host.next returns or from
 * one made by hand. loaded then polls until a known text view is filled, so checks run after the
 * background load. Toggles that need an account are tried both before and after Host.signIn,
 * reopening the screen in between.
 */
package com.zaldario.reading;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldario.reading.host.Host;
import com.zaldario.reading.http.ContactHttpClient;
import com.zaldario.reading.utils.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3, second half: the 分类 tab, search, the book intro and the Douban page. */
@RunWith(RobolectricTestRunner.class)
public class BrowseBooksTest {

	@Before
	public void setUp() {
		Host.begin();
	}

	@Test
	public void categoryTabExpandsGroupsOpensTagsAndGoesBack() throws Exception {
		MainActivity main = Host.launch();
		// The tab lives inside the main screen's activity manager, so it is fetched by name rather
		// than started.
		NewOnActivity tab = (NewOnActivity) main.manager.getActivity("NewOnActivity");
		final ListView groups = (ListView) tab.findViewById(R.id.catory_list11);
		// Groups load in the background, so the adapter is waited for before counting rows.
		Host.waitForAdapter(groups);
		assertEquals(1 + 3, groups.getAdapter().getCount()); // search box + 文学, 历史, 科技
		// Opening row 2 and then row 1 checks that expanding one group shuts the other.
		expand(groups, 2);
		List<TextView> tags = expand(groups, 1);
		assertEquals("one open at a time", View.GONE, row(groups, 2).findViewById(R.id.grid_view).getVisibility());
		assertEquals("[全部, 小说, 诗歌, 散文]", names(tags));

		((ViewPager) main.findViewById(R.id.home_viewPager)).setCurrentItem(1);
		// a task holding AsyncTask's serial executor keeps the books from coming until it ends
		CountDownLatch hold = new CountDownLatch(1);
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				try {
					// await holds this task, and with it every AsyncTask queued behind it on the
					// serial executor, until countDown.
					hold.await();
				} catch (InterruptedException e) {
				}
				return null;
			}
		}.execute();
		tags.get(0).performClick(); // 全部 of 文学: the group's books
		View toggle = tab.findViewById(R.id.topbar_btn_right);
		toggle.performClick(); // to the list before the books have come
		// Releasing the hold lets the book request finish only after the view has switched, so the
		// books must reach the list now showing.
		hold.countDown();
		ListView list = (ListView) tab.findViewById(R.id.article_list);
		Host.waitForAdapter(list);
		// The 文学 group as a whole holds 5 books.
		assertEquals(5, list.getAdapter().getCount());
		// The toggle swaps list and grid. The grid shows the same 5 books, and a third tap hides
		// it again.
		toggle.performClick();
		AdapterView<?> grid = (AdapterView<?>) tab.findViewById(R.id.grid_view);
		assertEquals(5, grid.getAdapter().getCount());
		toggle.performClick();
		assertEquals(View.GONE, grid.getVisibility());
		// Row 2 of the list is book id 5, whose intro is opened.
		Host.tapItem(list, 2);
		assertEquals("5", Host.next(ArticalSimpleDetailActivity.class).getStringExtra("id"));
		((TextView) tab.findViewById(R.id.text1)).performClick(); // breadcrumb
		// The breadcrumb returns to the very same group list view, not a rebuilt one.
		assertSame(groups, tab.findViewById(R.id.catory_list11));

		tags.get(1).performClick(); // 小说: that tag's books
		grid = (AdapterView<?>) tab.findViewById(R.id.grid_view);
		// A tag's books start in the grid and load in the background.
		Host.waitForAdapter(grid);
		// The second breadcrumb names the chosen tag.
		assertEquals("小说", ((TextView) tab.findViewById(R.id.text2)).getText().toString());
		assertEquals(2, grid.getAdapter().getCount());
		// Back on the tab returns to the groups while the pager stays on page 1.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertSame(groups, tab.findViewById(R.id.catory_list11));
		assertEquals(1, ((ViewPager) main.findViewById(R.id.home_viewPager)).getCurrentItem());
	}

	@Test
	public void searchBoxOpensResultsThatFilterAndOpenBooks() throws Exception {
		// The tab is built alone here, since search needs only its box.
		NewOnActivity tab = Robolectric.buildActivity(NewOnActivity.class).setup().get();
		EditText box = (EditText) tab.findViewById(R.id.search_edit);
		Host.enter(box);
		assertNull("empty text does nothing", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		box.setText("灯");
		Host.enter(box);
		Intent intent = Host.next(SearchActivity.class);
		assertEquals("灯", intent.getStringExtra("search"));

		// The intent from the tab is replayed, so the query extra reaches the search screen.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		View screen = search.getWindow().getDecorView();
		AdapterView<?> own = (AdapterView<?>) search.findViewById(R.id.grid_view1);
		AdapterView<?> douban = (AdapterView<?>) search.findViewById(R.id.grid_view2);
		// Waiting for the Douban grid comes after the own results, and the counts are checked only
		// then.
		Host.waitForAdapter(douban);
		assertEquals("共 1 条", Host.text(screen, R.id.my_num));
		assertEquals("共 2 条", Host.text(screen, R.id.douban_num));
		// Own results open the intro by id. Douban results open the Douban page with the book's id
		// and name.
		Host.tapItem(own, 0);
		assertEquals("1", Host.next(ArticalSimpleDetailActivity.class).getStringExtra("id"));
		Host.tapItem(douban, 1);
		Intent book = Host.next(DoupanActivity.class);
		assertEquals("3004", book.getStringExtra("id"));
		assertEquals("灯塔守望者", book.getStringExtra("name"));

		EditText edit = (EditText) search.findViewById(R.id.search_edit);
		edit.setText("");
		// An empty query is refused on the spot with a toast.
		Host.enter(edit);
		assertEquals("请输入要搜索的书名或作者", ShadowToast.getTextOfLatestToast());
		edit.setText("无此书");
		Host.enter(edit);
		// With no match, the empty view shows, its text repeats the query, and the Douban section
		// is hidden.
		final View none = search.findViewById(R.id.fei_null);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return none.getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(Host.text(screen, R.id.yy).contains("“无此书”"));
		assertEquals(View.GONE, search.findViewById(R.id.doupan_layout).getVisibility());

		// The right top button opens font downloads. The left one returns to the main screen and
		// closes search.
		search.findViewById(R.id.topbar_btn_right).performClick();
		Host.next(FontdownActivity.class);
		search.findViewById(R.id.topbar_btn_left).performClick();
		Host.next(MainActivity.class);
		assertTrue(search.isFinishing());
	}

	@Test
	public void bookIntroTogglesReadAndRecommendAndGoesToTheReader() throws Exception {
		// Signed in first, because both toggles below need an account.
		Host.signIn("guest@example.com");
		View intro = openIntro("1");
		assertEquals("山间的灯火", Host.text(intro, R.id.good_book_name));
		assertTrue(Host.text(intro, R.id.book_intro).startsWith("内容简介：青年林河"));
		assertTrue(Host.text(intro, R.id.book_writer).startsWith("作者小传：林远"));
		assertEquals(View.GONE, intro.findViewById(R.id.gotodoupan).getVisibility());
		intro.findViewById(R.id.good_book_read_layout).performClick();
		// The read count starts at 12 and goes to 13. The recommend count goes from 8 to 9, and
		// its image switches to btn_commend_0.
		Host.waitText(intro, R.id.good_book_read_num, "13");
		intro.findViewById(R.id.good_book_zan_layout).performClick();
		Host.waitText(intro, R.id.good_book_comm_num, "9");
		assertEquals(R.drawable.btn_commend_0, shadowOf(intro.findViewById(R.id.good_book_comm_img).getBackground()).getCreatedFromResId());
		// A fresh intro shows 13, so the service kept the toggle. Tapping again undoes it back to
		// 12 and the btn_read_1 image.
		View again = openIntro("1"); // the service kept both
		assertEquals("13", Host.text(again, R.id.good_book_read_num));
		again.findViewById(R.id.good_book_read_layout).performClick();
		Host.waitText(again, R.id.good_book_read_num, "12");
		assertEquals(R.drawable.btn_read_1, shadowOf(again.findViewById(R.id.good_book_read_img).getBackground()).getCreatedFromResId());

		// Go-look opens the reader with the book's id and name.
		intro.findViewById(R.id.gotolook).performClick();
		Intent reader = Host.next(ArticalDetailActivity.class);
		assertEquals("1", reader.getStringExtra("id"));
		assertEquals("山间的灯火", reader.getStringExtra("name"));
	}

	@Test
	public void bookIntroWantReadTogglesAndTogglesNeedAnAccount() throws Exception {
		View intro = openIntro("5"); // no content: want-read instead of "go look"
		assertEquals(View.GONE, intro.findViewById(R.id.gotolook).getVisibility());
		assertEquals("4人想读", Host.text(intro, R.id.good_book_want_num));
		// Without an account, both want-read and read fail with toasts, and the read count stays
		// at 2.
		intro.findViewById(R.id.gotodoupan).performClick();
		Host.waitForToast("操作失败");
		intro.findViewById(R.id.good_book_read_layout).performClick();
		Host.waitForToast("提交数据失败");
		assertEquals("2", Host.text(intro, R.id.good_book_read_num));

		Host.signIn("guest@example.com");
		intro = openIntro("5");
		// Signed in, want-read toggles 4 to 5 and back to 4, leaving the icon_want_0 image.
		intro.findViewById(R.id.gotodoupan).performClick();
		Host.waitText(intro, R.id.good_book_want_num, "5人想读");
		intro.findViewById(R.id.gotodoupan).performClick();
		Host.waitText(intro, R.id.good_book_want_num, "4人想读");
		assertEquals(R.drawable.icon_want_0, shadowOf(intro.findViewById(R.id.want_read_img1).getBackground()).getCreatedFromResId());
	}

	@Test
	public void doubanPageFromSearchShowsTheBookAndTogglesWantRead() throws Exception {
		// The search intent is made by hand, with a query matching one Douban book.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("search", "山间");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		AdapterView<?> douban = (AdapterView<?>) search.findViewById(R.id.grid_view2);
		Host.waitForAdapter(douban);
		Host.tapItem(douban, 0);
		final Intent book = Host.next(DoupanActivity.class);
		// The test waits until the image loader caches the cover under the intent's url extra, and
		// only then opens the page and expects a bitmap on the icon.
		Host.waitFor(new Callable<Boolean>() { // the result's cover has come
			public Boolean call() {
				return AsyncImageLoader.getInstance().getImageCache().containsKey(book.getStringExtra("url"));
			}
		});
		View page = openDouban(book);
		assertTrue("cover", ((ImageView) page.findViewById(R.id.douban_icon)).getDrawable() instanceof BitmapDrawable);
		assertEquals("林远", Host.text(page, R.id.author));
		assertEquals("9787500000013", Host.text(page, R.id.isbn));
		assertEquals("山河出版社", Host.text(page, R.id.banshe));
		assertEquals("5人想读", Host.text(page, R.id.add_doupan_text));
		// The want-read text must have a positive size, since it is scaled from the screen.
		assertTrue("legible", ((TextView) page.findViewById(R.id.add_doupan_text)).getTextSize() > 0);
		page.findViewById(R.id.add_doupan).performClick();
		// Without an account, the tap is refused at once with a toast.
		assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());

		Host.signIn("guest@example.com");
		page = openDouban(book);
		page.findViewById(R.id.add_doupan).performClick();
		// Signed in, the count goes 5 to 6, and the line below counts the reader in. A second tap
		// goes back to 5.
		Host.waitText(page, R.id.add_doupan_text, "6人想读");
		assertTrue(Host.text(page, R.id.text1).startsWith("连同您在内已有6人"));
		page.findViewById(R.id.add_doupan).performClick();
		Host.waitText(page, R.id.add_doupan_text, "5人想读");
	}

	@Test
	public void clientDropsTheThreeCharactersBeforeEveryReply() throws Exception {
		ContactHttpClient client = new ContactHttpClient();
		client.sendPost("http://bookapp.example/api/getBookClass", false);
		// The reply must parse as JSON whose classes array holds the same three groups the tab
		// lists.
		assertEquals(3, new JSONObject(client.getReciveData()).getJSONArray("classes").length());
	}

	// ---- helpers ----

	/** Opens the intro of book id; returns its screen's decor view once loaded. */
	private static View openIntro(String id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticalSimpleDetailActivity.class).putExtra("id", id);
		// Waits on the book name, the field filled last by the intro's load.
		return loaded(Robolectric.buildActivity(ArticalSimpleDetailActivity.class, intent).setup().get(), R.id.good_book_name);
	}

	private static View openDouban(Intent intent) throws Exception {
		return loaded(Robolectric.buildActivity(DoupanActivity.class, intent).setup().get(), R.id.author);
	}

	private static View loaded(Activity a, final int id) throws Exception {
		final View screen = a.getWindow().getDecorView();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Host.text returns the view's text, and a non-empty value means the background
				// load has filled the screen.
				return Host.text(screen, id).length() > 0;
			}
		});
		return screen;
	}

	/** Taps group row position open (or shut) and returns the tags its row shows. */
	private static List<TextView> expand(ListView groups, int position) {
		// Tapping cate_layout opens the group, or shuts it if it is already open.
		row(groups, position).findViewById(R.id.cate_layout).performClick();
		List<TextView> tags = new ArrayList<TextView>();
		// row asks the adapter for a new view each time, so the row is fetched again after the
		// click to see its expanded state.
		ViewGroup rows = (ViewGroup) row(groups, position).findViewById(R.id.grid_view);
		// The grid holds lines of tags, each line a group of TextViews, flattened here in reading
		// order.
		for (int i = 0; i < rows.getChildCount(); i++) {
			ViewGroup line = (ViewGroup) rows.getChildAt(i);
			for (int j = 0; j < line.getChildCount(); j++) {
				tags.add((TextView) line.getChildAt(j));
			}
		}
		return tags;
	}

	private static View row(ListView list, int position) {
		// Passing null as the convertView makes the adapter build a view from its current state
		// rather than reuse one.
		return list.getAdapter().getView(position, null, list);
	}

	private static String names(List<TextView> tags) {
		List<String> l = new ArrayList<String>();
		for (TextView t : tags) {
			l.add(t.getText().toString());
		}
		// List.toString gives the "[a, b, c]" form compared in the test.
		return l.toString();
	}
}
