/*
 * Lets the user pick one image from the gallery and returns it to the activity that started this
 * one. The add button launches the system ACTION_PICK chooser over external images.
 * onActivityResult forwards the chosen Uri with RESULT_OK; any other outcome, and the cancel
 * button, finish with RESULT_CANCELED.
 */
package com.tortero.activity;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.tortero.R;

/**
 * 选择图片：从相册选一张，把它的Uri以RESULT_OK返回；取消则返回RESULT_CANCELED
 */
public class SelectPicsActivity extends BaseActivity {

	/**
	 * Request code for the gallery pick, checked again in onActivityResult.
	 */
	private static final int PICK_CODE = 1;

	@Override
	public int setContentView() {
		return R.layout.select_pics_layout;
	}

	@Override
	public void initView() {
		findViewById(R.id.add_pic_button).setOnClickListener(this);
		findViewById(R.id.cancel_button).setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_pic_button:
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, PICK_CODE);
			break;
		case R.id.cancel_button:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All four checks must pass for success, so a cancelled pick, a pick without a Uri or a
		// result for some other request code all end as RESULT_CANCELED.
		if (requestCode == PICK_CODE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			// Only the Uri goes back, in a new Intent, so no other extras from the gallery's
			// answer reach the caller.
			setResult(Activity.RESULT_OK, new Intent().setData(data.getData()));
		} else {
			setResult(Activity.RESULT_CANCELED);
		}
		// Finishes on either branch, so one pick attempt always closes this screen.
		finish();
	}
}
