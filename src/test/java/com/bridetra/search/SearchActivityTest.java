/*
 * Exercises the search screen in keyword and VIN mode: the hot-word flow layout, input checks, and
 * the search history kept in shared preferences. open starts the screen with the vinSearch extra
 * and waits for the hot words, search types text and clicks the button, and history reads the raw
 * stored string. Entries are separated by ";", each holding word, from, category id and a VIN
 * flag, with a space for an empty field.
 */
package com.bridetra.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridetra.activity.SearchActivity;
import com.bridetra.activity.goods.GoodsListActivity;
import com.bridetra.view.FlowLayout;
import com.jiapeimall.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** C1 keyword search with hot words and history, C2 VIN search. */
public class SearchActivityTest extends SearchShopTest {

	private SearchActivity open(boolean vin) {
		android.content.Intent intent = new android.content.Intent().putExtra("vinSearch", vin);
		intent.setClassName("com.jiapeimall", SearchActivity.class.getName());
		SearchActivity act = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		// Hot words arrive asynchronously, and several tests read them at once.
		waitFor(() -> ((FlowLayout) act.findViewById(R.id.fl_hot_search)).getChildCount() > 0);
		return act;
	}

	private void search(SearchActivity act, String text) {
		((EditText) act.findViewById(R.id.et_search)).setText(text);
		act.findViewById(R.id.btn_search).performClick();
	}

	@Test
	public void c1_keywordSearchListsMatchingGoods() {
		SearchActivity act = open(false);
		assertEquals("机油", ((TextView) ((FlowLayout) act.findViewById(R.id.fl_hot_search)).getChildAt(0)).getText().toString());

		// A keyword of only a space counts as empty: it shows a toast and starts nothing.
		search(act, " ");
		assertEquals("搜索关键字不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());

		search(act, "机油");
		GoodsListActivity list = openList(next(act, GoodsListActivity.class));
		assertEquals(Arrays.asList("美孚1号全合成机油 4L", "马勒机油滤清器 OC1196"), goods(list));

		// Enter on the field: one search a press
		EditText field = act.findViewById(R.id.et_search);
		field.setText("NGK");
		// Enter down and up: next consumes one started list, and the null that follows proves
		// there was no second one.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		next(act, GoodsListActivity.class);
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void c1_hotWordOpensItsCategory() {
		SearchActivity act = open(false);
		((FlowLayout) act.findViewById(R.id.fl_hot_search)).getChildAt(1).performClick();
		GoodsListActivity list = openList(next(act, GoodsListActivity.class));
		assertEquals(7, goods(list).size());
		for (String title : goods(list)) {
			assertTrue(title, title.contains("刹车片"));
		}
		// A hot word is stored with from category, its category id 21 and the VIN flag false.
		assertEquals("刹车片,category,21,false", history(act));
	}

	@Test
	public void c2_vinSearchNeeds17CharactersAndListsTheGoodsOfThatCar() {
		SearchActivity act = open(true);
		// Sixteen characters are refused, nothing starts and nothing is stored.
		search(act, "LSVAA4182E212345");
		assertEquals("请输入正确的17位vin码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());
		assertEquals("", history(act));

		search(act, "LSVAA4182E2123456");
		GoodsListActivity list = openList(next(act, GoodsListActivity.class));
		assertEquals(Arrays.asList("马勒机油滤清器 OC1196", "博世刹车片 前片 0986AB1234", "曼牌空气滤清器 C27009"), goods(list));
		// The VIN is sent with goodsName empty.
		assertTrue(sentUrls().get(0).contains("&goodsName=&vin=LSVAA4182E2123456&"));

		// A VIN without matching goods gives an empty list; openList still returns because
		// waitLoaded also accepts the empty view.
		search(act, "LSVAA4182E2999999");
		list = openList(next(act, GoodsListActivity.class));
		assertEquals(0, goods(list).size());
	}

	@Test
	public void historyKeepsTenNewestFirstWithoutRepeats() {
		SearchActivity act = open(false);
		// Eleven words leave 词11 down to 词2 (词1 falls out at 10); 词5 then moves to the front
		// rather than repeating: 词5, 词11, 词10, 词9, 词8, 词7, 词6, 词4, 词3, 词2.
		for (int i = 1; i <= 11; i++) {
			search(act, "词" + i);
		}
		search(act, "词5");
		String[] entries = history(act).split(";");
		assertEquals(10, entries.length);
		assertEquals("词5, , ,false", entries[0]);
		assertEquals("词11, , ,false", entries[1]);
		assertEquals("词4, , ,false", entries[7]);
		assertEquals("词2, , ,false", entries[9]);
		assertEquals(10, ((ListView) act.findViewById(R.id.lv_history_search)).getAdapter().getCount());

		// the same word as a VIN is another entry; a history row replays its own mode
		shadowOf(act).clearNextStartedActivities();
		// The key label opens a mode popup, and its VIN row switches the screen to VIN search.
		act.findViewById(R.id.tv_search_key).performClick();
		latestPopup().findViewById(R.id.tv_search_key_vin).performClick();
		search(act, "LSVAA4182E2123456");
		// The same VIN searched twice gives one entry, flagged true, in front of 词5.
		search(act, "LSVAA4182E2123456");
		assertTrue(history(act).startsWith("LSVAA4182E2123456, , ,true;词5, , ,false;"));
		ListView lv = act.findViewById(R.id.lv_history_search);
		shadowOf(act).clearNextStartedActivities();
		// Row 1 is the keyword entry 词5; replaying it searches in keyword mode with an empty vin
		// and moves it back to the front.
		lv.performItemClick(null, 1, 1);
		android.content.Intent intent = next(act, GoodsListActivity.class);
		assertEquals("词5", intent.getStringExtra("goodsName"));
		assertEquals("", intent.getStringExtra("vin"));
		assertTrue(history(act).startsWith("词5, , ,false;LSVAA4182E2123456, , ,true;"));

		// Clearing empties the stored string and shows the empty-history hint.
		act.findViewById(R.id.btn_clear_history).performClick();
		assertEquals("", history(act));
		assertEquals(View.VISIBLE, act.findViewById(R.id.tv_search_history_null).getVisibility());
	}

	private static String history(SearchActivity act) {
		return act.getSharedPreferences("search_history_config", Context.MODE_PRIVATE).getString("search_history", "");
	}
}
