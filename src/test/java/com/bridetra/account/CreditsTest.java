/*
 * Drives the credits shop against the shop server: the item list, an item's detail with quantity
 * and exchange, and the order submit screen with address choice, per-store delivery and payment.
 * Point balances are read straight from the server's data, so assertions check what the server
 * actually charged. detail and next chain screens by building each activity from the intent the
 * previous tap started. Some tests edit the server's data before or between steps, such as adding
 * an address or lowering points, to set up cases the client cannot see.
 */
package com.bridetra.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bridetra.ShopTest;
import com.bridetra.activity.address.AddressManagerActivity;
import com.bridetra.activity.jfshop.CreditGoodDetailActivity;
import com.bridetra.activity.jfshop.CreditOrderSubmitActivity;
import com.bridetra.activity.jfshop.CreditsShopListActivity;
import com.bridetra.activity.order.OrderPayActivity;
import com.bridetra.activity.pay.PaySuccessActivity;
import com.jiapeimall.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The credits shop (G1, G2) against the shop server: list, detail, exchange by points. */
public class CreditsTest extends ShopTest {

	@Before
	public void logIn() {
		// Every test here runs as the seeded account, whose balance starts at 500 points.
		login("13800000000", "123456");
	}

	static int points() {
		// Reads the first user record in the server's data, which the tests treat as the logged-in
		// account.
		return server.db().getJSONArray("users").getJSONObject(0).getIntValue("point");
	}

	/** Opens the credits shop, taps row pos and waits for the detail to show the item. */
	static CreditGoodDetailActivity detail(int pos, String title) {
		CreditsShopListActivity list = Robolectric.buildActivity(CreditsShopListActivity.class).setup().get();
		ListView lv = list.findViewById(R.id.listview);
		// The shop lists three items; rows 0, 1 and 2 are the ones opened by the tests below.
		waitFor(() -> lv.getAdapter().getCount() == 3);
		lv.performItemClick(null, pos, pos);
		Intent intent = shadowOf(list).getNextStartedActivity();
		CreditGoodDetailActivity a = Robolectric.buildActivity(CreditGoodDetailActivity.class, intent).setup().get();
		// The detail loads the item from the server, so matching the name shows the load has
		// finished.
		waitFor(() -> MeTest.text(a, R.id.tv_goods_name).equals(title));
		return a;
	}

