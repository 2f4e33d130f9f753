/*
 * Exercises the shopping cart on the main screen's cart tab and in CartActivity. Before each test,
 * fillCart logs in and posts two goods from two sellers straight to the server, so every test
 * starts with one group per seller. The helpers read groups and rows back through the cart list's
 * adapter and read the summed price from the total field. Tests click the real row buttons, then
 * wait for the total or the row text to change, because each change goes through a server round
 * trip.
 */
package com.bridetra.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bridetra.ShopTest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bridetra.activity.MainActivity;
import com.bridetra.activity.car.CartActivity;
import com.bridetra.activity.goods.GoodsDetailActivity;
import com.bridetra.activity.order.OrderSubmitActivity;
import com.jiapeimall.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The cart (D7) on the cart tab and CartActivity, against the shop server. */
public class CartTest extends ShopTest {

	/** The seller group at index pos of the cart list, drawn by the app's adapter. */
	static View group(Activity a, int pos) {
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.cart_listview)).getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		// The pull-to-refresh list may wrap the app's adapter in one for header views, which would
		// shift positions; unwrapping it keeps pos counting seller groups only.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		// Past the last group this returns null, which the delete step uses to prove a group is
		// gone. No view is passed for reuse, so each call builds the group from the adapter's
		// current data; callers call again rather than hold an old view.
		return pos < adapter.getCount() ? adapter.getView(pos, null, list) : null;
	}

	static View row(Activity a, int pos, int child) {
		// child indexes the goods rows inside that group's goods container; a missing group makes
		// this throw rather than return null.
		return ((ViewGroup) group(a, pos).findViewById(R.id.ll_cart_goods)).getChildAt(child);
	}

	static String total(Activity a) {
		// The total as shown, with the currency sign and two decimals, for example ¥221.00.
		return ((TextView) a.findViewById(R.id.tv_vip_total_price)).getText().toString();
	}

	/** Puts goods into the user's cart as the detail screen does (POST cart/add with the session). */
	static void add(String goodsId, String sellerId, int quantity) throws Exception {
		// The session token that login saved in the userinfo preferences; without a login it falls
		// back to an empty string, so callers log in first.
		String token = RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("appToken", "");
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.store.example/api/cart/add").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("appToken", token);
		try (OutputStream out = c.getOutputStream()) {
			// The form body has a fixed user id, a minimum order of 1 and no multiple rule.
			out.write(("goodsId=" + goodsId + "&userId=1&quantity=" + quantity + "&sellerId=" + sellerId
					+ "&least_order_number=1&is_order_multiple=0").getBytes(StandardCharsets.UTF_8));
		}
		// Reading the response sends the request, and the test fails at once unless the answer
		// carries status 1.
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"status\":1"));
	}

	@Before
	public void fillCart() throws Exception {
		// Seed: goods 7 from seller 1 once and goods 3 from seller 2 twice. In the tests these
		// show as group 0 at 69 each and group 1 at 76 each, so the full total is 69 + 2 × 76 =
		// 221.
		login("13800000000", "123456");
		add("7", "1", 1);
		add("3", "2", 2);
	}

	static CartActivity openCart() {
		CartActivity a = Robolectric.buildActivity(CartActivity.class).setup().get();
		// The pay bar turning visible marks the point where the cart has loaded and its rows can
		// be read.
		waitFor(() -> a.findViewById(R.id.fl_car_pay).getVisibility() == View.VISIBLE);
		return a;
	}

	@Test
	public void d7_cartTabChangesDeletesOpensAndChecksOut() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_cart).performClick();
		// The cart tab's view may not exist right after the click, hence the null check before
		// reading its visibility.
		waitFor(() -> main.findViewById(R.id.fl_car_pay) != null && main.findViewById(R.id.fl_car_pay).getVisibility() == View.VISIBLE);
		assertEquals("上海星禾配件旗舰店", ((TextView) group(main, 0).findViewById(R.id.tv_company_name)).getText());
		assertEquals("¥221.00", total(main));

		// One more of the 69 goods: 221 + 69 = 290.
		row(main, 0, 0).findViewById(R.id.tv_add).performClick();
		waitFor(() -> total(main).equals("¥290.00"));
		assertEquals("2", ((TextView) row(main, 0, 0).findViewById(R.id.tv_goods_num)).getText());

		// Tapping the body of the second group's row opens that goods' detail, carrying its id.
		row(main, 1, 0).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("goods_id"));

		// 两个商家都有选中商品：先选商家再结算
		main.findViewById(R.id.btn_buy).performClick();
		// The checkout button shows a popup window; the test waits until it exists before reading
		// its seller list.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		ListView sellers = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_order_company);
		// There is one entry per seller that has checked goods.
		assertEquals(2, sellers.getAdapter().getCount());
		sellers.getAdapter().getView(0, null, sellers).findViewById(R.id.btn_company_pay).performClick();
		// peek waits without consuming the intent, so getNextStartedActivity below still returns
		// it.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent order = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderSubmitActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("1", order.getStringExtra("sellerId"));

		row(main, 1, 0).findViewById(R.id.tv_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dlg_ok).performClick();
		// Deleting the second group's only row leaves two of the 69 goods (290 − 152 = 138), and
		// that group disappears.
		waitFor(() -> total(main).equals("¥138.00"));
		assertEquals(null, group(main, 1));
		row(main, 0, 0).findViewById(R.id.tv_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dlg_ok).performClick();
		// The last delete empties the cart, which shows the empty-cart layout.
		waitFor(() -> main.findViewById(R.id.rl_empty_cart).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.btn_go_around).performClick();
		waitFor(() -> ((RadioButton) main.findViewById(R.id.tab_home)).isChecked());

		// 去逛逛 on the cart screen: the main screen comes to the front on its home tab
		main.findViewById(R.id.tab_cart).performClick();
		// Drops the intents recorded so far, so the next one read is the one fired by the cart
		// screen's button.
		shadowOf(main).clearNextStartedActivities();
		CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
		waitFor(() -> cart.findViewById(R.id.rl_empty_cart).getVisibility() == View.VISIBLE);
		cart.findViewById(R.id.btn_go_around).performClick();
		// main was switched back to its cart tab just above, so a checked home tab here shows the
		// effect of the cart screen's button.
		waitFor(() -> ((RadioButton) main.findViewById(R.id.tab_home)).isChecked());
		Intent front = shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
		// CLEAR_TOP brings the existing main screen forward instead of starting another one on
		// top.
		assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void checkAllTogglesAndCheckoutNeedsAChoice() {
		CartActivity a = openCart();
		a.findViewById(R.id.rl_check_all).performClick();
		// Every row is checked after loading, so the first tap on check-all clears every box and
		// the total drops to zero.
		waitFor(() -> total(a).equals("¥0.00"));
		a.findViewById(R.id.btn_buy).performClick();
		// Checkout with nothing checked shows this toast instead of going on.
		assertEquals("您还没有选中宝贝哦！", ShadowToast.getTextOfLatestToast());
		row(a, 0, 0).findViewById(R.id.iv_check).performClick();
		// One unit of the first row: 69.
		waitFor(() -> total(a).equals("¥69.00"));
		a.findViewById(R.id.rl_check_all).performClick();
		waitFor(() -> total(a).equals("¥221.00"));
		// A second tap checks every row again and switches the check-all icon to its selected
		// drawable.
		assertEquals(R.drawable.circle_select_pressed,
				shadowOf(a.findViewById(R.id.iv_check_all).getBackground()).getCreatedFromResId());
	}

	@Test
	public void typedQuantityIsClampedToStockAndChangesTheTotal() {
		CartActivity a = openCart();
		row(a, 0, 0).findViewById(R.id.tv_goods_num).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		TextView num = dlg.findViewById(R.id.et_goods_num);
		num.setText("999");
		// The field rewrites itself as the text changes: 999 exceeds the stock and is replaced by
		// 120, with a stock toast.
		assertEquals("120", num.getText().toString());
		assertEquals("亲，库存不足了", ShadowToast.getTextOfLatestToast());
		num.setText("05");
		// A leading zero is dropped.
		assertEquals("5", num.getText().toString());
		dlg.findViewById(R.id.btn_ok).performClick();
		// 5 × 69 + 2 × 76 = 345 + 152 = 497.
		waitFor(() -> total(a).equals("¥497.00"));
		assertEquals("5", ((TextView) row(a, 0, 0).findViewById(R.id.tv_goods_num)).getText());
		// 减到1以下不发请求
		row(a, 1, 0).findViewById(R.id.tv_sub).performClick();
		// One less of the 76 goods: 497 − 76 = 421.
		waitFor(() -> total(a).equals("¥421.00"));
		row(a, 1, 0).findViewById(R.id.tv_sub).performClick();
		// At 1 the minus button leaves the count as it is, so no wait is needed here.
		assertEquals("1", ((TextView) row(a, 1, 0).findViewById(R.id.tv_goods_num)).getText());
		// a success without data: the row takes the count, the total stays and + works again
		server.breakPath("/api/cart/update", 200, "{\"status\":1}");
		// Each tap must show the next count before the following tap, so the second tap proves
		// that + still works after a reply without data.
		for (String count : new String[] {"2", "3"}) {
			row(a, 1, 0).findViewById(R.id.tv_add).performClick();
			waitFor(() -> count.equals(((TextView) row(a, 1, 0).findViewById(R.id.tv_goods_num)).getText().toString()));
		}
		// The total keeps the last value computed before the replies without data.
		assertEquals("¥421.00", total(a));
	}
}
