/*
 * Runs the order flow against the shop server. A cart goes through OrderSubmitActivity with
 * delivery, coupons and credit, then OrderPayActivity with an unpaid online attempt followed by a
 * balance payment. OrderActivity is checked through its tabs, cancel, confirm and paging, and
 * RefundOrderActivity through its detail. The static post helper calls the server's API directly
 * with the stored token to build data, and unpaidOrder uses it to fill the cart and create an
 * order. The @Before login has to run first because post reads the token that login stores, and
 * row and rows skip the list's header and footer.
 */
package com.bridetra.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bridetra.ShopTest;
import com.bridetra.activity.CouponActivity;
import com.bridetra.activity.car.CartActivity;
import com.bridetra.activity.order.OrderActivity;
import com.bridetra.activity.order.OrderAddressSelectActivity;
import com.bridetra.activity.order.OrderDetailActivity;
import com.bridetra.activity.order.OrderPayActivity;
import com.bridetra.activity.order.OrderSubmitActivity;
import com.bridetra.activity.order.RefundDetailActivity;
import com.bridetra.activity.order.RefundOrderActivity;
import com.bridetra.activity.pay.PaySuccessActivity;
import com.bridetra.bean.AddressBean;
import com.bridetra.view.mylistview.MyListViewFooter;
import com.jiapeimall.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Orders (E1-E4): submit, pay, my orders, refunds, against the shop server. */
public class OrderTest extends ShopTest {

	/** A request of the logged-in user straight to the shop server (to set up data). */
	static JSONObject post(String path, String body) throws Exception {
		// The token comes from the userinfo preferences the app fills at login, and it falls back
		// to an empty string if none is stored.
		String token = RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("appToken", "");
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.store.example/api/" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("appToken", token);
		try (OutputStream out = c.getOutputStream()) {
			// userId=1 is prefixed to every body, so each setup call acts for user 1.
			out.write(("userId=1&" + body).getBytes(StandardCharsets.UTF_8));
		}
		JSONObject o = JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		// Any answer whose status is not 1 fails at once, with the server's msg as the failure
		// text.
		assertEquals(o.getString("msg"), 1, o.getIntValue("status"));
		return o;
	}

	/** An unpaid alipay order of 2 wipers (138.00 + 10.00 delivery); returns its transactionId. */
	static String unpaidOrder() throws Exception {
		post("cart/add", "goodsId=7&sellerId=1&quantity=2&least_order_number=1&is_order_multiple=0");
		// The transactionId from the created order is what the pay tests pass as paySn.
		return post("order/create", "addressId=1&payType=1&remark=").getJSONObject("data").getString("transactionId");
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Row pos (without the header) of a list, drawn by the app's adapter. */
	static View row(ListView list, int pos) {
		// Asking the wrapped adapter makes pos 0 the first order rather than the header, and a
		// null convertView requests a new row view.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(pos, null, list);
	}

	static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Before
	public void logIn() {
		login("13800000000", "123456");
	}

	@Test
	public void e1_submitFromCartWithDeliveryAndCoupon() throws Exception {
		post("cart/add", "goodsId=7&sellerId=1&quantity=2&least_order_number=1&is_order_multiple=0");
		CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
		// The pay bar appearing shows the cart has loaded before buy is clicked.
		waitFor(() -> cart.findViewById(R.id.fl_car_pay).getVisibility() == View.VISIBLE);
		cart.findViewById(R.id.btn_buy).performClick();
		waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);
		OrderSubmitActivity s = Robolectric.buildActivity(OrderSubmitActivity.class, shadowOf(cart).getNextStartedActivity()).setup().get();
		assertEquals("张三", text(s, R.id.tv_addr_person_name));
		// 138.00 goods + 10.00 normal delivery
		assertEquals("¥148.00", text(s, R.id.tv_pay_sums));
		ListView lv = s.findViewById(R.id.lv_order);
		View seller = lv.getAdapter().getView(0, null, lv);
		((ViewGroup) seller.findViewById(R.id.ll_shipping)).getChildAt(1).performClick();
		assertEquals("¥163.00", text(s, R.id.tv_pay_sums));

		seller.findViewById(R.id.rl_coupons).performClick();
		// The coupon row starts CouponActivity for a result, and the plain getNextStartedActivity
		// call then pops the same start so later peeks see only newer starts.
		ShadowActivity.IntentForResult req = shadowOf(s).getNextStartedActivityForResult();
		shadowOf(s).getNextStartedActivity();
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, req.intent).setup().get();
		ListView list = coupons.findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		// The result is fed back by hand because the two activities are built separately and
		// Robolectric does not pass it between them.
		shadowOf(s).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
		// The only coupon takes 10.00 off 163.00, giving 153.00, which the pay intent must carry.
		assertEquals("¥153.00", text(s, R.id.tv_pay_sums));

