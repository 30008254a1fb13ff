/*
 * Draws a dashboard of three gauges: a thick 270-degree speed arc and, inset inside it, two
 * 90-degree arcs, one for current on the left and one for temperature on the right, plus text
 * labels for the current and temperature readings. setProgress turns raw readings into sweep
 * angles through the piecewise cul*Angle mappings. It then animates the three sweep fields from
 * their present values, calling invalidate on each frame. onDraw only reads those fields and the
 * two raw readings. init starts every sweep at the angle for a reading of 0.
 */
package com.lordanor.leaperkim.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.lordanor.leaperkim.utils.Util;

public class CircleProgressView extends View {
    private Paint mOutPaint;
    private Paint mInnerPaint;
    private Paint mTextPaint;
    /**
     * 外部圆环颜色
     */
    private int mOuterColor = Color.parseColor("#F2F2F6");
    /**
     * 速度圆弧宽度
     */
    private int mSpeedWidth = Util.dpToPx(32);
    /**
     * Speed gradient colours, paired one-to-one with the five stop positions used when sgSpeed is
     * built. The first and last colours match, so the sweep's seam at 0 degrees (3 o'clock), which
     * the speed arc crosses, shows no jump.
     */
    private int[] mInnerColors = new int[]{Color.parseColor("#FF6666"),Color.parseColor("#FF0000"),Color.parseColor("#009CFF"),Color.parseColor("#FFAD55"),Color.parseColor("#FF6666")};
    /**
     * Seven colours matching the seven stop positions given to sgTempAndCurrent. The current and
     * temperature arcs share this single shader.
     */
    private int[] mInnerColors2 = new int[]{Color.parseColor("#FFAD55"),Color.parseColor("#009CFF"),Color.parseColor("#009CFF"),Color.parseColor("#FFAD55"),Color.parseColor("#FF6666"),Color.parseColor("#FF6666"),Color.parseColor("#FFAD55")};

    /**
     * Both are built on the first draw from the view width at that moment, and then reused on
     * every later frame.
     */
    private SweepGradient sgSpeed, sgTempAndCurrent;      //颜色渐变
    /**
     * Top of the 0..MAX scale that each cul*Angle mapping produces before converting it to an arc
     * length.
     */
    private float MAX = 100; //最大值
    /**
     * Live sweep angles: written by init and by the animator in setProgress, read by onDraw.
     */
    private float speedSweepAngle;
    private float temperatureSweepAngle;
    private float currentSweepAngle;
    private int mTempWidth = Util.dpToPx(10);
    private int mCurrentWidth = Util.dpToPx(10);
    /**
     * Raw readings shown as text. They are set at once in setProgress and are not animated.
     */
    private float temperatureValue;
    private float currentValue;


