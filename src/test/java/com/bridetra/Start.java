package com.bridetra;

import com.bridetra.activity.MainActivity;
import com.jiapeimall.R;

import org.junit.Test;

/**
 * The app's start (README): the shop server up, a first install through the guide, then a later
 * start: WelcomeActivity with the server's ad, on to MainActivity, and what the welcome's countdown
 * and the home tab showed printed. Run alone with -Dtest=Start.
 */
public class Start extends ShopTest {

	@Test
	public void run() {
		MainActivity main = startApp();
		waitFor(() -> showsSeedGoods(main));
		System.out.println("== 启动广告 (welcome): 倒计时 " + countdown + " ==");
		System.out.println("== 首页 (home tab) ==");
		System.out.println(shownText(main.findViewById(R.id.main_content)).replaceAll("\n+", "\n"));
	}
}
