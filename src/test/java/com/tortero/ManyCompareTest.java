/*
 * Reaches ManyCompareActivity the way a user does: start opens MainActivity in Beijing, picks a
 * date when asked, adds the third cinema row to the first, clicks compare, and builds the
 * comparison activity from the intent home started. The fields many and pager hold that activity
 * and its ViewPager for every helper, so start or open must run first in each test. layout idles
 * the main looper and measures the window at 320 px wide, which attaches the list rows that row
 * and tapSession look up. Tests then read texts, tap rows and dialogs, and follow the intents to
 * OtherActivity and ShareActivity.
 */
package com.tortero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tortero.activity.MainActivity;
import com.tortero.activity.ManyCompareActivity;
import com.tortero.activity.OtherActivity;
import com.tortero.activity.ShareActivity;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Home compares two cinemas (102, 101) for film 1 in ManyCompareActivity, over the API
 * replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ManyCompareTest {

	/**
	 * Set by start; null until then.
	 */
	private ManyCompareActivity many;
	private ViewPager pager;

	@Test
	public void comparesTwoCinemasAndGoesToAChannel() {
		open();
		assertTrue(TestSupport.texts(many.findViewById(R.id.title)).contains("星河漫游"));
		assertEquals(2, pager.getAdapter().getCount());
		List<String> first = TestSupport.texts(page(0));
		// The first page begins with the cinema name, lowest price 36 and remaining sessions 4.
		assertEquals("[金街影城王府井店, 最低价 , 36, 剩余场次 , 4]", first.subList(0, 5).toString());
		assertTrue(first.containsAll(Arrays.asList("08:45", "14:30", "18:30", "21:00")));
		assertTrue(TestSupport.texts(page(1)).containsAll(Arrays.asList("星光影城朝阳大悦城店", "32", "08:30", "20:40")));
		// 打开14:30，再打开08:45：同一时间只展开一个场次
		tapSession(0, 1);
		tapSession(0, 0);
		List<String> open = TestSupport.texts(page(0));
		// After the second tap only 08:45's channels show; 14:30's channel text is absent, so its
		// group has closed.
		assertTrue(open.toString(), open.containsAll(Arrays.asList("快票网", "38.0", "乐影票", "36.0")));
		assertTrue(open.toString(), !open.contains("星票"));
		// Resetting makes getLatestDialog return the dialog opened by this tap, not one left from
		// home.
		ShadowDialog.reset();
		row(page(0), "乐影票").findViewById(R.id.rl_goto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.go_to_other).performClick();
		Intent other = shadowOf(many).getNextStartedActivity();
		assertEquals(OtherActivity.class.getName(), other.getComponent().getClassName());
		// The channel extra carries the chosen channel's name, price and page link for cinema
		// 102's 08:45 session.
		ChannelBean channel = (ChannelBean) other.getSerializableExtra("compare_list");
		assertEquals("乐影票", channel.name);
		assertEquals("36", channel.price);
		assertTrue(channel.outer_h5_url, channel.outer_h5_url.startsWith("http://www.moviecompare.example/partner/leying/session/102-1-0845"));
		// 翻到第二家影院，分享的是它的链接
		pager.setCurrentItem(1);
		many.findViewById(R.id.bt_title_share).performClick();
		Intent share = shadowOf(many).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getStringExtra("URL"), share.getStringExtra("URL").contains("cinema=101"));
		// The share code names this screen.
		assertEquals("many_compare", share.getStringExtra("code"));
	}

	@Test
	public void vouchersShowPerCinemaAndGoWithTheirChannel() {
		open();
		((RadioButton) many.findViewById(R.id.rb_choose_groupon)).setChecked(true);
		layout();
		// Cinema 102 has no vouchers, so its page shows only the empty header.
		assertEquals("[金街影城王府井店, 暂无团购, 0条团购信息]", TestSupport.texts(page(0)).toString());
		assertEquals("[星光影城朝阳大悦城店, 29.9起, 2条团购信息, 2D单人观影券, 快票网, 29.9, 去购买, 双人观影套票, 团团看, 59.0, 去购买]",
				TestSupport.texts(page(1)).toString());
		ListView vouchers = (ListView) page(1).findViewById(R.id.ll_mroe_compare_group);
		ShadowDialog.reset();
		// Position 1 is the second voucher of cinema 101.
		vouchers.performItemClick(row(page(1), "团团看"), 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.go_to_other).performClick();
		GrouponBean voucher = (GrouponBean) shadowOf(many).getNextStartedActivity().getSerializableExtra("groupon_list");
		assertEquals("双人观影套票 团团看 com.partner.tuantuan http://www.moviecompare.example/partner/tuantuan/tuantuan.apk",
				voucher.title + " " + voucher.cname + " " + voucher.android_package_name + " " + voucher.android_apk_url);
		// 切回在线选座
		((RadioButton) many.findViewById(R.id.rb_choose_online)).setChecked(true);
		layout();
		assertTrue(TestSupport.texts(page(1)).contains("20:40"));
	}

	@Test
	public void aLaterFirstSessionShowsItsHourAndNamesTheEmptyPeriod() {
		open();
		// The morning list starts at 08:45 and the afternoon list at 14:30, later than its
		// period's first hour.
		View morning = row(page(0), "08:45"), afternoon = row(page(0), "14:30");
		// A first session in its period's first hour shows the period label in tv_time, with no
		// empty-period row.
		assertEquals(View.GONE, morning.findViewById(R.id.ll_noseat).getVisibility());
		assertEquals("08:00-12:00 上午", text(morning, R.id.tv_time));
		// A first session in a later hour shows the empty-period row with the period label and its
		// own hour, 14:30 giving "14:00".
		assertEquals(View.VISIBLE, afternoon.findViewById(R.id.ll_noseat).getVisibility());
		assertEquals("12:00-18:00 下午", text(afternoon, R.id.tv_newtime));
		assertEquals("14:00", text(afternoon, R.id.tv_time));
		// 101的12:20与时段同一小时：照常显示时段名
		assertEquals("12:00-18:00 下午", text(row(page(1), "12:20"), R.id.tv_time));
		assertEquals(View.GONE, row(page(1), "12:20").findViewById(R.id.ll_noseat).getVisibility());
		// 打开14:30后在470px高的屏上往下滑：复用的行里不留着“暂无场次”
		tapSession(0, 1);
		// At 470 px only part of the list fits, so scrolling recycles rows; 40 scrolls of 40 px
		// move 1600 px, down to 21:00.
		layout(470);
		AbsListView list = (AbsListView) page(0).findViewById(R.id.elv_more_compare_choose);
		for (int i = 0; i < 40; i++) {
			list.scrollListBy(40);
		}
		assertEquals(View.GONE, row(page(0), "21:00").findViewById(R.id.ll_noseat).getVisibility());
	}

	@Test
	public void theTopSessionUnderAnOpenOneReportsItsOwnHour() {
		open();
		// 08:45打开后它的两个渠道占第1、2行，第3行是14:30
		tapSession(0, 0);
		ExpandableListView list = (ExpandableListView) page(0).findViewById(R.id.elv_more_compare_choose);
		// Flat position 3 is the 14:30 header, with 08:45 at 0 and its two channels at 1 and 2.
		list.setSelection(3);
		layout(300);
		assertEquals(3, list.getFirstVisiblePosition());
		// The listener is called directly with the idle state so the activity reads the top
		// visible row.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The reported hour is 14, from the top visible session, not 08 from the open group above
		// it.
		assertEquals("14", many.getSelectTime());
	}

	@Test
	public void aFailedLoadSaysSo() {
		// The session request fails with 500, so pages never arrive; start is used because open
		// would wait for them.
		ApiServer.answerOnce("/tortero_api/fs/filmsessionlist_multi_cinema", 500, "error");
		start(0);
		// The loading view hides on failure and the network toast follows.
		TestSupport.await("the failure", () -> many.findViewById(R.id.rl_loading_progress).getVisibility() == View.GONE);
		assertEquals("网络似乎有问题", TestSupport.lastToast());
	}

	@Test
	public void aDayFromThePopupReloadsEveryPage() {
		open();
		tapSession(0, 1);
		// Tapping the date opens a popup of three days from today, formatted as MM月dd日.
		many.findViewById(R.id.data).performClick();
		ListView days = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		SimpleDateFormat format = new SimpleDateFormat("MM月dd日", Locale.CHINA);
		// 2 × 86400000 ms is two days on, the date of row 2.
		String later = format.format(new Date(System.currentTimeMillis() + 2 * 86400000L));
		assertEquals(3, days.getAdapter().getCount());
		assertEquals(format.format(new Date()), days.getAdapter().getItem(0));
		assertEquals(later, days.getAdapter().getItem(2));
		days.performItemClick(null, 2, 2);
		// Picking a day shows the loading view at once and reloads both pages.
		assertEquals(View.VISIBLE, many.findViewById(R.id.rl_loading_progress).getVisibility());
		TestSupport.await("reload", () -> many.findViewById(R.id.rl_loading_progress).getVisibility() == View.GONE);
		layout();
		assertEquals(later, text(many.getWindow().getDecorView(), R.id.data));
		List<String> first = TestSupport.texts(page(0)), second = TestSupport.texts(page(1));
		// Text index 4 is the remaining-session count, 3 on that day for both cinemas.
		assertEquals("3", first.get(4));
		assertTrue(first.toString(), first.contains("14:30") && !first.contains("18:30"));
		assertEquals("3", second.get(4));
		assertTrue(second.toString(), second.contains("18:10") && !second.contains("20:40"));
		// 选了日期就分享：链接带这一天和当前页的影院
		many.findViewById(R.id.bt_title_share).performClick();
		// LocalDate prints yyyy-MM-dd, the form the link is expected to end with.
		assertTrue(shadowOf(many).getNextStartedActivity().getStringExtra("URL").endsWith("&cinema=102&date=" + LocalDate.now().plusDays(2)));
		// 重新载入的页面没有展开的场次，再点一个也只开这一个
		assertTrue(first.toString(), !first.contains("团团看"));
		tapSession(0, 0);
		// Indexes 11 to 16 are the channel rows of the group just opened.
		assertEquals("[快票网, 38.0, 去选座, 乐影票, 36.0, 去选座]", TestSupport.texts(page(0)).subList(11, 17).toString());
		assertTrue(!TestSupport.texts(page(0)).contains("团团看"));
	}

	@Test
	public void theFourthDateListsEachCinemasSessionsThreeDaysOn() {
		// Row 3 of home's date dialog is the fourth date, labelled 三天后.
		open(3);
		assertEquals("三天后", text(many.getWindow().getDecorView(), R.id.data));
		List<String> first = TestSupport.texts(page(0)), second = TestSupport.texts(page(1));
		assertEquals("1", first.get(4));
		assertTrue(first.toString(), first.contains("14:30"));
		assertEquals("2", second.get(4));
		assertTrue(second.toString(), second.containsAll(Arrays.asList("12:20", "18:10")));
	}

	@Test
	public void aChannelWithoutAPageOffersItsDownload() {
		open();
		// Opens cinema 101's first session, whose channel below has no page.
		tapSession(1, 0);
		ShadowDialog.reset();
		row(page(1), "票多多").findViewById(R.id.rl_goto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.go_to_other).performClick();
		OtherActivity other = Robolectric.buildActivity(OtherActivity.class, shadowOf(many).getNextStartedActivity()).setup().get();
		// OtherActivity offers the download in an alert; its positive button starts a view of the
		// apk link.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://www.moviecompare.example/partner/piaoduoduo/piaoduoduo.apk", shadowOf(other).getNextStartedActivity().getDataString());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private void open() {
		open(0);
	}

	private void open(int date) {
		// Waits for at least one page, then lays out so their rows exist.
		start(date);
		TestSupport.await("pages", () -> pager.getAdapter().getCount() > 0);
		layout();
	}

	/** Home compares 102 and 101 on the date of that row of its date dialog. */
	private void start(int date) {
		// Sets MainApplication's static dialog flags to a known state before home opens.
		MainApplication.showCount = 0;
		MainApplication.isShowDialog = true;
		TestSupport.startApi();
		TestSupport.locate(39.914, 116.411, "北京");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView near = (ListView) home.findViewById(R.id.lv_near_cinema);
		final TextView film = (TextView) home.findViewById(R.id.bt_chose_movie);
		// More than two rows are needed because row index 2 is tapped below.
		TestSupport.await("near cinemas and films", () -> near.getAdapter() != null && near.getAdapter().getCount() > 2
				&& "星河漫游".equals(film.getText().toString()));
		// Date 0 keeps home's default, today, so no dialog is opened.
		if (date != 0) {
			home.findViewById(R.id.bt_chose_time).performClick();
			((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_show_data)).performItemClick(null, date, date);
		}
		// 第一家（102）已选中，再选第三行（101）
		near.performItemClick(near.getAdapter().getView(2, null, near), 2, 2);
		// With two cinemas chosen, compare starts ManyCompareActivity, which is built from that
		// intent.
		home.findViewById(R.id.bt_compare_price).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		many = Robolectric.buildActivity(ManyCompareActivity.class, intent).setup().get();
		pager = (ViewPager) many.findViewById(R.id.vp_multi_cinema);
	}

	/** Lays the pages out tall enough to show every row. */
	private void layout() {
		// 2000 px tall, enough for every row of these lists to be attached.
		layout(2000);
	}

	private void layout(int height) {
		// The idle before runs pending posts such as adapter updates, and the idle after runs
		// those the layout triggers.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = many.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 320, height);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View page(int position) {
		FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager.getAdapter();
		// instantiateItem returns the fragment the adapter already holds for that position, or
		// creates it.
		return ((Fragment) adapter.instantiateItem(pager, position)).getView();
	}

	private void tapSession(int page, int group) {
		ExpandableListView list = (ExpandableListView) page(page).findViewById(R.id.elv_more_compare_choose);
		// Only on-screen rows are children, so the header's child index is its flat position minus
		// the first visible one; the header must be on screen.
		int at = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
		list.performItemClick(list.getChildAt(at - list.getFirstVisiblePosition()), at, group);
		layout();
	}

	/** The row of a list that shows the text. */
	private static View row(View page, String text) {
		// Searches the session list when the page has one, else the voucher list.
		ViewGroup lv = page.findViewById(R.id.elv_more_compare_choose) != null
				? (ViewGroup) page.findViewById(R.id.elv_more_compare_choose)
				: (ViewGroup) page.findViewById(R.id.ll_mroe_compare_group);
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (TestSupport.texts(lv.getChildAt(i)).contains(text)) {
				return lv.getChildAt(i);
			}
		}
		// Only attached children are searched, so the failure lists the texts that are on screen.
		throw new AssertionError("no row " + text + " in " + TestSupport.texts(lv));
	}
}