    /**
     * Both shorter constructors chain to the three-argument one, so init runs exactly once
     * whichever constructor the framework uses.
     */
    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        //初始化外圆画笔
        mOutPaint = new Paint();
        mOutPaint.setAntiAlias(true);
        mOutPaint.setColor(mOuterColor);
        mOutPaint.setStyle(Paint.Style.STROKE);
        mOutPaint.setStrokeCap(Paint.Cap.ROUND);
        //初始化圆弧画笔
        mInnerPaint = new Paint();
        mInnerPaint.setAntiAlias(true);
        mInnerPaint.setStrokeCap(Paint.Cap.ROUND);
        mInnerPaint.setStyle(Paint.Style.STROKE);
        //初始化进度百分比
        speedSweepAngle = culSpeedAngle(0);
        temperatureSweepAngle = culTempAngle(0);
        currentSweepAngle = culCurrentAngle(0);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(Util.dpToPx(14));
        mTextPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both paints are switched to mTempWidth halfway through this method, so they must be
        // reset to the speed width at the start of every frame.
        mInnerPaint.setStrokeWidth(mSpeedWidth);
        mOutPaint.setStrokeWidth(mSpeedWidth);
        //绘制底层圆弧
        RectF rect = new RectF();
        // The stroke is centred on the oval's edge, so insetting by half its width keeps the thick
        // stroke inside the view bounds.
        rect.left = mSpeedWidth / 2;
        rect.right = getWidth() - mSpeedWidth / 2;
        rect.top = mSpeedWidth / 2;
        rect.bottom = getHeight() - mSpeedWidth/ 2;
        // Grey track from 135 to 405 degrees, measured clockwise from 3 o'clock, leaving a
        // 90-degree gap at the bottom.
        canvas.drawArc(rect, 135, 270, false, mOutPaint);
        //绘制外层圆弧
        RectF rectF = new RectF();
        rectF.left = mSpeedWidth / 2;
        rectF.right = getWidth() - mSpeedWidth / 2;
        rectF.top = mSpeedWidth / 2;
        rectF.bottom = getHeight() - mSpeedWidth / 2;
        // The gradient centre uses getWidth for both x and y, so it lines up with the arcs only
        // when the view is square.
        if (sgSpeed == null)
            sgSpeed = new SweepGradient(getWidth() / 2f, getWidth() / 2f, mInnerColors, new float[]{0, 0.125f, 0.375f, 0.75f, 1.0f});
        mInnerPaint.setShader(sgSpeed);
        // speedSweepAngle runs from 0 to 270 and fills the track from the same starting angle.
        canvas.drawArc(rectF, 135, speedSweepAngle, false, mInnerPaint);
        mInnerPaint.setStrokeWidth(mTempWidth);
        mOutPaint.setStrokeWidth(mTempWidth);

        RectF rectF3 = new RectF();
        // The inner oval is inset by the speed ring width, a 15dp gap and half the thin stroke.
        rectF3.left = mSpeedWidth + Util.dpToPx(15) + mTempWidth / 2;
        rectF3.right = getWidth() - mSpeedWidth - Util.dpToPx(15)-mTempWidth / 2;
        rectF3.top = mSpeedWidth + Util.dpToPx(15) + mTempWidth / 2;
        rectF3.bottom = getHeight() - mSpeedWidth - Util.dpToPx(15)-mTempWidth / 2;
        // Two grey tracks: 130 to 220 degrees on the left for current, and 320 to 410 degrees on
        // the right for temperature.
        canvas.drawArc(rectF3, 130, 90, false, mOutPaint);
        canvas.drawArc(rectF3, 320, 90, false, mOutPaint);
        if (sgTempAndCurrent == null)
            sgTempAndCurrent = new SweepGradient(getWidth() / 2f, getWidth() / 2f, mInnerColors2, new float[]{0, 0.139f, 0.361f, 0.472f, 0.583f, 0.914f,1.0f});
        mInnerPaint.setShader(sgTempAndCurrent);
        canvas.drawArc(rectF3, 130, currentSweepAngle, false, mInnerPaint);
        // Starting at 50 minus the sweep fixes the arc's end at 50 degrees, so it grows
        // counterclockwise toward 320. For example, a 45-degree sweep draws from 5 to 50.
        canvas.drawArc(rectF3, 50-temperatureSweepAngle, temperatureSweepAngle, false, mInnerPaint);

        // The floats are concatenated directly, so a reading of 12 shows as "12.0A".
        String lCurrentValueText=currentValue+"A";
        String lTempValueText=temperatureValue+"℃";
        Rect lCurrentRect = new Rect();
        mTextPaint.getTextBounds(lCurrentValueText, 0, lCurrentValueText.length(), lCurrentRect);
        canvas.drawText(lCurrentValueText,Util.dpToPx(75),Util.dpToPx(80),mTextPaint);

