/*
 * Draws a circular progress indicator: a filled disc, a smaller stroked circle, an outer ring, and
 * over the ring a clockwise arc from the top whose sweep is mProgress out of 100, with the
 * percentage centered as text. The constructor reads sizes and colors from the circularProgressBar
 * styleable, then builds one Paint per layer. onDraw recomputes the center from the current view
 * size on every frame, and setProgress stores the value and requests a redraw through
 * postInvalidate, which may be called from any thread.
 */
package com.edu.pengclass.update;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.edu.pengclass.R;

/**
 * 带进度圆环和数字的圆形view
 */
public class CircularProgressBarView extends View {

    private Paint mCirclePaint;

    private Paint mRingPaint;

    private Paint mProgressPaint;

    private Paint mTextPaint;

    private Paint mTextCirclePaint;

    private int mCircleColor; //圆填充颜色

    private int mRingColor; //外圈圆环颜色

    private int mProgressColor; //进度颜色

    private int mProgress; //进度，按10进制，如10%进度值为10

    private int mTextColor; //字体颜色

    /**
     * Denominator of the sweep: progress 25 gives 25 / 100 * 360 = 90 degrees.
     */
    private int mTotalProgress = 100;

    private float mRadius; //内圆半径

    private float mRingRadius; //外圈圆环的半径

    private float mStrokeWidth;

    private float mTextCircleWidth;

    private int mXCenter;//中心点x,y

    private int mYCenter;

    private float mTxtHeight;

    private float mTxtWidth;

    private float mTextSize;

    private int mTextCircleColor;

    public CircularProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        initVariable();
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.circularProgressBar);
        // getDimension returns these defaults unchanged, so they act as raw pixels when the
        // attribute is missing.
        mRadius = typedArray.getDimension(R.styleable.circularProgressBar_radius, 50);
        mStrokeWidth = typedArray.getDimension(R.styleable.circularProgressBar_strokeWidth, 10);
        mTextCircleWidth = typedArray.getDimension(R.styleable.circularProgressBar_textCircleWidth, 5);
        mTextSize = typedArray.getDimension(R.styleable.circularProgressBar_textSize, 5);
        mCircleColor = typedArray.getColor(R.styleable.circularProgressBar_circleColor, 0);
        mRingColor = typedArray.getColor(R.styleable.circularProgressBar_ringColor, 0xFFFFFFFF);
        mProgressColor = typedArray.getColor(R.styleable.circularProgressBar_progressColor, 0);
        mTextCircleColor = typedArray.getColor(R.styleable.circularProgressBar_textCircleColor, 0);
        mTextColor = typedArray.getColor(R.styleable.circularProgressBar_textColor, 0);
        // The ring stroke is centered on mRingRadius, so its inner edge meets the disc: radius 50
        // and stroke 10 give 55, covering 50 to 60.
        mRingRadius = mRadius + mStrokeWidth / 2;
        // The TypedArray must be recycled once all attributes have been read.
        typedArray.recycle();
    }

    private void initVariable() {

        //圆形背景
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(mCircleColor);
        mCirclePaint.setStyle(Paint.Style.FILL);

        //外圈圆环
        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setColor(mRingColor);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mStrokeWidth);

        //进度条
        mProgressPaint = new Paint();
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setColor(mProgressColor);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(mStrokeWidth);

        //显示数字的圆
        mTextCirclePaint = new Paint();
        mTextCirclePaint.setAntiAlias(true);
        mTextCirclePaint.setColor(mTextCircleColor);
        mTextCirclePaint.setStyle(Paint.Style.STROKE);
        mTextCirclePaint.setStrokeWidth(mTextCircleWidth);

        //中心数字
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        // STROKE style on a text paint draws outlined glyphs rather than filled ones.
        mTextPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Full line height from font metrics, rounded up; onDraw uses it to place the baseline.
        mTxtHeight = (int) Math.ceil(fm.descent - fm.ascent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mXCenter = getWidth() / 2;
        mYCenter = getHeight() / 2;

        //画圆
        canvas.drawCircle(mXCenter, mYCenter, mRadius, mCirclePaint);

        //画显示数字的圆
        canvas.drawCircle(mXCenter, mYCenter, (mRadius + 5) / 2, mTextCirclePaint);

        //画外圈圆环
        canvas.drawCircle(mXCenter, mYCenter, mRingRadius, mRingPaint);

        // mProgress starts at 0, so an empty arc and "0%" are drawn until set; only a negative
        // value hides both arc and text.
        if (mProgress >= 0) {
            //画进度弧
            RectF oval = new RectF();
            // Bounding square of the ring, centered on the view with side 2 * mRingRadius, so the
            // arc lies exactly on the ring.
            oval.left = mXCenter - mRingRadius;
            oval.top = mYCenter - mRingRadius;
            oval.right = mRingRadius * 2 + (mXCenter - mRingRadius);
            oval.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);
            // A start angle of -90 is twelve o'clock; the float cast keeps the fraction, so 25
            // gives 90 degrees rather than 0.
            canvas.drawArc(oval, -90, ((float) mProgress / mTotalProgress) * 360, false, mProgressPaint);

            //画数字
            String text = mProgress + "%";
            mTxtWidth = mTextPaint.measureText(text, 0, text.length());
            // Text is centered horizontally by its measured width; the baseline sits a quarter of
            // the line height below center, e.g. 5 px for a 20 px line.
            canvas.drawText(text, mXCenter - mTxtWidth / 2, mYCenter + mTxtHeight / 4, mTextPaint); // 居中显示
        }
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
        // postInvalidate queues a redraw on the UI thread, so this can be called from a download
        // thread.
        postInvalidate();
    }
}
