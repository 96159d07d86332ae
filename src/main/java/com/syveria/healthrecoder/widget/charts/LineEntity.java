/*
 * Holds one chart series: a title, a colour as an int, a list of points of any type, and a display
 * flag that starts true, so a new line is drawn until it is switched off.
 */
package com.syveria.healthrecoder.widget.charts;

import java.io.Serializable;
import java.util.List;

/**
 * One line of a line chart: title, colour, points and whether it is shown.
 */
public class LineEntity<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private int lineColor;
	private List<T> lineData;
	/**
	 * SlipLineChart.onDraw skips a line only when this is false, or when the line or its data is
	 * null.
	 */
	private boolean display = true;

	public LineEntity() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getLineColor() {
		return lineColor;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public List<T> getLineData() {
		return lineData;
	}

	public void setLineData(List<T> lineData) {
		this.lineData = lineData;
	}

	public boolean isDisplay() {
		return display;
	}

	public void setDisplay(boolean display) {
		this.display = display;
	}
}
