/*
 * Drives the goods detail screen for several seeded goods ids against the shop server. page builds
 * the screen from an intent carrying goods_id and waits until add-to-cart is clickable, which is
 * taken as the sign that the detail has loaded. resume replays the pause and resume that follow
 * another page on top, then waits for the reloads that come with it. Tests log in first where an
 * action needs a session, check labels, popups and the screens that taps start, and reuse the
 * CartTest helpers to confirm what reached the cart.
 */
package com.bridetra.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridetra.ShopTest;
import com.bridetra.activity.car.CarApplyActivity;
import com.bridetra.activity.car.CartActivity;
import com.bridetra.activity.goods.GoodsDetailActivity;
import com.bridetra.activity.goods.GoodsImageActivity;
import com.bridetra.activity.goods.GoodsSalesActivity;
import com.bridetra.activity.login.LoginActivity;
import com.bridetra.activity.order.OrderSubmitActivity;
import com.bridetra.view.GoodDeatilAdGallery;
import com.jiapeimall.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.support.v4.view.ViewPager;

/** Goods detail (D1-D6) through the detail screen against the shop server. */
public class GoodsDetailTest extends ShopTest {

	/**
	 * Reads a TextView by id as a plain string, for equality checks.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static GoodsDetailActivity open(String goodsId) {
		// Only the activity is kept; tests that must pause or resume the screen use page instead.
		return page(goodsId).get();
	}

	static ActivityController<GoodsDetailActivity> page(String goodsId) {
		// The goods id travels as a string extra named goods_id.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("goods_id", goodsId);
		ActivityController<GoodsDetailActivity> page = Robolectric.buildActivity(GoodsDetailActivity.class, i).setup();
		// A clickable add-to-cart is used as the sign that the goods detail has arrived; labels
		// read before this would show layout defaults.
		waitFor(() -> page.get().findViewById(R.id.tv_add_car).isClickable());
		return page;
	}

	/** Brings the page back to the front and waits for what it asks for then: the cart count and the detail. */
	static void resume(ActivityController<GoodsDetailActivity> page, String count) {
		((TextView) page.get().findViewById(R.id.titlebar_tv_cart_num)).setText("");
		// The cart count was blanked just above, so the wait below cannot pass on the count shown
		// before the pause.
		page.pause().resume();
		// Running the queued main-thread work lets the screen show its loading dialog before the
		// latest dialog is captured.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog loading = ShadowDialog.getLatestDialog();
		// Passes only when the cart count is back with the expected value and that loading dialog
		// has closed, which means the detail reload has finished too.
		waitFor(() -> count.equals(text(page.get(), R.id.titlebar_tv_cart_num)) && !loading.isShowing());
	}

