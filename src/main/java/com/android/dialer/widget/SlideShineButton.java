/*
 * Animates a light band that slides diagonally across the button text. A background thread loops
 * while the view is attached and the shine has not been stopped, sleeping for mSleepTime and then
 * asking for a redraw. Each onDraw paints the gradient at offset mDistanceX, advances it by one
 * step, and sets how long the thread sleeps before the next frame. onSizeChanged builds the
 * gradient from the current width before the thread is started.
 */
package com.android.dialer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.Log;

public class SlideShineButton extends AppCompatButton {

    private static final String TAG       = "SlideShineButton";
    /**
     * Serves twice: as the normal frame delay in milliseconds and as the number of steps the band
     * takes to cross one width.
     */
    private static final int    DURATION  = 20;
    private              float  mWidth;
    private              Paint  mPaint;
    private              Matrix mLinearGradientMatrix;
    /**
     * mDistanceX is the band's current horizontal offset in pixels; mDistance is how far it moves
     * per frame.
     */
    private              int    mDistanceX = 0, mDistance = 0;
    /**
     * Written by onDraw on the UI thread and read by the update thread before each sleep.
     */
    private int             mSleepTime  = DURATION;
    private LinearGradient  mLinearGradient;
    private UpdateThread    mThread;
    private boolean         mShowAnimate;
    private boolean         mShining    = true;

    public SlideShineButton(Context context) {
        super(context);
        init();
    }

    public SlideShineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideShineButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){

        mLinearGradientMatrix=new Matrix();

        mPaint=new Paint();
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mLinearGradientMatrix.setTranslate(mDistanceX, 0);
        // preRotate applies the 40 degree tilt in the gradient's own space before the translation,
        // so the band stays slanted while it slides sideways.
        mLinearGradientMatrix.preRotate(40);
        mLinearGradient.setLocalMatrix(mLinearGradientMatrix);
        // drawPaint fills the whole canvas with the shader; CLAMP stretches the transparent end
        // colors beyond the band, so only the band shows.
        canvas.drawPaint(mPaint);
        mDistanceX += mDistance;
        // For a 200 px button the step is 10, and the limit is 240; after 25 frames the offset
        // reaches 250, returns to 0, and the next sleep is 400 ms instead of 20.
        if (mDistanceX > mWidth * 6 / 5) {
            mDistanceX = 0;
            mSleepTime = 400;
        }else {
            mSleepTime = DURATION;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mShowAnimate = true;
        // Reattached at an unchanged size, no size change follows, so the shine restarts here.
        startShine();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mShowAnimate = false;
        mThread=null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The band follows every new width. Only one thread per attachment; onDetachedFromWindow
        // clears mThread so a later size change starts a new one.
        setUp();
        startShine();
    }

    /** Starts the update thread once the band exists, unless one already runs. */
    private void startShine() {
        if (mThread == null && mLinearGradient != null) {
            mThread = new UpdateThread();
            mThread.start();
        }
    }

    private void setUp(){
        mWidth=getWidth();
        // Integer division, so a 205 px width still gives a 10 px step.
        mDistance=getWidth()/DURATION;
        // The band spans a quarter of the width to the left of its offset; the outer stops have a
        // zero alpha byte and the middle stop is half transparent.
        mLinearGradient=new LinearGradient(-mWidth/4, 0, 0, 0,
                new int[]{0xfafafa, 0x80fafafa, 0xfafafa},
                new float[]{0,0.5f,1}, Shader.TileMode.CLAMP);
        mPaint.setShader(mLinearGradient);
    }

    public void stopShine() {
        // Clearing mShining ends the update loop after its current sleep, and nothing here sets
        // it back to true.
        mShining = false;
    }

    private class UpdateThread extends Thread {

        @Override
        public void run() {

            Log.d(TAG, "UpdateThread Start");
            try {
                // The loop checks both flags on each pass, so detaching or stopShine ends the
                // thread after at most one more sleep and redraw.
                while (mShowAnimate && mShining) {
                    sleep(mSleepTime);
                    postInvalidate();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "UpdateThread Destroy");
        }
    }
}
