/*
 * Base for the app's screens: onCreate sets the layout id the subclass returns, then calls
 * initView before initData, so initData can use views initView found.
 */
package com.tortero.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener{
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(setContentView());
		// Set before both hooks run, so they may use it.
		mContext = this;
		initView();
		initData();
	}
	
	/**
	 * 设置布局，记得复写
	 * */
	public abstract int setContentView(); 
	
	/**
	 * 初始化布局时复写
	 * */
	public abstract void initView();
	
	/**
	 * 初始化数据时复写
	 * */
	public abstract void initData();
	
	/**
	 * 监听事件复写
	 * */
	@Override
	public abstract void onClick(View v);

}