	@Test
	public void d1_detailShowsGoodsStoresPromotionsAndParameters() {
		login("13800000000", "123456");
		GoodsDetailActivity a = open("1");
		assertEquals("会员价: ¥329.00", text(a, R.id.tv_goods_price));
		assertEquals("品牌：美孚", text(a, R.id.tv_brand));
		assertEquals("库存：50", text(a, R.id.tv_stock_count));
		assertEquals("2", text(a, R.id.tv_all_index));
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_goods_sales).getVisibility());
		// Switching to the parameter tab shows the parameter list with three entries.
		a.findViewById(R.id.tv_param).performClick();
		ListView params = a.findViewById(R.id.prodect_list);
		assertEquals(View.VISIBLE, params.getVisibility());
		assertEquals(3, params.getAdapter().getCount());

		// a drag up on the first view scrolls the page, past its end to the second view
		View page = a.findViewById(R.id.goods_detail_view);
		int[] at = new int[2];
		// The page's position in the window gives the drag's starting point near its bottom edge.
		page.getLocationInWindow(at);
		View root = a.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		// Sixty-one events 20 px apart, starting 10 px above the page's bottom and moving up 1200
		// px in all: the first is a press, the last a release and the rest are moves.
		for (int y = at[1] + page.getHeight() - 10, i = 0; i <= 60; y -= 20, i++) {
			// Advancing the clock 10 ms between events gives the gesture a real duration, so the
			// page sees a drag rather than a jump.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), i == 0 ? MotionEvent.ACTION_DOWN : i == 60 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 5, y, 0));
		}
		// Two seconds let any settling scroll finish before the position is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The page has scrolled by exactly the first view's height, which puts the second view at
		// the top.
		assertEquals(a.findViewById(R.id.first_view).getHeight(), page.getScrollY());
	}

	@Test
	public void d2_specAndSellerPopupChangeWhatIsAdded() {
		login("13800000000", "123456");
		ActivityController<GoodsDetailActivity> page = page("1");
		GoodsDetailActivity a = page.get();
		GridView specs = a.findViewById(R.id.goods_standards_list);
		// Picking the second spec changes the member price shown.
		specs.performItemClick(specs.getAdapter().getView(1, null, specs), 1, 1);
		waitFor(() -> text(a, R.id.tv_goods_price).equals("会员价: ¥349.00"));
		// another goods page, then back on this one: it reloads with the spec chosen here
		open("9");
		// The user's cart is still empty at this point, so the count after resuming is 0.
		resume(page, "0");
		assertEquals("会员价: ¥349.00", text(a, R.id.tv_goods_price));
		a.findViewById(R.id.tv_add_car).performClick();
		// With a session, add-to-cart opens a popup for choosing the seller and the quantity.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((android.view.ViewGroup) pop.findViewById(R.id.ll_stores)).getChildAt(1).performClick();
		pop.findViewById(R.id.tv_pop_plus).performClick();
		// Plus raises the popup quantity from 1 to 2.
		assertEquals("2", ((TextView) pop.findViewById(R.id.goods_num)).getText().toString());
		pop.findViewById(R.id.tv_pop_confirm).performClick();
		// The title bar count rises to the quantity added.
		waitFor(() -> "2".equals(text(a, R.id.titlebar_tv_cart_num)));
		// 购物车里是所选经销商、所选规格的商品
		CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
		waitFor(() -> cart.findViewById(R.id.fl_car_pay).getVisibility() == View.VISIBLE);
		View group = CartTest.group(cart, 0);
		assertEquals("广州汽配城一号店", ((TextView) group.findViewById(R.id.tv_company_name)).getText().toString());
		assertEquals("规格：5W-40 4L", ((TextView) group.findViewById(R.id.tv_goods_standard)).getText().toString());
		// The cart total for the two items from that seller.
		assertEquals("¥710.00", text(cart, R.id.tv_vip_total_price));
	}

	@Test
	public void d3_addToCartAsksLoginThenCounts() {
		// No login yet, so the first add hits the login gate.
		ActivityController<GoodsDetailActivity> page = page("2");
		GoodsDetailActivity a = page.get();
		a.findViewById(R.id.tv_add_car).performClick();
		Intent login = shadowOf(a).getNextStartedActivity();
		// Without a session, add-to-cart starts the login screen instead of adding.
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		login("13800000000", "123456");
		// After logging in, RESULT_OK is delivered to the screen as if the login screen had
		// finished.
		shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
		// the count asked for on the way back from login (0) comes first
		waitFor(() -> "0".equals(text(a, R.id.titlebar_tv_cart_num)));
		a.findViewById(R.id.tv_plus).performClick();
		// Goods 2 starts at 2 and steps by 2 (see quantityStaysWithinMinimumStepAndStock), so one
		// plus gives 4.
		assertEquals("4", text(a, R.id.et_number));
		a.findViewById(R.id.tv_add_car).performClick();
		waitFor(() -> "4".equals(text(a, R.id.titlebar_tv_cart_num)));

		// another goods page, then back on this one (reloaded, at its minimum 2): it adds its own goods again
		open("9");
		resume(page, "4");
		a.findViewById(R.id.tv_add_car).performClick();
		// The second add puts in the minimum again: 4 + 2 = 6.
		waitFor(() -> "6".equals(text(a, R.id.titlebar_tv_cart_num)));
		CartActivity cart = CartTest.openCart();
		View row = CartTest.row(cart, 0, 0);
		assertEquals("马勒机油滤清器 OC1196", ((TextView) row.findViewById(R.id.tv_goods_name)).getText().toString());
		// A single row with 6 shows that both adds went into the same cart line.
		assertEquals("6", ((TextView) row.findViewById(R.id.tv_goods_num)).getText().toString());
	}

	@Test
	public void d4_buyNowOpensOrderSubmit() {
		login("13800000000", "123456");
		GoodsDetailActivity a = open("7");
		// For goods 7 the tap starts order submission directly, with buy-now, the goods id and
		// quantity 1 as string and boolean extras.
		a.findViewById(R.id.tv_buy_now).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderSubmitActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("buyNow", false));
		assertEquals("7", next.getStringExtra("goodsId"));
		assertEquals("1", next.getStringExtra("quantity"));
		// 多个经销商：在弹窗里选经销商后立即购买
		GoodsDetailActivity b = open("1");
		b.findViewById(R.id.tv_buy_now).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((android.view.ViewGroup) pop.findViewById(R.id.ll_stores)).getChildAt(2).performClick();
		pop.findViewById(R.id.tv_pop_confirm).performClick();
		waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
		// Choosing the third seller in the popup sends sellerId 3 on to order submission.
		assertEquals("3", shadowOf(b).getNextStartedActivity().getStringExtra("sellerId"));
	}

	@Test
	public void d5_favouriteTogglesWithLoginGate() {
		// Opened without logging in.
		GoodsDetailActivity a = open("3");
		a.findViewById(R.id.rl_collectlayout).performClick();
		// Favouriting without a session starts login.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		login("13800000000", "123456");
		// The first tap after login favourites the goods, shown by a toast and the pressed icon;
		// the next tap undoes it and brings back the normal icon.
		a.findViewById(R.id.rl_collectlayout).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.collect_pressed, shadowOf(a.findViewById(R.id.iv_collect).getBackground()).getCreatedFromResId());
		a.findViewById(R.id.rl_collectlayout).performClick();
		waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.collect_normal, shadowOf(a.findViewById(R.id.iv_collect).getBackground()).getCreatedFromResId());
	}

	@Test
	public void d6_imagesPromotionsAndCars() {
		login("13800000000", "123456");
		GoodsDetailActivity a = open("1");
		GoodDeatilAdGallery gallery = a.findViewById(R.id.adgallery);
		// Tapping the first gallery image starts the image screen; built from that intent, it
		// pages through the goods' two images.
		gallery.performItemClick(null, 0, 0);
		Intent imgs = shadowOf(a).getNextStartedActivity();
		GoodsImageActivity images = Robolectric.buildActivity(GoodsImageActivity.class, imgs).setup().get();
		assertEquals("2", text(images, R.id.tv_total_page));
		assertEquals(2, ((ViewPager) images.findViewById(R.id.viewpager)).getAdapter().getCount());

		a.findViewById(R.id.rl_order_sales).performClick();
		// The promotions row starts the sales screen, which lists two entries for goods 1.
		GoodsSalesActivity sales = Robolectric.buildActivity(GoodsSalesActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals(2, ((ListView) sales.findViewById(R.id.lv_goods_sales)).getAdapter().getCount());

		GoodsDetailActivity b = open("2");
		b.findViewById(R.id.rl_car_model).performClick();
		// The applicable-cars screen is built from the intent the detail screen started.
		CarApplyActivity cars = Robolectric.buildActivity(CarApplyActivity.class, shadowOf(b).getNextStartedActivity()).setup().get();
		ListView list = cars.findViewById(R.id.lv_apply_car);
		// Its list fills after the screen's own request, so the test waits for the five entries.
		waitFor(() -> list.getAdapter().getCount() == 5);
	}

	@Test
	public void quantityStaysWithinMinimumStepAndStock() {
		login("13800000000", "123456");
		GoodsDetailActivity a = open("2");
		// 起订2、按2的倍数：输入框锁定，减到最小值为止
		assertEquals("2", text(a, R.id.et_number));
		// The field is disabled for this goods, so the quantity changes only through the buttons.
		assertFalse(a.findViewById(R.id.et_number).isEnabled());
		a.findViewById(R.id.tv_minus).performClick();
		// Minus at the minimum leaves the value at 2.
		assertEquals("2", text(a, R.id.et_number));

		GoodsDetailActivity b = open("5");
		TextView et = b.findViewById(R.id.et_number);
		et.setText("11");
		// Typing 11 is rewritten to 10 with the stock toast, so 10 is the most this goods allows.
		assertEquals("10", et.getText().toString());
		assertEquals("亲，库存不足了", ShadowToast.getTextOfLatestToast());
		et.setText("9");
		b.findViewById(R.id.tv_plus).performClick();
		// From 9, one plus reaches the stock of 10.
		assertEquals("10", et.getText().toString());
		b.findViewById(R.id.tv_plus).performClick();
		assertEquals("10", et.getText().toString());
		// A further plus stays at 10 and shows a toast that differs from the one for typed input.
		assertEquals("亲！没有更多库存了", ShadowToast.getTextOfLatestToast());
	}
}
