package com.rendalio.platinum.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.rendalio.platinum.R;
import com.rendalio.platinum.helpers.SocketThread;
import com.rendalio.platinum.library.Commands;
import com.rendalio.platinum.library.SceneRoomPosition;
import com.rendalio.platinum.view.TopDownSliderView;

import java.io.IOException;

import timber.log.Timber;

public class TopDownSliderFragment extends SliderFragment implements TopDownSliderView.OnTopBarShadeMovedListener {
	/**
	 * The command id sent with every position from this slider. The vane fragment sends the same
	 * value as its shade command.
	 */
	private final int command = 4;
	private TopDownSliderView topBarSlider;
	private RelativeLayout window;
	private Handler mHandler;
	private SocketThread mBackgroundThread;
	private SceneRoomPosition mPosition;

	// The system recreates the fragment with this constructor; its screen then puts a new one
	// in its place.
	public TopDownSliderFragment() {
		this(null);
	}

	public TopDownSliderFragment(SceneRoomPosition position) {
		mBackgroundThread = SocketThread.getSingletonThread();
		mPosition = position;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.top_bar_slider, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Timber.d("onViewCreated");
		// Initialize variables
		topBarSlider = (TopDownSliderView) view.findViewById(R.id.top_bar_slider_fragment);
		window = (RelativeLayout) view.findViewById(R.id.top_bar_slider_window);
		topBarSlider.setOnTopBarShadeMovedListener(this);
		// Set background
		window.setBackgroundResource(getWindowBackgroundResource());

		mHandler = new Handler();

		// The saved position can only be applied once the slider has been laid out. The listener
		// removes itself, so a later layout pass keeps where the user moved the slider.
		ViewTreeObserver topSliderObserver = topBarSlider.getViewTreeObserver();
		if (null != topSliderObserver) {
			topSliderObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					topBarSlider.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					if(null != mPosition) {
						topBarSlider.setProgress(mPosition.getPosition());
					}
				}
			});
		}
	}

	// The top bar moved, so send the inverted position to the scene, room or shade
	@Override
	public void topBarMoved(float progress) {
		Timber.d("TopBarMoved, Progress: " + progress);
		// The top bar's progress runs the opposite way to the value the shade expects. For
		// example, progress 0.25 is sent as 0.75.
		float percentage = 1.0f - progress;

		// Scene takes precedence over room, and room over shade, if more than one flag is set.
		if (isScene) {
			positionScene( percentage);
		}
		else if (isRoom) {
			positionRoom( percentage);
		}
		else {
			positionShade( percentage);
		}
	}

	/**
	 * Positions a single shade using the Position command.
	 *
	 * @param percentage Percentage of distance between fully open and closed
	 */
	private void positionShade( final float percentage){
		Timber.d("positionShade " + percentage);
		// The command is queued on the shared socket thread so network I/O stays off the UI
		// thread. Failures are only printed and never reach the UI.
		mBackgroundThread.addToQueue(new Runnable() {
			@Override
			public void run() {
				try {
					Commands.ShadeCommands.positionShade(mShade, command, percentage);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Commands.RendaLioException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Positions an entire room with the position command.
	 *  @param percentage Percentage of distance between fully open and closed
	 */
	private void positionRoom(final float percentage) {
		Timber.d("positionRoom " + percentage);
		mBackgroundThread.addToQueue(new Runnable() {
			@Override
			public void run() {
				try {
					Commands.RoomCommands.positionRoom(mRoom, command, percentage);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Commands.RendaLioException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Positions all shades in a scene, using the Commands class
	 *  @param percentage Percentage of distance between fully open and closed
	 */
	private void positionScene(final float percentage){
		mBackgroundThread.addToQueue(new Runnable() {
			@Override
			public void run() {
				try {
					// The scene is positioned together with mRoom, so mRoom needs to be set for
					// scene use too.
					Commands.SceneCommands.positionSceneWithRoom(mScene, command, mRoom, percentage);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
