/*
 * Robolectric tests of the account screens. Each test fills the name and password fields, clicks a
 * button, waits for the asynchronous reply, then checks toasts, whether the screen is finishing,
 * and the username and userkey preferences. Screens that another screen asks for are rebuilt by
 * open from the intent Host.next hands back. waitFinishing and the Host wait helpers poll until
 * the background request has landed.
 */
package com.zaldario.reading;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldario.reading.host.Host;
import com.zaldario.reading.utils.UserPreference;
import com.zaldario.reading.utils.Utils;

import java.util.concurrent.Callable;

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
import static org.robolectric.Shadows.shadowOf;

/** Login, register, third-party login and forgotten password (the 我的 tab's login button leads there). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Preferences must be opened here, because the tests read username and userkey and
	 * UserPreference's field is null until then.
	 */
	@Before
	public void setUp() {
		Host.begin();
		UserPreference.ensureIntializePreference(RuntimeEnvironment.getApplication());
	}

	/** Taps the button id of from and starts the screen of type that it asks for, as the program would. */
	private static <T extends Activity> T open(Activity from, int id, Class<T> type) {
		from.findViewById(id).performClick();
		// The intent the click produced is given to a new activity driven through its whole
		// lifecycle, so extras set by the first screen reach the second.
		return Robolectric.buildActivity(type, Host.next(type)).setup().get();
	}

	private static LogInActivity login() {
		return Robolectric.buildActivity(LogInActivity.class).setup().get();
	}

	private static void type(Activity a, String name, String pass) {
		((EditText) a.findViewById(R.id.user_name)).setText(name);
		((EditText) a.findViewById(R.id.user_pass)).setText(pass);
	}

	private static void waitFinishing(final Activity a) throws Exception {
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The screens close themselves once a request succeeds, so finishing is the sign
				// that the reply arrived.
				return a.isFinishing();
			}
		});
	}

	private static void assertSignedIn(String name, String key) {
		// A signed-in account leaves its name, its key, and a login flag of 1 on the application.
		assertEquals(name, UserPreference.read("username", null));
		assertEquals(key, UserPreference.read("userkey", null));
		assertEquals(1, ((BaseAppcation) RuntimeEnvironment.getApplication()).getLogin());
	}

	@Test
	public void loginFromMyTabStoresTheAccountAndCloses() throws Exception {
		MainActivity main = Host.launch();
		Activity my = main.manager.getActivity("MyBooksActivity");
		LogInActivity login = open(my, R.id.bbbb, LogInActivity.class);
		type(login, "reader@example.com", "reader123");
		login.findViewById(R.id.user_log).performClick();
		waitFinishing(login);
		// The test expects the stored key to be the MD5 of the user name.
		assertSignedIn("reader@example.com", Utils.md5("reader@example.com"));
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		LogInActivity login = login();
		type(login, "", "reader123");
		login.findViewById(R.id.user_log).performClick();
		// Empty fields are refused before any request is sent, so the toast is read at once. The
		// wrong password below needs the server's answer and is waited for.
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(login, "reader@example.com", "");
		login.findViewById(R.id.user_log).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, "reader@example.com", "wrong");
		login.findViewById(R.id.user_log).performClick();
		Host.waitForToast("用户名或密码错误");
		// A refused login keeps the screen open and stores no key.
		assertFalse(login.isFinishing());
		assertNull(UserPreference.read("userkey", null));
	}

	@Test
	public void registerFromLoginSignsInAndClosesBoth() throws Exception {
		LogInActivity login = login();
		RegistActivity reg = open(login, R.id.reigest, RegistActivity.class);
		type(reg, "new@example.com", "secret1");
		reg.findViewById(R.id.user_reg).performClick();
		waitFinishing(reg);
		// Registration closes with result code 100. That result is then delivered to the login
		// screen as onActivityResult would deliver it, and the login screen must finish too.
		assertEquals(100, shadowOf(reg).getResultCode());
		assertSignedIn("new@example.com", Utils.md5("new@example.com"));
		shadowOf(login).receiveResult(reg.getIntent(), 100, shadowOf(reg).getResultIntent());
		assertTrue(login.isFinishing());
		// the new account signs in with its password
		LogInActivity again = login();
		// Signing in again with the chosen password shows the stub kept the new account.
		type(again, "new@example.com", "secret1");
		again.findViewById(R.id.user_log).performClick();
		waitFinishing(again);
	}

	@Test
	public void registerRefusesEmptyFieldsAndATakenName() throws Exception {
		// A second button on the login screen, log_reg, also opens registration.
		RegistActivity reg = open(login(), R.id.log_reg, RegistActivity.class);
		type(reg, "", "x");
		reg.findViewById(R.id.user_reg).performClick();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(reg, "guest@example.com", "");
		reg.findViewById(R.id.user_reg).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(reg, "guest@example.com", "other");
		reg.findViewById(R.id.user_reg).performClick();
		// The taken-name refusal comes from the server, so the toast is waited for.
		Host.waitForToast("用户名“guest@example.com”已被注册");
		assertFalse(reg.isFinishing());
		assertNull(UserPreference.read("userkey", null));
	}

	@Test
	public void thirdPartyLoginSignsInThroughThePlatformAccount() throws Exception {
		LogInActivity login = login();
		login.findViewById(R.id.weibo_login).performClick();
		waitFinishing(login);
		// The third-party key is not derived in the test, so it is read back. Only the name and
		// the login flag are checked against fixed values.
		String key = UserPreference.read("userkey", null);
		assertSignedIn("sina_reader", key);
		// the same platform account comes back to the same key
		login = login();
		login.findViewById(R.id.weibo_login).performClick();
		waitFinishing(login);
		// A second platform login must reuse the first key rather than create a new account.
		assertEquals(key, UserPreference.read("userkey", null));
	}

	@Test
	public void forgottenPasswordShowsTheMailSentViewThenReturns() throws Exception {
		ForgetPassActivity forget = open(login(), R.id.for_pass, ForgetPassActivity.class);
		((EditText) forget.findViewById(R.id.user_name)).setText("reader@example.com");
		final Button bt = (Button) forget.findViewById(R.id.user_reg);
		bt.performClick();
		// The button's label changing marks that the reply came. The same button then closes the
		// screen.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "返回".equals(bt.getText().toString());
			}
		});
		assertEquals(View.GONE, forget.findViewById(R.id.find_text).getVisibility());
		assertEquals(View.VISIBLE, forget.findViewById(R.id.find_layout).getVisibility());
		assertEquals("reader@example.com", ((TextView) forget.findViewById(R.id.user_email)).getText().toString());
		bt.performClick();
		assertTrue(forget.isFinishing());
	}

	@Test
	public void forgottenPasswordRefusesEmptyAndUnknownAddresses() throws Exception {
		ForgetPassActivity forget = open(login(), R.id.for_pass, ForgetPassActivity.class);
		Button bt = (Button) forget.findViewById(R.id.user_reg);
		bt.performClick();
		assertEquals("请输入您的注册邮箱", ShadowToast.getTextOfLatestToast());
		((EditText) forget.findViewById(R.id.user_name)).setText("nobody@example.com");
		bt.performClick();
		Host.waitForToast("该邮箱尚未注册");
		assertEquals(View.VISIBLE, forget.findViewById(R.id.find_text).getVisibility());
		// After a refusal, the prompt stays visible and the button keeps its find tag, so the
		// screen stays in its asking state.
		assertEquals("find", bt.getTag());
	}
}