	/** Waits for the screen that a tap started and returns its intent. */
	static Intent next(android.app.Activity a) {
		// peek waits without consuming the intent; get then removes it, so a later call sees only
		// screens started afterwards.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	static String exchange(CreditGoodDetailActivity a, String quantity) {
		((EditText) a.findViewById(R.id.et_credit_number)).setText(quantity);
		a.findViewById(R.id.tv_change_goods).performClick();
		// Returns the toast right after the tap. Refusals that come back from the server arrive
		// later, so the tests wait for those separately.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void g1_g2_exchangeByPointsWithAnotherAddress() {
		// A second, non-default address is written straight into the server's data, so the picker
		// shows two addresses plus header and footer.
		JSONObject second = new JSONObject();
		second.put("addressId", "2");
		second.put("userId", "1");
		second.put("recipient", "李四");
		second.put("recipientMobile", "13911112222");
		second.put("provinceId", "110000");
		second.put("cityId", "110100");
		second.put("districtId", "110101");
		second.put("address", "长安街1号");
		second.put("isDefault", "0");
		server.db().getJSONArray("addresses").add(second);

		CreditGoodDetailActivity a = detail(0, "车载手机支架");
		assertEquals("我的积分：500", MeTest.text(a, R.id.tv_my_point));
		exchange(a, "2");
		// Exchanging opens the submit screen with a preview, which starts on the default address.
		CreditOrderSubmitActivity submit = Robolectric.buildActivity(CreditOrderSubmitActivity.class, next(a)).setup().get();
		assertEquals("张三", MeTest.text(submit, R.id.tv_addr_person_name));

		submit.findViewById(R.id.rl_address_layout).performClick();
		ShadowActivity.IntentForResult req = shadowOf(submit).getNextStartedActivityForResult();
		AddressManagerActivity picker = Robolectric.buildActivity(AddressManagerActivity.class, req.intent).setup().get();
		ListView addresses = picker.findViewById(R.id.listview);
		waitFor(() -> addresses.getAdapter().getCount() == 4);
		// Position 2 is the added address. In result mode the manager returns the tapped address,
		// and the code and intent are forwarded to the submit screen.
		addresses.performItemClick(null, 2, 2);
		shadowOf(submit).receiveResult(req.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("李四", MeTest.text(submit, R.id.tv_addr_person_name));
		// Clears the picker's intent so next waits for the screen that paying starts.
		shadowOf(submit).clearNextStartedActivities();
		assertEquals("¥10.00", MeTest.text(submit, R.id.tv_pay_sums));

		submit.findViewById(R.id.btn_order_pay).performClick();
		Intent done = next(submit);
		assertEquals(PaySuccessActivity.class.getName(), done.getComponent().getClassName());
		// pointpay means the whole order was settled in points: 500 − 2 × 100 − 10 × 10 = 200.
		assertEquals("pointpay", done.getStringExtra("payType"));
		// 2 x 100 points and the delivery fee ¥10.00 at 10 points a yuan
		assertEquals(200, points());
	}

	/** A preview of several stores: each row's delivery choice goes to its own store. */
	@Test
	public void deliveryOfEachStoreAmongSeveral() {
		CreditGoodDetailActivity a = detail(0, "车载手机支架");
		exchange(a, "2");
		Intent intent = next(a);
		// The preview travels as JSON in the data extra; cartGoods holds one entry per store.
		JSONObject preview = JSON.parseObject(intent.getStringExtra("data"));
		JSONArray stores = preview.getJSONObject("data").getJSONArray("cartGoods");
		// seller 1 (common 11, urgent 12), then seller 2 with urgent listed first, then seller 3 with urgent only
		JSONObject two = JSON.parseObject(stores.getString(0)), three = JSON.parseObject(stores.getString(0));
		two.getJSONObject("agentInfo").put("sellerId", "2");
		two.getJSONObject("extraData").put("express", JSON.parseArray("[{\"agentId\":\"2\",\"distributionType\":\"1\",\"expressId\":\"22\",\"isFree\":\"0\",\"price\":\"30.00\"},"
				+ "{\"agentId\":\"2\",\"distributionType\":\"0\",\"expressId\":\"21\",\"isFree\":\"0\",\"price\":\"12.00\"}]"));
		three.getJSONObject("agentInfo").put("sellerId", "3");
		three.getJSONObject("extraData").put("express", JSON.parseArray("[{\"agentId\":\"3\",\"distributionType\":\"1\",\"expressId\":\"32\",\"isFree\":\"0\",\"price\":\"20.00\"}]"));
		stores.add(two);
		stores.add(three);
		// The edited preview replaces the extra before the submit screen is built from the intent.
		CreditOrderSubmitActivity submit = Robolectric.buildActivity(CreditOrderSubmitActivity.class,
				intent.putExtra("data", preview.toJSONString())).setup().get();
		ListView rows = submit.findViewById(R.id.lv_order);
		// One row per store; waiting for three children means the list has been laid out.
		waitFor(() -> rows.getChildCount() == 3);
		// common on the store without it does nothing
		rows.getChildAt(2).findViewById(R.id.ll_peisong_common).performClick();
		rows.getChildAt(0).findViewById(R.id.ll_peisong_jiaji).performClick();
		// The total is the sum of the options chosen on all three rows; the common tap on the
		// third row must not change it.
		assertEquals("¥37.00", MeTest.text(submit, R.id.tv_pay_sums));

		submit.findViewById(R.id.btn_order_pay).performClick();
		next(submit);
		JSONArray orders = server.db().getJSONArray("orders");
		// The newest order carries express 12, the urgent option of the first store that was
		// tapped on row 0.
		assertEquals("12", orders.getJSONObject(orders.size() - 1).getString("expressId"));
		// 2 x 100 points and the urgent fee ¥25.00
		assertEquals(50, points());
	}

	@Test
	public void aGatewayGoesToOrderPay() {
		CreditGoodDetailActivity a = detail(2, "玻璃水 2L");
		exchange(a, "1");
		CreditOrderSubmitActivity submit = Robolectric.buildActivity(CreditOrderSubmitActivity.class, next(a)).setup().get();
		submit.findViewById(R.id.rl_alipay_pay).performClick();
		submit.findViewById(R.id.btn_order_pay).performClick();
		Intent pay = next(submit);
		// Choosing a gateway ends on OrderPayActivity, not the success screen. The unchanged
		// balance shows no points were charged before payment.
		assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("alipay", pay.getStringExtra("payType"));
		assertEquals(500, points());
	}

	@Test
	public void tooFewPointsAreRefused() {
		CreditGoodDetailActivity big = detail(1, "汽车应急启动电源");
		// This item costs more than the 500-point balance, so the client refuses before any
		// request.
		assertEquals("亲，您的积分不够兑换宝贝哦", exchange(big, "1"));

		CreditGoodDetailActivity a = detail(0, "车载手机支架");
		// Six at 100 points each needs 600 of 500. The client names the quantity in the message.
		assertEquals("亲，您的积分不够兑换6件宝贝哦", exchange(a, "6"));
		// points spent elsewhere after the detail was loaded: the server refuses with its message
		server.db().getJSONArray("users").getJSONObject(0).put("point", 50);
		exchange(a, "1");
		waitFor(() -> "积分不足，您当前可用积分为50".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		// enough for the goods, not for the delivery fee in points: the submit is refused with the server's message
		server.db().getJSONArray("users").getJSONObject(0).put("point", 250);
		exchange(a, "2");
		CreditOrderSubmitActivity submit = Robolectric.buildActivity(CreditOrderSubmitActivity.class, next(a)).setup().get();
		submit.findViewById(R.id.btn_order_pay).performClick();
		waitFor(() -> "积分不足，您当前可用积分为250".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(submit).getNextStartedActivity());
	}

	@Test
	public void quantityStaysBetweenOneAndTheStock() {
		CreditGoodDetailActivity a = detail(1, "汽车应急启动电源");
		EditText number = a.findViewById(R.id.et_credit_number);
		a.findViewById(R.id.tv_credit_minus).performClick();
		// Minus at 1 leaves the quantity at 1.
		assertEquals("1", number.getText().toString());
		for (int i = 0; i < 6; i++) {
			a.findViewById(R.id.tv_credit_plus).performClick();
		}
		// Six taps from 1 stop at 5, this item's stock.
		assertEquals("5", number.getText().toString());
		assertEquals("请输入购买数量", exchange(a, "0"));
		// Zero and empty are refused with the same message.
		assertEquals("请输入购买数量", exchange(a, ""));
	}
}
