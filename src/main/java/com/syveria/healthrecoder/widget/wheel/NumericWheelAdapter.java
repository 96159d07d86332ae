package com.syveria.healthrecoder.widget.wheel;

import android.content.Context;

/**
 * Items min..max of a wheel; item i shows min + i. currentIndex is the highlighted item.
 */
public class NumericWheelAdapter {

	private final int minValue;
	private final int maxValue;
	private final int currentIndex;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, int currentIndex) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.currentIndex = currentIndex;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public String getItemText(int index) {
		return String.valueOf(minValue + index);
	}

	public boolean isCurrent(int index) {
		return index == currentIndex;
	}
}
