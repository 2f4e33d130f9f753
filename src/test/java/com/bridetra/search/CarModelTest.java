package com.bridetra.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bridetra.activity.MainActivity;
import com.bridetra.activity.SearchActivity;
import com.bridetra.activity.car.CarModelActivity;
import com.bridetra.activity.car.CarModelActivity2;
import com.bridetra.activity.goods.GoodsListActivity;
import com.bridetra.fragment.CarModelFragment;
import com.bridetra.utils.BaseUtils;
import com.jiapeimall.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** C8 car models: brand, series, displacement, year, to the goods that fit the car. */
public class CarModelTest extends SearchShopTest {

	/** Taps the row at this flat position (a brand, or a series under the open brand). */
	static void tap(ExpandableListView list, int flatPos) {
		list.performItemClick(null, flatPos, flatPos);
	}

	static String rowText(ExpandableListView list, int flatPos) {
		Object item = list.getItemAtPosition(flatPos);
		return item instanceof com.bridetra.bean.CarModelBean ? ((com.bridetra.bean.CarModelBean) item).getTitle() : String.valueOf(item);
	}

	@Test
	public void c8_carTabStepsThroughBrandSeriesDisplacementYearToTheGoods() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = openTab(main, R.id.tab_car, CarModelFragment.class);
		ExpandableListView brands = tab.findViewById(R.id.listview);
		waitFor(() -> brands.getExpandableListAdapter().getGroupCount() > 0);
		assertEquals("A\n奥迪\nB\n本田\n别克\nD\n大众\nF\n丰田", rows(brands, 9));

		tap(brands, 6);
		waitFor(() -> brands.isGroupExpanded(6));
		assertEquals("A\n奥迪\nB\n本田\n别克\nD\n大众\n朗逸\n帕萨特\nF", rows(brands, 10));
		tap(brands, 7);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent step3 = next(main, CarModelActivity2.class);
		assertEquals("http://api.store.example/api/car/step?brand_id=1&car_model=%E6%9C%97%E9%80%B8&step=3&emssion=", step3.getStringExtra("url"));
		assertEquals(Arrays.asList("1.6L", "1.4T"), step3.getStringArrayListExtra("jsonArray"));

		CarModelActivity2 years = Robolectric.buildActivity(CarModelActivity2.class, step3).setup().get();
		ExpandableListView list = years.findViewById(R.id.listview);
		tap(list, 0);
		waitFor(() -> list.isGroupExpanded(0));
		assertEquals("2013款", ((com.bridetra.bean.CarModelChildItemBean2) list.getItemAtPosition(1)).getYear());
		tap(list, 1);
		Intent toGoods = next(years, GoodsListActivity.class);
		assertEquals("大众 朗逸 1.6L 2013款", toGoods.getStringExtra("name"));
		GoodsListActivity goods = openList(toGoods);
		assertEquals(Arrays.asList("马勒机油滤清器 OC1196", "博世刹车片 前片 0986AB1234", "曼牌空气滤清器 C27009"), goods(goods));
		assertTrue(sentUrls().get(0).contains("&carSeriesId=1001&"));

