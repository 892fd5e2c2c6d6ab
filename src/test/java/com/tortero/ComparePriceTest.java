/*
 * Robolectric tests that drive the home screen into the price comparison and check what that
 * screen shows and where its taps lead, with ApiServer answering every request. Before each test
 * the MainApplication flags are reset and the API is started. open then places home in 北京, picks a
 * cinema row, a date and optionally a bar from an earlier comparison, and builds
 * CoparePriceActivity from the exact intent home started. Helpers lay the window out so list rows
 * exist, find rows by their texts, and confirm the go dialog. The comparison's result is handed
 * back to home to check the bar it shows.
 */
package com.tortero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortero.activity.CoparePriceActivity;
import com.tortero.activity.MainActivity;
import com.tortero.activity.OtherActivity;
import com.tortero.application.MainApplication;
import com.tortero.bean.ChannelBean;
import com.tortero.bean.GrouponBean;
import com.tortero.stubs.ApiServer;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Home compares one cinema for film 1 in CoparePriceActivity, over the API replacement; and the
 * partner page it goes to.
 */
@RunWith(RobolectricTestRunner.class)
public class ComparePriceTest {

	/**
	 * Formats a day the way the date label and the popup rows show it: two-digit month and day,
	 * each followed by 月 or 日.
	 */
	private static final SimpleDateFormat DAY = new SimpleDateFormat("MM月dd日", Locale.CHINA);
	private MainActivity home;
	/**
	 * The request home made to start the comparison, kept so the comparison's result can be
	 * delivered back to home against the same intent.
	 */
	private ShadowActivity.IntentForResult sent;
	/**
	 * Kept so a test can stop the comparison and later start and resume it.
	 */
	private ActivityController<CoparePriceActivity> controller;
	private CoparePriceActivity compare;

	@Before
	public void reset() {
		// Statics can outlive a single test, so both MainApplication fields are set back to their
		// starting values; the go-dialog tests depend on the count starting at zero.
		MainApplication.showCount = 0;
		MainApplication.isShowDialog = true;
		// Every test talks to ApiServer, so it is started before each one.
		TestSupport.startApi();
	}

