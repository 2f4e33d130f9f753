package com.bridetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bridetra.activity.MainActivity;
import com.bridetra.activity.NavigationActivity;
import com.bridetra.activity.WelcomeActivity;
import com.bridetra.utils.Utils;
import com.jiapeimall.R;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A1 start and A2 the main tabs. */
public class MainTest extends ShopTest {

	static boolean showsSeedGoods(MainActivity main) throws Exception {
		JSONArray goods = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), "UTF-8"))
				.getJSONArray("goods");
		String shown = shownText(main.findViewById(R.id.main_content));
		for (int i = 0; i < goods.size(); i++) {
			if (shown.contains(goods.getJSONObject(i).getString("title"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void laterStartGoesFromTheAdToTheHomeTabWithTheServersGoods() throws Exception {
		MainActivity main = startApp();
		waitFor(() -> {
			try {
				return showsSeedGoods(main);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	public void firstInstallGoesThroughTheGuide() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		assertEquals(NavigationActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Utils.getVersion(App.getInstance()), App.getInstance().sp.getInt("version", -1));
	}

	@Test
	public void changeviewBroadcastSwitchesTheTab() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tabs);
		main.sendBroadcast(new Intent("com.bridetra.activity.MainActivity.action.changeview").putExtra("vid", R.id.tab_me));
		waitFor(() -> tabs.getCheckedRadioButtonId() == R.id.tab_me);
		main.sendBroadcast(new Intent("com.bridetra.activity.MainActivity.action.changeview").putExtra("vid", R.id.tab_home));
		waitFor(() -> tabs.getCheckedRadioButtonId() == R.id.tab_home);
		assertTrue(main.getSupportFragmentManager().getFragments().size() >= 2);
	}
}
