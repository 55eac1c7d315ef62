/*
 * Robolectric tests of FontdownActivity, covering downloading fonts onto the card, recognising
 * fonts already there, posting feedback, showing and clearing the signed-in account, and where its
 * back actions lead. A screen is opened either through the top-right button of another activity,
 * so it gets the intent the app built, or built bare with no intent. Font rows and service answers
 * appear on background threads, so checks of them wait through Host.waitFor. tearDown deletes the
 * ttf folder so fonts written by one test do not mark rows as downloaded in the next.
 */
package com.zaldario.reading;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zaldario.reading.host.Host;
import com.zaldario.reading.utils.UserPreference;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The settings screen (FontdownActivity): fonts, feedback, login state, back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private static final File TTF = new File(Host.CARD, "ttf");

	@Before
	public void setUp() {
		Host.begin();
	}

	@After
	public void tearDown() {
		Host.delete(TTF);
	}

	/** Opens the settings screen with the top-right button of from, as the user does. */
	private static FontdownActivity settings(Activity from) {
		// The click makes the app start the settings screen; Host.next checks the recorded intent
		// and the screen is built from it, so any extras the caller put in reach it.
		from.findViewById(R.id.topbar_btn_right).performClick();
		return Robolectric.buildActivity(FontdownActivity.class, Host.next(FontdownActivity.class)).setup().get();
	}

	private static FontdownActivity settings() {
		// Built with no intent extras, which the back test relies on to reach MainActivity.
		return Robolectric.buildActivity(FontdownActivity.class).setup().get();
	}

	private static View fontRow(final FontdownActivity s, final int i) throws Exception {
		// Rows exist only after the font list has come and been laid out, hence the wait for more
		// than i children; i is a child position, equal to the adapter position while the list is
		// unscrolled.
		final ListView list = (ListView) s.findViewById(R.id.font_list);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() > i;
			}
		});
		return list.getChildAt(i);
	}

	@Test
	public void fontListDownloadsAFontIntoTheCard() throws Exception {
		FontdownActivity s = settings(Host.launch());
		assertEquals(4, ((ListView) s.findViewById(R.id.font_list)).getAdapter().getCount());
		final View row = fontRow(s, 0);
		assertEquals("下载", Host.text(row, R.id.down_state));
		row.findViewById(R.id.down_btn).performClick();
		// The progress bar shows as soon as the button is tapped, before the download finishes.
		assertEquals(View.VISIBLE, row.findViewById(R.id.bar_layout).getVisibility());
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "已下载".equals(Host.text(row, R.id.down_state));
			}
		});
		// At the end the bar reads 100 and is hidden, and the button no longer takes taps.
		assertEquals(100, ((ProgressBar) row.findViewById(R.id.pb_downloading_detailpage)).getProgress());
		assertEquals(View.GONE, row.findViewById(R.id.bar_layout).getVisibility());
		assertFalse(row.findViewById(R.id.down_btn).isClickable());
		// the served font is a copy of a machine font, saved under the listed name
		File font = new File(TTF, "DFYuanGB-W5.otf");
		// Equal lengths show the whole file was written, and a single entry shows nothing else,
		// such as a partial file, was left in the folder.
		assertEquals(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").length(), font.length());
		assertEquals(1, TTF.list().length);
	}

	@Test
	public void aFontAlreadyOnTheCardShowsDownloaded() throws Exception {
		TTF.mkdirs();
		// An empty file is enough: the screen judges a font downloaded by a file with its listed
		// name being present, and the second row lists this name.
		assertTrue(new File(TTF, "lanting.ttf").createNewFile());
		FontdownActivity s = settings();
		View done = fontRow(s, 1), other = fontRow(s, 0);
		assertEquals("已下载", Host.text(done, R.id.down_state));
		assertFalse(done.findViewById(R.id.down_btn).isClickable());
		assertEquals(View.GONE, done.findViewById(R.id.font_down_icon).getVisibility());
		assertEquals("下载", Host.text(other, R.id.down_state));
		assertTrue(other.findViewById(R.id.down_btn).isClickable());
	}

	@Test
	public void feedbackIsPostedAndOnlyTheServiceSaysItSucceeded() throws Exception {
		FontdownActivity s = settings();
		EditText edit = (EditText) s.findViewById(R.id.re_edit);
		// An empty box is refused on the screen with no request, so the toast is there at once.
		s.findViewById(R.id.re_btn).performClick();
		assertEquals("您还没有输入内容", ShadowToast.getTextOfLatestToast());
		// blanks pass the screen's check; the service refuses them
		edit.setText("   ");
		s.findViewById(R.id.re_btn).performClick();
		Host.waitForToast("反馈失败");
		// On failure the text stays in the box; on success below it is cleared.
		assertEquals("   ", edit.getText().toString());
		edit.setText("字体再多一些");
		s.findViewById(R.id.re_btn).performClick();
		Host.waitForToast("反馈成功");
		assertEquals("", edit.getText().toString());
	}

	@Test
	public void headerShowsTheAccountAndLogoutTurnsItToGuest() throws Exception {
		Host.signIn("reader@example.com");
		FontdownActivity s = settings();
		// user_tip shows the account up to '@' and user_name1 a masked form of the rest; font_log,
		// the sign-in entry, is hidden while signed in.
		assertEquals("reader", Host.text(s.getWindow().getDecorView(), R.id.user_tip));
		assertEquals("@exampl***", Host.text(s.getWindow().getDecorView(), R.id.user_name1));
		assertEquals(View.GONE, s.findViewById(R.id.font_log).getVisibility());
		// Logging out removes both keys signIn saved, turns the header to the guest label and
		// hides the logout button; font_log then opens LogInActivity.
		s.findViewById(R.id.exite).performClick();
		assertNull(UserPreference.read("userkey", null));
		assertNull(UserPreference.read("username", null));
		assertEquals("游客", Host.text(s.getWindow().getDecorView(), R.id.user_tip));
		assertEquals(View.GONE, s.findViewById(R.id.exite).getVisibility());
		s.findViewById(R.id.font_log).performClick();
		Host.next(LogInActivity.class);
	}

	@Test
	public void backReturnsToMainOrToTheSearchItCameFrom() throws Exception {
		FontdownActivity s = settings();
		// The back key on a bare screen starts MainActivity.
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.next(MainActivity.class);

		Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("search", "灯火");
		// Opened from a search carrying a query, the left button returns to SearchActivity.
		s = settings(Robolectric.buildActivity(SearchActivity.class, search).setup().get());
		s.findViewById(R.id.topbar_btn_left).performClick();
		Host.next(SearchActivity.class);
		// the next back goes to the main screen again
		s.findViewById(R.id.topbar_btn_left).performClick();
		Host.next(MainActivity.class);
	}
}