	@Test
	public void comparesOneCinemaReturnsTheChosenChannelAndGoesToItsPage() {
		// Row 0 is cinema 102, 金街影城王府井店, compared on today's date.
		open(0);
		// The title row holds the film's name, today's date in DAY form and the dropdown marker.
		assertEquals(Arrays.asList("星河漫游", DAY.format(new Date()), " ▼"), TestSupport.texts(compare.findViewById(R.id.rl_bijiatitle)));
		assertEquals("金街影城王府井店", text(R.id.tv_cinema_name));
		assertEquals("东城区王府井大街88号5层", text(R.id.tv_cinema_address));
		// A collapsed session group shows time, version, hall, lowest price and provider count;
		// the first of four is 08:45 at 36.0 with two providers.
		assertEquals("[08:45, 国语2D, 1号厅, 36.0, 2家票务提供商]", TestSupport.texts(sessions().getChildAt(0)).toString());
		assertEquals(4, sessions().getExpandableListAdapter().getGroupCount());
		// 打开14:30再打开08:45：只开一个，最便宜的渠道带奖牌
		tapSession(1);
		tapSession(0);
		assertEquals("[08:45, 国语2D, 1号厅, 36.0, 2家票务提供商, 快票网, 38.0, 去选座, 乐影票, 36.0, 去选座, 14:30]",
				TestSupport.texts(sessions()).subList(0, 12).toString());
		// Only the cheapest channel gets the medal: 乐影票 at 36.0 beats 快票网 at 38.0.
		assertEquals(View.GONE, row("快票网").findViewById(R.id.iv_medal).getVisibility());
		assertEquals(View.VISIBLE, row("乐影票").findViewById(R.id.iv_medal).getVisibility());

		// Choosing a channel fills the black bar with its name, the film and cinema, the price and
		// the action label.
		row("乐影票").findViewById(R.id.iv_for_chose).performClick();
		assertTrue(TestSupport.texts(compare.findViewById(R.id.ll_for_chose_black))
				.containsAll(Arrays.asList("乐影票", "《星河漫游》金街影城王府井店", "36.0", "在线选座")));

		// 本页的广告（p=2）
		TestSupport.await("the ad", () -> text(R.id.ad_text).length() > 0);
		// The page's ad arrives asynchronously and is awaited above. Tapping it starts an activity
		// with the ad's URL as AD_URL.
		compare.findViewById(R.id.ad_text).performClick();
		assertEquals("http://www.moviecompare.example/partner/tuantuan/activity/2",
				TestSupport.nextStarted(compare).getStringExtra("AD_URL"));
		layout();

		// Going to a channel needs the dialog confirmed. It also saves the cinema's id and name to
		// the config preferences, which are read back below.
		Intent go = go(row("乐影票").findViewById(R.id.rl_goto), true);
		SharedPreferences config = compare.getSharedPreferences("config", Activity.MODE_PRIVATE);
		assertEquals("102 金街影城王府井店", config.getString("goneCinemaId", null) + " " + config.getString("goneCinemaName", null));
		// The partner page is built from the intent the comparison started. It names the channel
		// and loads a session URL for this cinema in its WebView.
		OtherActivity page = Robolectric.buildActivity(OtherActivity.class, go).setup().get();
		assertEquals("正在前往乐影票...", ((TextView) page.findViewById(R.id.tv_show_name)).getText().toString());
		String url = shadowOf((WebView) page.findViewById(R.id.wv_other_h5url)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://www.moviecompare.example/partner/leying/session/102-1-0845"));

		// The title back button ends with result code 4. Delivering that result to home through
		// the original request makes home show the same bar.
		compare.findViewById(R.id.bt_title_back).performClick();
		assertEquals(4, shadowOf(compare).getResultCode());
		shadowOf(home).receiveResult(sent.intent, 4, shadowOf(compare).getResultIntent());
		assertEquals(View.VISIBLE, home.findViewById(R.id.ic_main_black).getVisibility());
		assertTrue(TestSupport.texts(home.findViewById(R.id.ic_main_black)).containsAll(Arrays.asList("乐影票", "36.0", "在线选座")));
	}

	@Test
	public void aChosenVoucherIsTheOnlyMarkAcrossBothTabsUntilClosed() {
		// Row 2 is the third near cinema, 101.
		open(2);
		tapSession(0);
		// A channel is chosen first, so the test can check that picking a voucher later clears it.
		row("快票网").findViewById(R.id.iv_for_chose).performClick();
		compare.findViewById(R.id.bt_group_purchase).performClick();
		layout();
		ListView vouchers = (ListView) compare.findViewById(R.id.lv_group_online);
		assertEquals("[2D单人观影券, 快票网, 29.9, 去购买, 双人观影套票, 团团看, 59.0, 去购买]", TestSupport.texts(vouchers).toString());
		// Marking the second voucher leaves the first unmarked and switches the bar to the
		// voucher's title, price and address.
		vouchers.getChildAt(1).findViewById(R.id.iv_collection).performClick();
		layout();
		assertEquals(Arrays.asList(R.drawable.collection, R.drawable.collectioned),
				Arrays.asList(mark(vouchers.getChildAt(0), R.id.iv_collection), mark(vouchers.getChildAt(1), R.id.iv_collection)));
		assertEquals("[团购券, 双人观影套票, 59.0, 《星河漫游》朝阳区朝阳北路101号朝阳大悦城8层]",
				TestSupport.texts(compare.findViewById(R.id.ll_for_chose_black)).toString());
		// Back on the online tab, the channel chosen earlier has lost its mark, so one choice
		// holds across both tabs.
		compare.findViewById(R.id.bt_chose_online).performClick();
		layout();
		assertEquals((Integer) R.drawable.collection, mark(row("快票网"), R.id.iv_for_chose));

		// Closing the bar also clears the voucher's mark, as the reopened tab shows.
		compare.findViewById(R.id.iv_make_gone).performClick();
		assertEquals(View.GONE, compare.findViewById(R.id.ll_for_chose_black).getVisibility());
		compare.findViewById(R.id.bt_group_purchase).performClick();
		layout();
		vouchers = (ListView) compare.findViewById(R.id.lv_group_online);
		assertEquals((Integer) R.drawable.collection, mark(vouchers.getChildAt(1), R.id.iv_collection));
		// Buying a voucher passes the whole GrouponBean, as groupon_list, to the partner page.
		GrouponBean voucher = (GrouponBean) go(vouchers.getChildAt(1).findViewById(R.id.ll_buy_group), true)
				.getSerializableExtra("groupon_list");
		assertEquals("双人观影套票 团团看", voucher.title + " " + voucher.cname);
		// Leaving with the system back key ends with RESULT_CANCELED.
		compare.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(compare).getResultCode());
	}

