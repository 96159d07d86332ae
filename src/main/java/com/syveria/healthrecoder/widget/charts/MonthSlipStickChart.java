/*
 * Draws a stacked bar chart of sleep summaries, one column per PeriodSummary, on top of the grid
 * drawn by SleepGridChart. setStickData stores the list, shows every entry and raises maxValue to
 * the largest total. onDraw then paints the grid and calls drawSticks, which maps each segment
 * into the data quadrant using minValue and maxValue. Axis labels and getSelectedIndex turn a
 * horizontal fraction from the parent into an index within the visible window starting at
 * displayFrom. onTouchEvent forwards touches to the parent, dropping moves of one pixel or less.
 */
package com.syveria.healthrecoder.widget.charts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.syveria.healthrecoder.R;
import com.syveria.healthrecoder.entity.PeriodSummary;

import java.util.ArrayList;

public class MonthSlipStickChart extends SleepGridChart {

	/**
	 * Vertical range used to map values to screen y. setStickData only ever raises maxValue, and
	 * minValue stays 0 unless setMinValue is called.
	 */
	protected double maxValue, minValue;

	// 开始展示的坐标(索引号)
	protected int displayFrom = 0;

	// 需要展示的条数
	protected int displayNumber = 7;

	protected int minDisplayNumber = 20;

	// 两个柱形之间的间距(像素)
	protected int stickSpacing = 0;

	// 堆图数据
	protected ArrayList<PeriodSummary> stickDataList;

	/**
	 * When set, drawSticks also draws the first and last date range text with start and end icons
	 * along the bottom of the quadrant.
	 */
	protected boolean displayTips = false;

	// 上一次触碰的坐标
	protected PointF lastTouchPoint;

	private int stickBorderColor = Color.RED;

	private int stickFillColor = Color.RED;

	public MonthSlipStickChart(Context context) {
		super(context);
	}

