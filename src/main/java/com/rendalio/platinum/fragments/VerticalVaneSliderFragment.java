package com.rendalio.platinum.fragments;

import com.rendalio.platinum.library.SceneRoomPosition;

/**
 * The slider for a brand with no known shade type: vertical vanes that traverse, moved with the
 * bottom bar slider.
 */
public class VerticalVaneSliderFragment extends BottomUpSliderfragment {

	// The system recreates the fragment with this constructor; its screen then puts a new one
	// in its place.
	public VerticalVaneSliderFragment() {
		this(null);
	}

	/**
	 * position may be null, as the no-argument constructor passes.
	 */
	public VerticalVaneSliderFragment(SceneRoomPosition position) {
		super(true, position);
	}
}
