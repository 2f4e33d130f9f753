package com.bridetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bridetra.activity.MainActivity;
import com.bridetra.activity.WelcomeActivity;
import com.bridetra.activity.login.LoginActivity;
import com.bridetra.bean.UserInfo;
import com.bridetra.utils.Utils;
import com.jiapeimall.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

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

	/** What the welcome's countdown showed on the last startApp(). */
	protected static final List<String> countdown = new ArrayList<>();

	/**
	 * Starts the app as its launcher does on a later start (the stored version is the app's): the
	 * server's ad with its countdown, then exactly one MainActivity. Frames wait for the clock on the
	 * welcome as on a device, so its 2 s fade-in does not move the clock past the ad's time at once.
	 */
	protected static MainActivity startApp() {
		App.getInstance().sp.edit().putInt("version", Utils.getVersion(App.getInstance())).commit();
		ShadowChoreographer.setPaused(true);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		TextView time = welcome.findViewById(R.id.tv_time);
		assertFalse("跳过 before the ad", welcome.findViewById(R.id.tv_enter).isShown());
		countdown.clear();
		waitFor(() -> {
			if (time.isShown() && !countdown.contains(time.getText().toString())) {
				countdown.add(time.getText().toString());
			}
			return shadowOf(welcome).peekNextStartedActivity() != null;
		});
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertFalse("no ad shown", countdown.isEmpty());
		long later = SystemClock.uptimeMillis() + 3000;
		waitFor(() -> SystemClock.uptimeMillis() >= later);
		assertNull("a second screen after the welcome", shadowOf(welcome).getNextStartedActivity());
		ShadowChoreographer.setPaused(false);
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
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
