package com.syveria.healthrecoder.widget.wheel;

import com.syveria.healthrecoder.widget.WheelView;

/**
 * Told when the current item of a wheel changes.
 */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
