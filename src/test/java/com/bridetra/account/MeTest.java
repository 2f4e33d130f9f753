/*
 * Covers the me tab, profile editing, settings with feedback and logout, and the about pages
 * against the shop server. text and tap are also used by CreditsTest. meTab switches MainActivity
 * to the me tab with the same changeview broadcast that LoginTest reads, then waits for server
 * data to fill the tab. Some tests add favourites straight to the server's data before opening the
 * screens. The point rule page is tested by calling its WebViewClient callbacks directly, since no
 * page is loaded in the test.
 */
package com.bridetra.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bridetra.ShopTest;
import com.bridetra.activity.MainActivity;
import com.bridetra.activity.SearchActivity;
import com.bridetra.activity.address.AddressManagerActivity;
import com.bridetra.activity.goods.GoodsDetailActivity;
import com.bridetra.activity.html5.PointRuleActivity;
import com.bridetra.activity.jfshop.CreditsShopListActivity;
import com.bridetra.activity.login.LoginActivity;
import com.bridetra.activity.more.AboutActivity;
import com.bridetra.activity.more.AboutUsActivity;
import com.bridetra.activity.more.CompanyIntroduceActivity;
import com.bridetra.activity.more.ContactUsActivity;
import com.bridetra.activity.more.LeaveMessageActivity;
import com.bridetra.activity.more.SettingActivity;
import com.bridetra.activity.order.OrderActivity;
import com.bridetra.activity.personal.CollectionActivity;
import com.bridetra.activity.personal.PersonalEditActivity;
import com.bridetra.activity.personal.PointDetailActivity;
import com.bridetra.bean.UserInfo;
import com.jiapeimall.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The me tab (F3), profile (F4), settings (F6) and about pages (F7) against the shop server. */
public class MeTest extends ShopTest {

	static String text(Activity a, int id) {
		// Works on form fields too, since EditText is a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the view and returns the screen it started (the intent). */
	static Intent tap(Activity a, int id, Class<?> expected) {
		// Checks which activity the tap started and returns its intent, so the caller can build
		// that screen from it.
		a.findViewById(id).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	static MainActivity meTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The me views may not be inflated until the tab shows, so the wait checks for null before
		// reading the service phone the server supplies.
		main.sendBroadcast(new Intent("com.bridetra.activity.MainActivity.action.changeview").putExtra("vid", R.id.tab_me));
		waitFor(() -> main.findViewById(R.id.tv_service_phone) != null && text(main, R.id.tv_service_phone).length() > 0);
		return main;
	}

	@Test
	public void f3_meTabCountsAndRows() {
		login("13800000000", "123456");
		JSONObject fav = new JSONObject();
		fav.put("userId", "1");
		fav.put("goodsId", "1");
		fav.put("createdAt", "2026-12-01 10:00:00");
		server.db().getJSONArray("favourites").add(fav);
		// The clone keeps the user id; only the goods and date change.
		JSONObject unsold = (JSONObject) fav.clone();
		unsold.put("goodsId", "10");
		unsold.put("createdAt", "2026-11-01 10:00:00");
		server.db().getJSONArray("favourites").add(unsold);

		MainActivity main = meTab();
		assertEquals("500", text(main, R.id.tv_me_credit_count));
		// The count includes the favourite whose goods has no seller.
		assertEquals("2", text(main, R.id.tv_me_collect_count));
		assertEquals("3", text(main, R.id.tv_me_coupon_count));
		assertEquals("400-800-8000", text(main, R.id.tv_service_phone));
		assertEquals("13800000000", text(main, R.id.tv_user_name));
		// row 0 scrolled off and back shows the counts again
		ListView me = main.findViewById(R.id.lv_me);
		// Scrolling away and back makes the list rebind row 0, which must show the counts again.
		me.setSelection(3);
		waitFor(() -> me.getFirstVisiblePosition() > 0);
		me.setSelection(0);
		waitFor(() -> me.getFirstVisiblePosition() == 0);
		assertEquals("500", text(main, R.id.tv_me_credit_count));
		// The unpaid row opens the order list filtered by the type extra.
		assertEquals(OrderActivity.TYPE_NO_PAY_ORDER, tap(main, R.id.ll_no_pay, OrderActivity.class).getIntExtra("type", -1));
		tap(main, R.id.rl_address, AddressManagerActivity.class);
		tap(main, R.id.rl_jf_shop, CreditsShopListActivity.class);
		// the last row lies below the small test screen: drawn by the app's adapter
		me.getAdapter().getView(3, null, me).findViewById(R.id.rl_me_about_app).performClick();
		assertEquals(AboutUsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		tap(main, R.id.tv_setting, SettingActivity.class);
		main.findViewById(R.id.rl_call_phone).performClick();
		// The call row dials the service phone as a tel: URI.
		assertEquals("tel:400-800-8000", shadowOf(main).getNextStartedActivity().getDataString());

		PointDetailActivity points = Robolectric.buildActivity(PointDetailActivity.class,
				tap(main, R.id.rl_my_jf, PointDetailActivity.class)).setup().get();
		ListView list = points.findViewById(R.id.listview);
		// The account has two point records; the first shows a gain of 400.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("500", text(points, R.id.tv_point_balance));
		assertEquals("+400", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_point)).getText().toString());
		PointRuleActivity rule = Robolectric.buildActivity(PointRuleActivity.class,
				tap(points, R.id.tv_point_rule, PointRuleActivity.class)).setup().get();
		// a redirect: two page starts, one finish, and no loading dialog is left showing
		int shown = ShadowDialog.getShownDialogs().size();
		WebView web = rule.findViewById(R.id.webview);
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, "http://www.store.example/h5/pointrule", null);
		client.onPageStarted(web, "http://www.store.example/h5/pointrule/", null);
		client.onPageFinished(web, "http://www.store.example/h5/pointrule/");
		// Checks every dialog shown after the count, not only the latest, so one left open by the
		// first page start is also caught.
		for (Dialog d : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
			assertFalse(d.isShowing());
		}

