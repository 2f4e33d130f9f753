package com.bridetra.search;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridetra.ShopTest;
import com.bridetra.activity.MainActivity;
import com.bridetra.activity.goods.GoodsListActivity;
import com.bridetra.bean.GoodItem;
import com.jiapeimall.R;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Helpers of the search tests: follow the app's own intents and read the goods list the screens show. */
abstract class SearchShopTest extends ShopTest {

	/** The next screen the activity started, asserted to be of the given class. */
	static Intent next(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Selects a tab of the main screen and answers the view of the fragment it shows. */
	static View openTab(MainActivity main, int tabId, Class<?> fragment) {
		main.findViewById(tabId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().getFragments().stream().filter(fragment::isInstance).findFirst().get().getView();
	}

	/** The popup window the app showed last. */
	static View latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Opens the goods list with the intent a screen sent and waits for its first page. */
	static GoodsListActivity openList(Intent intent) {
		ShadowLog.clear();
		GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
		waitLoaded(list);
		return list;
	}

	static void waitLoaded(GoodsListActivity list) {
		waitFor(() -> !goods(list).isEmpty() || list.findViewById(R.id.rl_list_empty).getVisibility() == View.VISIBLE);
	}

	/** Titles of the goods rows the list shows. */
	static List<String> goods(GoodsListActivity list) {
		ListAdapter adapter = ((ListView) list.findViewById(R.id.listView)).getAdapter();
		List<String> titles = new ArrayList<>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof GoodItem) {
				titles.add(((GoodItem) adapter.getItem(i)).getGoods_name());
			}
		}
		return titles;
	}

	/** The goods list urls the list screen sent (it logs each one under the tag "Vin"). */
	static List<String> sentUrls() {
		List<String> urls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Vin")) {
			urls.add(item.msg);
		}
		return urls;
	}
}
