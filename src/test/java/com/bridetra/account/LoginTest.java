/*
 * Covers log in, token expiry and registration against the shop server. Each test checks the
 * session in two places: the "userinfo" SharedPreferences and the UserInfo singleton. submitLogin
 * builds a fresh LoginActivity on each call, so a test can try several logins in a row. changedTab
 * reads the broadcasts Robolectric records on the application to find which tab MainActivity was
 * asked to show.
 */
package com.bridetra.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.bridetra.ShopTest;
import com.bridetra.activity.address.AddressManagerActivity;
import com.bridetra.activity.login.LoginActivity;
import com.bridetra.activity.login.RegisterActivity;
import com.bridetra.activity.login.RegisterSuccessActivity;
import com.bridetra.activity.more.AgreementActivity;
import com.bridetra.bean.UserInfo;
import com.jiapeimall.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in (F1) and register (F2) against the shop server. */
public class LoginTest extends ShopTest {

	static SharedPreferences userinfo() {
		// The preferences file where the app keeps the session: login flag, user id, phone, token
		// and API domain.
		return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	/** The tab that the last "changeview" broadcast asked MainActivity for. */
	static int changedTab() {
		// Stays 0 when no changeview broadcast was sent; resource ids are never 0, so no tab id
		// can match.
		int vid = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.bridetra.activity.MainActivity.action.changeview".equals(i.getAction())) {
				// Keeps overwriting, so the last matching broadcast wins.
				vid = i.getIntExtra("vid", 0);
			}
		}
		return vid;
	}

	static LoginActivity submitLogin(String phone, String password) {
		// Started as if from a detail page; in this mode the first test expects a successful login
		// to finish with RESULT_OK.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("isFromDetail", true)).setup().get();
		((EditText) a.findViewById(R.id.et_phone)).setText(phone);
		((EditText) a.findViewById(R.id.et_password)).setText(password);
		a.findViewById(R.id.btn_login).performClick();
		return a;
	}

	@Test
	public void f1_loginStoresTheSessionAndReturns() {
		LoginActivity a = submitLogin("", "");
		// Empty input is refused before any request, so the toast can be read at once.
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());

		a = submitLogin("13800000000", "123456");
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(userinfo().getBoolean("isLogin", false));
		assertEquals("1", userinfo().getString("user_id", ""));
		assertEquals("13800000000", userinfo().getString("cellphone", ""));
		// Only checks that a token is stored; its value comes from the server.
		assertFalse(userinfo().getString("appToken", "").isEmpty());
		assertTrue(UserInfo.getInstance().isLogin());
		assertEquals("张三", UserInfo.getInstance().getReal_name());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		LoginActivity a = submitLogin("13800000000", "654321");
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password keeps the screen open with the server's message and stores no session.
		assertFalse(a.isFinishing());
		assertFalse(UserInfo.getInstance().isLogin());
	}

	@Test
	public void expiredTokenSendsTheUserToLogIn() {
		LoginActivity a = submitLogin("13800000000", "123456");
		waitFor(a::isFinishing);
		// Replaces the stored token; the next request that carries it is rejected by the server.
		userinfo().edit().putString("appToken", "expired").commit();

		AddressManagerActivity addresses = Robolectric.buildActivity(AddressManagerActivity.class).setup().get();
		// On the rejection the app opens LoginActivity for a result and clears the session.
		waitFor(() -> shadowOf(addresses).peekNextStartedActivityForResult() != null);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(addresses).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertFalse(UserInfo.getInstance().isLogin());
		// The default is true, so the check fails unless the flag is actually stored as false.
		assertFalse(userinfo().getBoolean("isLogin", true));
	}

	@Test
	public void f2_registerWithTheAgreementEndsOnRegisterSuccess() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_register).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		// Built without an intent, as the register link would start it.
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		a.findViewById(R.id.tv_agreement).performClick();
		Intent agreementIntent = shadowOf(a).getNextStartedActivity();
		AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, agreementIntent).setup().get();
		TextView protocol = agreement.findViewById(R.id.tv_protocol);
		// The agreement text loads from the server, hence the wait.
		waitFor(() -> protocol.getText().toString().startsWith("星禾用户注册协议"));

		((EditText) a.findViewById(R.id.et_phone)).setText("13900000001");
		a.findViewById(R.id.btn_register).performClick();
		// The missing password is refused before any request.
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_password)).setText("abcdef");
		a.findViewById(R.id.btn_register).performClick();
		// After the server accepts, the screen finishes and starts the success screen with the
		// phone.
		waitFor(a::isFinishing);
		Intent success = shadowOf(a).getNextStartedActivity();
		assertEquals("13900000001", success.getStringExtra("phone"));

		RegisterSuccessActivity done = Robolectric.buildActivity(RegisterSuccessActivity.class, success).setup().get();
		assertTrue(((TextView) done.findViewById(R.id.tv_register_success_content)).getText().toString().contains("13900000001"));
		done.findViewById(R.id.btn_commit_success).performClick();
		// Confirming asks MainActivity, by broadcast, to show the home tab, and closes the success
		// screen.
		assertEquals(R.id.tab_home, changedTab());
		assertTrue(done.isFinishing());

		// Logging in with the new phone and password shows the server stored the account.
		LoginActivity again = submitLogin("13900000001", "abcdef");
		waitFor(again::isFinishing);
		assertTrue(UserInfo.getInstance().isLogin());
	}
}
