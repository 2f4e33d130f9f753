/*
 * Drives the search tab, the two-level category screen and the A-Z brand screen under Robolectric,
 * checking that each tap ends in a goods list with the expected rows. row and tap find an adapter
 * row by the text it holds and click it, so tests name rows instead of counting positions. The
 * helpers inherited from SearchShopTest read the intent a screen started, build the goods list
 * from it and wait for its first page before the rows are compared.
 */
package com.bridetra.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridetra.activity.MainActivity;
import com.bridetra.activity.brand.BrandActivity;
import com.bridetra.activity.category.CategoryActivity;
import com.bridetra.activity.goods.GoodsListActivity;
import com.bridetra.bean.BrandBean;
import com.bridetra.bean.BrandItem;
import com.bridetra.bean.CategoryBean;
import com.bridetra.bean.CategoryItem;
import com.bridetra.fragment.SearchFragment;
import com.bridetra.utils.BaseUtils;
import com.jiapeimall.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** C5 the search tab, C6 categories, C7 brands A-Z. */
public class CatalogScreensTest extends SearchShopTest {

	/** Position of the row whose text (as the adapter holds it) is the given one. */
	static int row(AdapterView<?> view, String text) {
		// The adapter is read afresh on each pass, and the item's type picks the getter that holds
		// its name; any other item, such as a letter group header of the brand list, is compared
		// through String.valueOf.
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			Object item = view.getAdapter().getItem(i);
			String name = item instanceof CategoryItem ? ((CategoryItem) item).getCate_name()
					: item instanceof BrandItem ? ((BrandItem) item).getBrand_name()
					: item instanceof BrandBean ? ((BrandBean) item).getBrand_name()
					: item instanceof CategoryBean ? ((CategoryBean) item).getTitle() : String.valueOf(item);
			// The first matching row wins, so with duplicate names the earliest position is
			// returned.
			if (text.equals(name)) {
				return i;
			}
		}
		// A name that is not among the rows fails the test here, rather than letting a click land
		// on a wrong position.
		throw new AssertionError(text + " not shown");
	}

	/**
	 * The click passes no row view, so the listener gets a null view; both position and id are the
	 * row position found by row.
	 */
	static void tap(AdapterView<?> view, String text) {
		int pos = row(view, text);
		view.performItemClick(null, pos, pos);
	}

	@Test
	public void c5_searchTabOpensHotCategoriesBrandsAndTheFullLists() {
		// setup() runs the activity through create, start, resume and visible, so the tab bar
		// exists before a tab is clicked.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = openTab(main, R.id.tab_search, SearchFragment.class);
		AdapterView<?> cates = tab.findViewById(R.id.gridview);
		AdapterView<?> brands = tab.findViewById(R.id.gridview2);
		// Hot categories arrive from the server asynchronously; waitFor polls until the grid has
		// rows before they are counted.
		waitFor(() -> cates.getAdapter().getCount() > 0);
		assertEquals(5, cates.getAdapter().getCount());
		// The hot car model section must stay hidden on this tab.
		assertEquals(View.GONE, tab.findViewById(R.id.search_hot_car_model).getVisibility());

		// next asserts that the started intent targets GoodsListActivity, and openList builds that
		// screen and waits for its first page, here 7 goods.
		tap(cates, "刹车片");
		GoodsListActivity list = openList(next(main, GoodsListActivity.class));
		assertEquals(7, goods(list).size());
		// A hot brand narrows the list to a single product.
		tap(brands, "布雷博");
		list = openList(next(main, GoodsListActivity.class));
		assertEquals(Arrays.asList("布雷博刹车盘 09.A727.11"), goods(list));

		// Only the class of the started screen is checked for the category and brand links.
		tab.findViewById(R.id.tv_more_category).performClick();
		next(main, CategoryActivity.class);
		tab.findViewById(R.id.rl_brand_item).performClick();
		next(main, BrandActivity.class);
	}

	@Test
	public void c6_categoryLevelOneThenItsPopupGridToTheGoods() {
		CategoryActivity act = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		ListView level1 = act.findViewById(R.id.listview);
		waitFor(() -> level1.getAdapter().getCount() > 0);
		assertEquals(5, level1.getAdapter().getCount());

		// A level-one row opens a popup grid of its children, headed by the parent's name, with 全部
		// as the first cell.
		tap(level1, "制动系统");
		AdapterView<?> grid = latestPopup().findViewById(R.id.lv_selection);
		assertEquals("制动系统", ((TextView) latestPopup().findViewById(R.id.tv_cate_name)).getText().toString());
		assertEquals("全部", ((CategoryBean) grid.getAdapter().getItem(0)).getTitle());
		tap(grid, "刹车盘");
		GoodsListActivity list = openList(next(act, GoodsListActivity.class));
		assertEquals(5, goods(list).size());
		// The trailing & keeps a longer id such as 220 from passing as 22; index 0 is the first
		// request since openList cleared the log.
		assertTrue(sentUrls().get(0).contains("cateId=22&"));

		tap(level1, "制动系统");
		grid = latestPopup().findViewById(R.id.lv_selection);
		// Cell 0 (全部) lists the whole parent category: 12 goods at 10 a page show 10.
		grid.performItemClick(null, 0, 0);
		list = openList(next(act, GoodsListActivity.class));
		assertEquals(10, goods(list).size()); // 12 goods, 10 a page

		// This level-one row starts a goods list at once, with no pick in a child grid.
		tap(level1, "轮胎");
		list = openList(next(act, GoodsListActivity.class));
		assertEquals(Arrays.asList("米其林浩悦轮胎 215/55R17"), goods(list));
	}

	@Test
	public void c7_brandsAtoZWithTheLetterIndexToTheGoodsOfABrand() {
		BrandActivity act = Robolectric.buildActivity(BrandActivity.class).setup().get();
		ExpandableListView brands = act.findViewById(R.id.lv_brand);
		// Groups are first letters; the bar is checked only after the brands have loaded.
		waitFor(() -> brands.getExpandableListAdapter().getGroupCount() > 0);
		View keys = act.findViewById(R.id.ll_brand_keys);
		// shownText ends each text it collects with a newline, so seven letters give seven lines.
		assertEquals("B\nF\nM\nN\nQ\nT\nW\n", shownText(keys));

		// touching "F" on the letter bar jumps the list to that letter
		float y = BaseUtils.dp2px(act, 20) * 1 + 2;
		// ACTION_DOWN alone already shows the large overlay letter.
		keys.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("F", ((TextView) act.findViewById(R.id.tv_brand_key)).getText().toString());
		assertEquals(View.VISIBLE, act.findViewById(R.id.tv_brand_key).getVisibility());
		keys.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, y, 0));
		// Idling the main looper runs the posted scroll work before the first visible position is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("F", brands.getExpandableListAdapter().getGroup(brands.getFirstVisiblePosition()));
		assertEquals("F", ((TextView) act.findViewById(R.id.fl_brand_key)).getText().toString());

		// row works on the flat positions of the expandable list, so a child brand row is found
		// and clicked like a plain list row.
		int pos = row(brands, "布雷博");
		brands.performItemClick(null, pos, pos);
		GoodsListActivity list = openList(next(act, GoodsListActivity.class));
		assertEquals(Arrays.asList("布雷博刹车盘 09.A727.11"), goods(list));
	}
}
