/*
 * A draggable bar that moves down from the top with the finger and, on release, reports to a
 * registered listener how far down it sits as a fraction of height minus Y_OFFSET. onTouchEvent
 * adds raw screen-Y deltas to mPosY and applies them only while they stay below the bottom limit.
 * It pushes the view and mPosY back to 5 whenever Y reaches 0 or less. setProgress places the bar
 * from a 0..255 value in which 255 is the top rest spot.
 */
package com.rendalio.platinum.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

import timber.log.Timber;

public class TopDownSliderView extends RelativeLayout implements ScaleGestureDetector.OnScaleGestureListener {
    private ScaleGestureDetector mScaleDetector;
    private float mLastTouchY;
    private float mPosY;
    private final int INVALID_POINTER_ID = 0;
    private OnTopBarShadeMovedListener mListener;
    private int mActivePointerId = INVALID_POINTER_ID;
    /**
     * -1 until a position is set, then the last placed or released Y; it becomes 0 after a release
     * that snaps to the top.
     */
    private float mLastY;

    /**
     * The bottom travel limit is height - Y_OFFSET; with height 400 the bar goes no lower than Y
     * 320.
     */
    private final int Y_OFFSET = 80;
    private final int BITS = 255;
    private final String TAG = "TopDownSliderView";

    public TopDownSliderView(Context context) {
        super(context);
        init();
    }

    public TopDownSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopDownSliderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mScaleDetector = new ScaleGestureDetector(getContext(), this);
        // Y 5 is the rest position; onTouchEvent restores it whenever Y reaches 0 or less.
        setY(5);
        mLastY = -1;
    }


    /**
     * Inverts the 0..255 value, so 255 puts Y at 0 and 0 puts it at height - Y_OFFSET; with height
     * 400, progress 51 gives (1 - 0.2) × 320 = 256. It reads getHeight(), so it needs a laid-out
     * view.
     */
    public void setProgress(float progress){
        Timber.d("progress set to "+progress);
        float percent = progress/BITS;
        percent = 1.0f - percent;
        float position = percent*(getHeight() - Y_OFFSET);

        setY(position);
        mLastY = position;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Let the ScaleGestureDetector inspect all events.
        mScaleDetector.onTouchEvent(event);

        final int action = MotionEventCompat.getActionMasked(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Raw screen Y is used because the bar moves under the finger, which would make
                // view-relative coordinates drift.
                final float y = event.getRawY();

                mLastTouchY = y;
                mActivePointerId = MotionEventCompat.getPointerId(event, 0);
                // The drag starts from the current Y, so the deltas move the bar from where it
                // already sits.
                mPosY = getY();
                break;
            }

            case MotionEvent.ACTION_UP: {
                mActivePointerId = INVALID_POINTER_ID;
                float position = getY();

                float height = getHeight() - Y_OFFSET;

                // Fraction of the way down: with height 400, Y 160 gives 160 / 320 = 0.5.
                float percentage = position/height;

                // Within 5% of either end the value snaps; at height 400, a Y above 304 reports 1
                // and a Y below 16 reports 0.
                if(percentage > .95){
                    percentage = 1.0f;
                }

                if(percentage < .05){
                    percentage = 0.0f;
                }
                if(percentage == 0.0f){
                   // With mPosY at 0, the code after the switch sets Y to 0, and the top-edge
                   // check then moves it to 5.
                   mPosY = 0.0f;
                    invalidate();

                    if(mLastY != 0.0f){
                        mListener.topBarMoved(percentage);
                    }else{
                        mListener.topBarMoved(percentage);
                    }

                    mLastY = 0.0f;
                    mLastTouchY = 0;
                }else {
                    // Stores the released Y so mLastY matches where the bar rests.
                    mLastY = position;
                    mListener.topBarMoved(percentage);
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final float y = event.getRawY();

                float dy = y -mLastTouchY;

                // Moving the finger down gives a positive dy, which lowers the bar.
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


        // With height 400, an mPosY of 330 fails this test and the bar keeps its last Y, so it
        // stops at the bottom limit.
        if(mPosY < getHeight() - Y_OFFSET) {
            setY(mPosY);
        }


        // Resetting mPosY along with the view means a further upward drag starts again from 5
        // instead of building up a negative value.
        if(getY() <= 0){
            setY(5);
            mPosY = 5;
        }
        return true;
    }



    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }


    /**
     * Returning false tells the detector not to follow the pinch, so multi-finger scaling never
     * moves the bar.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    public interface OnTopBarShadeMovedListener {
        /**
         * Called when the top bar is released.
         * @param shadePosition The position of the bar as a percentage
         *               of the way down
         */
        void topBarMoved(float shadePosition);

    }

    public void setOnTopBarShadeMovedListener(OnTopBarShadeMovedListener listener) {
        mListener = listener;
    }


    public void moveTopBar(int position){
    }

    /**
     * Scales Y by 255 over height - Y_OFFSET and snaps results above 250 to 255; with height 400,
     * Y 160 gives 0.5 × 255 = 127.
     */
    private int convertYPositionToBits(){
        float position = getY();

        int height = getHeight() - Y_OFFSET;

        float percentage = position/height;

        int convertedBits = (int) (BITS * percentage);

        if(convertedBits > (BITS - 5)){
            convertedBits = BITS;
        }

        return convertedBits;
    }
}
