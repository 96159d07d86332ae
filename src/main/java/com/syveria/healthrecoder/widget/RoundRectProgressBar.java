/*
 * Draws a rounded-rectangle progress ring: a translucent black rounded background, then a white
 * fill that grows clockwise around the border from the midpoint of the top edge, then an inner
 * rounded rectangle in the chosen color on top, so only a border band of the white fill stays
 * visible. The constructor picks the corner radius and insets from the display width. onMeasure
 * derives both rectangles and the path length from the view size. onDraw calls drawProgress, which
 * maps getProgressLength onto nine pieces of the path. The color and progress setters store the
 * value and request a redraw.
 */
package com.syveria.healthrecoder.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

public class RoundRectProgressBar extends View {
    private int viewWidth; // 宽
    private int viewHeight; // 高
    /**
     * Besides rounding the background, this is the thickness of every white band and the radius of
     * every corner wedge in drawProgress.
     */
    private int cornerRadius = 80; // 边框背景圆角
    private int innerCornerRadius = 40;
    private int centerY;
    /**
     * drawProgress starts the path here and treats it as the midpoint of the top edge, which holds
     * because onMeasure places outerRect at x 0.
     */
    private int centerX;
    private int innerInsetX = 40; // 转圆环 内部X轴偏移
    private int innerInsetY = 40; // 转圆环 内部y轴偏移
    private int color = Color.RED; // 默认颜色
    /**
     * The fill covers currentProgress / maxProgress of the path, so these defaults show half of
     * it.
     */
    private double maxProgress = 10000.0; // 最大进度
    private double currentProgress = 5000.0; // 当前进度
    /**
     * Set only in onMeasure, so it is 0 before the first measure and getProgressLength returns 0
     * until then.
     */
    private long perimeter; // 进度条路径总长

    /**
     * Used by onDraw for the background and the inner rectangle; drawProgress draws with its own
     * white paint.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Covers the whole view; drawProgress reads its right and bottom as the view's width and
     * height.
     */
    private RectF outerRect = new RectF();
    /**
     * Drawn last in onDraw; it masks everything except a band innerInsetX or innerInsetY wide
     * around the edge.
     */
    private RectF innerRect = new RectF();

    public RoundRectProgressBar(Context context) {
        this(context, null);
    }

