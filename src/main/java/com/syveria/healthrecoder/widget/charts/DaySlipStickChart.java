/*
 * Draws one night's sleep runs as sticks across the padded data quadrant, on top of what
 * super.onDraw draws. drawSticks sums the non-negative minutes, gives each run a width in
 * proportion, a height from its state and a gradient by state. When tips are on it marks the first
 * run's start time and the last run's end time with icons at the bottom corners. setStickData and
 * setDisplayTips only store values; the caller must invalidate to redraw.
 */
package com.syveria.healthrecoder.widget.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.syveria.healthrecoder.R;
import com.syveria.healthrecoder.entity.MinLogEntity;

import java.util.ArrayList;

/**
 * One night as sticks side by side, one per run of a sleep state. A stick is as wide as its share
 * of the night's minutes; deep sleep is full height, light sleep two thirds, awake one third, in
 * the colours of the week and month charts.
 */
public class DaySlipStickChart extends SleepGridChart {

	/**
	 * Runs in time order; the first supplies the start tip and the last the end tip.
	 */
	protected ArrayList<MinLogEntity> stickData;

	// 显示起止时间
	protected boolean displayTips = false;

	public DaySlipStickChart(Context context) {
		super(context);
	}

	public DaySlipStickChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DaySlipStickChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void drawSticks(Canvas canvas) {
		if (stickData == null || stickData.size() == 0) {
			return;
		}
		int total = 0;
		for (MinLogEntity e : stickData) {
			// Negative minutes count as zero here and in the widths, so the widths add up to the
			// padded width.
			total += Math.max(0, e.getMinutes());
		}
		Paint paint = new Paint();
		float currentX = getDataQuadrantPaddingStartX();
		float bottom = getDataQuadrantPaddingEndY();
		// Each width is the padded width times the run's minutes over the total, e.g. 60 of 480
		// minutes across 960 px is 120 px; x then advances by that width.
		for (MinLogEntity e : stickData) {
			// Equal widths when no run has minutes.
			float stickWidth = total > 0 ? getDataQuadrantPaddingWidth() * Math.max(0, e.getMinutes()) / total
					: getDataQuadrantPaddingWidth() / stickData.size();
			// State 2 fills the full padded height, state 1 two thirds and state 0 one third, e.g.
			// with 300 px state 1 is (1 + 1) / 3 * 300 = 200 px tall.
			float top = bottom - getDataQuadrantPaddingHeight() * (e.getState() + 1) / 3f;
			int[] colors;
			if (e.getState() == 2) {
				colors = new int[]{Color.parseColor("#BB285CB3"), Color.parseColor("#BB8273D1")};
			} else if (e.getState() == 1) {
				colors = new int[]{Color.parseColor("#BB4871BC"), Color.parseColor("#BB45DDE3")};
			} else {
				colors = new int[]{Color.parseColor("#BBEEC17A"), Color.parseColor("#BBDA953B")};
			}
			paint.setShader(new LinearGradient(currentX, top, currentX + stickWidth, bottom, colors, null,
					Shader.TileMode.REPEAT));
			// Sticks narrower than 2 px are drawn as a line at their left edge, so very short runs
			// stay visible.
			if (stickWidth >= 2) {
				canvas.drawRect(currentX, top, currentX + stickWidth, bottom, paint);
			} else {
				canvas.drawLine(currentX, top, currentX, bottom, paint);
			}
			currentX += stickWidth;
		}

		// Both tips sit at the bottom of the data quadrant: the start icon at the left padded edge
		// and the end icon at the right, each with its time drawn over it.
		if (displayTips) {
			String tipsFrom = stickData.get(0).getStartTime();
			String tipsEnd = stickData.get(stickData.size() - 1).getEndTime();
			Paint textPaint = new Paint();
			textPaint.setColor(Color.BLACK);
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(24);

			Bitmap startIcon = BitmapFactory.decodeResource(getResources(), R.drawable.dsleepl);
			canvas.drawBitmap(startIcon, getDataQuadrantPaddingStartX(), getDataQuadrantHeight() - startIcon.getHeight(), new Paint());
			canvas.drawText(tipsFrom, getDataQuadrantPaddingStartX() + startIcon.getWidth() / 4 - 28,
					getDataQuadrantHeight() - startIcon.getHeight() / 4, textPaint);

			Bitmap endIcon = BitmapFactory.decodeResource(getResources(), R.drawable.dsleepr);
			canvas.drawBitmap(endIcon, getDataQuadrantPaddingEndX() - endIcon.getWidth(), getDataQuadrantHeight() - endIcon.getHeight(), new Paint());
			canvas.drawText(tipsEnd, getDataQuadrantPaddingEndX() - endIcon.getWidth() / 3 - 28,
					getDataQuadrantHeight() - endIcon.getHeight() / 4, textPaint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The sticks are drawn after super.onDraw, so they cover the grid lines.
		drawSticks(canvas);
	}

	public void setDisplayTips(boolean displayTips) {
		this.displayTips = displayTips;
	}

	// 设置数据
	public void setStickData(ArrayList<MinLogEntity> data) {
		// The list is kept as given, so later changes to it show at the next draw.
		this.stickData = data;
	}
}
