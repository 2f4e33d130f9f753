package com.bridetra;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bridetra.activity.login.LoginActivity;
import com.bridetra.bean.UserInfo;
import com.jiapeimall.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

/**
 * Base of the app's tests: the shop server runs once per JVM, the app's HTTP reaches it through the
 * proxy settings, and each test starts from the seed data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {

	protected static ShopServer server;

	@Before
	public void startShopServer() throws Exception {
		if (server == null) {
			server = ShopServer.start(0);
		}
		// each Robolectric sandbox has its own server: the app talks to this one
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		server.reset();
		// the app keeps the login in a singleton: each test starts logged out
		UserInfo.getInstance().setLogin(false);
		UserInfo.getInstance().setUserId(null);
		UserInfo.getInstance().setAppToken(null);
	}

	/**
	 * Runs the main looper, moving its clock on by 100 ms a turn, until the condition holds (answers
	 * of the server arrive there).
	 */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Logs in through the app's own login screen, as a user does. */
	protected static void login(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> UserInfo.getInstance().isLogin());
	}

	/** The texts of the shown text views under root, one a line, as a user reads them. */
	protected static String shownText(View root) {
		StringBuilder out = new StringBuilder();
		if (root.getVisibility() == View.VISIBLE) {
			if (root instanceof TextView) {
				out.append(((TextView) root).getText()).append('\n');
			} else if (root instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) root;
				for (int i = 0; i < group.getChildCount(); i++) {
					out.append(shownText(group.getChildAt(i)));
				}
			}
		}
		return out.toString();
	}
}
