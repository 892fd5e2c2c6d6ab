package com.tortero.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.tortero.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test): runs the app in its host, Robolectric, the way a device would. It starts
 * the replacement of the app's API, gives the device a fix in 北京, launches the manifest's launcher
 * activity with MainApplication, follows each activity that the app starts until the app waits for
 * the user, then prints the screen it reached with its texts and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/** How long nothing may happen before the app counts as waiting for the user. */
	private static final long QUIET_MS = 3000;

	@Test
	public void start() throws Exception {
		ApiServer.start();
		TestSupport.locate(39.9087, 116.3975, "北京市");

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		ActivityController<? extends Activity> current = open(launcher.activityInfo.name, launch);

		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < QUIET_MS) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				ActivityController<? extends Activity> previous = current;
				current = open(next.getComponent().getClassName(), next);
				previous.pause().stop();
				if (previous.get().isFinishing()) {
					previous.destroy();
				}
				quietSince = System.currentTimeMillis();
			}
			Thread.sleep(50);
		}

		Activity shown = current.get();
		View screen = shown.getWindow().getDecorView();
		System.out.println("Screen reached: " + shown.getClass().getSimpleName());
		for (String text : TestSupport.texts(screen)) {
			System.out.println("  " + text);
		}
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + png.getPath());
	}

	private static ActivityController<? extends Activity> open(String className, Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(className).asSubclass(Activity.class);
		System.out.println("Started: " + type.getSimpleName());
		return Robolectric.buildActivity(type, intent).setup();
	}
}
