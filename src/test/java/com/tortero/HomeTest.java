/*
 * Drives MainActivity under Robolectric against the API stub and a faked location fix, and checks
 * what the home screen shows and which activities it starts. Each test sets the fix with
 * TestSupport.locate before opening the activity, then waits through loaded until the cinema list
 * has three rows and the film button shows the title. It then clicks views and reads adapter items
 * or the next started intent. The helpers find everything by view id, and compare consumes one
 * queued for-result intent per call, so each call must follow exactly one click.
 */
package com.tortero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tortero.activity.CoparePriceActivity;
import com.tortero.activity.MainActivity;
import com.tortero.activity.ManyCompareActivity;
import com.tortero.activity.OtherActivity;
import com.google.gson.Gson;
import com.tortero.bean.CityList;
import com.tortero.bean.NearTheaterList;
import com.tortero.stubs.ApiServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;

/** The home screen: the located city, its cinemas, film and ad, and the comparison it sends on. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Starts the API stub before each test, so the activity's requests get the stub's answers.
	 */
	@Before
	public void api() {
		TestSupport.startApi();
	}

	@Test
	public void locatedCityShowsItsCinemasFilmAndAdAndComparesOneCinema() {
		// The fix reports 上海市, and the location label is expected to show it without the trailing
		// 市.
		TestSupport.locate(31.232, 121.475, "上海市");
		MainActivity home = loaded(open(), "202", "星河漫游");
		assertEquals("上海", text(home, R.id.location_name));
		// The date button defaults to today, in yyyy-MM-dd form.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(home, R.id.bt_chose_time));
		// The ad arrives after the cinemas and film, so the test waits for non-empty text before
		// comparing it.
		TestSupport.await("the ad", () -> text(home, R.id.ad_text).length() > 0);
		assertEquals("新片首映 快票网特价抢票", text(home, R.id.ad_text));

		// Only the first row (202) is selected by default, so the comparison opens
		// CoparePriceActivity with request code 4, the film id, the shown date and a one-element
		// comparelist.
		ShadowActivity.IntentForResult compare = compare(home);
		assertEquals(CoparePriceActivity.class.getName(), compare.intent.getComponent().getClassName());
		assertEquals(4, compare.requestCode);
		assertEquals("1", compare.intent.getStringExtra("movieId"));
		assertEquals(text(home, R.id.bt_chose_time), compare.intent.getStringExtra("time"));
		assertEquals(List.of("202"), ids(compare.intent));

		// Clicking the ad text starts OtherActivity with the partner page in the AD_URL extra.
		home.findViewById(R.id.ad_text).performClick();
		Intent ad = TestSupport.nextStarted(home);
		assertEquals(OtherActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("http://www.moviecompare.example/partner/kuaipiao/activity/1", ad.getStringExtra("AD_URL"));
	}

	@Test
	public void failedFixOrFixWithoutCityFallsBackToBeijing() {
		// No locate call precedes this open, so the fix fails, the activity shows the failure
		// toast and loads Beijing, whose stub cinema ids begin with "1".
		MainActivity home = loaded(open(), null, "星河漫游");
		assertEquals("定位失败", TestSupport.lastToast());
		assertEquals("北京", text(home, R.id.location_name));
		assertTrue(first(home).id.startsWith("1"));

		TestSupport.locate(31.232, 121.475, "上海市");
		home.findViewById(R.id.bt_refush).performClick();
		loaded(home, "202", "星河漫游");
		assertEquals("上海", text(home, R.id.location_name));

		// 再刷新：有经纬度却没有城市，同样回到北京，且只定位一次
		TestSupport.locate(31.232, 121.475, null);
		home.findViewById(R.id.bt_refush).performClick();
		// This wait needs a Beijing id first, because loaded with a null id would also accept the
		// Shanghai list still on screen.
		TestSupport.await("北京's cinemas", () -> first(home).id != null && first(home).id.startsWith("1"));
		loaded(home, null, "星河漫游");
		assertEquals("北京", text(home, R.id.location_name));
		assertTrue(first(home).id.startsWith("1"));
		// The compare intent carries only the first, default-selected cinema.
		assertEquals(List.of(first(home).id), ids(compare(home).intent));
	}

	@Test
	public void aCityWithoutNearbyCinemasShowsTheErrorRow() {
		TestSupport.locate(31.232, 121.475, "上海市");
		MainActivity home = loaded(open(), "202", "星河漫游");
		// answerOnce makes only the next near-cinema request return an empty array, and the city
		// change below is what sends it.
		ApiServer.answerOnce("/tortero_api/fs/near_cinemalist", 200, "[]");
		home.findViewById(R.id.bt_change_location).performClick();
		// Feeds the city picker's answer back as request code 3, with a CityItem that Gson builds
		// for 广州 with id 3.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, 3,
				new Intent().putExtra("city", new Gson().fromJson("{cityname: '广州', cityid: '3'}", CityList.CityItem.class)));
		// An empty answer shows one placeholder row whose name is the error text, so first reads
		// that row.
		TestSupport.await("the error row", () -> "未能搜索到附近影院".equals(first(home).name));
	}

	@Test
	public void refreshingBeforeTheFixKeepsOneListenerAndLeavingReleasesIt() {
		TestSupport.locate(31.232, 121.475, "上海市");
		// The controller is kept so the test can drive the same activity through pause, stop and
		// destroy.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity home = loaded(controller.get(), "202", "星河漫游");
		home.findViewById(R.id.bt_refush).performClick();
		home.findViewById(R.id.bt_refush).performClick();
		// Two refreshes must still leave exactly one location listener registered, and destroy
		// must remove it.
		assertEquals(1, TestSupport.locationListeners().size());
		controller.pause().stop().destroy();
		assertEquals(0, TestSupport.locationListeners().size());
	}

	@Test
	public void compareButtonRefusesThenSendsTwoCinemasWithTheStoredOnePinned() {
		// commit writes the stored cinema before the activity opens; the list is then expected to
		// show it first.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Activity.MODE_PRIVATE).edit()
				.putString("goneCinemaName", "外滩影城").putString("goneCinemaId", "201").commit();
		TestSupport.locate(31.232, 121.475, "上海市");
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network info is kept so it can be restored after the offline part.
		NetworkInfo wifi = connectivity.getActiveNetworkInfo();
		ShadowConnectivityManager net = shadowOf(connectivity);
		// With no active network the activity shows rl_worng_net and the error row, and no film is
		// loaded.
		net.setActiveNetworkInfo(null);
		MainActivity home = open();
		TestSupport.await("the error row", () -> "未能搜索到附近影院".equals(first(home).name));
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_worng_net).getVisibility());
		home.findViewById(R.id.bt_compare_price).performClick();
		TestSupport.await("the film refusal", () -> "请选择影片".equals(TestSupport.lastToast()));

		net.setActiveNetworkInfo(wifi);
		home.findViewById(R.id.bt_refush).performClick();
		// After a refresh online the list reads 201 (the stored one), then 202, three rows in all.
		loaded(home, "201", "星河漫游");
		ListView cinemas = home.findViewById(R.id.lv_near_cinema);
		assertEquals("外滩影城", first(home).name);
		assertEquals("202", ((NearTheaterList) cinemas.getAdapter().getItem(1)).id);
		assertEquals(3, cinemas.getAdapter().getCount());
		// After this tap on row 0 no cinema counts as chosen, as the refusal below shows, and
		// nothing is started.
		cinemas.performItemClick(null, 0, 0);
		home.findViewById(R.id.bt_compare_price).performClick();
		TestSupport.await("the cinema refusal", () -> "请选择影院".equals(TestSupport.lastToast()));
		assertNull(TestSupport.nextStarted(home));

		// Rows 1 and 2 are chosen; the two-cinema comparison goes to ManyCompareActivity with 202
		// and 204, and the pinned 201 is left out.
		cinemas.performItemClick(null, 1, 1);
		cinemas.performItemClick(null, 2, 2);
		Intent many = compare(home).intent;
		assertEquals(ManyCompareActivity.class.getName(), many.getComponent().getClassName());
		assertEquals(List.of("202", "204"), ids(many));
	}

	@Test
	public void comparisonResultFillsTheChannelBarUntilClosed() {
		TestSupport.locate(31.232, 121.475, "上海市");
		MainActivity home = loaded(open(), "202", "星河漫游");
		ShadowActivity.IntentForResult first = compare(home);
		// The result is "####"-separated fields; the bar shows them in the order 4th, 1st, 3rd,
		// 2nd, 5th, as the next assertion traces.
		shadowOf(home).receiveResult(first.intent, 4,
				new Intent().putExtra("compare", "乐影票####人民广场影城####32元####在线选座####星河漫游"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.ic_main_black).getVisibility());
		assertEquals(List.of("在线选座", "乐影票", "32元", "人民广场影城", "星河漫游"),
				TestSupport.texts(home.findViewById(R.id.ic_main_black)));

		ShadowActivity.IntentForResult second = compare(home);
		// The next comparison sends the last result back as "content".
		assertEquals("乐影票####人民广场影城####32元####在线选座####星河漫游", second.intent.getStringExtra("content"));
		shadowOf(home).receiveResult(second.intent, 4,
				new Intent().putExtra("compare", "快票网####人民广场影城####29.9元####团购"));
		assertEquals(List.of("团购", "快票网", "29.9元", "人民广场影城"),
				TestSupport.texts(home.findViewById(R.id.ic_main_black)));

		// Closing the bar hides it, and the next comparison sends no content.
		home.findViewById(R.id.iv_make_gone).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.ic_main_black).getVisibility());
		assertNull(compare(home).intent.getStringExtra("content"));
	}

	@Test
	@Config(qualifiers = "w320dp-h800dp")
	public void adPictureOpensThePartnerPageOnTallScreens() {
		TestSupport.locate(31.232, 121.475, "上海市");
		MainActivity home = open();
		TestSupport.await("the ad picture", () -> home.findViewById(R.id.ad_pic).getVisibility() == View.VISIBLE);
		home.findViewById(R.id.ad_pic).performClick();
		assertEquals("http://www.moviecompare.example/partner/kuaipiao/activity/1",
				TestSupport.nextStarted(home).getStringExtra("AD_URL"));
	}

	private static MainActivity open() {
		// setup runs create, start and resume; the returned activity may still be loading.
		return Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
	}

	/** Waits for the cinemas (the first with that id, when given) and the film. */
	private static MainActivity loaded(MainActivity home, String firstId, String film) {
		// The id check rules out rows without an id such as the error row, and the count of three
		// is the size of the stub's list.
		TestSupport.await("cinemas and film", () -> first(home).id != null
				&& (firstId == null || firstId.equals(first(home).id))
				&& ((ListView) home.findViewById(R.id.lv_near_cinema)).getAdapter().getCount() == 3
				&& film.equals(text(home, R.id.bt_chose_movie)));
		return home;
	}

	private static NearTheaterList first(MainActivity home) {
		return (NearTheaterList) ((ListView) home.findViewById(R.id.lv_near_cinema)).getAdapter().getItem(0);
	}

	private static ShadowActivity.IntentForResult compare(MainActivity home) {
		// getNextStartedActivityForResult removes the intent it returns, so each call sees only
		// the start from this click.
		home.findViewById(R.id.bt_compare_price).performClick();
		return shadowOf(home).getNextStartedActivityForResult();
	}

	private static List<String> ids(Intent intent) {
		List<String> ids = new ArrayList<String>();
		// Keeps the order in which the activity put the cinemas into comparelist.
		for (Object cinema : (ArrayList<?>) intent.getSerializableExtra("comparelist")) {
			ids.add(((NearTheaterList) cinema).id);
		}
		return ids;
	}

	private static String text(MainActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}
}
