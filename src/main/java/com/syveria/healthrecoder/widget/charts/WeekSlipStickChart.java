/*
 * Draws one stacked bar per WeekSummary over the SleepGridChart grid, for the entries from
 * displayFrom through displayFrom + displayNumber - 1. Each bar stacks a wakeup segment from zero,
 * then light, then deep. Each segment is scaled linearly between minValue and maxValue into the
 * padded data quadrant and filled with a two-colour gradient. setStickData stores the list, sets
 * displayNumber to its size and raises maxValue to the largest total, so drawing and touch mapping
 * depend on it having been called. Single-finger touches are forwarded to the parent, and
 * getSelectedIndex and formatLabel map the resulting position to a list index.
 */
package com.syveria.healthrecoder.widget.charts;

import android.content.Context;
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
import com.syveria.healthrecoder.entity.WeekSummary;

import java.util.ArrayList;

//滑动柱状图
public class WeekSlipStickChart extends SleepGridChart{

    /**
     * Index in stickData of the leftmost drawn bar; drawSticks reads every index up to displayFrom
     * + displayNumber - 1, so that sum must not exceed the list size.
     */
    protected int displayFrom =0;
    /**
     * Number of bars sharing the quadrant width; setStickData overwrites it with the list size.
     */
    protected int displayNumber =7;
    protected int minDisplayNumber = 20;

    /**
     * Gap in pixels between neighbouring bars, subtracted displayNumber - 1 times from the
     * quadrant width.
     */
    protected int stickSpacing = 0;
	private int stickBorderColor = Color.RED;
	private int stickFillColor = Color.RED;
	
	/**
	 * A value equal to maxValue maps to the quadrant's top edge and minValue to its bottom, so
	 * maxValue must exceed minValue.
	 */
	protected double maxValue;
	protected double minValue;

	/**
	 * Point of the last forwarded single-finger event; ACTION_MOVE measures against it, so an
	 * ACTION_DOWN must set it first.
	 */
	protected PointF lastTouchPoint;

     protected ArrayList<WeekSummary> stickData;

    //显示滚动条
    protected boolean displayTips = false;

	public WeekSlipStickChart(Context context) {
		super(context);
	}
	
	public WeekSlipStickChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public WeekSlipStickChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public String formatLabel(Object value) {
        // The parent's label is parsed as a float and scaled by displayNumber to pick a slot, e.g.
        // 0.5 with 7 bars gives floor(3.5) = 3, while 1.0 gives 7, which is clamped to 6.
        int selected=(int) Math.floor(Float.valueOf(super.formatLabel(value))
                * displayNumber);
        if (selected>=displayNumber) {
            selected = displayNumber-1;
        }else if(selected<0) {
            selected = 0;
        }
        // Turns the visible slot into an index into the whole list.
        selected += displayFrom;

        return String.valueOf(stickData.get(selected).getWeekLabel());
	}	
	
