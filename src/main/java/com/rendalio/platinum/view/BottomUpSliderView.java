/*
 * A draggable panel that follows vertical finger movement and, on release, reports to a registered
 * listener how far up it sits as a fraction. onTouchEvent adds raw screen-Y deltas to mPosY and
 * applies them only while they stay greater than -(height) + Y_OFFSET; any positive Y is pushed
 * back to -10. setProgress places the panel from a 0..255 value. Every event is also fed to a
 * scale detector whose callbacks do nothing. A listener must be set before the first release,
 * because ACTION_UP calls it without a null check.
 */
package com.rendalio.platinum.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

import timber.log.Timber;

public class BottomUpSliderView extends RelativeLayout implements ScaleGestureDetector.OnScaleGestureListener {
    private ScaleGestureDetector mScaleDetector;
    private float mLastTouchY;
    /**
     * Target Y, built from drag deltas; the code after the switch applies it only if it is within
     * the top limit.
     */
    private float mPosY;
    private final int INVALID_POINTER_ID = 0;
    private OnBottomBarShadeMovedListener mListener;
    private int mActivePointerId = INVALID_POINTER_ID;
    /**
     * -1 until a position is set, then the last set or released Y; it becomes 0 after a release
     * that snaps to the bottom.
     */
    public float mLastY;
    /**
     * Full scale of a progress value, where 255 means fully up.
     */
    private final int BITS = 255;
    /**
     * At full travel the view's Y is -(height) + Y_OFFSET; with height 400 that is -320.
     */
    private final float Y_OFFSET = 80f;

    private final String TAG = "BottomUpSliderView";


    public BottomUpSliderView(Context context) {
        super(context);
        init();
    }

    public BottomUpSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BottomUpSliderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mScaleDetector = new ScaleGestureDetector(getContext(), this);
        setY(0);
        mLastY = -1;
    }

    /**
     * Maps 0..255 linearly onto Y from 0 up to -(height) + Y_OFFSET; with height 400, progress 51
     * gives 0.2 × -320 = -64. It reads getHeight(), so it gives the intended spot only after
     * layout.
     */
    public void setProgress(float progress){
        float percent = progress/BITS;
        float position = (-getHeight()+Y_OFFSET)*percent;
        setY(position);
        mLastY = position;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Let the ScaleGestureDetector inspect all events.
        mScaleDetector.onTouchEvent(event);

        final int action = MotionEventCompat.getActionMasked(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Raw screen Y is used because the view itself moves during the drag, and a
                // view-relative Y would shift under a finger that is not moving.
                final float y = event.getRawY();

                mLastTouchY = y;
                mActivePointerId = MotionEventCompat.getPointerId(event, 0);
                // The drag starts from the view's current Y, so each delta moves the panel from
                // where it already sits.
                mPosY = getY();
                break;
            }

            case MotionEvent.ACTION_UP: {
                mActivePointerId = INVALID_POINTER_ID;
                float position = getY();
                float height = -getHeight();

                // Fraction of the way up: with height 400, Y -200 gives -200 / -400 = 0.5.
                float percentage = (position/height);

                // Snaps to fully up when (Y - Y_OFFSET) / -height is at least 0.95; at height 400
                // that means Y at or below -300, within 20 px of the -320 limit.
                if((getY() - Y_OFFSET)/height >= 0.95){
                    percentage = 1;
                }

                // Snaps to 0 at or below 0.1; at height 400 that is any Y of -40 or above, and it
                // also catches a positive Y, which gives a negative fraction.
                if(percentage <= .1){
                    percentage = 0.0f;
                }
                Log.i(TAG,"percentage "+percentage + " getHeight() "+getHeight() + " getY() "+getY() + " position "+position+" getY() - Y_OFFSET/height "+(getY() - Y_OFFSET)/height);
                if(percentage == 0.0f){
                    // With mPosY at 0, the clamp after the switch moves the view back to Y 0 as
                    // long as height is greater than Y_OFFSET.
                    mPosY = 0;
                    invalidate();
                    Timber.d("mLastY = "+mLastY);
                    if(mLastY != 0.0f){
                        Timber.d("mLastY != 0");
                        mListener.bottomBarMoved(percentage);
                    }else{
                        mListener.bottomBarMoved(percentage);
                    }

                    mLastY = 0.0f;
                    mLastTouchY = 0;
                }else {
                    // Stores the released Y so mLastY matches where the panel rests.
                    mLastY = position;
                    mListener.bottomBarMoved(percentage);
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final float y = event.getRawY();

                // Moving the finger up gives a negative dy, which lowers mPosY and raises the
                // panel.
                float dy = y -mLastTouchY;

                mPosY += dy;

                invalidate();
                mLastTouchY = y;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                mActivePointerId = INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = MotionEventCompat.getActionIndex(event);
                final int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);

                if (pointerId == mActivePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;

                    // Resets the reference Y when the tracked pointer lifts, so the next move does
                    // not jump by the distance between the two fingers.
                    mLastTouchY = event.getRawY();
                    mActivePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
                }
                break;
            }
        }


        // With height 400, an mPosY of -330 fails this test and the view keeps its last Y, so the
        // panel stops at the limit instead of overshooting.
        if(mPosY > -getHeight()+Y_OFFSET) {
            setY(mPosY);
        }

        // A drag below the start position, which makes Y positive, is put back just above it.
        if(getY() > 0){
            setY(-10);
        }
        return true;
    }

    /**
     * Divides pixels by densityDpi / 160, the Android dp scale; at 480 dpi, 300 px gives 100 dp.
     */
    public static float convertPixelsToDp(float px,Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }


    /**
     * Returning false tells the detector not to follow the pinch, so multi-finger scaling never
     * changes the panel.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    public interface OnBottomBarShadeMovedListener {
        /**
         * Called when the bottom bar is released.
         * @param shadePosition The position of the bar as a fraction
         *               of the way up
         */
        void bottomBarMoved(float shadePosition);

    }

    public void setOnBottomBarShadeMovedListener(OnBottomBarShadeMovedListener listener) {
        mListener = listener;
    }


    public void moveBottomBar(int position){
    }

    /**
     * Turns the current Y into 0..255 with Y_OFFSET taken off first, then snaps results above 250
     * to 255 and below 10 to 0; with height 400 and Y -200 it gives (-280 / -400) × 255 = 178.
     */
    private int convertYPositionToBits(){
        float position = getY() - Y_OFFSET;
        float height = -getHeight();

        float percentage = (position/height);


        int convertedBits = (int) (BITS * percentage);

        if(convertedBits > (BITS - 5)){
            convertedBits = BITS;
        }else if(convertedBits < 10){
            convertedBits = 0;
        }

        return convertedBits;
    }
}
