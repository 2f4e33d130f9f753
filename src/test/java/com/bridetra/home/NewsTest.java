/*
 * Exercises the news section. The home ticker opens NewsDetailActivity, and that screen's back
 * button leads to HomeNewsActivity on the tab matching the ticker's label. The news tab pages from
 * 10 to 12 items and then stops, and the notices tab loads in a single page. detailPage starts a
 * detail activity from an intent, waits until its WebView has been given data, and returns that
 * HTML for the tests to search.
 */
package com.bridetra.home;

import static com.bridetra.home.HomeTest.assertOpens;
import static com.bridetra.home.HomeTest.openHome;
import static com.bridetra.home.HomeTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.bridetra.ShopTest;
import com.bridetra.activity.MainActivity;
import com.bridetra.activity.news.HomeNewsActivity;
import com.bridetra.activity.news.NewsDetailActivity;
import com.bridetra.bean.NewsInfoBean;
import com.bridetra.view.mylistview.MyListView;
import com.bridetra.view.mylistview.MyListViewFooter;
import com.jiapeimall.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** News (B3): the home ticker, the news and notices lists with their paging end, the detail page. */
public class NewsTest extends ShopTest {

	static String detailPage(Intent intent) {
		NewsDetailActivity d = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
		WebView web = d.findViewById(R.id.webview);
		// The page loads asynchronously, so the helper polls until loadDataWithBaseURL has been
		// called.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void b3_tickerOpensTheNewsAndBackLeadsToItsList() {
		MainActivity main = openHome();
		TextView ticker = main.findViewById(R.id.stv_news);
		// Waiting for the leading bracket skips the ticker's text from before any news arrive.
		waitFor(() -> ticker.getText().toString().startsWith("["));
		// The first five characters are the ticker's label prefix, and the remaining title must
		// appear in the detail page.
		String title = ticker.getText().toString().substring(5);
		Intent intent = tap(main, ticker);
		assertOpens(NewsDetailActivity.class, intent);
		String page = detailPage(intent);
		// The HTML doubles as the failure message, and the second check only needs the time label
		// followed by a year starting with 20.
		assertTrue(page, page.contains(title) && page.contains("发布时间：20"));

		// A second detail instance is built so that the back button is checked on its own
		// activity.
		NewsDetailActivity d = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
		d.findViewById(R.id.titlebar_fl_back).performClick();
		Intent back = shadowOf(d).getNextStartedActivity();
		assertOpens(HomeNewsActivity.class, back);
		HomeNewsActivity list = Robolectric.buildActivity(HomeNewsActivity.class, back).setup().get();
		// Back must select index 1 when the ticker carried the notice label, otherwise index 0.
		assertEquals(ticker.getText().toString().startsWith("[公告]") ? 1 : 0,
				((ViewPager) list.findViewById(R.id.news_viewpager)).getCurrentItem());
	}

	@Test
	public void b3_newsListPagesToTheEndAndOpensADetail() {
		MainActivity main = openHome();
		Intent intent = tap(main, main.findViewById(R.id.iv_news_list));
		HomeNewsActivity news = Robolectric.buildActivity(HomeNewsActivity.class, intent).setup().get();
		ViewPager pager = news.findViewById(R.id.news_viewpager);
		MyListView list = pager.getChildAt(0).findViewById(R.id.new_info_list);
		// 12 news in the seed: page 1 shows 10 (the list counts its header and footer too)
		waitFor(() -> list.getAdapter().getCount() == 12);
		MyListViewFooter footer = list.getMyListViewFooter();
		footer.performClick();
		// 14 adds the last 2 of the 12 news, after which the footer must switch to its no-more
		// state.
		waitFor(() -> list.getAdapter().getCount() == 14);
		assertEquals(MyListViewFooter.STATE_NO_MORE, footer.getState());
		// A click past the end must load nothing, and idling lets any stray response land before
		// the count is rechecked.
		footer.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(14, list.getAdapter().getCount());

		// Page 1 fills positions 1 to 10, so position 11 is the first row loaded by page 2.
		list.performItemClick(null, 11, 11);
		Intent detail = shadowOf(news).getNextStartedActivity();
		// The default of 0 makes the check fail if the news tab's intent lacks newsType 1.
		assertEquals(1, detail.getIntExtra("newsType", 0));
		assertTrue(detailPage(detail).contains(((NewsInfoBean) list.getItemAtPosition(11)).getTitle()));

		// the notices tab
		news.findViewById(R.id.ll_news_notice).performClick();
		assertEquals(1, pager.getCurrentItem());
		MyListView notices = pager.getChildAt(1).findViewById(R.id.new_info_list);
		// 4 = header + 2 notices + footer, and because the notices fit in one page their footer is
		// already at no-more.
		waitFor(() -> notices.getAdapter().getCount() == 4);
		assertEquals(MyListViewFooter.STATE_NO_MORE, notices.getMyListViewFooter().getState());
	}
}
