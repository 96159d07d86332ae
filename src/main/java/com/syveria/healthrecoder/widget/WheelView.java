/*
 * Draws a vertical picker of adapter items and turns touches into scrolling measured in items. A
 * drag feeds scrollItems directly. A release, or an animated setCurrentItem, runs a ValueAnimator
 * that feeds scrollItems in small increments until it ends on a whole item. scrollItems keeps
 * currentItem as the nearest item and scrollOffset as the remainder, and onDraw places the rows
 * from those two values. startScrolling and finishScrolling bracket each movement, so scroll
 * listeners get one start and one finish while changing listeners hear every item change.
 */
package com.syveria.healthrecoder.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.syveria.healthrecoder.widget.wheel.NumericWheelAdapter;
import com.syveria.healthrecoder.widget.wheel.OnWheelChangedListener;
import com.syveria.healthrecoder.widget.wheel.OnWheelScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel. A drag or fling scrolls the items; the item nearest the centre becomes
 * the current one (changing listeners are told at once) and the scroll listeners are told when
 * the wheel starts moving and when it has settled.
 */
public class WheelView extends View {

	/**
	 * Five rows fill the view height; getItemHeight divides by it, and onDraw also draws one row
	 * beyond each edge.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int SCROLL_DURATION = 300;

	private NumericWheelAdapter viewAdapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	// Scroll position past the current item, in items (-0.5 .. 0.5 while settled or dragged).
	private float scrollOffset = 0;
	private boolean scrolling = false;
	private float lastY;
	private VelocityTracker velocityTracker;
	private ValueAnimator animator;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setViewAdapter(NumericWheelAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** Selects an item; an index equal to the current one changes and tells nothing. */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Cyclic wheels wrap into range, e.g. index -1 with 10 items gives (-1 % 10 + 10) % 10
			// = 9.
			index = (index % count + count) % count;
		}
		if (index == currentItem) {
			return;
		}
		if (animated) {
			startScrolling();
			// The distance counts from the shown position, so a wheel dragged 0.3 past item 2 and
			// sent to item 5 scrolls 2.7 items.
			scrollSmoothly(index - currentItem - scrollOffset);
		} else {
			// Without animation the wheel snaps to the item and changing listeners are told at
			// once; scroll listeners hear nothing.
			scrollOffset = 0;
			changeItem(index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private float getItemHeight() {
		// Kept at least 1 so divisions by the row height stay finite before layout, while the
		// height is still 0.
		return Math.max(1, getHeight() / (float) VISIBLE_ITEMS);
	}

	private void changeItem(int index) {
		int old = currentItem;
		currentItem = index;
		invalidate();
		// Iterates over a copy, so a listener may add changing listeners while it is being told.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	/** Moves the wheel by the given number of items, making the nearest item current. */
	private void scrollItems(float delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Rounds the accumulated offset to whole items and keeps the rest, e.g. 0.2 plus a delta
		// of 0.5 is 0.7, one step, leaving -0.3 so the drawn position does not jump.
		scrollOffset += delta;
		int steps = Math.round(scrollOffset);
		int index = currentItem + steps;
		if (!cyclic) {
			// A non-cyclic wheel stops at its first or last item and drops the remainder, so
			// dragging past an end builds up no offset.
			int bounded = Math.max(0, Math.min(count - 1, index));
			if (bounded != index) {
				scrollOffset = 0;
				steps = bounded - currentItem;
				index = bounded;
			}
		}
		scrollOffset -= steps;
		index = (index % count + count) % count;
		if (index != currentItem) {
			changeItem(index);
		}
		invalidate();
	}

	private void startScrolling() {
		// Listeners are removed before cancel, because cancel would otherwise run the old
		// animator's end callback.
		if (animator != null) {
			animator.removeAllListeners();
			animator.cancel();
			animator = null;
		}
		// Scroll listeners hear started only once per movement, however many drags and animators
		// join it.
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		// The remainder is reset because the animation ends on a whole item.
		scrollOffset = 0;
		invalidate();
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	private void scrollSmoothly(float items) {
		final ValueAnimator anim = ValueAnimator.ofFloat(0, items);
		anim.setDuration(SCROLL_DURATION);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			// The animated value reached so far; each update scrolls only the difference, since
			// scrollItems adds to the offset.
			private float done = 0;

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				scrollItems(value - done);
				done = value;
			}
		});
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Only the animator that is still current finishes the movement.
				if (animator == anim) {
					animator = null;
					finishScrolling();
				}
			}
		});
		animator = anim;
		anim.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getItemsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Touching a moving wheel stops its animator but keeps the movement open, so lifting
			// the finger settles it and finishes it.
			if (animator != null) {
				startScrolling();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			startScrolling();
			scrollItems((lastY - event.getY()) / getItemHeight());
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			// Fling distance in items, with upward movement positive, e.g. an upward velocity of
			// 1000 px/s with 100 px rows gives 1000 / 100 / 5 = 2 items.
			float fling = -velocityTracker.getYVelocity() / getItemHeight() / 5;
			velocityTracker.recycle();
			velocityTracker = null;
			// A tap without a move leaves scrolling false, so no animator runs.
			if (scrolling) {
				// Animates to the whole item nearest offset plus fling, e.g. offset 0.3 and fling
				// 2 round to 2, a scroll of 1.7 items.
				scrollSmoothly(Math.round(scrollOffset + fling) - scrollOffset);
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		float itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x33FFFFFF);
		canvas.drawRect(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(itemHeight / 2);
		// k runs from -3 to 3, one row past each visible edge, so rows sliding in are drawn.
		for (int k = -VISIBLE_ITEMS / 2 - 1; k <= VISIBLE_ITEMS / 2 + 1; k++) {
			int index = currentItem + k;
			if (index < 0 || index >= count) {
				if (!cyclic) {
					continue;
				}
				index = (index % count + count) % count;
			}
			// Rows move up as the offset grows, so a positive offset shows later items.
			float y = centerY + (k - scrollOffset) * itemHeight;
			paint.setColor(viewAdapter.isCurrent(index) ? Color.WHITE : Color.GRAY);
			canvas.drawText(viewAdapter.getItemText(index), getWidth() / 2f, y + itemHeight / 6, paint);
		}
	}
}
