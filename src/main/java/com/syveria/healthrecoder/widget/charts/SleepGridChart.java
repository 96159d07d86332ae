package com.syveria.healthrecoder.widget.charts;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Grid chart of the sleep stick charts. A touched x is labelled as its fraction of the padded
 * data width (0 at the left padding edge, 1 at the right one), which the stick charts turn into a
 * stick index. A chart can be linked to another one, which is kept.
 */
public class SleepGridChart extends GridChart implements ChartAttachListener {

	private GridChart linkedChart;

	public SleepGridChart(Context context) {
		super(context);
	}

	public SleepGridChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SleepGridChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private String widthFraction(Object x) {
		float value = Float.parseFloat(String.valueOf(x));
		return String.valueOf((value - getDataQuadrantPaddingStartX()) / getDataQuadrantPaddingWidth());
	}

	public String formatLabel(Object x) {
		return widthFraction(x);
	}

	public String formatAxisLabel(Object x) {
		return widthFraction(x);
	}

	public void setChart(GridChart chart) {
		this.linkedChart = chart;
	}

	public void attachChart(GridChart chart) {
		this.linkedChart = chart;
	}
}
