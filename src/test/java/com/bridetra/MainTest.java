/*
 * Robolectric tests of the app start and of the tab-switch broadcast, which the title bar's home
 * button also sends.
 */
package com.bridetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioGroup;

import com.bridetra.activity.MainActivity;
import com.bridetra.utils.Utils;
import com.jiapeimall.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A1 start and A2 the main tabs. */
public class MainTest extends ShopTest {

	/**
	 * After the full start in ShopTest, the home tab must show a seed title, and the stored
	 * version must equal the app's version.
	 */
	@Test
	public void firstInstallThenALaterStartWithTheAdToTheHomeTabWithTheServersGoods() {
		MainActivity main = startApp();
		waitFor(() -> showsSeedGoods(main));
		assertEquals(Utils.getVersion(App.getInstance()), App.getInstance().sp.getInt("version", -1));
	}

	@Test
	public void changeviewBroadcastSwitchesTheTab() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		RadioGroup tabs = main.findViewById(R.id.main_tabs);
		// vid carries the id of the radio button to check, and each switch is awaited on the main
		// looper.
		main.sendBroadcast(new Intent("com.bridetra.activity.MainActivity.action.changeview").putExtra("vid", R.id.tab_me));
		waitFor(() -> tabs.getCheckedRadioButtonId() == R.id.tab_me);
		main.sendBroadcast(new Intent("com.bridetra.activity.MainActivity.action.changeview").putExtra("vid", R.id.tab_home));
		waitFor(() -> tabs.getCheckedRadioButtonId() == R.id.tab_home);
		// After both tabs have been visited, at least two tab fragments exist.
		assertTrue(main.getSupportFragmentManager().getFragments().size() >= 2);
	}
}
