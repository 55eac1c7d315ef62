/*
 * Robolectric tests that drive the browse screens: the promotion tab, the paged topic list, a
 * topic page, the home screen and the newest-books grid. Each test launches or builds an activity,
 * waits through Host.waitFor until loaded data reaches an adapter or view, then clicks or taps
 * rows and checks the intent reported by Host.next or the resulting text, toast or log entry. The
 * helpers at the end open topic 1 and wait for its share bar, fake a fling to the end of a
 * MyListView, and poll until an adapter reaches a count.
 */
package com.zaldario.reading;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zaldario.reading.entity.HomeParser;
import com.zaldario.reading.host.Host;
import com.zaldario.reading.utils.AsyncImageLoader;
import com.zaldario.reading.utils.MyListView;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Issue 3, first half: the 推荐 tab, the topic list and a topic page, and the screens nothing opens. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTabsTest {

	/**
	 * JUnit calls this before every test method, so each case starts after its own Host.begin
	 * call.
	 */
	@Before
	public void setUp() {
		Host.begin();
	}

	@Test
	public void promotionTabOpensTopicsMoreRecommendAndFeaturedBook() throws Exception {
		View page = Host.promotionPage(Host.launch());
		ListView ads = (ListView) page.findViewById(R.id.cate_list);
		// With a paging footer the count would be four, so three rows means the ad list shows
		// topics only.
		assertEquals("no footer", 3, ads.getAdapter().getCount());
		// Row 1 is the second topic, so the started topic page must carry id "2".
		Host.tapItem(ads, 1);
		assertEquals("2", Host.next(SpecialActivity.class).getStringExtra("id"));
		page.findViewById(R.id.ad_jiantou1).performClick();
		Host.next(CatoryMoreActivity.class);
		page.findViewById(R.id.my_promotion_img).performClick();
		Host.next(MyBookPromotionActivity.class);
		page.findViewById(R.id.good_book_aa).performClick();
		assertEquals("1", Host.next(ArticalSimpleDetailActivity.class).getStringExtra("id"));
		// The read count is read from the promotion page itself, which stays alive after its
		// clicks opened the other screens.
		assertEquals("12", Host.text(page, R.id.good_book_read_num));
	}

	@Test
	public void topicListPagesUntilTheLastPageThenDropsItsFooter() throws Exception {
		// Built directly rather than reached from the promotion tab.
		CatoryMoreActivity more = Robolectric.buildActivity(CatoryMoreActivity.class).setup().get();
		final MyListView list = (MyListView) more.findViewById(R.id.cate_list);
		waitCount(list, 3); // 2 topics + footer
		// Reaching the footer row and resting is what asks the list for page 2.
		scrollToEnd(list);
		// Polls until the footer disappears, which marks that the last page has been merged.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getFooterViewsCount() == 0; // page 2 of 2 came: paging ends
			}
		});
		// Worked count: two topics plus the footer gave 3; page 2 adds one topic and drops the
		// footer, so 3 again, now all topics.
		assertEquals(3, list.getAdapter().getCount());
		// isStop reports that the list has stopped asking for pages.
		assertTrue("no more asked", list.isStop());
		// Position 2 is the topic that came with page 2, so its id is "3".
		Host.tapItem(list, 2);
		assertEquals("3", Host.next(SpecialActivity.class).getStringExtra("id"));
	}

	@Test
	public void topicPageShowsIntroAndBooksSwitchesSharesAndCollects() throws Exception {
		SpecialActivity topic = openTopic();
		LinearLayout intro = (LinearLayout) topic.findViewById(R.id.special_intro);
		assertEquals(3, intro.getChildCount()); // text, picture, text
		assertTrue(intro.getChildAt(1) instanceof ImageView);
		assertEquals("夜读书单：温暖的小说", Host.text(topic.getWindow().getDecorView(), R.id.special_title));
		GridView grid = (GridView) topic.findViewById(R.id.grid_view);
		ListView list = (ListView) topic.findViewById(R.id.article_list);
		assertEquals(4, grid.getAdapter().getCount());
		// The right top-bar button swaps the grid for a list of the same four books.
		topic.findViewById(R.id.topbar_btn_right).performClick();
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(4, list.getAdapter().getCount());
		Host.tapItem(list, 0);
		assertEquals("1", Host.next(ArticalSimpleDetailActivity.class).getStringExtra("id"));

		// Without a signed-in user the collect button only shows the not-logged-in toast.
		topic.findViewById(R.id.shoucang_btn).performClick();
		assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());

		topic.findViewById(R.id.share_btn).performClick();
		// Sharing is observed through the first UMShare log entry, which must contain the topic
		// title.
		assertTrue(ShadowLog.getLogsForTag("UMShare").get(0).msg.contains("夜读书单：温暖的小说"));
		topic.findViewById(R.id.good_book_btn).performClick();
		Host.next(MyBookPromotionActivity.class);
	}

	@Test
	public void collectingATopicMovesItsCountAndIsKeptByTheService() throws Exception {
		// Signed in, each collect click toggles the state and the count moves by one: 6, then 7,
		// then back to 6.
		Host.signIn("guest@example.com");
		final SpecialActivity topic = openTopic();
		assertEquals("6人已收藏", Host.text(topic.getWindow().getDecorView(), R.id.good_book_read_num));
		topic.findViewById(R.id.shoucang_btn).performClick();
		Host.waitText(topic.getWindow().getDecorView(), R.id.good_book_read_num, "7人已收藏");
		// A freshly opened page of the same topic also reads 7, so the new count was kept beyond
		// the first page's view.
		assertEquals("7人已收藏", Host.text(openTopic().getWindow().getDecorView(), R.id.good_book_read_num));
		topic.findViewById(R.id.shoucang_btn).performClick();
		Host.waitText(topic.getWindow().getDecorView(), R.id.good_book_read_num, "6人已收藏");
	}

	@Test
	public void homeScreenShowsNewAndPromotedBooks() throws Exception {
		// The grid is filled only after loading, so its adapter is awaited before counting.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.list1);
		GridView grid = (GridView) home.findViewById(R.id.gallery);
		Host.waitForAdapter(grid);
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals(1 + 6, list.getAdapter().getCount()); // header + the 6 books with content
		assertFalse("the header is no book", list.getAdapter().isEnabled(0));
		// a row reused for a book whose cover is cached keeps it when the earlier book's cover comes late
		Map<String, SoftReference<Bitmap>> covers = AsyncImageLoader.getInstance().getImageCache();
		String first = "http://books.example/" + ((HomeParser.HomePromote) list.getAdapter().getItem(1)).getUrl();
		String second = "http://books.example/" + ((HomeParser.HomePromote) list.getAdapter().getItem(2)).getUrl();
		Host.waitFor(() -> covers.containsKey(first) && covers.containsKey(second));
		// Dropping the first cover from the cache makes getView(1) fetch it again, so it arrives
		// after the row has been reused for book 2, whose cover is still cached.
		covers.remove(first);
		View row = list.getAdapter().getView(1, null, list);
		list.getAdapter().getView(2, row, list);
		Host.waitFor(() -> covers.containsKey(first));
		// assertSame compares object identity: the row must still show book 2's own cached bitmap,
		// not the late cover of book 1.
		assertSame(covers.get(second).get(), ((BitmapDrawable) ((ImageView) row.findViewById(R.id.pro_img)).getDrawable()).getBitmap());
		Host.tapItem(list, 1);
		ArticalDetailActivity reader = Robolectric.buildActivity(ArticalDetailActivity.class,
				Host.next(ArticalDetailActivity.class)).setup().get();
		// The reader's pages are child activities held by its manager under names; the article
		// text lives in the one named CatoryActivity.
		ListView article = (ListView) reader.manager.getActivity("CatoryActivity").findViewById(R.id.article_list);
		Host.waitForAdapter(article);
		assertEquals("山间的灯火", Host.text(reader.getWindow().getDecorView(), R.id.title));
		assertEquals("第一章 回乡", Host.text(article.getAdapter().getView(0, null, article), R.id.article_text));
	}

	@Test
	public void newOnlineScreenShowsTheNewestBooks() throws Exception {
		PromotionMoreActivity more = Robolectric.buildActivity(PromotionMoreActivity.class).setup().get();
		GridView grid = (GridView) more.findViewById(R.id.grid_view);
		Host.waitForAdapter(grid);
		assertEquals(6, grid.getAdapter().getCount());
		// The first cell of the newest-books grid opens the reader for book "1".
		Host.tapItem(grid, 0);
		assertEquals("1", Host.next(ArticalDetailActivity.class).getStringExtra("id"));
	}

	// ---- helpers ----

	private static SpecialActivity openTopic() throws Exception {
		// Every test that needs a topic page uses topic id "1".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialActivity.class).putExtra("id", "1");
		final SpecialActivity topic = Robolectric.buildActivity(SpecialActivity.class, intent).setup().get();
		// The share bar turning visible is taken as the sign that the topic has loaded, so callers
		// get a filled page.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return topic.findViewById(R.id.share_layout).getVisibility() == View.VISIBLE;
			}
		});
		return topic;
	}

	/** What the framework does when the user flings the list to its end: the footer row is seen, then the list rests. */
	private static void scrollToEnd(MyListView list) {
		int count = list.getAdapter().getCount();
		// Arguments: first visible 0, visible count and total both equal to the adapter count;
		// first plus visible reaches the total, so the last row, the footer, is in view. The idle
		// state after it completes the fling.
		list.onScroll(list, 0, count, count);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void waitCount(final AdapterView<?> view, final int count) throws Exception {
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is checked for null first because polling may start before any
				// adapter is set.
				return view.getAdapter() != null && view.getAdapter().getCount() == count;
			}
		});
	}
}