	@Test
	public void aDayFromThePopupReloadsTheSessions() {
		open(0);
		// Tapping the date label opens a popup list of three days; row 2 is two days ahead.
		compare.findViewById(R.id.data).performClick();
		ListView days = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// 86400000 ms is one day, so this is the day after tomorrow in DAY form.
		String later = DAY.format(new Date(System.currentTimeMillis() + 2 * 86400000L));
		assertEquals(3, days.getAdapter().getCount());
		assertEquals(later, days.getAdapter().getItem(2));
		days.performItemClick(null, 2, 2);
		// Choosing a day reloads the sessions asynchronously. That day has three groups, including
		// 21:00 and no 18:30.
		TestSupport.await("the reload", () -> sessions().getExpandableListAdapter().getGroupCount() == 3);
		layout();
		assertEquals(later, text(R.id.data));
		List<String> shown = TestSupport.texts(sessions());
		assertTrue(shown.toString(), shown.contains("21:00") && !shown.contains("18:30"));
		// 再选明天：所选渠道的黑条、分享链接和返回首页的黑条都是明天
		compare.findViewById(R.id.data).performClick();
		days = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		days.performItemClick(null, 1, 1);
		TestSupport.await("tomorrow's sessions", () -> sessions().getExpandableListAdapter().getGroupCount() == 4);
		layout();
		tapSession(0);
		row("乐影票").findViewById(R.id.iv_for_chose).performClick();
		// The bar's session line is the day label, the time, three spaces, then the hall and
		// version.
		String tomorrow = DAY.format(new Date(System.currentTimeMillis() + 86400000L)) + "08:45   1号厅2D";
		assertTrue(TestSupport.texts(compare.findViewById(R.id.ll_for_chose_black)).contains(tomorrow));
		compare.findViewById(R.id.bt_title_share).performClick();
		// The share link ends with the cinema id and the chosen day in ISO form, as LocalDate
		// prints it.
		assertTrue(TestSupport.nextStarted(compare).getStringExtra("URL").endsWith("&cinema=102&date=" + LocalDate.now().plusDays(1)));
		compare.findViewById(R.id.bt_title_back).performClick();
		// Home, given the back result, shows tomorrow in its bar as well.
		shadowOf(home).receiveResult(sent.intent, 4, shadowOf(compare).getResultIntent());
		assertTrue(TestSupport.texts(home.findViewById(R.id.ic_main_black)).contains(tomorrow));
	}

	@Test
	public void afterThreeConfirmedJumpsAGoAsksNoMore() {
		open(0);
		tapSession(0);
		// Each of the first three trips shows the dialog, which the test confirms.
		for (int i = 0; i < 3; i++) {
			go(row("快票网").findViewById(R.id.rl_goto), true);
		}
		// The fourth trip starts the partner page with no dialog and still carries the channel as
		// compare_list.
		Intent fourth = go(row("快票网").findViewById(R.id.rl_goto), false);
		assertEquals("快票网", ((ChannelBean) fourth.getSerializableExtra("compare_list")).name);
	}

	@Test
	public void theFourthDateListsTheSessionsThreeDaysOn() {
		// Date row 3 of home's dialog: the comparison labels it 三天后 instead of a date, and that
		// day has a single 14:30 session.
		open(0, 3);
		assertEquals("三天后", text(R.id.data));
		assertEquals(1, sessions().getExpandableListAdapter().getGroupCount());
		assertEquals("14:30", TestSupport.texts(sessions().getChildAt(0)).get(0));
	}