	protected void drawSticks(Canvas canvas) {

        // With null or empty data the grid is drawn without bars.
        if (stickData == null) {
            return;
        }

        if (stickData.size()==0) {
            return;
        }

		Paint paint = new Paint();
		float currentX;
		// For example, a 700 px quadrant with spacing 10 and 7 bars gives (700 - 60) / 7 ≈ 91.4 px
		// per bar.
		float stickWidth=(getDataQuadrantPaddingWidth()-stickSpacing*(displayNumber-1))/displayNumber;

		currentX=getDataQuadrantPaddingStartX();
        for(int i=displayFrom;i<(displayFrom+displayNumber);i++){

            WeekSummary week = stickData.get(i);

            // y = (1 - (v - min) / (max - min)) * height + startY; with min 0, max 100, height
            // 200, startY 10 and a wakeup total of 25, the top is 160 and the zero-based bottom is
            // 210.
            float wakeTop = (float) (( 1 - (week.getWakeupTotal() - minValue)/(maxValue - minValue)) * getDataQuadrantPaddingHeight() + getDataQuadrantPaddingStartY());
            float wakeBottom = (float) (( 1 - (0 - minValue)/(maxValue - minValue)) * getDataQuadrantPaddingHeight() + getDataQuadrantPaddingStartY());

            int[] wakeColors={Color.parseColor("#BBEEC17A"),Color.parseColor("#BBDA953B")};

            // The gradient runs from the bar's top-left corner to its bottom-right corner.
            Shader wakeShader=new LinearGradient(currentX,wakeTop,currentX+stickWidth,wakeBottom,wakeColors,null, Shader.TileMode.REPEAT);

            paint.setShader(wakeShader);

            // A bar under 2 px wide is drawn as a line at its left edge instead of a rectangle.
            if(stickWidth>=2){
                canvas.drawRect(currentX, wakeTop,currentX+stickWidth,wakeBottom, paint);
            }
            else{
                canvas.drawLine(currentX,wakeTop,currentX,wakeBottom,paint);
            }

            // The second segment is stacked on the first, from wakeupTotal up to wakeupTotal + lightTotal.
            float lightTop = (float) (( 1 - ((week.getWakeupTotal() + week.getLightTotal()) - minValue)/(maxValue - minValue)) * getDataQuadrantPaddingHeight() + getDataQuadrantPaddingStartY());
            // Equals wakeTop, so the light segment sits directly on the wakeup segment with no
            // gap.
            float lightBottom = (float) (( 1 - (week.getWakeupTotal()- minValue)/(maxValue - minValue)) * getDataQuadrantPaddingHeight() + getDataQuadrantPaddingStartY());

            int[] lightColors={Color.parseColor("#BB4871BC"),Color.parseColor("#BB45DDE3")};

            Shader lightShader=new LinearGradient(currentX,lightTop,currentX+stickWidth,lightBottom,lightColors,null, Shader.TileMode.REPEAT);
            paint.setShader(lightShader);

            if(stickWidth>=2){
                canvas.drawRect(currentX, lightTop,currentX+stickWidth,lightBottom, paint);
            }
            else{
                canvas.drawLine(currentX,lightTop,currentX,lightBottom,paint);
            }

            // The third segment tops the stack at wakeupTotal + lightTotal + deepTotal.
            float deepTop = (float) (( 1 - ((week.getWakeupTotal() + week.getLightTotal() + week.getDeepTotal()) - minValue)/(maxValue - minValue)) * getDataQuadrantPaddingHeight() + getDataQuadrantPaddingStartY());
            // Shares its edge with lightTop, closing the stack.
            float deepBottom = (float) (( 1 - ((week.getWakeupTotal() + week.getLightTotal()) - minValue)/(maxValue - minValue)) * getDataQuadrantPaddingHeight() + getDataQuadrantPaddingStartY());

            int[] deepColors={Color.parseColor("#BB285CB3"),Color.parseColor("#BB8273D1")};

            Shader deepShader=new LinearGradient(currentX,deepTop,currentX+stickWidth,deepBottom,deepColors,null, Shader.TileMode.REPEAT);
            paint.setShader(deepShader);

            if(stickWidth>=2){
                canvas.drawRect(currentX, deepTop,currentX+stickWidth,deepBottom, paint);
            }
            else{
                canvas.drawLine(currentX,deepTop,currentX,deepBottom,paint);
            }


            //设置初始和最后滚动条显示
            if(displayTips)
            {
                // The start label is the first five characters of entry 0's date range. The end
                // label is everything from character 6 of entry displayNumber - 1's range, so each
                // range needs at least six characters. This block sits inside the bar loop, so it
                // draws at the same spots once per visible bar.
                String tipsFrom = stickData.get(0).getDateRange().substring(0,5);
                String tipsEnd = stickData.get(displayNumber-1).getDateRange().substring(6);
                Paint slipPaint = new Paint();
                slipPaint.setColor(Color.WHITE);
                slipPaint.setAlpha(80);
                slipPaint.setStyle(Paint.Style.FILL);

                Paint textPaint = new Paint();
                textPaint.setColor(Color.BLACK);
                textPaint.setAntiAlias(true);
                textPaint.setTextSize(24);

                Bitmap startIcon = BitmapFactory.decodeResource(getResources(), R.drawable.dsleepl);
                // Both icons sit on the bottom of the data quadrant, the start icon flush with the
                // left padding edge and the end icon flush with the right one.
                canvas.drawBitmap(startIcon, getDataQuadrantPaddingStartX(),getDataQuadrantHeight()-startIcon.getHeight(),new Paint());
                canvas.drawText(tipsFrom,getDataQuadrantPaddingStartX()+startIcon.getWidth()/4-28,getDataQuadrantHeight()-startIcon.getHeight()/4,textPaint);

                Bitmap endIcon = BitmapFactory.decodeResource(getResources(), R.drawable.dsleepr);
                canvas.drawBitmap(endIcon, getDataQuadrantPaddingEndX()-endIcon.getWidth(),getDataQuadrantHeight()-endIcon.getHeight(),new Paint());
                canvas.drawText(tipsEnd,getDataQuadrantPaddingEndX()-endIcon.getWidth()/3-28,getDataQuadrantHeight()-endIcon.getHeight()/4, textPaint);

            }

            // Moves to the next bar's left edge, one width plus one gap further on.
            currentX=currentX+stickSpacing+stickWidth;


        }

	}

