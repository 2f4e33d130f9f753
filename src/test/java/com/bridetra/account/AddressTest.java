/*
 * Drives the address screens through Robolectric against the shop server from ShopTest: the
 * manager list, the add and edit form, and the region picker that walks province, city and
 * district. Screens are chained by hand. A test takes the intent a screen started for a result,
 * builds the next activity from it, and hands that activity's result back with receiveResult,
 * because Robolectric only records started activities and delivers no results itself. Server
 * replies arrive asynchronously, so each step polls with waitFor until the views change.
 * whileAreasFail breaks one server path and restores every path with server.reset before the test
 * goes on.
 */
package com.bridetra.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridetra.ShopTest;
import com.bridetra.activity.address.AddressAddActivity;
import com.bridetra.activity.address.AddressAreaSelectActivity;
import com.bridetra.activity.address.AddressManagerActivity;
import com.alibaba.fastjson.JSON;
import com.bridetra.bean.AddressBean;
import com.bridetra.bean.AreaBean;
import com.jiapeimall.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Addresses (F5): list, add with the region picker, default, delete, against the shop server. */
public class AddressTest extends ShopTest {

	@Before
	public void logIn() {
		// Every test here runs as the seeded account, which already has one address on the server.
		login("13800000000", "123456");
	}

	/** Taps row pos of a list as a user would. */
	static void pick(ListView list, int pos) {
		// Passing a null view gives pos as both position and id. Positions include header rows, so
		// in the manager list the first address is at 1, not 0.
		list.performItemClick(null, pos, pos);
	}

	/**
	 * Reads the toast right after the tap with no wait. It only fits messages the form shows
	 * synchronously before any request, which is what emptyFieldsAreRefusedInOrder checks.
	 */
	static String save(AddressAddActivity a) {
		a.findViewById(R.id.btn_save).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Fills a new address in AddressAddActivity, picking 北京 北京市 东城区 in the region picker. */
	static void fillAndSave(AddressAddActivity add, String name) {
		((EditText) add.findViewById(R.id.et_user_name)).setText(name);
		((EditText) add.findViewById(R.id.et_add_phoned)).setText("13911112222");
		// The area row starts the picker for a result; its recorded intent is used to build the
		// picker below.
		add.findViewById(R.id.rl_add_area).performClick();
		ShadowActivity.IntentForResult req = shadowOf(add).getNextStartedActivityForResult();
		AddressAreaSelectActivity picker = Robolectric.buildActivity(AddressAreaSelectActivity.class, req.intent).setup().get();
		ListView list = picker.findViewById(R.id.listview);
		for (String first : new String[] {"北京", "北京市", "东城区"}) {
			// Each tap loads the next level from the server. Waiting for the expected first name,
			// not just a non-empty list, stops the loop tapping the previous level's stale rows
			// before the new level arrives.
			waitFor(() -> list.getAdapter().getCount() > 0 && first.equals(((AreaBean) list.getAdapter().getItem(0)).getRegionName()));
			pick(list, 0);
		}
		// Picking the district finishes the picker with the three names each followed by a space,
		// hence the trailing space.
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("北京 北京市 东城区 ", shadowOf(picker).getResultIntent().getStringExtra("area"));
		// Delivers the picker's result to the form as the activity system would; without it the
		// form's area stays empty and save is refused.
		shadowOf(add).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		((EditText) add.findViewById(R.id.et_add_detail)).setText("长安街1号");
		add.findViewById(R.id.btn_save).performClick();
		// Saving posts to the server, so the form finishes only after the reply; its RESULT_OK is
		// what tells the manager to reload.
		waitFor(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
	}

	@Test
	public void f5_addMakeDefaultDelete() {
		AddressManagerActivity m = Robolectric.buildActivity(AddressManagerActivity.class).setup().get();
		ListView list = m.findViewById(R.id.listview);
		// Three rows are the seeded address plus header and footer. Checking VISIBLE as well means
		// the list has replaced the loading state.
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 3);

		m.findViewById(R.id.btn_add_addr).performClick();
		ShadowActivity.IntentForResult req = shadowOf(m).getNextStartedActivityForResult();
		fillAndSave(Robolectric.buildActivity(AddressAddActivity.class, req.intent).setup().get(), "李四");
		// The result carries no data; the manager reloads on RESULT_OK alone.
		shadowOf(m).receiveResult(req.intent, Activity.RESULT_OK, null);
		// 2 addresses (plus the list's header and footer rows)
		waitFor(() -> list.getAdapter().getCount() == 4);
		// Position 2 is the new address, after the header at 0 and the seeded address at 1.
		AddressBean last = (AddressBean) list.getAdapter().getItem(2);
		assertEquals("李四", last.getRecipient());

		// getView draws a fresh row from the adapter, so its buttons act on the same bean. The
		// assertions read the bean fetched before the tap, so they pass only if setting the
		// default updates the list's items in place and clears the old default at position 1.
		View row = list.getAdapter().getView(2, null, list);
		row.findViewById(R.id.ll_addr_default).performClick();
		waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", last.getIsDefault());
		assertEquals("0", ((AddressBean) list.getAdapter().getItem(1)).getIsDefault());

		list.getAdapter().getView(2, null, list).findViewById(R.id.tv_addr_delete).performClick();
		// Delete asks for confirmation first; the dialog's OK button sends the request.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dlg_ok).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// Back to one address plus header and footer.
		assertEquals(3, list.getAdapter().getCount());
	}

	/** A tap in the region picker while the area list answers a server error, until it is handled. */
	static void whileAreasFail(Runnable tap) {
		// Counting dialogs before the tap lets the wait tell the failed load's dialog from older
		// ones. The wait ends when a new dialog has appeared and the latest one is dismissed,
		// meaning the error has been handled.
		int dialogs = ShadowDialog.getShownDialogs().size();
		server.breakPath("/api/area/list", 500, "");
		tap.run();
		waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogs && !ShadowDialog.getLatestDialog().isShowing());
		// Restores all paths, so the next loads in the same test succeed.
		server.reset();
	}