	@Test
	public void aChannelWithoutAPageOpensItsAppOrOffersItsDownload() {
		// 国贸影城（103）：票多多只有客户端，场次和团购券都没有页面
		open(1);
		tapSession(0);
		// Both 票多多 intents, for the session and the voucher, are collected before any partner app
		// or browser is installed.
		Intent session = go(row("票多多").findViewById(R.id.rl_goto), true);
		compare.findViewById(R.id.bt_group_purchase).performClick();
		layout();
		ListView vouchers = (ListView) compare.findViewById(R.id.lv_group_online);
		assertEquals("[2D单人电影票, 票多多, 33.0, 去购买]", TestSupport.texts(vouchers.getChildAt(1)).toString());
		Intent voucher = go(vouchers.getChildAt(1).findViewById(R.id.ll_buy_group), true);
		String apk = "http://www.moviecompare.example/partner/piaoduoduo/piaoduoduo.apk";
		// a device without the stock browser: the download goes to the browser it has
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Installs a system app whose activity handles http VIEW intents, so the download has a
		// browser to open on a device without the stock one.
		PackageInfo browserApp = new PackageInfo();
		browserApp.packageName = "org.example.browser";
		browserApp.applicationInfo = new ApplicationInfo();
		browserApp.applicationInfo.packageName = browserApp.packageName;
		browserApp.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
		shadowOf(pm).installPackage(browserApp);
		ComponentName browser = new ComponentName(browserApp.packageName, browserApp.packageName + ".Main");
		shadowOf(pm).addActivityIfNotPresent(browser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(pm).addIntentFilterForActivity(browser, web);
		// With activity checking on, starting an intent that no installed activity resolves fails,
		// so the download only passes if the browser above answers it.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// Without the partner app, each page asks whether to download the client. Confirming opens
		// the apk URL with VIEW and finishes the page.
		for (Intent intent : Arrays.asList(session, voucher)) {
			OtherActivity page = Robolectric.buildActivity(OtherActivity.class, intent).setup().get();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("是否下载客户端", shadowOf(ask).getTitle().toString());
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Runs the work the button click posted to the main looper before the started intent
			// is read.
			shadowOf(Looper.getMainLooper()).idle();
			Intent download = TestSupport.nextStarted(page);
			assertEquals(Intent.ACTION_VIEW + " " + apk, download.getAction() + " " + download.getDataString());
			assertTrue(page.isFinishing());
		}

		// Once the partner app is installed with a launcher activity, both intents start that
		// activity directly and the page finishes.
		PackageInfo app = new PackageInfo();
		app.packageName = "com.partner.piaoduoduo";
		ComponentName main = new ComponentName(app.packageName, app.packageName + ".Main");
		shadowOf(pm).installPackage(app);
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, launcher);
		for (Intent intent : Arrays.asList(session, voucher)) {
			OtherActivity page = Robolectric.buildActivity(OtherActivity.class, intent).setup().get();
			assertEquals(main, TestSupport.nextStarted(page).getComponent());
			assertTrue(page.isFinishing());
		}
	}

	@Test
	public void aFailedLoadSaysSoAndTheTabAndTheBarStillWork() {
		// The session list request answers 500 once, so the comparison opens with nothing loaded.
		ApiServer.answerOnce("/tortero_api/fs/filmsessionlist", 500, "error");
		// Home starts with a bar returned by an earlier comparison: four fields joined by ####,
		// for channel, film with cinema, price and action.
		open(0, 0, "乐影票####《星河漫游》金街影城王府井店####36.0####在线选座");
		// The failed load shows up only as a toast.
		assertEquals("网络似乎有问题", TestSupport.lastToast());
		// 还没有场次：点在线选座、关掉首页带来的黑条都照常
		compare.findViewById(R.id.bt_chose_online).performClick();
		// The bar carried over from home is shown even though no sessions exist.
		View bar = compare.findViewById(R.id.ll_for_chose_black);
		assertEquals(View.VISIBLE, bar.getVisibility());
		compare.findViewById(R.id.iv_make_gone).performClick();
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void aDayAnsweredAfterGoingToShareShowsOnReturn() {
		open(0);
		// Day 2 is chosen and share is tapped at once, so the reload can answer while the screen
		// is stopped.
		compare.findViewById(R.id.data).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 2, 2);
		compare.findViewById(R.id.bt_title_share).performClick();
		// Pauses, saves state and stops the screen, as leaving for the share screen does; the
		// day's reload is awaited while it is stopped.
		controller.pause().saveInstanceState(new Bundle()).stop();
		TestSupport.await("the day's sessions", () -> sessions() != null && sessions().getExpandableListAdapter().getGroupCount() == 3);
		// On coming back, the screen must show the sessions that arrived while it was stopped.
		controller.start().resume();
		layout();
		assertTrue(TestSupport.texts(sessions()).contains("21:00"));
	}

	@Test
	public void aChannelChosenUnderAnEarlierOpenSessionIsThatSessionsOwn() {
		open(0);
		// 08:45 is opened by a tap, and 18:30 is then expanded directly, so both groups are open.
		tapSession(0);
		// 08:45和18:30都开着（列表恢复的展开状态会这样），18:30的渠道后画
		sessions().expandGroup(2);
		layout();
		// row returns the first matching child from the top, which is the 快票网 row under 08:45.
		row("快票网").findViewById(R.id.iv_for_chose).performClick();
		layout();
		// The bar shows 08:45's 快票网 at 38.0, and only that row is marked; 星票 under 18:30 stays
		// unmarked.
		assertTrue(TestSupport.texts(compare.findViewById(R.id.ll_for_chose_black)).containsAll(Arrays.asList("快票网", "38.0")));
		assertEquals((Integer) R.drawable.collectioned, mark(row("快票网"), R.id.iv_for_chose));
		assertEquals((Integer) R.drawable.collection, mark(row("星票"), R.id.iv_for_chose));
	}

