/*
 * Draws a horizontal rounded bar whose filled share is currentStep divided by maxStep, and
 * animates currentStep toward each value passed to setProgress. A light track is painted across
 * the whole view first. A fill from the left edge then goes on top, either in a solid colour that
 * switches at a threshold (power mode) or with a two-colour gradient.
 */
package com.lordanor.leaperkim.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.lordanor.leaperkim.utils.Util;

/**
 * 水平进度条
 */
public class LinearProgressView extends View {
    private Paint mOutPaint;                    //外圈 坐标单位px
    private int mOuterWidth = Util.dpToPx(25);  //外圈的宽度
    private int mOuterColor = Color.parseColor("#F2F2F6");//外圈的颜色
    private Paint mInnerPaint;                  //内圈
    private int mInnerWidth = Util.dpToPx(25);  //内圈的宽度
    private int[] mInnerColors = new int[]{Color.parseColor("#3EDA5F"), Color.parseColor("#FF6666")};//渐变色
    private int rounds = Util.dpToPx(25);
    private float[] positions = new float[]{0.5f, 0.5f};
    private float maxStep = 100;
    private float currentStep = 0;//当前步数
    private boolean powerProgress;
    private LinearGradient sg;

    public LinearProgressView(Context context) {
        this(context, null);
    }

    public LinearProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public LinearProgressView(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
        init();
    }

    private void init() {
        mOutPaint = new Paint();
        mOutPaint.setColor(mOuterColor);
        mInnerPaint = new Paint();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), rounds, rounds, mOutPaint);
        // With the default maxStep of 100, a step of 30 gives 0.3, so the fill spans 30% of the
        // width.
        float percent = currentStep / maxStep;
        if (powerProgress) {
            // The shader is cleared first because a shader left on the paint from gradient mode
            // would take precedence over the colour set next.
            mInnerPaint.setShader(null);
            mInnerPaint.setColor(Color.parseColor("#FF6666"));
            // Red up to 20% and blue above it: 15 of 100 stays red, while 25 of 100 turns blue.
            if (percent > 0.2f) {
                mInnerPaint.setColor(Color.parseColor("#009DFF"));
            }
            canvas.drawRoundRect(0, 0, percent * getWidth(), getHeight(), rounds, rounds, mInnerPaint);
        } else {
            // Built once, from the width at the first gradient draw, and spanning the full width,
            // so a partial fill shows only the left part of the colour range.
            if (sg == null) {
                sg = new LinearGradient(0, 0, getWidth(), 0, mInnerColors[0], mInnerColors[1], Shader.TileMode.MIRROR);//线性渐变，渐进方向从左到右
            }
            mInnerPaint.setShader(sg);
            canvas.drawRoundRect(0, 0, percent * getWidth(), getHeight(), rounds, rounds, mInnerPaint);
        }
    }

    /**
     * 设置最大的步数
     */
    public void setMaxStep(int maxStep) {
        // No redraw is requested here; the new maximum shows at the next draw.
        this.maxStep = maxStep;
    }

    public void setPowerProgress(boolean powerProgress) {
        this.powerProgress = powerProgress;
    }

    public void setProgress(float progress) {
        // Runs from the current, possibly mid-animation, value to the target in 100 ms, redrawing
        // each frame. An earlier animator is not cancelled and keeps writing currentStep until it
        // ends.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(currentStep, progress);
        valueAnimator.addUpdateListener(animation -> {
            currentStep = (float) animation.getAnimatedValue();
            invalidate();
        });
        valueAnimator.setDuration(100);
        valueAnimator.start();
    }
}
