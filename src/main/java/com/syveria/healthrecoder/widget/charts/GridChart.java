/*
 * Lays out a chart area from the view size. The data quadrant is the view minus the Y title
 * column, left or right by axisYPosition, and minus the X title row at the bottom; the padded data
 * quadrant takes the four paddings off that. onDraw draws the border, the two axes, three inner
 * grid lines each way inside the padded quadrant, and cross lines at the last touch point.
 * Subclasses place their data through the public quadrant getters. Setters store values without
 * invalidating, so callers must redraw.
 */
package com.syveria.healthrecoder.widget.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Base of the charts: border, axes, grid lines and the data quadrant, the area left for the data
 * once the title areas and paddings are taken off. A touch sets the touch point and draws a cross
 * line when a cross flag is on; with both cross flags off touches are not consumed.
 */
public class GridChart extends View {

	public static final int AXIS_X_POSITION_BOTTOM = 2;
	/**
	 * onDraw and the quadrant getters test only for AXIS_Y_POSITION_RIGHT; any other value lays
	 * out as left.
	 */
	public static final int AXIS_Y_POSITION_LEFT = 4;
	public static final int AXIS_Y_POSITION_RIGHT = 8;

	private static final int GRID_LINES = 4;

	private int axisXColor = Color.GRAY;
	private int axisYColor = Color.GRAY;
	private int borderColor = Color.GRAY;
	private int longitudeColor = Color.DKGRAY;
	private int latitudeColor = Color.DKGRAY;
	private int longitudeFontColor = Color.WHITE;
	private int latitudeFontColor = Color.WHITE;
	private int longitudeFontSize = 12;

	private boolean displayBorder = true;
	private boolean displayLongitude = true;
	private boolean displayLatitude = true;
	private boolean displayLongitudeTitle = true;
	private boolean displayLatitudeTitle = true;
	private boolean displayCrossXOnTouch = false;
	private boolean displayCrossYOnTouch = false;

	/**
	 * Paddings shrink only the padded quadrant used for grid lines and data; the axes and cross
	 * lines use the unpadded quadrant.
	 */
	private float dataQuadrantPaddingTop = 0;
	private float dataQuadrantPaddingBottom = 0;
	private float dataQuadrantPaddingLeft = 0;
	private float dataQuadrantPaddingRight = 0;
	/**
	 * Width of the Y title column, taken off the left or the right side according to
	 * axisYPosition.
	 */
	private float axisYTitleQuadrantWidth = 0;
	/**
	 * Height of the X title row, taken off the bottom of the view.
	 */
	private float axisXTitleQuadrantHeight = 0;
	private int axisXPosition = AXIS_X_POSITION_BOTTOM;
	private int axisYPosition = AXIS_Y_POSITION_LEFT;

	/**
	 * Last single-pointer down or move position; null until the first such touch.
	 */
	private PointF touchPoint;

	public GridChart(Context context) {
		super(context);
	}

