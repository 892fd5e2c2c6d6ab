/*
 * Tests that a comparison screen's share button opens ShareActivity with a code and a link, and
 * that each share button sends that link to its app or shows a failure. shareScreen builds a
 * comparison screen with the given cinema ids, clicks share, and sets up the ShareActivity it
 * started. install adds a package to Robolectric's package manager so that the share target counts
 * as installed. Analytics events are checked as MobclickAgent log lines.
 */
package com.tortero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.tortero.activity.CoparePriceActivity;
import com.tortero.activity.ManyCompareActivity;
import com.tortero.activity.ShareActivity;
import com.tortero.bean.NearTheaterList;

import java.time.LocalDate;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Sharing a comparison from its share screen to WeChat, Moments or Weibo. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * Activities started from any context are recorded on the application's shadow, so the sends
	 * are read there.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void weiboShareFromMultiCompareReachesWeiboAppWithLink() {
		install("com.sina.weibo");
		ShareActivity share = shareScreen(ManyCompareActivity.class, "101", "102");
		assertEquals("many_compare", share.getIntent().getStringExtra("code"));
		String link = share.getIntent().getStringExtra("URL");
		// The link names the movie and the first cinema.
		assertTrue(link, link.contains("movie=1&cinema=101"));
		click(share, R.id.weibo);
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.sina.weibo", sent.getPackage());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(link));
		assertEquals("发布成功", TestSupport.lastToast());
		assertTrue(logged("onEvent page3 page3_009"));
		assertTrue(share.isFinishing());
	}

	@Test
	public void wechatSharesGoToWechatOnlyWhenInstalled() {
		// from the single comparison: no code, so its events are page2's
		ShareActivity share = shareScreen(CoparePriceActivity.class, "101");
		click(share, R.id.wechat);
		// Without the package installed, nothing is started and the failure toast shows.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("发布失败", TestSupport.lastToast());
		assertTrue(logged("onEvent page2 page2_008"));

		install("com.tencent.mm");
		share = shareScreen(ManyCompareActivity.class, "101", "102");
		click(share, R.id.friend);
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals("com.tencent.mm", sent.getPackage());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(share.getIntent().getStringExtra("URL")));
		assertEquals("启动微信成功", TestSupport.lastToast());
		assertTrue(logged("onEvent page3 page3_007"));

		share = shareScreen(ManyCompareActivity.class, "101", "102");
		// Cancel finishes the screen without starting anything.
		click(share, R.id.bt_cancle);
		assertTrue(share.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** The share screen as a comparison screen's share button starts it. */
	private ShareActivity shareScreen(Class<? extends Activity> screen, String... ids) {
		TestSupport.startApi();
		ArrayList<NearTheaterList> cinemas = new ArrayList<NearTheaterList>();
		for (String id : ids) {
			NearTheaterList cinema = new NearTheaterList();
			cinema.id = id;
			cinemas.add(cinema);
		}
		Intent intent = new Intent(app, screen).putExtra("movieId", "1")
				.putExtra("time", LocalDate.now().toString()).putExtra("comparelist", cinemas);
		Activity compare = Robolectric.buildActivity(screen, intent).setup().get();
		click(compare, R.id.bt_title_share);
		Intent start = TestSupport.nextStarted(compare);
		assertEquals(ShareActivity.class.getName(), start.getComponent().getClassName());
		return Robolectric.buildActivity(ShareActivity.class, start).setup().get();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private static boolean logged(String event) {
		// Log messages must match the event string exactly.
		return ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(item -> item.msg.equals(event));
	}
}
