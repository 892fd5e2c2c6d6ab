/*
 * A ViewPager that can be inflated from XML; it adds nothing beyond the two-argument constructor
 * that inflation calls.
 */
package com.tortero.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 多影院比价的ViewPager
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
