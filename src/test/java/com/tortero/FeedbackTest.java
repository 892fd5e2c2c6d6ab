/*
 * Robolectric tests of the feedback screen opened from home's 有奖报错, sending text or a gallery
 * picture to ApiServer. Each test clears the API's message log, fixes the device id and opens the
 * screen through home's real start intent. pick drives the whole picture path: feedback starts
 * SelectPicsActivity, the gallery's answer is a content Uri, and the picker's own result goes back
 * to feedback. Feedback then reads the file path through the Gallery provider registered under the
 * media authority.
 */
package com.tortero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tortero.activity.MainActivity;
import com.tortero.activity.SelectPicsActivity;
import com.tortero.activity.SuggestionActivity;
import com.tortero.stubs.ApiServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Feedback from home's 有奖报错, with text or a picture from the gallery. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	/**
	 * Device id the telephony shadow returns, which the sent message must carry as its imei.
	 */
	private static final String IMEI = "860000000000011";
	/** the picture's path the device's gallery answers */
	private static String galleryPath;

	/**
	 * Gives each test its own folder for picture files, deleted afterwards.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private SuggestionActivity feedback;

	@Before
	public void openFromHome() {
		TestSupport.startApi();
		ApiServer.clearMessages();
		// Fixes the device id before home and the feedback screen are built.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.bt_suggestion).performClick();
		// The suggestion button must start SuggestionActivity; the screen under test is built from
		// that exact intent.
		Intent start = shadowOf(home).getNextStartedActivity();
		assertEquals(SuggestionActivity.class.getName(), start.getComponent().getClassName());
		feedback = Robolectric.buildActivity(SuggestionActivity.class, start).setup().get();
	}

	@Test
	public void textSentReachesApiAndList() {
		// The list opens with a single greeting row taken from resources.
		String hello = app.getString(R.string.feedback_default_text);
		assertEquals(List.of(hello), rows());
		type("影院地址不对");
		click(feedback, R.id.send_button);
		// Sending posts asynchronously, so the test waits for the API's log to hold the message.
		TestSupport.await("the message", () -> ApiServer.messages().size() == 1);
		ApiServer.Message message = ApiServer.messages().get(0);
		assertEquals(IMEI, message.imei);
		assertEquals("影院地址不对", message.content);
		assertNull(message.picture);
		// The sent text becomes a new row and the input box is cleared.
		assertEquals(List.of(hello, "影院地址不对"), rows());
		assertEquals("", ((TextView) feedback.findViewById(R.id.editText)).getText().toString());

		click(feedback, R.id.bt_title_back);
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void emptySendAndGonePictureSendNothing() {
		// An empty send only shows a toast.
		click(feedback, R.id.send_button);
		assertEquals("输入内容或是选择图片才能发送哦！", TestSupport.lastToast());

		// A path with no file behind it gives the 文件未找到 toast.
		pick(new File(temp.getRoot(), "gone.jpg"));
		assertEquals("文件未找到", TestSupport.lastToast());
		// the failed picture leaves neither a row nor its path for the next send
		assertEquals(1, ((ListView) feedback.findViewById(R.id.listView)).getAdapter().getCount());
		// a picture the gallery answers with no cursor sends nothing either
		pick(null);
		assertEquals(1, ((ListView) feedback.findViewById(R.id.listView)).getAdapter().getCount());
		type("影院地址不对");
		click(feedback, R.id.send_button);
		TestSupport.await("the text", () -> ApiServer.messages().size() == 1);
		// The later text goes out without a picture, so neither failed pick left a path behind.
		assertNull(ApiServer.messages().get(0).picture);
		assertEquals(List.of(app.getString(R.string.feedback_default_text), "影院地址不对"), rows());
	}

	@Test
	public void pickedPictureReachesApiWithText() throws Exception {
		byte[] jpeg = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 };
		// A tiny payload written to a real file, to be compared byte for byte after the upload.
		File picture = temp.newFile("shot.jpg");
		Files.write(picture.toPath(), jpeg);
		type("票价截图");
		// The text typed before the pick goes with the picture; the pick alone sends, with no send
		// tap.
		pick(picture);
		TestSupport.await("the picture", () -> ApiServer.messages().size() == 1);
		ApiServer.Message message = ApiServer.messages().get(0);
		assertEquals("票价截图", message.content);
		assertArrayEquals(jpeg, Files.readAllBytes(message.picture.toPath()));
		ListView list = (ListView) feedback.findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is the picture message: its image view is shown and its text view hidden.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.feedback_isUser_image).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.feedback_isUser_text).getVisibility());
	}

	/** Picks a picture (null: one the gallery has no answer for) as the user does: 图片, then 从相册选择, and the gallery answers with its Uri. */
	private void pick(File file) {
		// Set before the provider is registered; null makes the provider's query return no cursor.
		galleryPath = file == null ? null : file.getAbsolutePath();
		// Registers Gallery under the media authority that MediaStore Uris use, so feedback's
		// query reaches it.
		Robolectric.setupContentProvider(Gallery.class, "media");
		click(feedback, R.id.add_pic);
		// Feedback must open SelectPicsActivity for a result; the picker is built from that
		// request.
		ShadowActivity.IntentForResult select = shadowOf(feedback).getNextStartedActivityForResult();
		assertEquals(SelectPicsActivity.class.getName(), select.intent.getComponent().getClassName());
		Activity picker = Robolectric.buildActivity(SelectPicsActivity.class, select.intent).setup().get();
		click(picker, R.id.add_pic_button);
		Intent pickIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
		// Any id under the external images Uri works, since Gallery answers every Uri the same
		// way.
		Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
		// The gallery's answer to the picker, which forwards the Uri and finishes.
		shadowOf(picker).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(uri));
		assertTrue(picker.isFinishing());
		// The picker's own result code and intent are delivered to feedback as the answer to its
		// select request.
		shadowOf(feedback).receiveResult(select.intent, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		// Runs the work feedback posted while handling the result, such as the upload or the
		// toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void type(String text) {
		((TextView) feedback.findViewById(R.id.editText)).setText(text);
	}

	private List<String> rows() {
		ListView list = (ListView) feedback.findViewById(R.id.listView);
		// measure(0, 0) is UNSPECIFIED in both directions. Laying out at 320 by 400 then creates
		// the rows as children before their texts are read.
		list.measure(0, 0);
		list.layout(0, 0, 320, 400);
		return TestSupport.texts(list);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Runs the work the click posted to the main looper before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device's gallery: answers any picture's DATA column with galleryPath, or no cursor without one. */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// With no path set, the query returns no cursor; this is the case pick(null) tests.
			if (galleryPath == null) {
				return null;
			}
			// One row holding only the DATA column, whatever projection was asked for.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { galleryPath });
			return cursor;
		}

		@Override
		public String getType(Uri uri) { return null; }

		@Override
		public Uri insert(Uri uri, ContentValues values) { return null; }

		@Override
		public int delete(Uri uri, String selection, String[] args) { return 0; }

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
