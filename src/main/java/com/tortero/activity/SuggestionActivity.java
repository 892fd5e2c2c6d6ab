/*
 * Runs a feedback chat screen: the list starts with one default non-user message, and each send
 * appends a user entry, either text or a picked picture. Pictures come from SelectPicsActivity
 * through onActivityResult, which resolves a file path and sends at once. handlerSendMessage
 * checks the input, handlerData appends the entry to the list shared with the adapter, and
 * sendMessage posts text and picture and then refreshes. The picPath field carries the chosen
 * picture between these calls and is reset after each send attempt.
 */
package com.tortero.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tortero.R;
import com.tortero.adapter.FeedbackAdapter;
import com.tortero.bean.FeedbackBean;
import com.tortero.custom.ResponseHandler;
import com.tortero.emnu.FeedBackType;
import com.tortero.utils.PhoneUtils;
import com.tortero.utils.RequestManager;
import com.tortero.utils.RequstBuilder;
import com.tortero.utils.ToastUtils;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class SuggestionActivity extends BaseActivity {

	private ListView listView;
	private EditText editText;
	private List<FeedbackBean> list;
	private FeedbackAdapter feedbackAdapter;
	/**
	 * Pairs startActivityForResult in onClick with the check in onActivityResult; the parameter
	 * there has the same name, so the field is read as this.requestCode.
	 */
	private final int requestCode = 100;
	public static final int resultCode = 101;
	private TextView iv_title_name;
	private LinearLayout bt_title_back;
	/**
	 * Empty means no picture. After each send attempt it is set back to "", so a picture is
	 * attached to one message only.
	 */
	private String picPath = "";
	public static final String PIC_PATH = "picPath";

	@Override
	public int setContentView() {
		return R.layout.activity_suggestion;
	}

	@Override
	public void initView() {
		listView = (ListView) findViewById(R.id.listView);
		editText = (EditText) findViewById(R.id.editText);
		iv_title_name = (TextView) findViewById(R.id.iv_title_name);
		bt_title_back = (LinearLayout) findViewById(R.id.bt_title_back);
	}

	@Override
	public void initData() {
		// The adapter gets this same list object, so entries added or removed here show up once
		// notifyDataSetChanged runs.
		list = new ArrayList<FeedbackBean>();
		addDefaultData();
		feedbackAdapter = new FeedbackAdapter(this, list);
		listView.setAdapter(feedbackAdapter);
		// 显示返回按钮
		bt_title_back.setVisibility(View.VISIBLE);
		// 设置title
		iv_title_name.setText("有奖报错");
		bt_title_back.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picked picture is sent right away together with whatever text is typed. Without
		// network the path is dropped; null and "" both count as no picture in TextUtils.isEmpty.
		if (this.requestCode == requestCode && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Uri originalUri = data.getData();
				picPath = getPicPathFromUri(originalUri);// 图片真实路径

				if (PhoneUtils.haveNetWork(this)) {
					if (!TextUtils.isEmpty(picPath)) {
						String editContent = editText.getText().toString();
						handlerSendMessage(editContent);
					}
				} else {
					picPath = null;
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_other, R.anim.out_other);
	}

	/**
	 * Maps a content Uri to its MediaStore DATA path. Returns "" if the DATA column is missing
	 * (IllegalArgumentException is caught) or the resolver answers no cursor.
	 */
	private String getPicPathFromUri(Uri originalUri) {
		String[] proj = new String[] { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		String picPath = "";
		try {
			cursor = getContentResolver().query(originalUri, proj, null, null, null);
			if (cursor != null) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				picPath = cursor.getString(column_index);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return picPath;
	}

	/**
	 * Seeds the list with a non-user MESSAGE entry so the screen never opens empty.
	 */
	private void addDefaultData() {
		FeedbackBean bean = new FeedbackBean();
		bean.setType(FeedBackType.MESSAGE.value);
		bean.setUserState(false);
		bean.setText(getString(R.string.feedback_default_text));
		list.add(bean);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 将ListView移到最后
		listView.smoothScrollToPosition(listView.getCount() - 1);
		//统计
		MobclickAgent.onPageStart("SuggestionActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		//统计
		MobclickAgent.onPageEnd("SuggestionActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View view) {
		String editContent;
		switch (view.getId()) {
		// Starts the picker with requestCode, so its result comes back to onActivityResult.
		case R.id.add_pic: {
			Intent intent = new Intent(this, SelectPicsActivity.class);
			startActivityForResult(intent, requestCode);
			break;
		}
		case R.id.send_button: {
			editContent = editText.getText().toString();
			// Without network the click does nothing and the typed text stays.
			if (PhoneUtils.haveNetWork(this)) {
				handlerSendMessage(editContent);
			}
			break;
		}
		case R.id.bt_title_back: {
			onBackPressed();
			break;
		}
		}
	}

	/**
	 * Needs text or a picture: "" with no picture shows the toast, while "hi" with no picture
	 * sends.
	 */
	private void handlerSendMessage(String editContent) {
		if (TextUtils.isEmpty(editContent) && TextUtils.isEmpty(picPath)) {
			ToastUtils.show(SuggestionActivity.this, "输入内容或是选择图片才能发送哦！");
		} else {
			handlerData(editContent);
			sendMessage(editContent);
		}
	}

	private void handlerData(String editContent) {
		FeedbackBean bean = new FeedbackBean();
		bean.setUserState(true);
		if (!TextUtils.isEmpty(picPath)) {
			bean.setText("file:///" + picPath);
			bean.setType(FeedBackType.IMAGE.value);
		} else {
			bean.setText(editContent);
			bean.setType(FeedBackType.MESSAGE.value);
		}
		list.add(bean);
	}

	private void sendMessage(String editContent) {
		try {
			// handlerData has already added the entry, so if building the params throws
			// FileNotFoundException, the catch removes that last element again.
			RequestParams params = RequstBuilder.getFeedBack(editContent, picPath);
			RequestManager manager = RequestManager.getInstance();
			String url = "http://feedback.example/tortero_api/fs/message_send/";

			// Both callbacks are empty, so the local list and input are updated whatever the
			// server answers.
			manager.requestForPost(url, params, new ResponseHandler() {
				@Override
				public void onSuccess(int statusCode, String content) {
				}

				@Override
				public void onFailure(int statusCode, String errorContent, Throwable error) {
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ToastUtils.show(SuggestionActivity.this, "文件未找到");
			// 发送失败：去掉刚加入列表的这条（适配器持有同一个list），输入保留，图片路径清空
			list.remove(list.size() - 1);
			picPath = "";
			return;
		}

		// 更新数据
		feedbackAdapter.setData(list);
		feedbackAdapter.notifyDataSetChanged();
		// Input and picture are cleared only after the request was built, so a failed file lookup
		// keeps the typed text.
		editText.setText("");
		picPath = "";
	}
}