	static String first(ListView list) {
		// Gives an empty string for an empty list, so the waits can compare names without an index
		// failure.
		return list.getAdapter().getCount() > 0 ? ((AreaBean) list.getAdapter().getItem(0)).getRegionName() : "";
	}

	@Test
	public void regionPickerAfterFailedLoads() {
		AddressAreaSelectActivity picker = Robolectric.buildActivity(AddressAreaSelectActivity.class).setup().get();
		ListView list = picker.findViewById(R.id.listview);
		// The top level lists four provinces; rows 0 and 1 are the two used below.
		waitFor(() -> list.getAdapter().getCount() == 4);
		// 北京's cities fail to load, then the user goes on with 上海 上海市
		whileAreasFail(() -> pick(list, 0));
		// Row 1 is still a province, because the failed load left the province list in place.
		pick(list, 1);
		waitFor(() -> first(list).equals("上海市"));
		pick(list, 0);
		waitFor(() -> first(list).equals("黄浦区"));
		// Once districts have loaded, the title joins province and city with a hyphen.
		assertEquals("上海-上海市", ((TextView) picker.findViewById(R.id.titlebar_tv_title)).getText().toString());
		// back from the districts, and the reload of 上海's cities fails: 上海 stays picked
		whileAreasFail(picker::onBackPressed);
		pick(list, 0);
		waitFor(picker::isFinishing);
		// The provinceId must be the province still picked; the province whose cities failed
		// earlier must not end up in the result.
		assertEquals("310000", shadowOf(picker).getResultIntent().getStringExtra("provinceId"));

		// a province without cities is returned as it is
		server.db().getJSONArray("areas").add(JSON.parseObject("{'regionId':'820000','regionName':'澳门','parentId':'0'}"));
		AddressAreaSelectActivity macau = Robolectric.buildActivity(AddressAreaSelectActivity.class).setup().get();
		ListView top = macau.findViewById(R.id.listview);
		waitFor(() -> top.getAdapter().getCount() == 5);
		pick(top, 4);
		waitFor(macau::isFinishing);
		// A province without cities finishes the picker at once; the area is its name plus the
		// trailing space.
		assertEquals("澳门 ", shadowOf(macau).getResultIntent().getStringExtra("area"));
	}

	@Test
	public void emptyFieldsAreRefusedInOrder() {
		AddressAddActivity add = Robolectric.buildActivity(AddressAddActivity.class).setup().get();
		// Each save with one more field filled shows the next message: name, phone, phone format,
		// region, detail. So the checks run in that order and stop at the first failure.
		assertEquals("请填写收货人姓名", save(add));
		((EditText) add.findViewById(R.id.et_user_name)).setText("李四");
		assertEquals("请填写手机号码", save(add));
		((EditText) add.findViewById(R.id.et_add_phoned)).setText("12345");
		assertEquals("请输入正确的手机号码", save(add));
		((EditText) add.findViewById(R.id.et_add_phoned)).setText("13911112222");
		assertEquals("请选择所在地区", save(add));
		((TextView) add.findViewById(R.id.tv_area)).setText("北京 北京市 东城区 ");
		assertEquals("请输入详细地址", save(add));
	}

	@Test
	public void editKeepsTheRegion() {
		AddressManagerActivity m = Robolectric.buildActivity(AddressManagerActivity.class).setup().get();
		ListView list = m.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() == 3);
		list.getAdapter().getView(1, null, list).findViewById(R.id.tv_addr_edit).performClick();
		ShadowActivity.IntentForResult req = shadowOf(m).getNextStartedActivityForResult();
		AddressAddActivity edit = Robolectric.buildActivity(AddressAddActivity.class, req.intent).setup().get();
		// The edit form fills the region text from the stored address, so saving without the
		// picker keeps it.
		assertEquals("上海 上海市 浦东新区", ((TextView) edit.findViewById(R.id.tv_area)).getText().toString());
		((EditText) edit.findViewById(R.id.et_add_detail)).setText("张江路200号");
		edit.findViewById(R.id.btn_save).performClick();
		waitFor(edit::isFinishing);
		// An empty result intent is enough for the manager to reload; the wait then sees the new
		// detail at position 1.
		shadowOf(m).receiveResult(req.intent, Activity.RESULT_OK, new Intent());
		waitFor(() -> "张江路200号".equals(((AddressBean) list.getAdapter().getItem(1)).getAddress()));
	}
}
