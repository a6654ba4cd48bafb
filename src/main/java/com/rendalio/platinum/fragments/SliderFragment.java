/*
 * Base fragment for the shade sliders: holds the shade, room or scene a slider commands, plus
 * flags that subclasses check to pick the target, and picks the window background from the current
 * time frame.
 */
package com.rendalio.platinum.fragments;

import android.support.v4.app.Fragment;

import com.rendalio.platinum.R;
import com.rendalio.platinum.helpers.TimeHelper;
import com.rendalio.platinum.library.Room;
import com.rendalio.platinum.library.Scene;
import com.rendalio.platinum.library.Shade;

public class SliderFragment extends Fragment {

	public Shade mShade;
	public Room mRoom;
	public Scene mScene;
	/**
	 * Subclasses test isScene before isRoom; with both false, commands go to mShade.
	 */
	public boolean isRoom = false;
	public boolean isScene = false;

	public void setShade(Shade theShade) {
		mShade = theShade;
	}

	public void setRoom(Room theRoom) {
		mRoom = theRoom;
	}

	public int getWindowBackgroundResource() {
		// Any time frame other than the three cases keeps the daytime image.
		int result = R.drawable.daytime_background;
		int timeFrame = TimeHelper.getCurrentTimeFrame();
		switch (timeFrame) {
			case TimeHelper.MORNING:
				result = R.drawable.morning_background;
				break;
			case TimeHelper.SUNSET:
				result = R.drawable.sunset_background;
				break;
			case TimeHelper.DUSK:
				result = R.drawable.dusk_background;
				break;
		}
		return result;
	}
}