	private void open(int row) {
		open(row, 0, null);
	}

	private void open(int row, int date) {
		open(row, date, null);
	}

	/**
	 * Home located in 北京 (102 first, 103 second, 101 third) compares the cinema of that row alone,
	 * on the date of that row of its date dialog; with bar, after an earlier comparison returned it.
	 */
	private void open(int row, int date, String bar) {
		// Places the device in 北京, so home lists 102, 103 and 101 as its near cinemas.
		TestSupport.locate(39.914, 116.411, "北京");
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView near = (ListView) home.findViewById(R.id.lv_near_cinema);
		// Home loads cinemas and films asynchronously. The wait ends once more than two near rows
		// exist and 星河漫游 is the chosen film.
		TestSupport.await("near cinemas and films", () -> near.getAdapter() != null && near.getAdapter().getCount() > 2
				&& "星河漫游".equals(((TextView) home.findViewById(R.id.bt_chose_movie)).getText().toString()));
		// Date 0 is home's default, so only the other dates go through home's date dialog.
		if (date != 0) {
			home.findViewById(R.id.bt_chose_time).performClick();
			((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_show_data)).performItemClick(null, date, date);
		}
		// With row 0 no taps are needed, since open(0) compares cinema 102 alone. Any other row is
		// tapped after row 0.
		if (row != 0) {
			near.performItemClick(null, 0, 0);
			near.performItemClick(null, row, row);
		}
		// A first comparison is started and answered with code 4 and the given compare extra, so
		// home holds that bar before the real comparison starts.
		if (bar != null) {
			home.findViewById(R.id.bt_compare_price).performClick();
			shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, 4, new Intent().putExtra("compare", bar));
		}
		home.findViewById(R.id.bt_compare_price).performClick();
		sent = shadowOf(home).getNextStartedActivityForResult();
		// Builds the comparison from home's own intent, keeping the controller for tests that stop
		// and restart it.
		controller = Robolectric.buildActivity(CoparePriceActivity.class, sent.intent).setup();
		compare = controller.get();
		// Loading counts as done once the progress overlay is gone, whether the request succeeded
		// or failed.
		TestSupport.await("sessions", () -> compare.findViewById(R.id.rl_loading_progress).getVisibility() == View.GONE);
		layout();
	}

	private void layout() {
		// Runs pending main-looper work, then measures and lays out the window at 320 by 2000 so
		// the lists create their child rows. It then runs any work that layout posted.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = compare.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 320, 2000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ExpandableListView sessions() {
		return (ExpandableListView) compare.findViewById(R.id.lv_chose_online);
	}

	private void tapSession(int group) {
		// Converts the group index into its flat position among the visible rows, since expanded
		// children push later groups down.
		int at = sessions().getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
		// Clicks the group's own row view at that flat position, with the group index as the id.
		sessions().performItemClick(sessions().getChildAt(at), at, group);
		layout();
	}

	/** Taps a go part: confirms the dialog when one is to show, and returns the partner page's intent. */
	private Intent go(View goPart, boolean asks) {
		// Clears earlier dialogs, so getLatestDialog sees only one opened by this tap, and is null
		// when none should appear.
		ShadowDialog.reset();
		goPart.performClick();
		if (asks) {
			ShadowDialog.getLatestDialog().findViewById(R.id.go_to_other).performClick();
		} else {
			assertNull(ShadowDialog.getLatestDialog());
		}
		// In both cases the started intent must target OtherActivity.
		Intent intent = TestSupport.nextStarted(compare);
		assertEquals(OtherActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private Integer mark(View row, int id) {
		// Gives the resource id the background was loaded from, which tells collection from
		// collectioned.
		return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private View row(String text) {
		// Only the laid-out children are searched, top down, and the first one whose texts contain
		// the given text is returned. If none match, the error lists every text shown.
		ViewGroup list = sessions();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (TestSupport.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text + " in " + TestSupport.texts(list));
	}

	private String text(int id) {
		return ((TextView) compare.findViewById(id)).getText().toString();
	}
}
