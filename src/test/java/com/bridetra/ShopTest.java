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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bridetra.activity.MainActivity;
import com.bridetra.activity.NavigationActivity;
import com.bridetra.activity.WelcomeActivity;
import com.bridetra.activity.login.LoginActivity;
import com.bridetra.bean.UserInfo;
import com.jiapeimall.R;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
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
		waitFor(condition, false);
	}

	/** As waitFor; with realTime the looper's clock follows the real one, as on a device. */
	private static void waitFor(BooleanSupplier condition, boolean realTime) {
		long start = System.currentTimeMillis();
		long clock = SystemClock.uptimeMillis();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > start + 15000) {
				fail("condition not met in time");
			}
			long turn = realTime ? clock + System.currentTimeMillis() - start - SystemClock.uptimeMillis() : 100;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, turn)));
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
	 * Runs the app as a user does: a first install (the welcome opens the guide, the guide the main
	 * screen, whose home tab loads the seed's goods), then a later start: the server's ad with its
	 * countdown, then exactly one MainActivity, which is returned.
	 * The welcome measures the ad's arrival on the real clock and its messages on the looper's: on the
	 * later start frames wait for the looper's clock (the 2 s fade-in does not move it on at once) and
	 * that clock follows the real one, as on a device.
	 */
	protected static MainActivity startApp() {
		WelcomeActivity install = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor(() -> shadowOf(install).peekNextStartedActivity() != null);
		Intent next = shadowOf(install).getNextStartedActivity();
		assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
		NavigationActivity guide = Robolectric.buildActivity(NavigationActivity.class, next).setup().get();
		guide.findViewById(R.id.btn_enter_main).performClick();
		MainActivity first = Robolectric.buildActivity(MainActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
		waitFor(() -> showsSeedGoods(first));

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
		}, true);
		next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertFalse("no ad shown", countdown.isEmpty());
		long later = SystemClock.uptimeMillis() + 2000;
		waitFor(() -> SystemClock.uptimeMillis() >= later, true);
		assertNull("a second screen after the welcome", shadowOf(welcome).getNextStartedActivity());
		ShadowChoreographer.setPaused(false);
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/** Whether the main screen shows the title of one of the seed's goods. */
	protected static boolean showsSeedGoods(MainActivity main) {
		try {
			JSONArray goods = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), "UTF-8"))
					.getJSONArray("goods");
			String shown = shownText(main.findViewById(R.id.main_content));
			for (int i = 0; i < goods.size(); i++) {
				if (shown.contains(goods.getJSONObject(i).getString("title"))) {
					return true;
				}
			}
			return false;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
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