	public MonthSlipStickChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MonthSlipStickChart(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public String formatAxisLabel(Object obj) {
		// The parent's label is parsed as a float and treated as a fraction of the width. For
		// example, 0.5 with 7 visible sticks gives floor(3.5) = 3, then displayFrom is added. The
		// clamp keeps a fraction of exactly 1 or below 0 inside the visible window.
		float rate = Float.valueOf(super.formatAxisLabel(obj));
		int index = (int) Math.floor(rate * displayNumber);
		if (index >= displayNumber)
			index = displayNumber - 1;
		else if (index < 0)
			index = 0;
		index += displayFrom;
		return String.valueOf(stickDataList.get(index).getWeekLabel());
	}

	protected void drawSticks(Canvas canvas) {
		if (stickDataList == null) return; 
		if (stickDataList.size() == 0)  return; 
		Paint paint = new Paint();

		// 每个Stick的宽度(像素)
		float columnWidth = (getDataQuadrantPaddingWidth() - stickSpacing
				* (displayNumber - 1))
				/ displayNumber;
		float startX = getDataQuadrantPaddingStartX();
		PeriodSummary periodSummary;
		float top, bottom;
		// Each column stacks three segments from the zero line upward: wakeup, then light above
		// it, then deep on top. Each segment's bottom is the previous segment's top, so the column
		// height equals the sum of the three totals. Indexes displayFrom to displayFrom +
		// displayNumber - 1 must exist in the list.
		for (int i = displayFrom; i < displayFrom + displayNumber; i++) {
			// top and bottom are a segment's screen y values. With minValue 0, maxValue 600 and a
			// 300 px quadrant starting at 20, a value of 150 maps to (1 - 0.25) * 300 + 20 = 245.
			periodSummary = stickDataList.get(i);

			// Wakeup top
			top = (float) ((1 - (periodSummary.getWakeupTotal() - minValue)
					/ (maxValue - minValue))
					* getDataQuadrantPaddingHeight() + getDataQuadrantPaddingStartY());
			// Wakeup bottom
			bottom = (float) ((1 - (0 - minValue)
					/ (maxValue - minValue))
					* getDataQuadrantPaddingHeight() + getDataQuadrantPaddingStartY());
			int[] yellow = { Color.parseColor("#BBEEC17A"),
					Color.parseColor("#BBDA953B") };
			// The gradient runs diagonally across the segment's own rectangle, so each segment is
			// shaded independently of its neighbours.
			paint.setShader(new LinearGradient(startX, top, startX
					+ columnWidth, bottom, yellow, null, Shader.TileMode.REPEAT)); // 一个材质,打造出一个线性梯度沿著一条线。
			// Columns narrower than 2 px are drawn as a single line at startX, so a stick stays
			// visible when many are shown.
			if (columnWidth >= 2) {
				canvas.drawRect(startX, top, startX + columnWidth, bottom, paint);
			} else {
				canvas.drawLine(startX, top, startX, bottom, paint);
			}

			// Light top
			top = (float) ((1 - (periodSummary.getWakeupTotal() + periodSummary
					.getLightTotal() - minValue)
					/ (maxValue - minValue))
					* getDataQuadrantPaddingHeight() + getDataQuadrantPaddingStartY());
			// Light bottom
			bottom = (float) ((1 - (periodSummary.getWakeupTotal() - minValue)
					/ (maxValue - minValue))
					* getDataQuadrantPaddingHeight() + getDataQuadrantPaddingStartY());
			int[] green = { Color.parseColor("#BB4871BC"),
					Color.parseColor("#BB45DDE3") };
			paint.setShader(new LinearGradient(startX, top, startX + columnWidth,
					bottom, green, null, Shader.TileMode.REPEAT)); // 一个材质,打造出一个线性梯度沿著一条线。
			if (columnWidth >= 2) {
				canvas.drawRect(startX, top, startX + columnWidth, bottom, paint); 
			} else {
				canvas.drawLine(startX, top, startX, bottom, paint); 
			}

			// Deep top
			top = (float) ((1 - (periodSummary.getWakeupTotal()
					+ periodSummary.getLightTotal() + periodSummary
					.getDeepTotal() - minValue)
					/ (maxValue - minValue))
					* getDataQuadrantPaddingHeight() + getDataQuadrantPaddingStartY());
			// Deep bottom
			bottom = (float) ((1 - (periodSummary.getWakeupTotal()
					+ periodSummary.getLightTotal() - minValue)
					/ (maxValue - minValue))
					* getDataQuadrantPaddingHeight() + getDataQuadrantPaddingStartY());
			int[] blue = { Color.parseColor("#BB285CB3"),
					Color.parseColor("#BB8273D1") };// 蓝色渐变
			paint.setShader(new LinearGradient(startX, top, startX
					+ columnWidth, bottom, blue, null, Shader.TileMode.REPEAT)); // 一个材质,打造出一个线性梯度沿著一条线。
			if (columnWidth >= 2) {
				canvas.drawRect(startX, top, startX + columnWidth, bottom, paint);
			} else {
				canvas.drawLine(startX, top, startX, bottom, paint);
			} 

			if (displayTips) {
				// The start label is the first five characters of the first entry's date range,
				// and the end label is everything from index 6 of the last visible entry's range.
				// Both therefore depend on the date range string format.
				String start = stickDataList.get(0).getDateRange()
						.substring(0, 5);
				String end = stickDataList.get(displayNumber - 1)
						.getDateRange().substring(6);

				Paint shadePaint = new Paint();
				shadePaint.setColor(Color.WHITE);
				shadePaint.setAlpha(80);
				shadePaint.setStyle(Paint.Style.FILL);

				Paint textPaint = new Paint();
				textPaint.setColor(Color.BLACK);
				textPaint.setAntiAlias(true);
				textPaint.setTextSize(24);

				Resources res = getResources();
				Bitmap startIcon = BitmapFactory.decodeResource(res,
						R.drawable.dsleepl);
				// The icons sit flush with the bottom of the quadrant at its left and right
				// padding edges, and the text is placed at fixed offsets over them.
				canvas.drawBitmap(startIcon, getDataQuadrantPaddingStartX(),
						getDataQuadrantHeight() - startIcon.getHeight(), new Paint());

				canvas.drawText(start, getDataQuadrantPaddingStartX() + startIcon.getWidth()/4 -28, getDataQuadrantHeight()
						- startIcon.getHeight() / 4, textPaint);

				Bitmap endIcon = BitmapFactory.decodeResource(res,
						R.drawable.dsleepr);
				canvas.drawBitmap(endIcon, getDataQuadrantPaddingEndX()
						- endIcon.getWidth(), getDataQuadrantHeight()
						- endIcon.getHeight(), new Paint());

				canvas.drawText(end, getDataQuadrantPaddingEndX()
						- endIcon.getWidth() / 3 - 28, getDataQuadrantHeight()
						- endIcon.getHeight() / 4, textPaint);
			}

			// Moves to the next column's left edge, so the last column ends exactly at the
			// quadrant's padded end.
			startX += (stickSpacing + columnWidth);
		} 
	}

	@Override
	public void setChart(GridChart chart) {
		// Turns off the parent's vertical cross line before the chart is attached.
		super.setDisplayCrossYOnTouch(false);
		super.setChart(chart);
	}

	public int getDisplayFrom() {
		return displayFrom;
	}

	public int getDisplayNumber() {
		return displayNumber;
	}

	public boolean getDisplayTips() {
		return displayTips;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public int getMinDisplayNumber() {
		return minDisplayNumber;
	}

	public double getMinValue() {
		return minValue;
	}

	public int getSelectedIndex() {
		// With no touch yet, the first index of the list is reported rather than the first visible
		// one.
		if (super.getTouchPoint() == null)
			return 0;
		// Uses the same fraction-to-index mapping as formatAxisLabel, applied to the touch x.
		int index = (int) Math.floor(Float.valueOf(super.formatAxisLabel(super
				.getTouchPoint().x))
				* displayNumber);
		if (index >= displayNumber)
			index = displayNumber - 1;
		else if (index < 0)
			index = 0;
		return index + displayFrom;
	}

	public int getStickBorderColor() {
		return stickBorderColor;
	}
	
	public ArrayList<PeriodSummary> getStickData() {
		return stickDataList;
	}

	public int getStickFillColor() {
		return stickFillColor;
	}

	public int getStickSpacing() {
		return stickSpacing;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawSticks(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An empty chart returns false, so later events of the gesture are not delivered to this
		// view.
		if (stickDataList == null || stickDataList.size() == 0) {
			return false;
		}
		int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (event.getPointerCount() == 1) {
				// Only ACTION_DOWN sets lastTouchPoint, and ACTION_MOVE reads it, so moves rely on
				// a preceding single-finger down.
				lastTouchPoint = new PointF(event.getX(), event.getY());
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			return super.onTouchEvent(event);
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1) {
				float xOffset = Math.abs(event.getX() - lastTouchPoint.x);
				float yOffset = Math.abs(event.getY() - lastTouchPoint.y);
				// Moves of one pixel or less on both axes are dropped. Only a forwarded move
				// updates the reference point, so slow drags still accumulate until they pass the
				// threshold.
				if (xOffset > 1 || yOffset > 1) {
					super.onTouchEvent(event);
					lastTouchPoint = new PointF(event.getX(), event.getY());
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			return super.onTouchEvent(event);
		}
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}

	public void setDisplayFrom(int displayFrom) {
		this.displayFrom = displayFrom;
	}

	public void setDisplayNumber(int displayNumber) {
		this.displayNumber = displayNumber;
	}

	public void setDisplayTips(boolean displayTips) {
		this.displayTips = displayTips;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public void setMinDisplayNumber(int minDisplayNumber) {
		this.minDisplayNumber = minDisplayNumber;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public void setStickBorderColor(int stickBorderColor) {
		this.stickBorderColor = stickBorderColor;
	}
	
	public void setStickData(ArrayList<PeriodSummary> stickData) {
		this.stickDataList = stickData;
		// Every entry becomes visible, and stickData must not be null. For example, totals 420,
		// 510 and 380 with maxValue 0 leave maxValue at 510, while an earlier larger maxValue
		// would be kept.
		this.displayNumber = stickData.size();
		for (int i = 0; i < stickData.size(); i++) {
			if (maxValue < stickData.get(i).getTotal()) {
				maxValue = stickData.get(i).getTotal();
			}
		}
	}

	public void setStickFillColor(int stickFillColor) {
		this.stickFillColor = stickFillColor;
	}

	public void setStickSpacing(int stickSpacing) {
		this.stickSpacing = stickSpacing;
	}
}