    public RoundRectProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RoundRectProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sizes follow the full display width in pixels, not the view's own size.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Only widths of exactly 1200, 1080 or 480 change the sizes; any other width keeps the
        // field defaults of 80, 40, 40 and 40. In every set, the insets and the inner radius are
        // half the corner radius, so each inner corner's circle is centred at inset +
        // innerCornerRadius = cornerRadius, the same centre as the outer corner, and the visible
        // ring keeps one width around the bends.
        switch (width) {
            case 1200:
                this.cornerRadius = 100;
                this.innerCornerRadius = 50;
                this.innerInsetX = 50;
                this.innerInsetY = 50;
                break;
            case 1080:
                this.cornerRadius = 140;
                this.innerCornerRadius = 70;
                this.innerInsetX = 70;
                this.innerInsetY = 70;
                break;
            case 480:
                this.cornerRadius = 60;
                this.innerCornerRadius = 30;
                this.innerInsetX = 30;
                this.innerInsetY = 30;
                break;
        }

    }
    // 从顶边中点开始顺时针绘制进度
    public  void drawProgress(Canvas canvas){
        // The path is split into nine pieces: right half of the top edge, top-right corner, right
        // edge, bottom-right corner, bottom edge, bottom-left corner, left edge, top-left corner,
        // left half of the top edge. Each branch redraws every finished piece in full and then the
        // partial one. Straight pieces are rectangles cornerRadius thick along the outer edge, and
        // corners are pie wedges in a square of side 2 * cornerRadius. Widths and heights come
        // from outerRect.right and outerRect.bottom.
        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2.setColor(Color.WHITE);
        paint2.setStyle(Paint.Style.FILL);
        // H = (width - 2r) / 2 is the straight run from the midpoint to the top-right corner.
        // Example: width 1000 and r 80 give H 420, so a length of 200 fills x 500 to 700.
        if (getProgressLength()<=(outerRect.right - cornerRadius*2)/2){
            float left = centerX;
            float top = outerRect.top;
            float right = centerX+(int)getProgressLength();
            float bottom = outerRect.top+ cornerRadius;
            canvas.drawRect(left ,top,right,bottom,paint2);
        }else
        if(getProgressLength()>(outerRect.right - cornerRadius*2)/2 && getProgressLength()<=(outerRect.right - cornerRadius*2)/2+cornerRadius*1.5){
            float left = centerX;
            float top = outerRect.top;
            float right = outerRect.right - cornerRadius;
            float bottom = outerRect.top+ cornerRadius;
            canvas.drawRect(left ,top,right,bottom,paint2);
            if (getProgressLength()>(outerRect.right - cornerRadius*2)/2&&
                    getProgressLength()<(outerRect.right - cornerRadius*2)/2+((1.5)* cornerRadius)
                    ){
                int percentage = 0;
                // Converts distance into the corner into degrees at 1.5r per 90 degrees: (L - H) *
                // 180 / 3r. With r 80 and L - H = 60, this is 60 * 180 / 240 = 45 degrees. The int
                // cast covers only the distance, and the division then truncates as integers.
                percentage = (int) (getProgressLength()-((outerRect.right - cornerRadius*2)/2))* 180 / ((3* cornerRadius));
                RectF oval = new RectF(outerRect.right - cornerRadius*2, outerRect.top,outerRect.right, outerRect.top + cornerRadius*2);
                // Android arc angles start at 3 o'clock and grow clockwise, so -90 starts at 12
                // o'clock and sweeps toward the right edge. useCenter true fills a wedge whose
                // curve matches the background's rounded corner.
                canvas.drawArc(oval, -90, percentage, true, paint2);
            }

        }else if (getProgressLength()>((outerRect.right - cornerRadius*2)/2)+cornerRadius*1.5
                &&getProgressLength() <= ((outerRect.right - cornerRadius*2)/2)+cornerRadius*1.5+(outerRect.bottom-cornerRadius*2)){
            float left = centerX;
            float top = outerRect.top;
            float right = outerRect.right - cornerRadius;
            float bottom = outerRect.top+ cornerRadius;
            canvas.drawRect(left ,top,right,bottom,paint2);
            RectF oval = new RectF(outerRect.right - cornerRadius*2, outerRect.top,outerRect.right, outerRect.top + cornerRadius*2);
            canvas.drawArc(oval, -90, 90, true, paint2);
            left = outerRect.right - cornerRadius;
            top = outerRect.top+ cornerRadius;
            right = outerRect.right;
            // The right-edge band grows downward from top + r by the distance past the top-right
            // corner.
            bottom = (float) (getProgressLength()-(((outerRect.right - cornerRadius*2)/2)+cornerRadius*1.5)+outerRect.top+ cornerRadius);
            canvas.drawRect(left ,top,right,bottom,paint2);
        }else if (getProgressLength()>((outerRect.right - cornerRadius*2)/2)+cornerRadius*1.5+(outerRect.bottom-cornerRadius*2)
                &&getProgressLength() <= ((outerRect.right - cornerRadius*2)/2)+cornerRadius*1.5+(outerRect.bottom-cornerRadius*2)
                +cornerRadius*1.5){
            float left = centerX;
            float top = outerRect.top;
            float right = outerRect.right - cornerRadius;
            float bottom = outerRect.top+ cornerRadius;
            canvas.drawRect(left ,top,right,bottom,paint2);
            RectF oval = new RectF(outerRect.right - cornerRadius*2, outerRect.top,outerRect.right, outerRect.top + cornerRadius*2);
            canvas.drawArc(oval, -90, 90, true, paint2);
            left = outerRect.right - cornerRadius;
            top = outerRect.top+ cornerRadius;
            right = outerRect.right;
            bottom = outerRect.bottom -cornerRadius;
            canvas.drawRect(left ,top,right,bottom,paint2);

            oval = new RectF(outerRect.right - cornerRadius*2, outerRect.bottom -cornerRadius*2,outerRect.right, outerRect.bottom );
            int percentage = 0;
            // Same degree conversion as the first corner, measured from the end of the right edge.
            percentage = (int) (getProgressLength()-(((outerRect.right - cornerRadius*2)/2)+cornerRadius*1.5+(outerRect.bottom-cornerRadius*2)))* 180 / ((3* cornerRadius));
            // Start angle 0 is 3 o'clock, so the wedge sweeps down toward the bottom edge.
            canvas.drawArc(oval, 0, percentage, true, paint2);
        }else if (getProgressLength()>((outerRect.right - cornerRadius*2)/2)+cornerRadius*1.5+(outerRect.bottom-cornerRadius*2)
                +cornerRadius*1.5&&getProgressLength() <= ((outerRect.right - cornerRadius*2)/2)+cornerRadius*1.5+(outerRect.bottom-cornerRadius*2)
                +cornerRadius*1.5+(outerRect.right-cornerRadius*2)){
            float left = centerX;
            float top = outerRect.top;
            float right = outerRect.right - cornerRadius;
            float bottom = outerRect.top+ cornerRadius;
            canvas.drawRect(left ,top,right,bottom,paint2);
            RectF oval = new RectF(outerRect.right - cornerRadius*2, outerRect.top,outerRect.right, outerRect.top + cornerRadius*2);
            canvas.drawArc(oval, -90, 90, true, paint2);
            left = outerRect.right - cornerRadius;
            top = outerRect.top+ cornerRadius;
            right = outerRect.right;
            bottom = outerRect.bottom -cornerRadius;
            canvas.drawRect(left ,top,right,bottom,paint2);

            oval = new RectF(outerRect.right - cornerRadius*2, outerRect.bottom -cornerRadius*2,outerRect.right, outerRect.bottom );
            canvas.drawArc(oval, 0, 90, true, paint2);
            // right first holds the distance travelled along the bottom edge. The band then grows
            // leftward from right - r, and right is reset afterwards to the band's fixed end.
            right =(int) (getProgressLength()-(((outerRect.right - cornerRadius*2)/2)+cornerRadius*1.5+(outerRect.bottom-cornerRadius*2)
                    +(1.5* cornerRadius)));
            left = outerRect.right - cornerRadius - right;
            top = outerRect.bottom-cornerRadius;
            bottom = outerRect.bottom;
            right = outerRect.right - cornerRadius;
            canvas.drawRect(left ,top,right,bottom,paint2);
        }else if (getProgressLength()>((outerRect.right - cornerRadius*2)/2)+cornerRadius*1.5+(outerRect.bottom-cornerRadius*2)
                +cornerRadius*1.5+(outerRect.right-cornerRadius*2)&&getProgressLength() <= ((outerRect.right - cornerRadius*2)/2)+cornerRadius*1.5
                +(outerRect.bottom-cornerRadius*2)
                +cornerRadius*1.5+(outerRect.right-cornerRadius*2)
                +cornerRadius*1.5){
            float left = centerX;
            float top = outerRect.top;
            float right = outerRect.right - cornerRadius;
            float bottom = outerRect.top+ cornerRadius;
            canvas.drawRect(left ,top,right,bottom,paint2);
            RectF oval = new RectF(outerRect.right - cornerRadius*2, outerRect.top,outerRect.right, outerRect.top + cornerRadius*2);
            canvas.drawArc(oval, -90, 90, true, paint2);
            left = outerRect.right - cornerRadius;
            top = outerRect.top+ cornerRadius;
            right = outerRect.right;
            bottom = outerRect.bottom -cornerRadius;
            canvas.drawRect(left ,top,right,bottom,paint2);

            oval = new RectF(outerRect.right - cornerRadius*2, outerRect.bottom -cornerRadius*2,outerRect.right, outerRect.bottom );
            canvas.drawArc(oval, 0, 90, true, paint2);
            // The full bottom band starts 5 px inside the bottom-left corner square, overlapping
            // the wedge drawn next.
            left =outerRect.left+cornerRadius-5;
            top = outerRect.bottom-cornerRadius;
            bottom = outerRect.bottom;
            right = outerRect.right - cornerRadius;
            canvas.drawRect(left ,top,right,bottom,paint2);

            int percentage = (int) (getProgressLength()-(((outerRect.right - cornerRadius*2)/2)+cornerRadius*1.5+(outerRect.bottom-cornerRadius*2)
                    +(1.5* cornerRadius)+(outerRect.right-cornerRadius*2)))* 180 / ((3* cornerRadius));
            oval = new RectF(outerRect.left, outerRect.bottom -cornerRadius*2,outerRect.left +cornerRadius*2, outerRect.bottom );
            // Start angle 90 is 6 o'clock, so the wedge sweeps up toward the left edge.
            canvas.drawArc(oval, 90, percentage, true, paint2);
        }else if (getProgressLength()>((outerRect.right - cornerRadius*2)/2)+cornerRadius*1.5+(outerRect.bottom-cornerRadius*2)
                +cornerRadius*1.5+(outerRect.right-cornerRadius*2)+cornerRadius*1.5&&getProgressLength() <= ((outerRect.right - cornerRadius*2)/2)+cornerRadius*1.5
                +(outerRect.bottom-cornerRadius*2)
                +cornerRadius*1.5+(outerRect.right-cornerRadius*2)
                +cornerRadius*1.5+(outerRect.bottom-cornerRadius*2)){
            float left = centerX;
            float top = outerRect.top;
            float right = outerRect.right - cornerRadius;
            float bottom = outerRect.top+ cornerRadius;
            canvas.drawRect(left ,top,right,bottom,paint2);
            RectF oval = new RectF(outerRect.right - cornerRadius*2, outerRect.top,outerRect.right, outerRect.top + cornerRadius*2);
            canvas.drawArc(oval, -90, 90, true, paint2);
            left = outerRect.right - cornerRadius;
            top = outerRect.top+ cornerRadius;
            right = outerRect.right;
            bottom = outerRect.bottom -cornerRadius;
            canvas.drawRect(left ,top,right,bottom,paint2);

            oval = new RectF(outerRect.right - cornerRadius*2, outerRect.bottom -cornerRadius*2,outerRect.right, outerRect.bottom );
            canvas.drawArc(oval, 0, 90, true, paint2);
            left =outerRect.left+cornerRadius;
            top = outerRect.bottom-cornerRadius;
            bottom = outerRect.bottom;
            right = outerRect.right - cornerRadius;
            canvas.drawRect(left ,top,right,bottom,paint2);
            oval = new RectF(outerRect.left, outerRect.bottom -cornerRadius*2,outerRect.left +cornerRadius*2, outerRect.bottom );
            canvas.drawArc(oval, 90, 90, true, paint2);

            int length = (int) (getProgressLength()-(((outerRect.right - cornerRadius*2)/2)+cornerRadius*1.5+(outerRect.bottom-cornerRadius*2)
                    +cornerRadius*1.5+(outerRect.right-cornerRadius*2)+(1.5* cornerRadius)));
            left =outerRect.left;
            // The left-edge band grows upward from bottom - r by the distance past the bottom-left
            // corner.
            top = outerRect.bottom-cornerRadius-length;
            right = outerRect.left+cornerRadius;
            bottom = outerRect.bottom-cornerRadius;
            canvas.drawRect(left ,top,right,bottom,paint2);
        }else if (getProgressLength()>((outerRect.right - cornerRadius*2)/2)+cornerRadius*1.5+(outerRect.bottom-cornerRadius*2)
                +cornerRadius*1.5+(outerRect.right-cornerRadius*2)+cornerRadius*1.5+(outerRect.bottom-cornerRadius*2)&&getProgressLength() <= ((outerRect.right - cornerRadius*2)/2)+cornerRadius*1.5+(outerRect.bottom-cornerRadius*2)
                +cornerRadius*1.5+(outerRect.right-cornerRadius*2)
                +cornerRadius*1.5+(outerRect.bottom-cornerRadius*2)
                +cornerRadius*1.5){
            float left = centerX;
            float top = outerRect.top;
            float right = outerRect.right - cornerRadius;
            float bottom = outerRect.top+ cornerRadius;
            canvas.drawRect(left ,top,right,bottom,paint2);
            RectF oval = new RectF(outerRect.right - cornerRadius*2, outerRect.top,outerRect.right, outerRect.top + cornerRadius*2);
            canvas.drawArc(oval, -90, 90, true, paint2);
            left = outerRect.right - cornerRadius;
            top = outerRect.top+ cornerRadius;
            right = outerRect.right;
            bottom = outerRect.bottom -cornerRadius;
            canvas.drawRect(left ,top,right,bottom,paint2);

            oval = new RectF(outerRect.right - cornerRadius*2, outerRect.bottom -cornerRadius*2,outerRect.right, outerRect.bottom );
            canvas.drawArc(oval, 0, 90, true, paint2);
            left =outerRect.left+cornerRadius;
            top = outerRect.bottom-cornerRadius;
            bottom = outerRect.bottom;
            right = outerRect.right - cornerRadius;
            canvas.drawRect(left ,top,right,bottom,paint2);
            oval = new RectF(outerRect.left, outerRect.bottom -cornerRadius*2,outerRect.left +cornerRadius*2, outerRect.bottom );
            canvas.drawArc(oval, 90, 90, true, paint2);

            left =outerRect.left;
            // The full left band reaches 5 px into the top-left corner square, under the wedge
            // drawn next.
            top = outerRect.top+cornerRadius-5;
            bottom = outerRect.bottom-cornerRadius;
            right = outerRect.left+cornerRadius;
            canvas.drawRect(left ,top,right,bottom,paint2);

            int percentage = (int) (getProgressLength()-(((outerRect.right - cornerRadius*2)/2)+cornerRadius*1.5+(outerRect.bottom-cornerRadius*2)
                    +(1.5* cornerRadius)+(outerRect.right-cornerRadius*2)+1.5*cornerRadius+(outerRect.bottom-cornerRadius*2)))* 180 / ((3* cornerRadius));
            oval = new RectF(outerRect.left, outerRect.top,outerRect.left+cornerRadius*2, outerRect.top + cornerRadius*2);
            // Start angle 180 is 9 o'clock, so the wedge sweeps toward the top edge.
            canvas.drawArc(oval, 180, percentage,true,paint2);

        }else if (getProgressLength()>((outerRect.right - cornerRadius*2)/2)+cornerRadius*1.5+(outerRect.bottom-cornerRadius*2)
                +cornerRadius*1.5+(outerRect.right-cornerRadius*2)+cornerRadius*1.5+(outerRect.bottom-cornerRadius*2)+cornerRadius*1.5&&getProgressLength() <= ((outerRect.right - cornerRadius*2)/2)+cornerRadius*1.5+(outerRect.bottom-cornerRadius*2)
                +cornerRadius*1.5+(outerRect.right-cornerRadius*2)
                +cornerRadius*1.5+(outerRect.bottom-cornerRadius*2)
                +cornerRadius*1.5+(outerRect.right-cornerRadius*2)/2){
            float left = centerX;
            float top = outerRect.top;
            float right = outerRect.right - cornerRadius;
            float bottom = outerRect.top+ cornerRadius;
            canvas.drawRect(left ,top,right,bottom,paint2);
            RectF oval = new RectF(outerRect.right - cornerRadius*2, outerRect.top,outerRect.right, outerRect.top + cornerRadius*2);
            canvas.drawArc(oval, -90, 90, true, paint2);
            left = outerRect.right - cornerRadius;
            top = outerRect.top+ cornerRadius;
            right = outerRect.right;
            bottom = outerRect.bottom -cornerRadius;
            canvas.drawRect(left ,top,right,bottom,paint2);

            oval = new RectF(outerRect.right - cornerRadius*2, outerRect.bottom -cornerRadius*2,outerRect.right, outerRect.bottom );
            canvas.drawArc(oval, 0, 90, true, paint2);
            left =outerRect.left+cornerRadius;
            top = outerRect.bottom-cornerRadius;
            bottom = outerRect.bottom;
            right = outerRect.right - cornerRadius;
            canvas.drawRect(left ,top,right,bottom,paint2);
            oval = new RectF(outerRect.left, outerRect.bottom -cornerRadius*2,outerRect.left +cornerRadius*2, outerRect.bottom );
            canvas.drawArc(oval, 90, 90, true, paint2);

            left =outerRect.left;
            top = outerRect.top+cornerRadius;
            bottom = outerRect.bottom-cornerRadius;
            right = outerRect.left+cornerRadius;
            canvas.drawRect(left ,top,right,bottom,paint2);
            oval = new RectF(outerRect.left, outerRect.top,outerRect.left+cornerRadius*2, outerRect.top + cornerRadius*2);
            canvas.drawArc(oval, 180, 90,true,paint2);

            int length = (int) (getProgressLength()-(((outerRect.right - cornerRadius*2)/2)+cornerRadius*1.5+(outerRect.bottom-cornerRadius*2)
                    +cornerRadius*1.5+(outerRect.right-cornerRadius*2)+cornerRadius*1.5+(outerRect.bottom-cornerRadius*2)+(1.5* cornerRadius)));
            left =outerRect.left+cornerRadius;
            top = outerRect.top;
            // The last piece grows rightward from left + r toward the starting midpoint.
            right =outerRect.left+cornerRadius+length;
            bottom = outerRect.top+ cornerRadius;
            canvas.drawRect(left ,top,right,bottom,paint2);
        }else {
            float left = centerX;
            float top = outerRect.top;
            float right = outerRect.right - cornerRadius;
            float bottom = outerRect.top+ cornerRadius;
            canvas.drawRect(left ,top,right,bottom,paint2);
            RectF oval = new RectF(outerRect.right - cornerRadius*2, outerRect.top,outerRect.right, outerRect.top + cornerRadius*2);
            canvas.drawArc(oval, -90, 90, true, paint2);
            left = outerRect.right - cornerRadius;
            top = outerRect.top+ cornerRadius;
            right = outerRect.right;
            bottom = outerRect.bottom -cornerRadius;
            canvas.drawRect(left ,top,right,bottom,paint2);

            oval = new RectF(outerRect.right - cornerRadius*2, outerRect.bottom -cornerRadius*2,outerRect.right, outerRect.bottom );
            canvas.drawArc(oval, 0, 90, true, paint2);
            left =outerRect.left+cornerRadius;
            top = outerRect.bottom-cornerRadius;
            bottom = outerRect.bottom;
            right = outerRect.right - cornerRadius;
            canvas.drawRect(left ,top,right,bottom,paint2);
            oval = new RectF(outerRect.left, outerRect.bottom -cornerRadius*2,outerRect.left +cornerRadius*2, outerRect.bottom );
            canvas.drawArc(oval, 90, 90, true, paint2);

            left =outerRect.left;
            top = outerRect.top+cornerRadius;
            bottom = outerRect.bottom-cornerRadius;
            right = outerRect.left+cornerRadius;
            canvas.drawRect(left ,top,right,bottom,paint2);
            oval = new RectF(outerRect.left, outerRect.top,outerRect.left+cornerRadius*2, outerRect.top + cornerRadius*2);
            canvas.drawArc(oval, 180, 90,true,paint2);

            left =outerRect.left+cornerRadius;
            // Ends at centerX + r, since outerRect.left is 0. This overlaps the first piece, so
            // the top edge shows no gap.
            right =outerRect.left+(outerRect.right/2 +cornerRadius);
            top = outerRect.top;
            bottom = outerRect.top+ cornerRadius;
            canvas.drawRect(left ,top,right,bottom,paint2);

        }
        }

    public int getColor() {
        return this.color;
    }

    public double getCurrentProgress() {
        return currentProgress;
    }

    public double getMaxProgress() {
        return this.maxProgress;
    }

    public long getProgressLength() {
        // Scales progress into path pixels. With perimeter 3062 and the defaults 5000 / 10000,
        // this gives 1531. The long cast truncates the fraction. If maxProgress is 0, positive
        // progress gives infinity, which the cast turns into Long.MAX_VALUE and drawProgress's
        // final branch; 0 / 0 gives NaN, which the cast turns into 0.
        return (long) (currentProgress*perimeter/maxProgress);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Order matters: background, then white progress, then the inner rectangle over the
        // centre. Drawing the inner rectangle earlier would leave the white bands covering it.
        super.onDraw(canvas);
        // 绘制最底边框
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true); // 消除锯齿
        paint.setStyle(Paint.Style.FILL);
        // An alpha of 70 out of 255 makes the black background translucent. setColor sets all four
        // ARGB channels, so the later setColor(color) gives the inner rectangle the alpha of color
        // instead.
        paint.setAlpha(70);
        canvas.drawRoundRect(outerRect, cornerRadius, cornerRadius, paint);
        paint.setColor(color);
        // 绘制进度
        drawProgress(canvas);


        // Masks the inner part of the white bands and wedges, leaving only the outer ring of
        // progress showing.
        canvas.drawRoundRect(innerRect, innerCornerRadius, innerCornerRadius,
                paint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Sizes are taken straight from the measure specs, whatever their mode.
        this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        this.viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        this.centerX = viewWidth / 2;
        this.centerY = viewHeight / 2;

        // drawProgress relies on this origin at 0,0 when it uses right and bottom as width and
        // height.
        outerRect.left = 0;
        outerRect.top = 0;
        outerRect.right = viewWidth;
        outerRect.bottom = viewHeight;

        // The inset sets how wide the visible progress band is.
        innerRect.left = outerRect.left + innerInsetX;
        innerRect.top = outerRect.top + innerInsetY;
        innerRect.right = outerRect.right - innerInsetX;
        innerRect.bottom = outerRect.bottom - innerInsetY;
        // Four straight edges plus four quarter circles of radius r, with 3.14 for pi. Example:
        // 1000 x 600 with r 80 gives 840 * 2 + 440 * 2 + 502.4 = 3062.4, stored as 3062.
        perimeter = (int)((viewWidth-cornerRadius*2)*2 + (viewHeight-cornerRadius*2)*2+(2*3.14*cornerRadius/4)*4) ;

    }

    public void setColor(int color) {
        this.color = color;
        // Only the inner rectangle uses this color; the progress fill is always white.
        invalidate();
    }


    public void setCurrentProgress(double progress) {
        // The value is not clamped; anything past maxProgress reaches drawProgress's final branch
        // and shows the full ring.
        currentProgress = progress;
        invalidate();
    }

    public void setMaxProgress(double maxProgress) {
        // This does not call invalidate, so the new max only shows on the next redraw, such as
        // after the next setCurrentProgress or setColor.
        this.maxProgress = maxProgress;
    }
}
