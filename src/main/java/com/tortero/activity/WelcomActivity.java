/*
 * Shows a two-page guide pager and opens MainActivity when the user taps the button on the last
 * page. It prefers welcom1.png and welcom2.png from the app's files directory and falls back to
 * the bundled drawables. The guideVersion passed in the intent is saved to the "config"
 * preferences only when the downloaded images were used.
 */
package com.tortero.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.tortero.R;
import com.tortero.adapter.WelcomPagerAdapter;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class WelcomActivity extends BaseActivity {

	private ViewPager vp_welcom;
	private Button bt_go;
	private WelcomPagerAdapter adapter;
	private ArrayList<Bitmap> list;
	private SharedPreferences sp;
	private Context context;
	private String guideVersion;

	@Override
	public int setContentView() {
		return R.layout.activity_welcome;
	}

	@Override
	public void initView() {
		vp_welcom = (ViewPager) findViewById(R.id.vp_welcom);
		bt_go = (Button) findViewById(R.id.bt_go);
		// Created here because init, called from initData, fills it, so initView must run first.
		list = new ArrayList<Bitmap>();
	}

	@Override
	public void initData() {
		context = this;
		sp = getSharedPreferences("config", context.MODE_PRIVATE);
		// May be null if the starter gave no extra; it is then stored as null.
		guideVersion = getIntent().getStringExtra("guideVersion");
		init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_go:
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	protected void init() {
		getIntent().getIntExtra("wrong", 0);
		bt_go.setOnClickListener(this);
		Bitmap welcom1 = null, welcom2 = null;
		if (new File(context.getFilesDir().getPath() + "/welcom1.png").exists()
				&& new File(context.getFilesDir().getPath() + "/welcom2.png").exists()) {
			welcom1 = BitmapFactory.decodeFile(context.getFilesDir().getPath() + "/welcom1.png");
			welcom2 = BitmapFactory.decodeFile(context.getFilesDir().getPath() + "/welcom2.png");
		}
		if (welcom1 != null && welcom2 != null) {
			list.add(welcom1);
			list.add(welcom2);
			// Recorded only on this path, so currGuideVersion marks that the downloaded guide
			// images were shown.
			sp.edit().putString("currGuideVersion", guideVersion).commit();
		} else {
			list.add(BitmapFactory.decodeResource(getResources(), R.drawable.welcom1));
			list.add(BitmapFactory.decodeResource(getResources(), R.drawable.welcom2));
		}
		adapter = new WelcomPagerAdapter(list, this);
		vp_welcom.setAdapter(adapter);
		vp_welcom.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// With two images the button appears only at position 1. Before any page change,
				// its visibility comes from the layout.
				if (position == list.size() - 1) {
					bt_go.setVisibility(View.VISIBLE);
				} else {
					bt_go.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WelcomActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WelcomActivity");
		MobclickAgent.onPause(this);
	}

}
