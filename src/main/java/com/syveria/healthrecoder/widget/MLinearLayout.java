package com.syveria.healthrecoder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.syveria.healthrecoder.bluetooth.BleManager;

public class MLinearLayout extends LinearLayout {

	private boolean childClickable = true;

	private OnChildViewTouchListener touchListener;

	public MLinearLayout(Context context) {
		super(context);
	}

	public MLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isChildClickable() {
		return childClickable;
	}

	/**
	 * While children are not clickable, every event is consumed here and never reaches them. The
	 * listener is told false only while BleManager.INSTANCE.busy is false. Returning true keeps the
	 * rest of the gesture coming here.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isChildClickable()) {
			notifyChildTouch(true);
			return super.dispatchTouchEvent(ev);
		} else if (!BleManager.INSTANCE.busy) {
			notifyChildTouch(false);
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	public void setChildViewClickable(boolean clickable) {
		this.childClickable = clickable;
	}

	public void setOnChildViewTouchListener(OnChildViewTouchListener l) {
		this.touchListener = l;
	}

	private void notifyChildTouch(boolean clickable) {
		if (touchListener != null) {
			touchListener.onChildTouch(clickable);
		}
	}

	public interface OnChildViewTouchListener {
		public void onChildTouch(boolean childClickable);
	}

}
