/*
 * Tests, under Robolectric, that home (MainActivity) starts the city, cinema and film pickers for
 * a result and shows what each one returns. Every test first builds home with startHome, which
 * stores it in the shared field home. It then opens a picker from the intent that home recorded,
 * acts on that picker's views, and calls back(), which needs the picker to be finishing. Answers
 * come from the HTTP server that ApiServer runs on other threads. So the tests drive the main
 * looper with idle() for work that is already queued, and with TestSupport.await for work that
 * depends on the server.
 */
package com.tortero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortero.activity.CinemaListActivity;
import com.tortero.activity.CityListActivity;
import com.tortero.activity.FilmListActivity;
import com.tortero.activity.MainActivity;
import com.tortero.bean.CityList;
import com.tortero.bean.Film;
import com.tortero.bean.NearTheaterList;
import com.tortero.stubs.ApiServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

/** The city, cinema and film pickers, each started from home and returning to it. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

	/**
	 * The home screen of the running test; every helper that reads or clicks home needs startHome
	 * to have run first.
	 */
	private MainActivity home;

	@Before
	public void startApi() {
		// The server binds only on the first call in the JVM, because ApiServer guards it with a
		// System property, so calling this before each test is cheap.
		TestSupport.startApi();
	}

	/** Runs home, with a device fix in 北京 or with none, until its cinemas and films are in. */
	private void startHome(boolean fix) {
		if (fix) {
			// The fix is set before home is built, so it is already there during home's first
			// lifecycle callbacks.
			TestSupport.locate(39.914, 116.411, "北京市");
		}
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Both conditions are needed because cinemas and films come from separate requests; three
		// is the most the near_cinemalist answer holds.
		TestSupport.await("home's cinemas and films", () -> cinemaIds().size() == 3
				&& text(R.id.bt_chose_movie).equals("星河漫游"));
	}

	@Test
	public void cityPickedReachesHomeWithItsCinemasAndFilms() {
		startHome(true);
		home.findViewById(R.id.bt_change_location).performClick();
		IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		// The extra names the city without the 市 that the geocoder gave.
		assertEquals("北京", started.intent.getStringExtra("location_cityname"));
		CityListActivity picker = open(CityListActivity.class, started);
		ListView letters = picker.findViewById(R.id.lv_city_list);
		// There is one child row per initial letter; the server groups cities by the first letter
		// of their spelling in a TreeMap, so the letters come sorted B, G, S.
		TestSupport.await("city list", () -> letters.getChildCount() == 3);
		assertEquals("[B, 北京, G, 广州, S, 上海]", TestSupport.texts(letters).toString());
		// Child 2 is the S row, and position 0 of its inner grid is 上海.
		click((AdapterView<?>) letters.getChildAt(2).findViewById(R.id.gv_city_list_province), 0);
		back(picker, started);
		// The list is replaced rather than merged, so none of 北京's ids remain.
		TestSupport.await("上海's cinemas", () -> cinemaIds().toString().equals("[201, 202, 204]"));
		assertEquals("上海", text(R.id.location_name));
		// The comparison set holds only the first near cinema.
		assertEquals(cinemaIds().subList(0, 1), ids(compare().getSerializableExtra("comparelist")));
		TestSupport.await("上海's films", () -> {
			// Each poll clicks the film button again and reads the newest intent, because films
			// for the new city arrive separately; count 5 and cityId 2 show they were fetched for
			// 上海.
			Intent films = filmPicker().intent;
			return ((Film) films.getSerializableExtra("filmBean")).count == 5
					&& "2".equals(films.getStringExtra("cityId"));
		});
	}

	@Test
	public void cityLabelReturnsNamedCityAndLocateWithoutFixFails() {
		startHome(false);
		home.findViewById(R.id.bt_change_location).performClick();
		IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		CityListActivity picker = open(CityListActivity.class, started);
		TextView label = picker.findViewById(R.id.tv_city_location);
		View spinner = picker.findViewById(R.id.location_loading);
		// Without any fix, the label already reads 北京 before locating is tried.
		assertEquals("北京", label.getText().toString());
		picker.findViewById(R.id.bt_location).performClick();
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertEquals(View.GONE, label.getVisibility());
		// With no fix simulated, this idle lets the attempt fail: the spinner goes, the label gets
		// 未定位成功 and the 定位失败 toast shows.
		idle();
		assertEquals(View.GONE, spinner.getVisibility());
		assertEquals("未定位成功", label.getText().toString());
		assertEquals("定位失败", TestSupport.lastToast());
		// Waits, through reflection on the private field bean, until 北京's city info has arrived,
		// so the label click has something to return.
		TestSupport.await("北京's info", () -> ReflectionHelpers.getField(picker, "bean") != null);
		label.performClick();
		back(picker, started);
		CityList.CityItem city = (CityList.CityItem) shadowOf(picker).getResultIntent().getSerializableExtra("city");
		// 北京's cityid is 1 in the server's data.
		assertEquals("北京 1", city.cityname + " " + city.cityid);
		// 重新定位到上海后按返回：首页换成上海和它的影院
		home.findViewById(R.id.bt_change_location).performClick();
		IntentForResult again = shadowOf(home).getNextStartedActivityForResult();
		CityListActivity relocated = open(CityListActivity.class, again);
		// The new fix is set after the second picker is open and before its locate button is
		// pressed.
		TestSupport.locate(31.232, 121.475, "上海市");
		relocated.findViewById(R.id.bt_location).performClick();
		// The wait is on the picker's result code becoming 3, not on any view.
		TestSupport.await("上海's info", () -> shadowOf(relocated).getResultCode() == 3);
		relocated.findViewById(R.id.bt_city_list_back).performClick();
		back(relocated, again);
		assertEquals("上海", text(R.id.location_name));
		// All of 上海's cinema ids begin with 2, so every near cinema was replaced.
		TestSupport.await("上海's cinemas", () -> cinemaIds().size() == 3 && cinemaIds().stream().allMatch(id -> id.startsWith("2")));
	}

	@Test
	public void aClosedCityListLeavesNoListenerOnTheLocationClient() {
		startHome(true);
		home.findViewById(R.id.bt_change_location).performClick();
		ActivityController<CityListActivity> picker = Robolectric.buildActivity(CityListActivity.class,
				shadowOf(home).getNextStartedActivityForResult().intent).setup();
		// Opening the city picker adds exactly one listener, read by reflection through
		// TestSupport.
		assertEquals(1, TestSupport.locationListeners().size());
		picker.get().findViewById(R.id.bt_city_list_back).performClick();
		// A back click only marks the activity finishing, so the rest of its lifecycle is driven
		// by hand before the listeners are counted.
		picker.pause().stop().destroy();
		assertTrue(TestSupport.locationListeners().isEmpty());
	}

	@Test
	public void typingBeforeTheCinemasHaveLoadedWaitsForThem() {
		startHome(true);
		((ListView) home.findViewById(R.id.lv_near_cinema)).getChildAt(0).findViewById(R.id.rl_movie).performClick();
		ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is cleared before the picker is built, so the picker has no active network
		// from its start.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		CinemaListActivity picker = open(CinemaListActivity.class, shadowOf(home).getNextStartedActivityForResult());
		((EditText) picker.findViewById(R.id.et_search)).setText("国贸");
		idle();
		assertEquals(View.VISIBLE, picker.findViewById(R.id.rl_loading_progress).getVisibility());
	}

	@Test
	public void threeCinemasCollectedBecomeHomesComparisonSet() {
		startHome(true);
		ListView near = home.findViewById(R.id.lv_near_cinema);
		near.getChildAt(0).findViewById(R.id.rl_movie).performClick();
		IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		CinemaListActivity picker = open(CinemaListActivity.class, started);
		ListView districts = picker.findViewById(R.id.lv_theater_list);
		// The three items are district rows, and each row holds an inner list of cinemas.
		TestSupport.await("cinema list", () -> districts.getCount() == 3);
		// texts reads only laid-out, visible TextViews, so each district header is followed by its
		// cinemas' names and addresses, and the third row, which is off screen, is absent.
		assertEquals("[朝阳区, 星光影城朝阳大悦城店, 朝阳区朝阳北路101号朝阳大悦城8层, 国贸影城, 朝阳区建国门外大街1号国贸商城B1层,"
				+ " 东城区, 金街影城王府井店, 东城区王府井大街88号5层]", TestSupport.texts(districts).toString());
		// The voucher icon follows the has_groupon flag of the cinemalist answer.
		assertEquals(View.VISIBLE, inner(districts, 0).getChildAt(0).findViewById(R.id.iv_voucher).getVisibility());
		assertEquals(View.GONE, inner(districts, 1).getChildAt(0).findViewById(R.id.iv_voucher).getVisibility());
		click(inner(districts, 0), 1);
		click(inner(districts, 0), 1);
		// Collecting the same cinema a second time is refused with this toast.
		assertEquals("该影院已经添加", TestSupport.lastToast());
		click(inner(districts, 2), 0);
		click(inner(districts, 1), 0);
		click(inner(districts, 2), 1);
		// A fourth cinema is refused, and the collected list keeps the order of the clicks.
		assertEquals("最多添加三家", TestSupport.lastToast());
		ListView collected = picker.findViewById(R.id.lv_collect);
		assertEquals("[国贸影城, 中关村影城, 金街影城王府井店]", TestSupport.texts(collected).toString());
		// Removing the third collected cinema frees a slot, so the cinema refused before can be
		// added now.
		collected.getChildAt(2).findViewById(R.id.iv_make_gone).performClick();
		click(inner(districts, 2), 1);
		picker.findViewById(R.id.bt_ok).performClick();
		back(picker, started);
		assertEquals("[103, 104, 105]", cinemaIds().toString());
		// Home's list and the comparison extra both become the collected set, and every cinema in
		// the extra is checked.
		Intent compare = compare();
		assertEquals("[103, 104, 105]", ids(compare.getSerializableExtra("comparelist")).toString());
		for (NearTheaterList cinema : (List<NearTheaterList>) compare.getSerializableExtra("comparelist")) {
			assertTrue(cinema.isChecked);
		}
	}

	@Test
	public void searchKeepsMatchingCinemasAndShowsAllWithoutMatch() {
		startHome(true);
		ListView near = home.findViewById(R.id.lv_near_cinema);
		near.getChildAt(0).findViewById(R.id.rl_movie).performClick();
		CinemaListActivity picker = open(CinemaListActivity.class, shadowOf(home).getNextStartedActivityForResult());
		ListView districts = picker.findViewById(R.id.lv_theater_list);
		TestSupport.await("cinema list", () -> districts.getCount() == 3);
		EditText search = picker.findViewById(R.id.et_search);
		search.setText("国贸");
		idle();
		// 国贸 keeps only the matching cinema under its district header.
		assertEquals("[朝阳区, 国贸影城, 朝阳区建国门外大街1号国贸商城B1层]", TestSupport.texts(districts).toString());
		search.setText("上海");
		idle();
		// A term that matches nothing shows all three districts again rather than an empty list.
		assertEquals(3, districts.getCount());
	}

	@Test
	public void filmPickedFromSecondPageReachesHomesFilmButton() {
		startHome(true);
		IntentForResult started = filmPicker();
		FilmListActivity picker = open(FilmListActivity.class, started);
		GridView grid = picker.findViewById(R.id.gv_film_list);
		idle();
		// One idle brings in the first page of four films, PAGE_SIZE on the server, with the first
		// poster selected.
		assertEquals(4, grid.getChildCount());
		assertTrue(grid.getChildAt(0).findViewById(R.id.iv_filmpicture).isSelected());
		// Each drag at the end loads the next page, giving 4, then 8, then 10 films, the last page
		// holding the remaining two.
		drag(grid);
		TestSupport.await("second page", () -> grid.getCount() == 8);
		drag(grid);
		TestSupport.await("last page", () -> grid.getCount() == 10);
		drag(grid);
		// Once next is null, a drag only shows this toast.
		assertEquals("已经加载到最后", TestSupport.lastToast());
		// Position 5 lies on the second page; picking it finishes the picker.
		click(grid, 5);
		back(picker, started);
		assertEquals("海底奇缘", text(R.id.bt_chose_movie));
		// opened again at that film; back keeps it
		started = filmPicker();
		picker = open(FilmListActivity.class, started);
		GridView again = picker.findViewById(R.id.gv_film_list);
		idle();
		// Reopened, the picker has all ten films and selects position 5.
		assertEquals(10, again.getCount());
		assertTrue(again.getChildAt(5).findViewById(R.id.iv_filmpicture).isSelected());
		picker.findViewById(R.id.bt_title_back).performClick();
		back(picker, started);
		assertEquals("海底奇缘", text(R.id.bt_chose_movie));
		// Home sends the picked position as curresult the next time it opens the picker.
		assertEquals(5, filmPicker().intent.getIntExtra("curresult", 0));
	}

	@Test
	public void aFailedPageIsAskedAgainAndUnreadableOnesEndTheList() {
		startHome(true);
		FilmListActivity picker = open(FilmListActivity.class, filmPicker());
		GridView grid = picker.findViewById(R.id.gv_film_list);
		idle();
		// Only the next movielist request fails; the key has no trailing slash because the server
		// strips it before the lookup.
		ApiServer.answerOnce("/tortero_api/fs/movielist", 500, "error");
		drag(grid);
		TestSupport.await("the failure", () -> "网络似乎有问题".equals(TestSupport.lastToast()));
		assertEquals(4, grid.getCount());
		drag(grid);
		// The same page is asked for again and succeeds, since the one-off answer was used up.
		TestSupport.await("the second page", () -> grid.getCount() == 8);
		// 一页没有影片却有下一页，再一页是null
		ApiServer.answerOnce("/tortero_api/fs/movielist", 200, "{\"next\": \"page4\"}");
		drag(grid);
		// The page has next but no films; the private loading flag shows when the picker has
		// finished handling it.
		TestSupport.await("the page without films", () -> !(Boolean) ReflectionHelpers.getField(picker, "loading"));
		ApiServer.answerOnce("/tortero_api/fs/movielist", 200, "null");
		drag(grid);
		TestSupport.await("the end", () -> {
			// Each round of the wait drags again until the end toast shows, and the grid keeps its
			// eight films.
			drag(grid);
			return "已经加载到最后".equals(TestSupport.lastToast());
		});
		assertEquals(8, grid.getCount());
	}

	private <T extends Activity> T open(Class<T> type, IntentForResult started) {
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		// setup runs the activity through create, start and resume with the recorded intent.
		T picker = Robolectric.buildActivity(type, started.intent).setup().get();
		return picker;
	}

	/** Hands the finished picker's result back to home. */
	private void back(Activity picker, IntentForResult started) {
		// Only a finishing picker has its final result; receiveResult hands the code and intent to
		// home, and the idle runs what home posts in response.
		assertTrue(picker.isFinishing());
		shadowOf(home).receiveResult(started.intent, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		idle();
	}

	private IntentForResult filmPicker() {
		// Each call clicks the film button again and returns the newest intent home started for a
		// result.
		home.findViewById(R.id.rl_movie).performClick();
		return shadowOf(home).getNextStartedActivityForResult();
	}

	private Intent compare() {
		home.findViewById(R.id.bt_compare_price).performClick();
		// The comparison screen is not started for a result, so it is read from the plain list of
		// started activities.
		return TestSupport.nextStarted(home);
	}

	private List<String> cinemaIds() {
		ListView near = home.findViewById(R.id.lv_near_cinema);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < near.getCount(); i++) {
			String id = ((NearTheaterList) near.getItemAtPosition(i)).id;
			// Rows whose item has a null id are skipped.
			if (id != null) {
				ids.add(id);
			}
		}
		return ids;
	}

	private static List<String> ids(Object cinemas) {
		List<String> ids = new ArrayList<String>();
		for (NearTheaterList cinema : (List<NearTheaterList>) cinemas) {
			ids.add(cinema.id);
		}
		return ids;
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/** The cinemas of a district row, scrolled into view. */
	private static AdapterView<?> inner(ListView districts, int row) {
		// setSelection scrolls the row into view; a ListView has children only for rows on screen,
		// so the child index is the row minus the first visible position. For example, row 2 with
		// first visible position 1 gives child 1.
		districts.setSelection(row);
		idle();
		return (AdapterView<?>) districts.getChildAt(row - districts.getFirstVisiblePosition())
				.findViewById(R.id.lv_cinema_list);
	}

	private static void click(AdapterView<?> list, int position) {
		// getChildAt counts laid-out children, so position must be one of them; the position
		// doubles as the item id.
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
	}

	/** A finger drags the grid, scrolled to its end, upwards and lifts. */
	private static void drag(GridView grid) {
		// The last item is brought on screen, then the grid gets an upward swipe from y 300 to 100
		// over 150 ms.
		grid.setSelection(grid.getCount() - 1);
		idle();
		long t = SystemClock.uptimeMillis();
		float x = grid.getWidth() / 2f;
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 300, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 200, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, 100, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, 100, 0));
		idle();
	}

	private static void idle() {
		// This runs only what is already queued; work that waits on the server needs
		// TestSupport.await, which idles repeatedly.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