		s.findViewById(R.id.rl_alipay_pay).performClick();
		s.findViewById(R.id.btn_order_pay).performClick();
		// Submitting waits on the server, so the test polls until the pay screen has been started.
		waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
		Intent pay = shadowOf(s).getNextStartedActivity();
		assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("153.00", pay.getStringExtra("payAmount"));
		assertEquals("alipay", pay.getStringExtra("payType"));
	}

	/** Taps the coupon row of seller pos and picks coupon pick in CouponActivity. */
	static void pickCoupon(OrderSubmitActivity s, int pos, int pick) {
		ListView lv = s.findViewById(R.id.lv_order);
		lv.getAdapter().getView(pos, null, lv).findViewById(R.id.rl_coupons).performClick();
		ShadowActivity.IntentForResult req = shadowOf(s).getNextStartedActivityForResult();
		shadowOf(s).getNextStartedActivity();
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, req.intent).setup().get();
		((ListView) coupons.findViewById(R.id.listview)).performItemClick(null, pick, pick);
		shadowOf(s).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
	}

	@Test
	public void e1_twoSellersKeepBothCouponsAndCreditStopsAtTheBalance() throws Exception {
		post("cart/add", "goodsId=7&sellerId=1&quantity=8&least_order_number=1&is_order_multiple=0");
		post("cart/add", "goodsId=3&sellerId=2&quantity=4&least_order_number=1&is_order_multiple=0");
		// a backend that previews both sellers in one order (this server asks for one seller)
		JSONObject show = post("order/show", "sellerId=1"), data = show.getJSONObject("data");
		data.getJSONArray("cartGoods").addAll(post("order/show", "sellerId=2").getJSONObject("data").getJSONArray("cartGoods"));
		data.getJSONObject("total").put("pay_price", "836.00");
		server.breakPath("/api/order/show", 200, show.toJSONString());
		OrderSubmitActivity s = Robolectric.buildActivity(OrderSubmitActivity.class).setup().get();
		// 8 x 69.00 delivered free, 4 x 76.00 less 20.00 + 12.00 delivery
		waitFor(() -> text(s, R.id.tv_pay_sums).equals("¥848.00"));
		pickCoupon(s, 0, 1); // 满500减50
		pickCoupon(s, 1, 0); // 满200减20
		// credit for seller 1 (552.00) is held to the balance of 500.00
		ListView lv = s.findViewById(R.id.lv_order);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_credit_check).performClick();
		// 848.00 less the 50.00 and 20.00 coupons is 778.00, and 500.00 of credit, capped by the
		// balance although seller 1 comes to 552.00, leaves 278.00.
		assertEquals("¥278.00", text(s, R.id.tv_pay_sums));
		s.findViewById(R.id.rl_alipay_pay).performClick();
		s.findViewById(R.id.btn_order_pay).performClick();
		waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
		assertEquals("278.00", shadowOf(s).getNextStartedActivity().getStringExtra("payAmount"));
	}

	@Test
	public void e1_orderAddressSelectListsAndReturnsTheChoice() {
		// opened without addr_id, as for an order with no address yet
		OrderAddressSelectActivity a = Robolectric.buildActivity(OrderAddressSelectActivity.class).setup().get();
		ListView list = a.findViewById(R.id.listview);
		// The list reaches one row once the user's single address has arrived.
		waitFor(() -> list.getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		// none was passed in: no address is marked
		assertEquals(R.drawable.circle_select_normal, shadowOf(row.findViewById(R.id.iv_addr_select).getBackground()).getCreatedFromResId());
		row.performClick();
		// A tapped row sets the result and finishes, so the test waits for finishing before
		// reading the result.
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("1", ((AddressBean) shadowOf(a).getResultIntent().getSerializableExtra("addrBean")).getAddressId());
	}

	@Test
	public void e1_promotionAndNoAddressShowTheCodesMessage() throws Exception {
		// Deleting address 1 leaves the user with no address, so the submit screen must show its
		// no-address view and refuse to pay.
		post("address/delete", "addressId=1");
		post("cart/add", "goodsId=3&sellerId=2&quantity=4&least_order_number=1&is_order_multiple=0");
		// started without data (as AddressAddActivity does): the screen asks the server itself
		OrderSubmitActivity s = Robolectric.buildActivity(OrderSubmitActivity.class).setup().get();
		// 4 x 76.00 less 20.00 (四支装特惠: 4 pieces) + 12.00 delivery
		waitFor(() -> text(s, R.id.tv_pay_sums).equals("¥296.00"));
		ListView lv = s.findViewById(R.id.lv_order);
		TextView sale = lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_order_sale);
		assertEquals(View.VISIBLE, sale.getVisibility());
		// The seller row shows the promotion's 20.00 saving.
		assertEquals("(省¥20.00)", sale.getText().toString());
		assertEquals(View.VISIBLE, s.findViewById(R.id.tv_address_null).getVisibility());
		s.findViewById(R.id.btn_order_pay).performClick();
		// The toast is read straight after the click, so the missing address has to be caught
		// before any request.
		assertEquals("请选择收获地址", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void e2_alipayStaysUnpaidThenBalancePays() throws Exception {
		String sn = unpaidOrder();
		Intent intent = new Intent().putExtra("payType", "alipay").putExtra("paySn", sn).putExtra("payAmount", "148.00");
		OrderPayActivity p = Robolectric.buildActivity(OrderPayActivity.class, intent).setup().get();
		ListView list = p.findViewById(R.id.lv_pay_list);
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals("¥148.00", text(p, R.id.tv_pay_amount));
		p.findViewById(R.id.btn_pay).performClick();
		// the billing stand-in answers unpaid
		assertEquals("支付未完成，订单未支付", text(p, R.id.tv_pay_state));
		assertEquals("148.00", post("pay/list", "paySn=" + sn).getJSONObject("data").getString("payAmount"));

		list.performItemClick(null, 2, 2); // 余额支付
		p.findViewById(R.id.btn_pay).performClick();
		waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
		Intent done = shadowOf(p).getNextStartedActivity();
		assertEquals(PaySuccessActivity.class.getName(), done.getComponent().getClassName());
		// yue is the payType of the balance method, the same value the refund test posts to
		// pay/pay.
		assertEquals("yue", done.getStringExtra("payType"));
		PaySuccessActivity ok = Robolectric.buildActivity(PaySuccessActivity.class, done).setup().get();
		assertEquals("订单编号：" + sn, text(ok, R.id.tv_pay_order_sn));
		// The pay screen finishes itself once the success screen is started.
		assertTrue(p.isFinishing());
	}

	@Test
	public void e3_myOrdersCancelConfirmPayDetail() throws Exception {
		unpaidOrder();
		OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
		ListView list = a.findViewById(R.id.order_list);
		// There are three rows, the new unpaid order and two seeded ones, and the cancel and the
		// confirm below each remove one.
		waitFor(() -> rows(list) == 3);
		View unpaid = row(list, 0);
		assertEquals("待付款", ((TextView) unpaid.findViewById(R.id.tv_order_status)).getText());

		unpaid.findViewById(R.id.btn_pay_order).performClick();
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
		// The pay button only starts OrderPayActivity, with fromMyOrder set to true.
		assertTrue(pay.getBooleanExtra("fromMyOrder", false));

		unpaid.findViewById(R.id.ll_order_head).performClick();
		OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// The detail loads from the server, so the test waits until the paid amount is shown.
		waitFor(() -> text(d, R.id.tv_pay_amount).equals("实付款：¥148.00"));
		assertEquals("张三  13800000000", text(d, R.id.tv_addr_person));

		unpaid.findViewById(R.id.btn_cancel_order).performClick();
		// The cancel popup's validation is walked in order: no reason, then the other-reason
		// option with no text, then a listed reason that goes through.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.btn_ok).performClick();
		assertEquals("请选择取消原因", ShadowToast.getTextOfLatestToast());
		popup.findViewById(R.id.rl_other_reason).performClick();
		popup.findViewById(R.id.btn_ok).performClick();
		assertEquals("请输入取消原因", ShadowToast.getTextOfLatestToast());
		popup.findViewById(R.id.rl_no_buy).performClick();
		popup.findViewById(R.id.btn_ok).performClick();
		// The list reloads and drops to two rows once the cancelled order leaves it.
		waitFor(() -> rows(list) == 2);
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());

		row(list, 0).findViewById(R.id.btn_commit_order).performClick();
		// The dialog's OK sends the confirmation, after which the list drops to one row.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dlg_ok).performClick();
		waitFor(() -> rows(list) == 1);
		assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());

		// the 待评价 tab (status 4): the confirmed order and the seeded finished one
		a.findViewById(R.id.tv_finish_order).performClick();
		waitFor(() -> rows(list) == 2);
		assertEquals("已完成", ((TextView) row(list, 0).findViewById(R.id.tv_order_status)).getText());
		// the 待付款 tab has no order left: the code's empty view
		a.findViewById(R.id.tv_nopayment_order).performClick();
		// The empty-state view is shown when the tab has no rows.
		waitFor(() -> a.findViewById(R.id.rl_order_null).getVisibility() == View.VISIBLE);
	}

	@Test
	public void e3_switchingTabsWhileLoadingShowsTheLastTab() throws Exception {
		unpaidOrder();
		OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
		ListView list = a.findViewById(R.id.order_list);
		waitFor(() -> rows(list) == 3);
		a.findViewById(R.id.tv_nopayment_order).performClick();
		// the list is told of the emptied rows at once
		assertEquals(list.getAdapter().getCount(), list.getCount());
		a.findViewById(R.id.tv_receiver_order).performClick();
		// The receive tab is chosen while the unpaid tab may still be loading, so after the
		// loading dialog closes the list must hold only the receive tab's order.
		waitFor(() -> rows(list) == 1 && !ShadowDialog.getLatestDialog().isShowing());
		// An extra second gives a late answer for the earlier tab time to arrive, and the single
		// row must still belong to the receive tab.
		long later = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > later);
		assertEquals(1, rows(list));
		assertEquals("待收货", ((TextView) row(list, 0).findViewById(R.id.tv_order_status)).getText());
	}

	@Test
	public void e3_pagingEndsAfterTheLastPage() throws Exception {
		// Ten new orders plus those already seeded give 12 rows, a full page of 10 and a second
		// page of 2.
		for (int i = 0; i < 10; i++) {
			unpaidOrder();
		}
		OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
		ListView list = a.findViewById(R.id.order_list);
		waitFor(() -> rows(list) == 10);
		// In the header-wrapping adapter the header is at 0 and rows are at 1 to 10, so position
		// 11 is the footer.
		MyListViewFooter footer = (MyListViewFooter) ((HeaderViewListAdapter) list.getAdapter()).getView(11, null, list);
		footer.performClick();
		waitFor(() -> rows(list) == 12);
		assertEquals(MyListViewFooter.STATE_NO_MORE, footer.getState());
		// A click at the end must leave the footer at no-more and load nothing.
		footer.performClick();
		waitFor(() -> footer.getState() == MyListViewFooter.STATE_NO_MORE);
		assertEquals(12, rows(list));
	}

	@Test
	public void e4_refundOfACancelledPaidOrderListedWithDetail() throws Exception {
		String sn = unpaidOrder();
		post("pay/pay", "paySn=" + sn + "&payType=yue");
		// The order number is the transactionId without its first character.
		String orderNo = sn.substring(1);
		// The remark is URL-encoded because the body is sent form-encoded, and opType 6 cancels
		// the paid order that the refund list then shows.
		post("order/update", "orderNo=" + orderNo + "&opType=6&remark=" + java.net.URLEncoder.encode("我不想买了", "UTF-8"));
		RefundOrderActivity r = Robolectric.buildActivity(RefundOrderActivity.class).setup().get();
		ListView list = r.findViewById(R.id.order_list);
		// There are two refunds, this one and one already seeded.
		waitFor(() -> rows(list) == 2);
		row(list, 0).performClick();
		RefundDetailActivity d = Robolectric.buildActivity(RefundDetailActivity.class, shadowOf(r).getNextStartedActivity()).setup().get();
		assertEquals("退款金额：¥148.00", text(d, R.id.tv_refund_amount));
		assertEquals("退款原因：我不想买了", text(d, R.id.tv_refund_reason));
		assertEquals("退款成功", text(d, R.id.tv_refund_status));
		// Opening a refund detail must leave the refund list open.
		assertFalse(r.isFinishing());
	}
}
