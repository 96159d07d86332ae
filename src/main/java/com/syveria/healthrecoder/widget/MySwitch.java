/*
 * Draws a two-state switch from three bitmaps and sets its state when a touch is released. The
 * track bitmap fixes the view's size, and the thumb sits at its left edge when off or its right
 * edge when on. A touch that starts beyond the track's right or bottom edge is refused, and on
 * ACTION_UP the finger's half of the track picks the state. The listener hears only changes made
 * by touch; updateState and setSwitchState set the state without it.
 */
package com.syveria.healthrecoder.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syveria.healthrecoder.R;

public class MySwitch extends View implements View.OnTouchListener {

	private Bitmap onThumb;
	private Bitmap offThumb;
	private Bitmap trackBitmap;

	private boolean switchState = false;
	private boolean hasSwitchListener = false;

	private OnSwitchListener switchListener;

	public MySwitch(Context context) {
		super(context);
		init();
	}

	public MySwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MySwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		this.setOnTouchListener(this);
		loadBitmaps();
	}

	public void loadBitmaps() {

		onThumb = BitmapFactory.decodeResource(getResources(), R.drawable.s1);
		offThumb = BitmapFactory.decodeResource(getResources(), R.drawable.s0);
		trackBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sbo);
	}

	public void updateState(boolean state) {
		this.switchState = state;
		
		invalidate(); //force onDraw
	}

	public boolean getSwitchState() {
		return this.switchState;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		canvas.drawBitmap(trackBitmap, 0f, 0f, paint);
		Bitmap bitmap = this.offThumb;
		float left = 0f;
		if (this.switchState) {
			bitmap = this.onThumb;
			// The on thumb is right-aligned using the off thumb's width.
			left = trackBitmap.getWidth() - this.offThumb.getWidth();
		}
		canvas.drawBitmap(bitmap, left, .5f, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's measure specs are ignored, so the view is always the track bitmap's size.
		setMeasuredDimension(trackBitmap.getWidth(), trackBitmap.getHeight());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Keeps parents such as scrolling containers from taking over the drag.
		v.getParent().requestDisallowInterceptTouchEvent(true);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (event.getX() > trackBitmap.getWidth()
					|| event.getY() > trackBitmap.getHeight())
				return false;
			break;
		case MotionEvent.ACTION_UP:
			boolean oldState = this.switchState;
			// Integer half of the track width: on an 80 px track, lifting at x 40 or more turns it
			// on.
			if (event.getX() >= (trackBitmap.getWidth() / 2)) {
				switchState = true;
			} else {
				switchState = false;
			}

			if (hasSwitchListener && (oldState != switchState)) {
				switchListener.onSwitchChanged(switchState);
			}

			break;
		}
		invalidate();
		return true;
	}

	public void setOnSwitchListener(OnSwitchListener l) {
		this.switchListener = l;
		hasSwitchListener = true;
	}

	public void setSwitchState(boolean state) {
		// Unlike updateState this calls no invalidate, so the old state stays drawn until
		// something else redraws.
		this.switchState = state;
	}

	public interface OnSwitchListener {
		public void onSwitchChanged(boolean switchSate);
	}

}
