/*
 * Checks that the launcher hands on to MainActivity with three pages in its home pager. It also
 * checks that the first tab shows the featured book, its author, a reason starting with the
 * "推荐理由：" label and three ad rows, all from the seeded data that Host.begin reloads before the
 * test.
 */
package com.zaldario.reading;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldario.reading.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		Host.begin();
	}

	@Test
	public void launcherOpensMainWithFeaturedBookAndAdRowsFromTheService() throws Exception {
		MainActivity main = Host.launch();
		assertEquals(3, ((android.support.v4.view.ViewPager) main.findViewById(R.id.home_viewPager)).getAdapter().getCount());
		View first = Host.promotionPage(main);
		// stubs/server/data.json: the featured book is book 1, with three ad rows
		assertEquals("山间的灯火", ((TextView) first.findViewById(R.id.good_book_name)).getText().toString());
		assertEquals("林远", ((TextView) first.findViewById(R.id.good_book_author1)).getText().toString());
		assertTrue(((TextView) first.findViewById(R.id.good_book_reson)).getText().toString().startsWith("推荐理由："));
		assertEquals(3, ((ListView) first.findViewById(R.id.cate_list)).getAdapter().getCount());
	}
}