        Rect lTempRect = new Rect();
        mTextPaint.getTextBounds(lTempValueText, 0, lTempValueText.length(), lTempRect);
        // Subtracting the measured text width right-aligns the temperature label 75dp from the
        // right edge.
        canvas.drawText(lTempValueText, getWidth()-Util.dpToPx(75)-(lTempRect.right-lTempRect.left),Util.dpToPx(80),mTextPaint);
    }


    /**
     * Maps 0-30 to 0-50, 30-100 to 50-90 and 100-150 to 90-100, and pins anything above at 100.
     * For example, 30 gives 1.667*30 = 50.01. That is then multiplied by 90 and divided by MAX
     * through Util.mul and Util.div, giving about 45 degrees of the 90-degree track.
     */
    private float culCurrentAngle(float currentValue){
        if (currentValue <= 30)//0-30a,0-50度
        {
            currentValue = 1.667f * currentValue;
        } else if (currentValue <= 100) {//30-100a,50度-90度
            currentValue = 50 + 0.571f * (currentValue - 30);
        } else if (currentValue <= 150) {//100-150a,
            currentValue = 90 + 0.2f * (currentValue - 100);
        } else {
            currentValue = 100;
        }
        currentValue=Util.div(Util.mul(90,currentValue),MAX,1);
        return currentValue;
    }

    /**
     * Keeps 0-50 as it is, maps 50-120 to 50-90 and 120-150 to 90-100, and pins anything above at
     * 100. For example, 85 gives 50 + 0.571*35 ≈ 69.99, which scales to about 63 degrees.
     */
    private float culTempAngle(float tempValue){
        if (tempValue <= 50)//0-50度,0-50
        {
           tempValue = tempValue;
        } else if (tempValue <= 120) {//50-120度,50-90
            tempValue = 50 + 0.571f * (tempValue - 50);
        } else if (tempValue <= 150) {//120-150度,90-100
            tempValue = 90 + 0.333f * (tempValue - 120);
        } else {
            tempValue = 100;
        }
        tempValue=Util.div(Util.mul(90,tempValue),MAX,1);
        return tempValue;
    }


    /**
     * Keeps 0-50 as it is, maps 50-100 to 50-75 and 100-150 to 75-90, applies the 0.025 slope up
     * to 500 (reaching exactly 100 there) and pins anything above at 100. For example, 120 gives
     * 75 + 0.3*20 = 81, and 81/100*270 = 218.7 degrees. Negative input falls into the first branch
     * and yields a negative sweep.
     */
    private float culSpeedAngle(float speedValue){
        if (speedValue <= 50)//0-50KM/h,0-50度
        {
            speedValue = speedValue;
        } else if (speedValue <= 100) {//50-100KM/h,50-75度
            speedValue = 50 + 0.5f * (speedValue - 50);
        } else if (speedValue <= 150) {//100-150KM/h,
            speedValue = 75+0.3f * (speedValue - 100);
        } else if (speedValue <= 500) {//150-500KM/h,
            speedValue = 90+0.025f * (speedValue - 100);
        } else {
            speedValue = 100;
        }
        speedValue = speedValue / MAX * 270;
        return speedValue;
    }
    /**
     * 设置当前速度
     *
     * @param curSpeed
     */
    public void setProgress(float curSpeed, float curTempValue, float curCurrentValue) {
        final float speedAngle = culSpeedAngle(curSpeed);
        final float tempAngle = culTempAngle(curTempValue);
        final float currentAngle = culCurrentAngle(curCurrentValue);

        // Start values come from the live fields, so a call made mid-animation continues from
        // wherever the arcs currently are.
        final float nowSpeed = speedSweepAngle;
        final float nowTemp = temperatureSweepAngle;
        final float nowCurrent = currentSweepAngle;
        temperatureValue=curTempValue;
        currentValue=curCurrentValue;
        // The animated fraction runs from 0 to 1 over 100 ms, and each field is interpolated
        // linearly. For example, going from 0 to 218.7, a fraction of 0.5 gives 109.35.
        ValueAnimator progressAnimator = ValueAnimator.ofFloat(0, 1);
        progressAnimator.addUpdateListener((animation)-> {
            speedSweepAngle = nowSpeed + (float) (animation.getAnimatedValue()) * (speedAngle - nowSpeed);
            temperatureSweepAngle = nowTemp + (float) (animation.getAnimatedValue()) * (tempAngle- nowTemp);
            currentSweepAngle = nowCurrent + (float) (animation.getAnimatedValue()) * (currentAngle- nowCurrent);
            invalidate();
        });
        progressAnimator.setDuration(100);
        progressAnimator.start();
    }

}
