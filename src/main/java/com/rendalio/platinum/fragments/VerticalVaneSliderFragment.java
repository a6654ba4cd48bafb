package com.rendalio.platinum.fragments;

import com.rendalio.platinum.library.SceneRoomPosition;

public class VerticalVaneSliderFragment extends SliderFragment {

	public VerticalVaneSliderFragment(SceneRoomPosition position) {
	}
}