	@Override
	public void attachChart(GridChart chart) {
		// Disables the touch cross-line on the Y side before linking the charts.
		super.setDisplayCrossYOnTouch(false);
		super.attachChart(chart);
	}

	public int getDisplayFrom() {
		return displayFrom;
	}

	public int getDisplayNumber() {
		return displayNumber;
	}

    public boolean getDisplayTips()
    {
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

	/**
	 * Returns 0 when there is no touch point. Otherwise it applies the same slot mapping and
	 * clamping as formatLabel to the touch x, offset by displayFrom.
	 */
	public int getSelectedIndex() {
		int selected=0;
        if (super.getTouchPoint()==null) {
            return 0;
        }
        selected=(int) Math.floor(Float.valueOf(super.formatLabel(
                super.getTouchPoint().x))
                * displayNumber);
        if (selected>=displayNumber) {
            selected = displayNumber-1;
        }else if(selected<0) {
            selected = 0;
        }
        selected += displayFrom;
        return selected;
	}
	
	public int getStickBorderColor() {
		return stickBorderColor;
	}

    public ArrayList<WeekSummary> getStickData() {
        return stickData;
    }

	public int getStickFillColor() {
		return stickFillColor;
	}

	public int getStickSpacing() {
		return stickSpacing;
	}

	@Override
    protected void onDraw(Canvas canvas) {
		// The grid is drawn first so the bars paint over it.
		super.onDraw(canvas);
		drawSticks(canvas);

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

        // With no data, touches are not consumed.
        if (stickData == null) {
            return false;
        }

        if (stickData.size()==0) {
            return false;
        }
		// Masking drops the pointer-index bits so multi-touch actions match their base constants.
		switch (event.getAction()&MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_UP:
			return super.onTouchEvent(event);
		// A second finger is consumed but starts nothing.
		case MotionEvent.ACTION_POINTER_DOWN:
			return true;
		case MotionEvent.ACTION_DOWN:
			// Only a single-finger press records a start point; a multi-finger press is consumed
			// without one.
			if (event.getPointerCount()==1) {
				lastTouchPoint=new PointF(event.getX(),event.getY());
				return true;
			}else {
				return true;
			}
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount()==1) {
				float deltaX=Math.abs(event.getX()-lastTouchPoint.x);
				float deltaY=Math.abs(event.getY()-lastTouchPoint.y);
				// Moves of more than 1 px on either axis are passed to the parent and become the
				// new reference point; smaller jitter is consumed silently.
				if (deltaX>1||deltaY>1) {
					super.onTouchEvent(event);
					lastTouchPoint=new PointF(event.getX(),event.getY());
					return true;
				}else {
					return true;
				}
			}
			else {
				return true;
			}
		case MotionEvent.ACTION_UP:
			return super.onTouchEvent(event);
		}
		// Any other action is consumed without effect.
		return true;
	}

	/**
	 * No bounds check is made; callers keep displayFrom + displayNumber within the list size.
	 */
	public void setDisplayFrom(int displayFrom) {
		this.displayFrom = displayFrom;
	}

	public void setDisplayNumber(int displayNumber) {
		this.displayNumber = displayNumber;
	}

    public void setDisplayTips(boolean displayTips) {
        this.displayTips= displayTips;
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

	//设置数据
	public void setStickData(ArrayList<WeekSummary> data) {

		this.stickData = data;
        // Every entry becomes visible; a later setDisplayNumber can narrow the window.
        this.displayNumber = data.size();


        // maxValue is only ever raised, never lowered. After a list with a top total of 500 and
        // then one with a top total of 300, the scale stays at 500. data must be non-null.
        for(int i=0;i<data.size();i++){
            if(this.maxValue<data.get(i).getTotal())
            {
                this.maxValue = data.get(i).getTotal();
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