		tab.findViewById(R.id.tv_search).performClick();
		assertTrue(next(main, SearchActivity.class).getBooleanExtra("vinSearch", false));
	}

	/** Waits for the answer to the request just sent: its loading dialog closes. */
	static void waitAnswered() {
		shadowOf(Looper.getMainLooper()).idle();
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
	}

	/** A series or displacement whose answer is not a success can be tapped again, and then loads. */
	@Test
	public void aTapWhoseAnswerFailedAsksAgain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ExpandableListView tabBrands = openTab(main, R.id.tab_car, CarModelFragment.class).findViewById(R.id.listview);
		CarModelActivity act = Robolectric.buildActivity(CarModelActivity.class).setup().get();
		ExpandableListView brands = act.findViewById(R.id.listview);
		waitFor(() -> tabBrands.getExpandableListAdapter().getGroupCount() > 0 && brands.getExpandableListAdapter().getGroupCount() > 0);
		tap(tabBrands, 6);
		waitFor(() -> tabBrands.isGroupExpanded(6));
		tap(brands, 6);
		waitFor(() -> brands.isGroupExpanded(6));

		server.breakPath("/api/car/step", 200, "{\"status\":0,\"msg\":\"\"}");
		tap(tabBrands, 7);
		waitAnswered();
		tap(brands, 7);
		waitAnswered();
		server.reset();
		tap(tabBrands, 7);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		next(main, CarModelActivity2.class);
		tap(brands, 7);
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);

		// 1.6L open, then 1.4T fails: tapped again, 1.4T shows its own year
		CarModelActivity2 years = Robolectric.buildActivity(CarModelActivity2.class, next(act, CarModelActivity2.class)).setup().get();
		ExpandableListView list = years.findViewById(R.id.listview);
		tap(list, 0);
		waitFor(() -> list.isGroupExpanded(0));
		server.breakPath("/api/car/step", 200, "{\"status\":0,\"msg\":\"\"}");
		tap(list, 3);
		waitAnswered();
		server.reset();
		tap(list, 1);
		waitFor(() -> list.isGroupExpanded(1));
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));
		assertEquals("1003", ((com.bridetra.bean.CarModelChildItemBean2) list.getExpandableListAdapter().getChild(1, 0)).getCarId());
	}

	private static String rows(ExpandableListView list, int count) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < count && i < list.getCount(); i++) {
			out.append(i > 0 ? "\n" : "").append(rowText(list, i));
		}
		return out.toString();
	}

	/** The floating letter follows the list while a brand is open (its series shift the later letters). */
	@Test
	@Config(qualifiers = "h250dp")
	public void letterIndexCountsTheSeriesOfTheOpenBrand() {
		CarModelActivity act = Robolectric.buildActivity(CarModelActivity.class).setup().get();
		ExpandableListView brands = act.findViewById(R.id.listview);
		TextView letter = act.findViewById(R.id.fl_key);
		waitFor(() -> brands.getExpandableListAdapter().getGroupCount() > 0);
		tap(brands, 6);
		waitFor(() -> brands.isGroupExpanded(6));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("D", letter.getText().toString());

		brands.setSelection(7); // the series under 大众 are still in D
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, brands.getFirstVisiblePosition());
		assertEquals("D", letter.getText().toString());
		brands.setSelection(3); // back up into B
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("B", letter.getText().toString());

		// opening 奥迪 closes 大众 and shows A; opening 大众 again and going back up shows B again
		tap(brands, 1);
		waitFor(() -> brands.isGroupExpanded(1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("A", letter.getText().toString());
		tap(brands, 8); // 大众, below the two series of 奥迪
		waitFor(() -> brands.isGroupExpanded(6));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("D", letter.getText().toString());
		brands.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("B", letter.getText().toString());
		// the letter bar's B (its row no longer below the series of 奥迪) jumps to the row B
		View keys = act.findViewById(R.id.ll_keys);
		float y = BaseUtils.dp2px(act, 20) + 2;
		keys.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		keys.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("B", rowText(brands, brands.getFirstVisiblePosition()));

		// a series with a space in its name: 奥迪 Q5 Hybrid
		tap(brands, 1);
		waitFor(() -> brands.isGroupExpanded(1));
		assertEquals("Q5 Hybrid", rowText(brands, 3));
		tap(brands, 3);
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		Intent step3 = next(act, CarModelActivity2.class);
		assertEquals("http://api.store.example/api/car/step?brand_id=5&car_model=Q5%20Hybrid&step=3&emssion=", step3.getStringExtra("url"));
		assertEquals("奥迪-Q5 Hybrid", step3.getStringExtra("firstItemName") + "-" + step3.getStringExtra("secondItemName"));
	}
}
