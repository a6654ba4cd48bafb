package com.rendalio.platinum.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class VaneScrubber extends RelativeLayout {

	public float mPosY;

	public VaneScrubber(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(float progress) {
	}

	public void setVaneSeekBarMovedListener(VaneScrubberMovedListener listener) {
	}

	public interface VaneScrubberMovedListener {
		void scrubberMoved(float progress, float total);

		void touchEnded(float progressInBits, float height, float yPosition);
	}
}
