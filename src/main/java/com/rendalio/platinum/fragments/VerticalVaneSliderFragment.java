package com.rendalio.platinum.fragments;

import com.rendalio.platinum.library.SceneRoomPosition;

/**
 * The slider for a brand with no known shade type: vertical vanes that traverse, moved with the
 * bottom bar slider.
 */
public class VerticalVaneSliderFragment extends BottomUpSliderfragment {

	public VerticalVaneSliderFragment(SceneRoomPosition position) {
		super(true, position);
	}
}
