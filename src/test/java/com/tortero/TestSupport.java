package com.tortero;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortero.application.MainApplication;
import com.tortero.stubs.ApiServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** What the tests share: the API replacement, a device fix, and waiting for async answers. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the replacement of the app's API (once per JVM). */
	public static void startApi() {
		ApiServer.start();
	}

	/** Runs the main looper until the condition holds, or fails after ten seconds. */
	public static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Gives the device a last known GPS fix and, when city is not null, the city that the
	 * location stand-in's Geocoder finds there.
	 */
	public static void locate(double latitude, double longitude, String city) {
		Context context = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(fix);
		List<Address> addresses = new ArrayList<Address>();
		if (city != null) {
			Address address = new Address(Locale.CHINA);
			address.setLocality(city);
			address.setAddressLine(0, city);
			addresses.add(address);
		}
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		Geocoder geocoder = ReflectionHelpers.getField(app.getmLocationClient(), "geocoder");
		shadowOf(geocoder).setFromLocation(addresses);
	}

	/** The listeners registered on the app's location client. */
	public static List<?> locationListeners() {
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		return ReflectionHelpers.getField(app.getmLocationClient(), "listeners");
	}

	/** The text of the latest toast, or null. */
	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The next activity the app started, or null. */
	public static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The texts of the shown TextViews under a view, in layout order. */
	public static List<String> texts(View root) {
		if (root.getVisibility() != View.VISIBLE) {
			return Collections.emptyList();
		}
		List<String> texts = new ArrayList<String>();
		if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
			texts.add(((TextView) root).getText().toString());
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts.addAll(texts(group.getChildAt(i)));
			}
		}
		return texts;
	}
}
