/*
 * Fills the area under each displayed line of SlipLineChart with a translucent vertical gradient,
 * drawn after the lines themselves. For each visible line, drawArea builds a closed path from the
 * quadrant's bottom edge, up through the values at displayFrom to displayFrom + displayNumber - 1,
 * and back down to the bottom, spacing points evenly across the padded width.
 */
package com.syveria.healthrecoder.widget.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;

import java.util.List;

public class SlipAreaChart extends SlipLineChart { 

	public SlipAreaChart(Context context) {
		super(context);
	} 
	
	public SlipAreaChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	} 

	public SlipAreaChart(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	} 
	
	protected void drawArea(Canvas canvas) {
		if (linesData == null) {
			return;
		}
		// Points sit on both edges, so the width is split into displayNumber - 1 gaps. For
		// example, 600 px with 7 points gives 100 px per gap.
		float itemWidth = getDataQuadrantPaddingWidth() / (displayNumber - 1);
		for (int lineNo = 0; lineNo < linesData.size(); lineNo++) {
			// Null, hidden or data-less lines are skipped without moving anything else.
			LineEntity<DateValueEntity> lineEntity = linesData.get(lineNo);
			if (lineEntity == null) {
				continue;
			}
			if (!lineEntity.isDisplay()) {
				continue;
			}
			List<DateValueEntity> data = lineEntity.getLineData();
			if (data == null) {
				continue;
			}

			float x1 = getDataQuadrantPaddingStartX();

			Paint paint = new Paint();
			int colors[] = { Color.BLACK, lineEntity.getLineColor() };
			paint.setColor(lineEntity.getLineColor());
			// 一个材质,打造出一个线性梯度沿著一条线。
			paint.setShader(new LinearGradient(x1, 0, x1,
					getDataQuadrantPaddingEndY(), colors[0], colors[1],
					Shader.TileMode.MIRROR));
			paint.setAlpha(50);
			paint.setAntiAlias(true);
			Path path = new Path();
			for (int i = displayFrom; i < displayFrom + displayNumber; i++) {
				// Same value-to-y mapping as the lines, so the area's top edge matches each drawn
				// line.
				float y2 = (float) ((1 - ((data
						.get(i).getValue() - minValue) / (maxValue - minValue)))
						* getDataQuadrantPaddingHeight()) + getDataQuadrantPaddingStartY();
				 if(i == displayFrom){
		                // The first point starts on the bottom edge and rises to its value, and
		                // the last drops back down, so close() seals the shape along the bottom.
		                path.moveTo(x1, getDataQuadrantPaddingEndY());
		                path.lineTo(x1, y2);
					}
					else if (i == displayFrom + displayNumber - 1) {
		                path.lineTo(x1, y2);
		                path.lineTo(x1, getDataQuadrantPaddingEndY());
				} else {

					/**
					 * moveTo(x, y) :移动到目标位置而不画线 x - 移动后所在点的X轴坐标 y - 移动后所在点的Y轴坐标 lineTo(x, y):画线到目标位置
					 * x - 移动后所在点的X轴坐标 y - 移动后所在点的Y轴坐标
					 */
		                path.lineTo(x1, y2);

				}
		            x1 = x1 + itemWidth;
			}
				path.close();
				canvas.drawPath(path, paint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The lines are drawn first, and the translucent areas are painted over them.
		super.onDraw(canvas);
		drawArea(canvas);
	}

}
