package com.syveria.healthrecoder.widget.wheel;

import com.syveria.healthrecoder.widget.WheelView;

/**
 * Told when a wheel starts and stops scrolling, by a drag, a fling or an animated selection.
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
