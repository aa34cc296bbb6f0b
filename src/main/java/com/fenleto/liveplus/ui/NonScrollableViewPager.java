package com.fenleto.liveplus.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NonScrollableViewPager extends ViewPager {

	public NonScrollableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean pagingEnabled = true;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.pagingEnabled) {
			return super.onTouchEvent(event);
		}

		// Both touch handlers return false, so swipes neither move pages nor get intercepted, and
		// child views still receive them. setCurrentItem still changes pages.
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (this.pagingEnabled) {
			return super.onInterceptTouchEvent(event);
		}

		return false;
	}

	public void setPagingEnabled(boolean b) {
		this.pagingEnabled = b;
	}

}
