/*
 * Drives the message screens through Robolectric against the inherited shop server. Tapping the
 * home message entry first opens login, and after login it opens the message list, whose row opens
 * a detail page that renders the server's content. A second test stores a first page online, cuts
 * the network, and checks that the list is rebuilt offline from that page. A third test pages
 * through 15 messages while one request fails to connect and another gets an HTML answer. Every
 * test logs in, and waitFor polls until background loads land.
 */
package com.bridetra.home;

import static com.bridetra.home.HomeTest.assertOpens;
import static com.bridetra.home.HomeTest.openHome;
import static com.bridetra.home.HomeTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.bridetra.ShopTest;
import com.bridetra.activity.MainActivity;
import com.bridetra.activity.MessageActivity;
import com.bridetra.activity.html5.MessageDetailH5Activity;
import com.bridetra.activity.login.LoginActivity;
import com.bridetra.bean.MessageBean;
import com.bridetra.view.mylistview.MyListView;
import com.bridetra.view.mylistview.MyListViewFooter;
import com.jiapeimall.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Messages (B4): the login gate, the list with its offline copy, the detail page. */
public class MessageTest extends ShopTest {

	@Test
	public void b4_messagesBehindLoginListAndDetail() {
		MainActivity main = openHome();
		View button = main.findViewById(R.id.ll_msg_layout);
		Intent gate = tap(main, button);
		assertOpens(LoginActivity.class, gate);
		// The default of true makes the assertion fail if the gate intent lacks isFromDetail.
		assertFalse(gate.getBooleanExtra("isFromDetail", true));

		login("13800000000", "123456");
		Intent intent = tap(main, button);
		assertOpens(MessageActivity.class, intent);
		// Robolectric only records startActivity, so the tapped intent is replayed into a freshly
		// built activity.
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
		MyListView list = messages.findViewById(R.id.listView);
		// user 1 has 2 messages and there is 1 for everyone (plus the list's header and footer)
		waitFor(() -> list.getAdapter().getCount() == 5);
		// Position 0 is the list header, so position 1 is the first message, and the same index is
		// passed as both position and id.
		MessageBean first = (MessageBean) list.getItemAtPosition(1);
		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(messages).getNextStartedActivity();
		assertOpens(MessageDetailH5Activity.class, detail);
		assertEquals(first.getId(), detail.getStringExtra("pushId"));
		MessageDetailH5Activity d = Robolectric.buildActivity(MessageDetailH5Activity.class, detail).setup().get();
		WebView web = d.findViewById(R.id.webview);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		// The expected body is looked up in the server's messages by the id the detail intent
		// carried, so the check does not depend on which message sorts first.
		String content = server.db().getJSONArray("messages").stream()
				.map(m -> (JSONObject) m).filter(m -> first.getId().equals(m.getString("id")))
				.findFirst().get().getString("content");
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(content));
	}

	@Test
	public void b4_offlineMessagesComeFromTheLastFirstPage() {
		login("13800000000", "123456");
		MyListView online = Robolectric.buildActivity(MessageActivity.class).setup().get().findViewById(R.id.listView);
		waitFor(() -> online.getAdapter().getCount() == 5);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection, so the second MessageActivity
		// must fill its list from what the first one stored.
		shadowOf(cm).setActiveNetworkInfo(null);
		MessageActivity offline = Robolectric.buildActivity(MessageActivity.class).setup().get();
		// Draining the main looper is enough here because the offline list must appear without any
		// network answer.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		MyListView list = offline.findViewById(R.id.listView);
		assertEquals(5, list.getAdapter().getCount());
		String title = ((MessageBean) online.getItemAtPosition(1)).getTitle();
		assertTrue(shownText(list).contains(title));
		// The empty-message view staying GONE shows that the stored rows count as content.
		assertEquals(View.GONE, offline.findViewById(R.id.rl_no_message).getVisibility());
	}

	@Test
	public void b4_loadMoreAfterAFailedPageAndABrokenAnswer() {
		login("13800000000", "123456");
		// 12 more for user 1: 15 messages, two pages of 10
		for (int i = 0; i < 12; i++) {
			server.db().getJSONArray("messages").add(new JSONObject().fluentPut("id", "m" + i).fluentPut("userId", "1")
					.fluentPut("title", "消息" + i).fluentPut("content", "<p>" + i + "</p>").fluentPut("createdAt", "2026-10-01 00:00:00"));
		}
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		MyListView list = messages.findViewById(R.id.listView);
		MyListViewFooter footer = list.getMyListViewFooter();
		// 12 = header + 10 rows of page 1 + footer.
		waitFor(() -> list.getAdapter().getCount() == 12);
		// the connection drops while page 2 loads: the next pull asks for page 2 again
		String port = System.getProperty("http.proxyPort");
		// Port 1 makes the page-2 request fail to connect, and the saved port is restored before
		// the retry.
		System.setProperty("http.proxyPort", "1");
		footer.performClick();
		waitFor(() -> footer.getState() != MyListViewFooter.STATE_LOADING);
		System.setProperty("http.proxyPort", port);
		footer.performClick();
		// 17 = header + 15 messages + footer, so the retry asked for page 2 again rather than
		// skipping ahead.
		waitFor(() -> list.getAdapter().getCount() == 17);

		// a proxy's error page instead of the next page: the rows stay
		server.breakPath("/api/message/list", 200, "<html><body>502 Bad Gateway</body></html>");
		footer.performClick();
		waitFor(() -> footer.getState() != MyListViewFooter.STATE_LOADING);
		// Idling lets any late UI update from the broken answer show before the count is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(17, list.getAdapter().getCount());
	}
}