		CollectionActivity favs = Robolectric.buildActivity(CollectionActivity.class,
				tap(main, R.id.ll_me_collect, CollectionActivity.class)).setup().get();
		ListView favList = favs.findViewById(R.id.listview);
		waitFor(() -> favList.getAdapter().getCount() == 2);
		// goods 10 has no seller
		assertEquals("暂无销售", ((TextView) favList.getAdapter().getView(1, null, favList).findViewById(R.id.tv_goods_price)).getText().toString());
		// Position 0 is goods 1, whose id the detail intent must carry.
		favList.performItemClick(null, 0, 0);
		Intent detail = shadowOf(favs).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("goods_id"));
	}

	@Test
	public void loggedOutRowsAskForLogin() {
		MainActivity main = meTab();
		assertEquals("登录/注册", text(main, R.id.tv_user_name));
		// Logged out, the tab shows the login placeholder and zero points.
		assertEquals("0", text(main, R.id.tv_me_credit_count));
		// Rows that need an account open LoginActivity instead of their screen.
		tap(main, R.id.rl_address, LoginActivity.class);
		tap(main, R.id.tv_user_name, LoginActivity.class);
	}

	@Test
	public void f4_profileViewAndEdit() {
		login("13800000000", "123456");
		MainActivity main = meTab();
		Intent intent = tap(main, R.id.tv_user_name, PersonalEditActivity.class);
		PersonalEditActivity a = Robolectric.buildActivity(PersonalEditActivity.class, intent).setup().get();
		assertEquals("13800000000", text(a, R.id.et_edit_phone));
		assertEquals("张三", text(a, R.id.et_real_name));
		assertEquals("张三汽修厂", text(a, R.id.et_company_name));
		assertEquals("上海 上海市 浦东新区", text(a, R.id.tv_edit_city));
		// Fields stay disabled until tv_edit switches the form to save mode.
		assertFalse(a.findViewById(R.id.et_real_name).isEnabled());

		a.findViewById(R.id.tv_edit).performClick();
		assertEquals("保存", text(a, R.id.tv_edit));
		((EditText) a.findViewById(R.id.et_real_name)).setText("李四");
		((EditText) a.findViewById(R.id.et_email)).setText("lisi");
		a.findViewById(R.id.tv_edit).performClick();
		// An invalid email is refused and the form stays in edit mode.
		waitFor(() -> "邮箱格式不正确".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) a.findViewById(R.id.et_email)).setText("lisi@store.example");
		a.findViewById(R.id.tv_edit).performClick();
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// After the save succeeds the button returns to edit mode and the server's record has the
		// new name.
		assertEquals("编辑", text(a, R.id.tv_edit));
		assertEquals("李四", server.db().getJSONArray("users").getJSONObject(0).getString("real_name"));
	}

	@Test
	public void f6_settingsFeedbackAndLogoutClearingTheSession() {
		login("13800000000", "123456");
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_logout).getVisibility());
		a.findViewById(R.id.tb_open_test).performClick();
		// The toggle switches the stored domain to the test API host, and a second tap switches it
		// back to the live one.
		assertEquals("apitest.store.example", LoginTest.userinfo().getString("domain", ""));
		a.findViewById(R.id.tb_open_test).performClick();
		assertEquals("api.store.example", LoginTest.userinfo().getString("domain", ""));

		a.findViewById(R.id.rl_version).performClick();
		waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.rl_clear_cache).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dlg_ok).performClick();
		// Confirming the clear dialog resets the shown size to 0K.
		assertEquals("0K", text(a, R.id.tv_cache_size));

		LeaveMessageActivity msg = Robolectric.buildActivity(LeaveMessageActivity.class,
				tap(a, R.id.rl_suggest, LeaveMessageActivity.class)).setup().get();
		msg.findViewById(R.id.btn_commit).performClick();
		// An empty message is refused before any request.
		assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
		((EditText) msg.findViewById(R.id.et_message)).setText("希望增加更多品牌");
		msg.findViewById(R.id.btn_commit).performClick();
		waitFor(msg::isFinishing);
		// The screen finishes only after the server has stored the feedback.
		assertEquals("希望增加更多品牌", server.db().getJSONArray("feedbacks").getJSONObject(0).getString("content"));

		a.findViewById(R.id.btn_logout).performClick();
		waitFor(a::isFinishing);
		assertFalse(UserInfo.getInstance().isLogin());
		assertFalse(LoginTest.userinfo().getBoolean("isLogin", true));
		// The token is stored as an empty string; the null default would show if the key were
		// removed.
		assertEquals("", LoginTest.userinfo().getString("appToken", null));
		// Logout asks MainActivity, by broadcast, to show the me tab.
		assertEquals(R.id.tab_me, LoginTest.changedTab());
	}

	@Test
	public void f7_aboutPages() {
		// Each row of the about hub opens a screen; most load their text from the server, hence
		// the waits.
		AboutUsActivity hub = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		tap(hub, R.id.rl_about_search, SearchActivity.class);
		CompanyIntroduceActivity intro = Robolectric.buildActivity(CompanyIntroduceActivity.class,
				tap(hub, R.id.rl_company_intruduce, CompanyIntroduceActivity.class)).setup().get();
		waitFor(() -> text(intro, R.id.tv_company_profile).startsWith("星禾汽车配件有限公司"));
		ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class,
				tap(hub, R.id.rl_contact_us, ContactUsActivity.class)).setup().get();
		waitFor(() -> text(contact, R.id.tv_contact_us).contains("400-800-8000"));
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
				tap(hub, R.id.rl_about_us, AboutActivity.class)).setup().get();
		waitFor(() -> text(about, R.id.tv_about_us).startsWith("嘉配商城"));
		assertEquals("v1.0.0", text(about, R.id.tv_version));
	}
}
