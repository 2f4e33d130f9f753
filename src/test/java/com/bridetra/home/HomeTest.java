/*
 * Checks the home tab of MainActivity against the home data the server returns. api fetches a GET
 * answer and parses it with fastjson, so expected counts, titles, prices and ids come from the
 * live answer rather than fixed values. openHome waits until the new-goods grid has entries, and
 * grid, cell and tap read or click the rendered grids through their adapters and return the intent
 * each tap starts. Further tests drive login, pull-to-refresh, an offline start and a newer server
 * version.
 */
package com.bridetra.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bridetra.ShopTest;
import com.bridetra.activity.MainActivity;
import com.bridetra.activity.brand.BrandActivity;
import com.bridetra.activity.category.CategoryActivity;
import com.bridetra.activity.goods.GoodsDetailActivity;
import com.bridetra.activity.goods.GoodsListActivity;
import com.bridetra.activity.html5.HomeAdsH5Activity;
import com.bridetra.activity.jfshop.CreditsShopListActivity;
import com.bridetra.activity.login.LoginActivity;
import com.bridetra.utils.constant.URLConstants;
import com.jiapeimall.R;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The home tab (B1, B2, B5), as MainActivity shows it, against the shop server's home data. */
public class HomeTest extends ShopTest {

	/** The server's answer to a GET, as the app reads it. */
	static JSONObject api(String url) throws Exception {
		// Opening the stream sends the request; the whole body is decoded as UTF-8 before parsing.
		return JSON.parseObject(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** MainActivity with its home tab loaded. */
	static MainActivity openHome() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A filled new-goods grid is taken as the sign that the home data has been applied.
		waitFor(() -> grid(main, R.id.home_new_view).getCount() > 0);
		return main;
	}

	static AdapterView<?> grid(MainActivity main, int id) {
		View v = main.findViewById(id);
		// Some ids name the AdapterView itself, others a wrapper layout whose inner grid has the
		// id gridview.
		return v instanceof AdapterView ? (AdapterView<?>) v : (AdapterView<?>) v.findViewById(R.id.gridview);
	}

	static String cell(AdapterView<?> grid, int pos, int textId) {
		// The adapter builds the cell with no view to reuse, so it shows the adapter's current
		// data.
		return ((TextView) grid.getAdapter().getView(pos, null, grid).findViewById(textId)).getText().toString();
	}

	/** Taps pos and answers the screen it opened. */
	static Intent tap(MainActivity main, AdapterView<?> grid, int pos) {
		// No view is passed, and the row id given equals the position.
		grid.performItemClick(null, pos, pos);
		return shadowOf(main).getNextStartedActivity();
	}

	static Intent tap(MainActivity main, View v) {
		v.performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	static void assertOpens(Class<?> screen, Intent intent) {
		// Compares the class name of the intent's target component.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void b1_homeShowsServerDataAndReloadsOnLogin() throws Exception {
		JSONObject data = api(URLConstants.HOME_URL).getJSONObject("data");
		MainActivity main = openHome();
		// The category grid has one cell more than cate_list; the extra cell, at index cate_list
		// size, is the more tile.
		assertEquals(data.getJSONArray("cate_list").size() + 1, grid(main, R.id.category_view).getCount());
		assertEquals("更多", cell(grid(main, R.id.category_view), data.getJSONArray("cate_list").size(), R.id.tv_name));
		// Hot brands are capped at twelve cells.
		assertEquals(Math.min(12, data.getJSONArray("hot_brand").size()), grid(main, R.id.home_hot_brand_view).getCount());
		assertEquals(data.getJSONArray("ads_4").size(), grid(main, R.id.ads4GridView).getCount());
		assertEquals(data.getJSONArray("ads_5").size(), grid(main, R.id.adsVerticalListView5).getCount());
		assertEquals(data.getJSONArray("ads_1").size(), ((ViewPager) main.findViewById(R.id.adgallery)).getAdapter().getCount());
		AdapterView<?> newGrid = grid(main, R.id.home_new_view);
		JSONObject newest = data.getJSONArray("new_list").getJSONObject(0);
		assertEquals(newest.getString("title"), cell(newGrid, 0, R.id.tv_goods_name));
		assertEquals("¥" + newest.getString("good_price"), cell(newGrid, 0, R.id.tv_goods_price));
		// the client shows recommend_list under 热销商品 and hot_list under 推荐商品
		assertEquals(data.getJSONArray("recommend_list").getJSONObject(0).getString("title"), cell(grid(main, R.id.home_hot_view), 0, R.id.tv_goods_name));
		assertEquals(data.getJSONArray("hot_list").size(), grid(main, R.id.home_recommed_view).getCount());
		String shown = shownText(main.findViewById(R.id.ll_home_layout));
		// The shown text is the failure message, so a missing heading reports what was on screen.
		assertTrue(shown, shown.contains("新品上架") && shown.contains("热销商品") && shown.contains("推荐商品"));

		// logging in sends com.bridetra.home.refresh: the home reloads with the member's prices
		login("13800000000", "123456");
		// The same home data as a member sees it, requested with the user id.
		JSONArray member = api(URLConstants.HOME_URL + "?user_id=1").getJSONObject("data").getJSONArray("new_list");
		int k = 0;
		// k stops at the first new goods whose member price differs from the guest price, so the
		// wait below cannot pass without a reload; the seed must hold at least one such goods.
		while (member.getJSONObject(k).getString("good_price").equals(data.getJSONArray("new_list").getJSONObject(k).getString("good_price"))) {
			k++;
		}
		String price = "¥" + member.getJSONObject(k).getString("good_price");
		// The lambda needs an effectively final copy of k.
		int pos = k;
		// newGrid was captured before login; the wait succeeds once its adapter serves the member
		// price at that position.
		waitFor(() -> cell(newGrid, pos, R.id.tv_goods_price).equals(price));
	}

	@Test
	public void b1_pullDownReloadsTheHome() {
		MainActivity main = openHome();
		// Renaming the first seeded goods on the server gives the reload something new to show.
		server.db().getJSONArray("goods").getJSONObject(0).put("title", "美孚1号 新包装");
		View scroll = main.findViewById(R.id.refresh_scrollview);
		long t = SystemClock.uptimeMillis();
		// A press at y 100, moves every 20 px down to 900 with event times t + y, then a release
		// at 900: an 800 px pull downward.
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 120; y <= 900; y += 20) {
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
		waitFor(() -> shownText(main.findViewById(R.id.main_content)).contains("美孚1号 新包装"));
	}

	@Test
	public void b1_offlineHomeComesFromTheDatabase() {
		MainActivity online = openHome();
		TextView ticker = online.findViewById(R.id.stv_news);
		// Waits for the news ticker to fill, so its text is in the capture and can be cut out
		// below.
		waitFor(() -> ticker.getText().toString().startsWith("["));
		String news = shownText(online.findViewById(R.id.ll_home_news));
		// The news section's text is removed, since offline that section is hidden.
		String shown = shownText(online.findViewById(R.id.refresh_scrollview)).replace(news, "");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the next MainActivity starts offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the pending main-thread work so the offline home has been drawn before the
		// comparison.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// the same sections, without the news ticker that only comes from the server
		assertEquals(shown, shownText(offline.findViewById(R.id.refresh_scrollview)));
		assertEquals(View.GONE, offline.findViewById(R.id.ll_home_news).getVisibility());
	}

	@Test
	public void b2_adsAndGridsOpenTheirScreens() throws Exception {
		JSONObject data = api(URLConstants.HOME_URL).getJSONObject("data");
		MainActivity main = openHome();
		// 1+4 block of the seed: category 2, goods 1, all brands, all categories, credits shop (login first)
		Intent i = tap(main, main.findViewById(R.id.iv_cate_1_4_1));
		assertOpens(GoodsListActivity.class, i);
		assertEquals("category", i.getStringExtra("from"));
		// cate_id carries the ad_value of the first ads_2 entry.
		assertEquals(data.getJSONArray("ads_2").getJSONObject(0).getString("ad_value"), i.getStringExtra("cate_id"));
		i = tap(main, main.findViewById(R.id.iv_cate_1_4_2));
		assertOpens(GoodsDetailActivity.class, i);
		assertEquals(data.getJSONArray("ads_2").getJSONObject(1).getString("ad_value"), i.getStringExtra("goods_id"));
		assertOpens(BrandActivity.class, tap(main, main.findViewById(R.id.iv_cate_1_4_3)));
		assertOpens(CategoryActivity.class, tap(main, main.findViewById(R.id.iv_cate_1_4_4)));
		// Without a session, the fifth tile starts login.
		assertOpens(LoginActivity.class, tap(main, main.findViewById(R.id.iv_cate_1_4_5)));
		// third banner: a web page of the shop
		ViewPager banner = main.findViewById(R.id.adgallery);
		// Jumping to the third page without animation means the scroll position is final after the
		// idle below.
		banner.setCurrentItem(2, false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View page = null;
		// Pager children are not kept in page order, so the page on screen is the child whose left
		// edge equals the pager's scroll offset.
		for (int c = 0; c < banner.getChildCount(); c++) {
			if (banner.getChildAt(c).getLeft() == banner.getScrollX()) {
				page = banner.getChildAt(c);
			}
		}
		i = tap(main, page);
		assertOpens(HomeAdsH5Activity.class, i);
		String url = data.getJSONArray("ads_1").getJSONObject(2).getString("ad_value");
		assertEquals(url, i.getStringExtra("url"));
		HomeAdsH5Activity web = Robolectric.buildActivity(HomeAdsH5Activity.class, i).setup().get();
		// The web screen loads the ad's value unchanged as its URL.
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		// grids: a category, the "更多" tile, a brand, a goods
		AdapterView<?> cates = grid(main, R.id.category_view);
		i = tap(main, cates, 0);
		assertEquals(data.getJSONArray("cate_list").getJSONObject(0).getString("title"), i.getStringExtra("name"));
		// The last cell is the more tile.
		assertOpens(CategoryActivity.class, tap(main, cates, cates.getCount() - 1));
		i = tap(main, grid(main, R.id.home_hot_brand_view), 0);
		assertEquals("brand", i.getStringExtra("from"));
		// A brand tile passes from=brand and the brand's id in the cate_id extra.
		assertEquals(data.getJSONArray("hot_brand").getJSONObject(0).getString("id"), i.getStringExtra("cate_id"));
		i = tap(main, grid(main, R.id.home_new_view), 1);
		assertEquals(data.getJSONArray("new_list").getJSONObject(1).getString("id"), i.getStringExtra("goods_id"));
		// logged in, the credits shop ad opens the credits shop
		login("13800000000", "123456");
		// With a session, the first entry of the vertical ad list opens the credits shop instead
		// of login.
		assertOpens(CreditsShopListActivity.class, tap(main, grid(main, R.id.adsVerticalListView5), 0));
	}

	@Test
	public void b5_newVersionShowsThePopup() {
		// Raising the version in the server data makes the home show the update popup.
		server.db().getJSONObject("version").put("versionNo", "1.1.0");
		openHome();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(pop);
		assertTrue(pop.isShowing());
		String shown = shownText(pop.getContentView());
		// The popup text must contain the version with a v prefix and one line of release notes.
		assertTrue(shown, shown.contains("v1.1.0") && shown.contains("新增VIN码拍照识别"));
		pop.getContentView().findViewById(R.id.btn_version_cancel).performClick();
		// Cancel dismisses the popup.
		assertFalse(pop.isShowing());
	}
}