	public GridChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		float startX = getDataQuadrantStartX();
		float endX = getDataQuadrantEndX();
		float endY = getDataQuadrantEndY();
		if (displayBorder) {
			paint.setColor(borderColor);
			// Minus 1 keeps the right and bottom strokes inside the view.
			canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, paint);
		}
		paint.setColor(axisXColor);
		canvas.drawLine(startX, endY, endX, endY, paint);
		paint.setColor(axisYColor);
		// The Y axis runs from the top down to the X axis, on the edge between the data and the
		// title column.
		float axisY = axisYPosition == AXIS_Y_POSITION_RIGHT ? endX : startX;
		canvas.drawLine(axisY, 0, axisY, endY, paint);
		if (displayLongitude) {
			paint.setColor(longitudeColor);
			float step = getDataQuadrantPaddingWidth() / GRID_LINES;
			// i runs from 1 to 3, which leaves out the quadrant edges.
			for (int i = 1; i < GRID_LINES; i++) {
				float x = getDataQuadrantPaddingStartX() + i * step;
				canvas.drawLine(x, getDataQuadrantPaddingStartY(), x, getDataQuadrantPaddingEndY(), paint);
			}
		}
		if (displayLatitude) {
			paint.setColor(latitudeColor);
			float step = getDataQuadrantPaddingHeight() / GRID_LINES;
			for (int i = 1; i < GRID_LINES; i++) {
				float y = getDataQuadrantPaddingStartY() + i * step;
				canvas.drawLine(getDataQuadrantPaddingStartX(), y, getDataQuadrantPaddingEndX(), y, paint);
			}
		}
		// The cross stays at the last point after the finger lifts, since touchPoint is not
		// cleared.
		if (touchPoint != null) {
			paint.setColor(Color.WHITE);
			if (displayCrossXOnTouch) {
				canvas.drawLine(touchPoint.x, 0, touchPoint.x, endY, paint);
			}
			if (displayCrossYOnTouch) {
				canvas.drawLine(startX, touchPoint.y, endX, touchPoint.y, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!displayCrossXOnTouch && !displayCrossYOnTouch) {
			// With both cross flags off, the View default handles the touch.
			return super.onTouchEvent(event);
		}
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)
				&& event.getPointerCount() == 1) {
			touchPoint = new PointF(event.getX(), event.getY());
			invalidate();
		}
		// While a cross flag is on every event is consumed, ACTION_DOWN included, so the rest of
		// the gesture comes to this view.
		return true;
	}

	public float getDataQuadrantStartX() {
		// With the title column on the right the data starts at 0; otherwise it starts after the
		// column.
		return axisYPosition == AXIS_Y_POSITION_RIGHT ? 0 : axisYTitleQuadrantWidth;
	}

	public float getDataQuadrantEndX() {
		// e.g. width 500 with a 60 px title column on the right gives an end of 440.
		return getWidth() - (axisYPosition == AXIS_Y_POSITION_RIGHT ? axisYTitleQuadrantWidth : 0);
	}

	public float getDataQuadrantStartY() {
		return 0;
	}

	public float getDataQuadrantEndY() {
		// e.g. height 300 with a 40 px X title row puts the X axis at 260.
		return getHeight() - axisXTitleQuadrantHeight;
	}

	public float getDataQuadrantWidth() {
		return getDataQuadrantEndX() - getDataQuadrantStartX();
	}

	public float getDataQuadrantHeight() {
		return getDataQuadrantEndY() - getDataQuadrantStartY();
	}

	public float getDataQuadrantPaddingStartX() {
		return getDataQuadrantStartX() + dataQuadrantPaddingLeft;
	}

	public float getDataQuadrantPaddingEndX() {
		return getDataQuadrantEndX() - dataQuadrantPaddingRight;
	}

	public float getDataQuadrantPaddingStartY() {
		return getDataQuadrantStartY() + dataQuadrantPaddingTop;
	}

	public float getDataQuadrantPaddingEndY() {
		// Bottom of the padded quadrant, the baseline the stick chart stands its sticks on.
		return getDataQuadrantEndY() - dataQuadrantPaddingBottom;
	}

	public float getDataQuadrantPaddingWidth() {
		// e.g. a data quadrant from 60 to 500 with paddings 10 and 20 gives 70 to 480, a width of
		// 410.
		return getDataQuadrantPaddingEndX() - getDataQuadrantPaddingStartX();
	}

	public float getDataQuadrantPaddingHeight() {
		return getDataQuadrantPaddingEndY() - getDataQuadrantPaddingStartY();
	}

	public PointF getTouchPoint() {
		return touchPoint;
	}

	public int getLongitudeFontColor() {
		return longitudeFontColor;
	}

	public int getLongitudeFontSize() {
		return longitudeFontSize;
	}

	public boolean isDisplayLongitudeTitle() {
		return displayLongitudeTitle;
	}

	public float getAxisXTitleQuadrantHeight() {
		return axisXTitleQuadrantHeight;
	}

	public void setAxisXColor(int axisXColor) {
		this.axisXColor = axisXColor;
	}

	public void setAxisYColor(int axisYColor) {
		this.axisYColor = axisYColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public void setLongitudeColor(int longitudeColor) {
		this.longitudeColor = longitudeColor;
	}

	public void setLatitudeColor(int latitudeColor) {
		this.latitudeColor = latitudeColor;
	}

	public void setLongitudeFontColor(int longitudeFontColor) {
		this.longitudeFontColor = longitudeFontColor;
	}

	public void setLatitudeFontColor(int latitudeFontColor) {
		this.latitudeFontColor = latitudeFontColor;
	}

	public void setLongitudeFontSize(int longitudeFontSize) {
		this.longitudeFontSize = longitudeFontSize;
	}

	public void setDisplayBorder(boolean displayBorder) {
		this.displayBorder = displayBorder;
	}

	public void setDisplayLongitude(boolean displayLongitude) {
		this.displayLongitude = displayLongitude;
	}

	public void setDisplayLatitude(boolean displayLatitude) {
		this.displayLatitude = displayLatitude;
	}

	public void setDisplayLongitudeTitle(boolean displayLongitudeTitle) {
		this.displayLongitudeTitle = displayLongitudeTitle;
	}

	public void setDisplayLatitudeTitle(boolean displayLatitudeTitle) {
		this.displayLatitudeTitle = displayLatitudeTitle;
	}

	public void setDisplayCrossXOnTouch(boolean displayCrossXOnTouch) {
		this.displayCrossXOnTouch = displayCrossXOnTouch;
	}

	public void setDisplayCrossYOnTouch(boolean displayCrossYOnTouch) {
		this.displayCrossYOnTouch = displayCrossYOnTouch;
	}

	public void setDataQuadrantPaddingTop(float dataQuadrantPaddingTop) {
		this.dataQuadrantPaddingTop = dataQuadrantPaddingTop;
	}

	public void setDataQuadrantPaddingBottom(float dataQuadrantPaddingBottom) {
		this.dataQuadrantPaddingBottom = dataQuadrantPaddingBottom;
	}

	public void setDataQuadrantPaddingLeft(float dataQuadrantPaddingLeft) {
		this.dataQuadrantPaddingLeft = dataQuadrantPaddingLeft;
	}

	public void setDataQuadrantPaddingRight(float dataQuadrantPaddingRight) {
		this.dataQuadrantPaddingRight = dataQuadrantPaddingRight;
	}

	public void setAxisYTitleQuadrantWidth(float axisYTitleQuadrantWidth) {
		this.axisYTitleQuadrantWidth = axisYTitleQuadrantWidth;
	}

	public void setAxisXTitleQuadrantHeight(float axisXTitleQuadrantHeight) {
		this.axisXTitleQuadrantHeight = axisXTitleQuadrantHeight;
	}

	public void setAxisXPosition(int axisXPosition) {
		this.axisXPosition = axisXPosition;
	}

	public void setAxisYPosition(int axisYPosition) {
		this.axisYPosition = axisYPosition;
	}
}
