/*
 * Draws line series over a sliding window of points. onDraw lets GridChart draw the grid first. It
 * then joins the neighbouring points of each displayed line with straight segments, and last
 * writes X titles under the data area. xOf spaces indices displayFrom onward evenly across the
 * padded data width. yOf maps values linearly between minValue and maxValue. The setters only
 * store state, so values set after a draw show on the next draw.
 */
package com.syveria.healthrecoder.widget.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.syveria.healthrecoder.entity.SportMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Line chart over a window of points (displayFrom, displayNumber points wide), values scaled
 * between minValue and maxValue. In summary mode (huizong) the X titles are the dates of the
 * given records, point 0 being the seed point before the first record.
 */
public class SlipLineChart extends GridChart {

	protected List<LineEntity<DateValueEntity>> linesData;
	protected int displayFrom = 0;
	protected int displayNumber = 0;
	protected int minDisplayNumber = 0;
	protected int zoomBaseLine = 0;
	protected double maxValue = 1;
	protected double minValue = 0;
	protected boolean huizong = false;
	protected ArrayList<SportMessage> sportMessages;

	public SlipLineChart(Context context) {
		super(context);
	}

	public SlipLineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlipLineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With fewer than two points there is no segment, and the step below would divide by zero,
		// so only the grid is drawn.
		if (linesData == null || displayNumber < 2) {
			return;
		}
		// Gap between neighbouring points: a padded width of 300 and 4 points give 100 per step.
		float step = getDataQuadrantPaddingWidth() / (displayNumber - 1);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2);
		// Titles come from the last displayed line that has data. They stay null when no line
		// qualifies, which skips the title pass.
		List<DateValueEntity> titles = null;
		for (LineEntity<DateValueEntity> line : linesData) {
			if (line == null || !line.isDisplay() || line.getLineData() == null) {
				continue;
			}
			List<DateValueEntity> data = line.getLineData();
			titles = data;
			paint.setColor(line.getLineColor());
			// Clamped to the list size, so a window running past the data draws only the points
			// that exist.
			int end = Math.min(displayFrom + displayNumber, data.size());
			// Starts one past displayFrom because each segment joins point i-1 to point i.
			for (int i = displayFrom + 1; i < end; i++) {
				canvas.drawLine(xOf(i - 1, step), yOf(data.get(i - 1).getValue()),
						xOf(i, step), yOf(data.get(i).getValue()), paint);
			}
		}
		if (titles != null && isDisplayLongitudeTitle() && getAxisXTitleQuadrantHeight() > 0) {
			Paint font = new Paint();
			font.setAntiAlias(true);
			font.setColor(getLongitudeFontColor());
			font.setTextSize(getLongitudeFontSize());
			font.setTextAlign(Paint.Align.CENTER);
			int end = Math.min(displayFrom + displayNumber, titles.size());
			// Left edge of the free room. Each drawn title moves it to its right end plus an 8
			// pixel gap.
			float free = getDataQuadrantPaddingStartX();
			for (int i = displayFrom; i < end; i++) {
				String title = titles.get(i).getDate();
				// In huizong mode index i shows the part before the first space of record i-1's
				// date. Index 0, and any index past the records, gets an empty title.
				if (huizong && sportMessages != null) {
					title = i >= 1 && i - 1 < sportMessages.size() ? sportMessages.get(i - 1).getDate().split(" ")[0] : "";
				}
				// A title that would overlap the one drawn before it is left out.
				float width = font.measureText(title == null ? "" : title);
				// The centre is clamped so the whole text stays inside the padded width: a 40
				// pixel title at the left edge is centred 20 pixels in.
				float x = Math.min(Math.max(xOf(i, step), getDataQuadrantPaddingStartX() + width / 2),
						getDataQuadrantPaddingEndX() - width / 2);
				if (title == null || title.length() == 0 || x - width / 2 < free) {
					continue;
				}
				canvas.drawText(title, x, getDataQuadrantEndY() + getAxisXTitleQuadrantHeight() - 8, font);
				free = x + width / 2 + 8;
			}
		}
	}

	private float xOf(int i, float step) {
		return getDataQuadrantPaddingStartX() + (i - displayFrom) * step;
	}

	/**
	 * The scale is flipped because screen y grows downward. With minValue 0 and maxValue 100, a
	 * value of 50 lands at the vertical middle of the padded area and 100 at its top.
	 */
	private float yOf(float value) {
		return (float) ((1 - (value - minValue) / (maxValue - minValue))
				* getDataQuadrantPaddingHeight() + getDataQuadrantPaddingStartY());
	}

	public void setLinesData(List<LineEntity<DateValueEntity>> linesData) {
		this.linesData = linesData;
	}

	public void setDisplayFrom(int displayFrom) {
		this.displayFrom = displayFrom;
	}

	public void setDisplayNumber(int displayNumber) {
		this.displayNumber = displayNumber;
	}

	public void setMinDisplayNumber(int minDisplayNumber) {
		this.minDisplayNumber = minDisplayNumber;
	}

	public void setZoomBaseLine(int zoomBaseLine) {
		this.zoomBaseLine = zoomBaseLine;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public void setHuizong(boolean huizong) {
		this.huizong = huizong;
	}

	public void setSportMessages(ArrayList<SportMessage> sportMessages) {
		this.sportMessages = sportMessages;
	}
}
