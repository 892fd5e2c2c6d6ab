/*
 * Launches the app under Robolectric and follows the launch flow: the splash's version check
 * against the API stub, the update dialog with DownLoadAPKService, and the WelcomActivity guide
 * with its downloaded pictures. jump runs the main looper by hand until the splash finishes, then
 * returns the last started activity. installVersion replaces the reported version name so the
 * check sees an older or malformed version. State that spans runs, such as "first" and
 * "currGuideVersion", lives in the same "config" preferences the test reads through sp.
 */
package com.tortero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tortero.activity.MainActivity;
import com.tortero.activity.WelcomActivity;
import com.tortero.service.DownLoadAPKService;
import com.tortero.stubs.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Launch: the update check, the update download and the guide pages, against the API replacement. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * Robolectric gives each test a fresh application, so the first launch in a test starts with
	 * empty preferences and files.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The "config" file is where the app keeps the first-run flag and the current guide version.
	 */
	private final SharedPreferences sp = app.getSharedPreferences("config", Context.MODE_PRIVATE);

	@Before
	public void api() {
		TestSupport.startApi();
	}

	/** Opens the manifest's launcher activity. */
	private Activity openLauncher() throws Exception {
		// The launcher is looked up through the package manager, so the test follows whatever
		// activity the manifest marks.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		String name = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
	}

	/**
	 * Runs the main looper a task at a time until the splash jumps, and returns the activity it
	 * started (the last one: a splash of an earlier test may still jump in this one).
	 */
	private Intent jump(Activity splash) throws Exception {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// The 10 s deadline turns a splash that never finishes into a failed assertion instead of
		// a hang.
		long end = System.currentTimeMillis() + 10000;
		while (!splash.isFinishing()) {
			assertTrue("timed out waiting for the jump", System.currentTimeMillis() < end);
			// When the looper is idle, the stub's reply may still be on its way from another
			// thread, so the loop sleeps 20 ms and checks again rather than stopping.
			if (main.isIdle()) {
				Thread.sleep(20);
			} else {
				main.runOneTask();
			}
		}
		return lastStarted();
	}

	private Intent lastStarted() {
		Intent last = null;
		// Drains the queue of started activities and keeps the last one.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			last = next;
		}
		return last;
	}

	private AlertDialog awaitNewDialog(final AlertDialog before) {
		// Identity against the previous latest dialog, so a dialog shown before does not satisfy
		// the wait.
		TestSupport.await("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void installVersion(String versionName) throws Exception {
		// The info is fetched with its activities and services, so reinstalling it with only the
		// version name changed keeps those entries for later lookups.
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
		info.versionName = versionName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private boolean downloaded(int page) {
		try {
			// Compares the bytes the stub serves with the copy in the app's files dir; a missing
			// or unreadable file counts as not downloaded, so await keeps polling.
			return Arrays.equals(Files.readAllBytes(new File("stubs/api/files/guide" + page + ".png").toPath()),
					Files.readAllBytes(new File(app.getFilesDir(), "welcom" + page + ".png").toPath()));
		} catch (IOException e) {
			return false;
		}
	}

	private static String target(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void firstLaunchShowsDownloadedGuideAndLaterLaunchGoesHome() throws Exception {
		// On a first run with the current version the splash opens the guide and passes the guide
		// version 1.0.3.
		Intent guide = jump(openLauncher());
		assertEquals(WelcomActivity.class.getName(), target(guide));
		assertEquals("1.0.3", guide.getStringExtra("guideVersion"));
		// the host's SystemClock.sleep only moves its clock, so the splash does not wait its 2 s
		// for the downloads: the test waits for them
		TestSupport.await("the guide pictures", () -> downloaded(1) && downloaded(2));
		// Creating the guide activity records its version, so the next launch skips the guide and
		// opens home.
		Robolectric.buildActivity(WelcomActivity.class, guide).setup();
		assertEquals("1.0.3", sp.getString("currGuideVersion", null));

		assertEquals(MainActivity.class.getName(), target(jump(openLauncher())));
	}

	@Test
	public void olderVersionGetsUpdateDialogAndForeignFileIsRejected() throws Exception {
		// 1.0.2 is older than the version the stub offers, so the splash shows the update dialog.
		installVersion("1.0.2");
		openLauncher();
		AlertDialog dialog = awaitNewDialog(null);
		assertEquals("升级提醒", shadowOf(dialog).getTitle().toString());
		// The positive button starts the download service; idling the looper runs the start so it
		// can be read.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("http://static.app-host.example/tortero/files/tortero.apk", start.getStringExtra("updateUrl"));

		// a temp.apk left from before: only a download that is then rejected deletes it
		File temp = new File(Environment.getExternalStorageDirectory(), "temp.apk");
		new FileOutputStream(temp).close();
		ServiceController<DownLoadAPKService> service = Robolectric.buildService(DownLoadAPKService.class, start);
		// Flags 0 and start id 1.
		service.create().startCommand(0, 1);
		TestSupport.await("the rejection", () -> "更新文件失败".equals(TestSupport.lastToast()));
		assertFalse(temp.exists());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		// killed during a download, the service is started again with the same intent
		assertEquals(Service.START_REDELIVER_INTENT, service.get().onStartCommand(start, 0, 2));

		// "下次再说" goes on to the guide of this first run
		Activity splash = openLauncher();
		awaitNewDialog(dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(WelcomActivity.class.getName(), target(jump(splash)));
	}

	@Test
	public void apiErrorToastsThenGuideOnFirstRunAndHomeLater() throws Exception {
		installVersion("1.0.3%"); // sent unencoded, the "%" makes the API answer 400
		// The 400 answer produces the network toast, and as a first run the splash still opens the
		// guide.
		Intent guide = jump(openLauncher());
		assertEquals("网络似乎有问题", TestSupport.lastToast());
		assertEquals(WelcomActivity.class.getName(), target(guide));
		assertEquals(MainActivity.class.getName(), target(jump(openLauncher())));
	}

	@Test
	public void answerWithoutVersionsToastsAndGoesHomeOnALaterRun() throws Exception {
		// first=false marks this as a later run, so a failed check leads home.
		sp.edit().putBoolean("first", false).commit();
		// An answer with no version fields is handled like a network error.
		ApiServer.answerOnce("/tortero_api/fw/updateversion", 200, "{}");
		assertEquals(MainActivity.class.getName(), target(jump(openLauncher())));
		assertEquals("网络似乎有问题", TestSupport.lastToast());
	}

	@Test
	public void guideWithoutDownloadedPicturesShowsBundledOnesAndGoOpensHome() {
		Activity welcom = Robolectric.buildActivity(WelcomActivity.class,
				new Intent(app, WelcomActivity.class).putExtra("guideVersion", "1.0.3")).setup().get();
		// Creating the guide alone does not store the guide version.
		assertNull(sp.getString("currGuideVersion", null));
		ViewPager pager = (ViewPager) welcom.findViewById(R.id.vp_welcom);
		View go = welcom.findViewById(R.id.bt_go);
		assertEquals(2, pager.getAdapter().getCount());
		// The go button shows only on the last page (index 1) and hides again when the pager goes
		// back.
		assertEquals(View.GONE, go.getVisibility());
		pager.setCurrentItem(1);
		assertEquals(View.VISIBLE, go.getVisibility());
		pager.setCurrentItem(0);
		assertEquals(View.GONE, go.getVisibility());
		pager.setCurrentItem(1);
		go.performClick();
		assertEquals(MainActivity.class.getName(), target(lastStarted()));
		assertTrue(welcom.isFinishing());
	}
}
