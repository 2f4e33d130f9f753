/*
 * Checks the goods list screen: paging through its footer, the cart badge, opening a goods detail,
 * the filter popup with its brand, car and category pickers, the chip row of active filters, and
 * the keyword and VIN modes. listOf builds the intent the other screens send, so the list can be
 * opened directly in any mode. chips reads what the screen shows and sentUrls what it requested;
 * openList clears the log, so index 0 is always the first request of the list opened last.
 * Expected counts and ids follow the fixed data of the test server.
 */
package com.bridetra.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.bridetra.activity.goods.GoodsDetailActivity;
import com.bridetra.activity.goods.GoodsListActivity;
import com.bridetra.utils.constant.URLConstants;
import com.jiapeimall.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** C9 the goods list: pages, filter popups and chips, keyword/VIN mode, cart count, goods detail. */
public class GoodsListTest extends SearchShopTest {

	/**
	 * Puts all six extras the tests vary, with empty strings for unused ones; for example, a
	 * keyword search passes empty from and cate_id.
	 */
	static Intent listOf(String from, String id, String name, String goodsName, String vin, boolean vinSearch) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class);
		return intent.putExtra("from", from).putExtra("cate_id", id).putExtra("name", name).putExtra("goodsName", goodsName)
				.putExtra("vin", vin).putExtra("vinSearch", vinSearch);
	}

	/**
	 * Idles first so the chip adapter has bound its rows, then drops each chip's "×" line and
	 * joins the texts with "|": "制动系统\n×\n布雷博,天合\n×\n" becomes "制动系统|布雷博,天合".
	 */
	static String chips(GoodsListActivity list) {
		shadowOf(Looper.getMainLooper()).idle();
		return shownText(list.findViewById(R.id.recyclerview_select)).replace("×\n", "").trim().replace("\n", "|");
	}

	/**
	 * Requests go out asynchronously; waiting for at least count URLs makes get(count - 1) safe to
	 * read.
	 */
	static void waitSent(int count) {
		waitFor(() -> sentUrls().size() >= count);
	}

	@Test
	public void c9_pagesCartCountAndDetail() {
		// Logs in so requests carry userId=1 and the badge counts this user's cart.
		login("13800000000", "123456");
		// 3 goods in the user's cart
		server.db().getJSONArray("carts").add(JSON.parseObject("{cartId:'1',userId:'1',goodsId:'4',sellerId:'1',standardId:'',checked:true,quantity:3}"));

		// A category list starts with its category as the only chip and shows 10 of its 12 goods.
		GoodsListActivity list = openList(listOf("category", "2", "制动系统", "", "", false));
		assertEquals("制动系统", chips(list));
		assertEquals(10, goods(list).size());
		// The badge exists only once the cart count has been answered, so the test waits for it
		// before reading it.
		waitFor(() -> list.mBadge != null);
		assertEquals("3", list.mBadge.getText().toString());

		ListView rows = list.findViewById(R.id.listView);
		((com.bridetra.view.mylistview.MyListView) rows).getMyListViewFooter().performClick();
		// The footer click requests page 2, whose 2 remaining goods bring the rows to 12.
		waitFor(() -> goods(list).size() == 12);
		// The second request keeps the same filters, with userId first because of the login and
		// currentPageNo=2 last.
		assertTrue(sentUrls().get(1).startsWith(URLConstants.GOOD_LIST_URL + "?userId=1&cateId=2&") && sentUrls().get(1).endsWith("&currentPageNo=2"));

		// The row at position 1 opens the detail of goods 4.
		rows.performItemClick(null, 1, 1);
		assertEquals("4", next(list, GoodsDetailActivity.class).getStringExtra("goods_id"));

		// a list of one page, then a query of two: its second page still loads
		GoodsListActivity one = openList(listOf("brand", "8", "布雷博", "", "", false));
		// Opening a brand list shows only the brand chip.
		assertEquals("布雷博", chips(one));
		((android.support.v7.widget.RecyclerView) one.findViewById(R.id.recyclerview_select)).getChildAt(0).performClick();
		// Tapping the brand chip drops the brand filter, so the query covers all goods and fills a
		// page of 10.
		waitFor(() -> goods(one).size() == 10);
		((com.bridetra.view.mylistview.MyListView) one.findViewById(R.id.listView)).getMyListViewFooter().performClick();
		// Although the first query fitted on one page, the footer still loads page 2 of the wider
		// query, giving 20 rows.
		waitFor(() -> goods(one).size() == 20);
	}

	/** The car popups opened again, or after an answer that failed, load what is tapped. */
	@Test
	public void carPopupsLoadWhatIsTappedAgain() {
		GoodsListActivity list = openList(listOf("category", "2", "制动系统", "", "", false));
		// The filter popup opens first; each picker opens over it, and latestPopup always returns
		// the newest window.
		list.findViewById(R.id.rl_filtrate).performClick();
		View filter = latestPopup();
		filter.findViewById(R.id.rl_car_filter).performClick();
		ExpandableListView cars = latestPopup().findViewById(R.id.listview);
		waitFor(() -> cars.getExpandableListAdapter().getGroupCount() > 0);
		// Tapping group 6 expands its series.
		CarModelTest.tap(cars, 6);
		waitFor(() -> cars.isGroupExpanded(6));
		// breakPath makes the step endpoint answer status 0, so the tap on 7 gets a failed answer;
		// waitAnswered waits for it, and reset restores normal answers.
		server.breakPath("/api/car/step", 200, "{\"status\":0,\"msg\":\"\"}");
		CarModelTest.tap(cars, 7);
		CarModelTest.waitAnswered();
		server.reset();
		// Tapped again after the failure, the same row loads and opens the displacement popup.
		CarModelTest.tap(cars, 7);
		waitFor(() -> latestPopup().findViewById(R.id.ll_car_model2_pwindow) != null);
		ExpandableListView first = latestPopup().findViewById(R.id.listview);
		CarModelTest.tap(first, 0);
		waitFor(() -> first.isGroupExpanded(0));

		// the displacements of 帕萨特: its first one loads too
		CarModelTest.tap(cars, 8);
		// Another series replaces the popup; waiting for a new list instance keeps the old one
		// from being read.
		waitFor(() -> latestPopup().findViewById(R.id.listview) != first);
		ExpandableListView second = latestPopup().findViewById(R.id.listview);
		CarModelTest.tap(second, 0);
		waitFor(() -> second.isGroupExpanded(0));
		assertEquals("1004", ((com.bridetra.bean.CarModelChildItemBean2) second.getExpandableListAdapter().getChild(0, 0)).getCarId());
		// 2.0T fails, tapped again it shows its own year
		server.breakPath("/api/car/step", 200, "{\"status\":0,\"msg\":\"\"}");
		// Group 2 gets a failed answer; group 1 must still show its own year, car 1005, and not
		// data left from the failure.
		CarModelTest.tap(second, 2);
		CarModelTest.waitAnswered();
		server.reset();
		CarModelTest.tap(second, 1);
		waitFor(() -> second.isGroupExpanded(1));
		assertEquals("1005", ((com.bridetra.bean.CarModelChildItemBean2) second.getExpandableListAdapter().getChild(1, 0)).getCarId());

		// the car popup again: 大众 opens again
		filter.findViewById(R.id.rl_car_filter).performClick();
		// Reopening the car picker from the same filter popup builds a fresh list whose group 6
		// expands again.
		ExpandableListView again = latestPopup().findViewById(R.id.listview);
		waitFor(() -> again.getExpandableListAdapter().getGroupCount() > 0);
		CarModelTest.tap(again, 6);
		waitFor(() -> again.isGroupExpanded(6));
	}

	@Test
	public void filterCombinationsTheListSends() {
		GoodsListActivity list = openList(listOf("category", "2", "制动系统", "", "", false));
		// The first request names every filter, empty when unused, with 10 a page; the split keeps
		// only the query string.
		assertEquals("cateId=2&brandIds=&carSeriesId=&goodsName=&vin=&pageSize=10&currentPageNo=1", sentUrls().get(0).split("\\?")[1]);

		// brands of that category: pick 布雷博 and 天合
		list.findViewById(R.id.rl_filtrate).performClick();
		View filter = latestPopup();
		filter.findViewById(R.id.rl_brand_filter).performClick();
		View brandPop = latestPopup();
		ExpandableListView brands = brandPop.findViewById(R.id.lv_brand);
		waitFor(() -> brands.getExpandableListAdapter().getGroupCount() > 0);
		// Brand rows toggle a multiple choice; both picks count once the brand popup and then the
		// filter popup are committed.
		CatalogScreensTest.tap(brands, "布雷博");
		CatalogScreensTest.tap(brands, "天合");
		brandPop.findViewById(R.id.tv_commit).performClick();
		filter.findViewById(R.id.tv_commit).performClick();
		waitSent(2);
		// The picked brand ids are joined with commas, 8,10, beside the unchanged category.
		assertTrue(sentUrls().get(1).contains("cateId=2&brandIds=8,10&carSeriesId=&"));
		waitFor(() -> goods(list).size() == 6);
		// The chip for several brands joins their names with a comma.
		assertEquals("制动系统|布雷博,天合", chips(list));

		// a car: 大众 帕萨特 1.8T 2014款
		list.findViewById(R.id.rl_filtrate).performClick();
		filter = latestPopup();
		filter.findViewById(R.id.rl_car_filter).performClick();
		ExpandableListView cars = latestPopup().findViewById(R.id.listview);
		waitFor(() -> cars.getExpandableListAdapter().getGroupCount() > 0);
		CarModelTest.tap(cars, 6);
		waitFor(() -> cars.isGroupExpanded(6));
		CarModelTest.tap(cars, 8);
		waitFor(() -> latestPopup().findViewById(R.id.ll_car_model2_pwindow) != null);
		ExpandableListView displacements = latestPopup().findViewById(R.id.listview);
		CarModelTest.tap(displacements, 0);
		waitFor(() -> displacements.isGroupExpanded(0));
		// With group 0 expanded, flat position 1 is its first child, the year row whose car id
		// 1004 becomes carSeriesId.
		CarModelTest.tap(displacements, 1);
		filter.findViewById(R.id.tv_commit).performClick();
		waitSent(3);
		assertTrue(sentUrls().get(2).contains("cateId=2&brandIds=8,10&carSeriesId=1004&goodsName=&"));
		waitFor(() -> goods(list).size() == 3);
		// The car chip sits between the category chip and the brand chip.
		assertEquals("制动系统|大众 帕萨特 1.8T 2014款|布雷博,天合", chips(list));

		// a tapped chip is dropped from the query
		View chipRow = ((android.support.v7.widget.RecyclerView) list.findViewById(R.id.recyclerview_select)).getChildAt(2);
		// Child 2 is the brand chip, so brandIds turns empty while the car stays.
		chipRow.performClick();
		waitSent(4);
		assertTrue(sentUrls().get(3).contains("cateId=2&brandIds=&carSeriesId=1004&"));
		waitFor(() -> goods(list).size() == 3);
		assertEquals(Arrays.asList("布雷博刹车盘 09.A727.11", "天合刹车盘 前盘 DF4823", "天合刹车盘 后盘 DF4824"), goods(list));

		// a sub-category from the category picker (the list opened in 制动系统 shows its children)
		list.findViewById(R.id.rl_filtrate).performClick();
		filter = latestPopup();
		filter.findViewById(R.id.rl_cate_filter).performClick();
		// The category picker lists the children of the category the list was opened in.
		waitFor(() -> latestPopup().findViewById(R.id.lv_selection) != null);
		CatalogScreensTest.tap(latestPopup().findViewById(R.id.lv_selection), "刹车盘");
		filter.findViewById(R.id.tv_commit).performClick();
		waitSent(5);
		// Picking the child sends cateId=22 and keeps carSeriesId=1004.
		assertTrue(sentUrls().get(4).contains("cateId=22&brandIds=&carSeriesId=1004&"));
	}

	@Test
	public void vinListShowsTheCarAsItsChip() {
		// In VIN mode the key label reads VIN and the only chip is a car name rather than the VIN
		// itself.
		GoodsListActivity list = openList(listOf("", "", "LSVAA4182E2123456", "", "LSVAA4182E2123456", true));
		assertEquals("VIN", ((android.widget.TextView) list.findViewById(R.id.tv_search_key)).getText().toString());
		assertEquals("大众 朗逸 1.6L 2013款", chips(list));
		assertEquals(3, goods(list).size());

		// In keyword mode the word is both the chip and goodsName.
		GoodsListActivity byWord = openList(listOf("", "", "机油", "机油", "", false));
		assertEquals("机油", chips(byWord));
		// The word appears unencoded in the logged URL.
		assertEquals("cateId=&brandIds=&carSeriesId=&goodsName=机油&vin=&pageSize=10&currentPageNo=1", sentUrls().get(0).split("\\?")[1]);
	}
}
