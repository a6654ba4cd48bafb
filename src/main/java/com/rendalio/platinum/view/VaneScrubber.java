package com.rendalio.platinum.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Touch area that tilts vanes or slats: a drag moves its offset mPosY between -height (the
 * bottom of its travel) and 0 (the top), reported while dragging and again on release.
 */
public class VaneScrubber extends RelativeLayout {

	/**
	 * Full scale: progress runs from 0 to BITS.
	 */
	private final int BITS = 255;

	/**
	 * The drag offset, from -getHeight() to 0; fragments set it to match a restored position.
	 */
	public float mPosY;
	private float mLastTouchY;
	private VaneScrubberMovedListener mListener;

	public VaneScrubber(Context context) {
		super(context);
	}

	public VaneScrubber(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VaneScrubber(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Progress is 0..BITS; e.g. 255 with height 400 gives mPosY = -400, the bottom of the travel.
	 */
	public void setProgress(float progress) {
		// Before layout getHeight() is 0, so mPosY becomes 0 whatever the progress.
		mPosY = -getHeight() * progress / BITS;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float height = getHeight();
		switch (MotionEventCompat.getActionMasked(event)) {
			case MotionEvent.ACTION_DOWN:
				// Only the start is stored; a press alone neither moves nor reports.
				mLastTouchY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// A downward drag raises mPosY, clamped to -height..0; e.g. height 400, mPosY
				// -100, drag 150 down gives 0, not 50.
				mPosY = Math.max(-height, Math.min(0, mPosY + event.getRawY() - mLastTouchY));
				mLastTouchY = event.getRawY();
				if (mListener != null) {
					// height + mPosY runs from 0 to height.
					mListener.scrubberMoved(height + mPosY, height);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mListener != null) {
					// E.g. height 400 and mPosY -100 give 255 * 300 / 400 = 191.25.
					mListener.touchEnded(BITS * (height + mPosY) / height, height, mPosY);
				}
				break;
		}
		// Always consumes the touch, so the moves and release after a press come here.
		return true;
	}

	public void setVaneSeekBarMovedListener(VaneScrubberMovedListener listener) {
		mListener = listener;
	}

	public interface VaneScrubberMovedListener {
		/**
		 * Called while dragging.
		 * @param progress how far up the travel the drag is, from 0 to total
		 * @param total the length of the travel
		 */
		void scrubberMoved(float progress, float total);

		/**
		 * Called when the drag is released, with the progress in 0..255 bits.
		 */
		void touchEnded(float progressInBits, float height, float yPosition);
	}
}
