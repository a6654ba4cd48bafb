package com.rendalio.platinum.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rendalio.platinum.R;
import com.rendalio.platinum.helpers.SocketThread;
import com.rendalio.platinum.library.Commands;
import com.rendalio.platinum.library.SceneRoomPosition;
import com.rendalio.platinum.view.BottomUpSliderView;
import com.rendalio.platinum.view.VaneScrubber;

import java.io.IOException;

import timber.log.Timber;

/**
 * Shows a shade with eight vane images. The bottom bar sends shade positions, and the scrubber
 * tilts the vanes and sends vane positions.
 */
public class VaneSliderFragment extends SliderFragment
		implements VaneScrubber.VaneScrubberMovedListener, BottomUpSliderView.OnBottomBarShadeMovedListener {

	// Declare view variables
	private ImageView mScrubber;
	private VaneScrubber mTouchArea;
	private BottomUpSliderView mBottomBar;
	private ImageView mvaneOne;
	private ImageView mvaneTwo;
	private ImageView mvaneThree;
	private ImageView mvaneFour;
	private ImageView mvaneFive;
	private ImageView mvaneSix;
	private ImageView mvaneSeven;
	private ImageView mvaneEight;
	private int vaneHeight;
	private float percentage;
	private boolean isViewLaidOut = false;
	private final int shadeCommand = 0x04;
	private final int vaneCommand = 0x07;
	private Handler mHandler;

	private SocketThread mBackgroundThread;
	private SceneRoomPosition mPosition;
	/**
	 * Fetches the shared socket thread at construction, so every fragment queues onto the same
	 * thread. A null position means there is no saved state to restore.
	 */
	public VaneSliderFragment(SceneRoomPosition position) {
		mBackgroundThread = SocketThread.getSingletonThread();
		mPosition = position;
	}

	// The system recreates the fragment with this constructor; its screen then puts a new one
	// in its place.
	public VaneSliderFragment() {
		this(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// -----------------------------------------------------------------------------
		// Code to setup the view
		// -----------------------------------------------------------------------------
		final View view = inflater.inflate(R.layout.dual_sliders_vane, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.setBackgroundResource(getWindowBackgroundResource());
		// Initialize Views
		mvaneOne = (ImageView) view.findViewById(R.id.vane_slider_vane_1);
		mvaneTwo = (ImageView) view.findViewById(R.id.vane_slider_vane_2);
		mvaneThree = (ImageView) view.findViewById(R.id.vane_slider_vane_3);
		mvaneFour = (ImageView) view.findViewById(R.id.vane_slider_vane_4);
		mvaneFive = (ImageView) view.findViewById(R.id.vane_slider_vane_5);
		mvaneSix = (ImageView) view.findViewById(R.id.vane_slider_vane_6);
		mvaneSeven = (ImageView) view.findViewById(R.id.vane_slider_vane_7);
		mvaneEight = (ImageView) view.findViewById(R.id.vane_slider_vane_8);
		mTouchArea = (VaneScrubber) view.findViewById(R.id.bottom_bar_slider_window);
		mBottomBar = (BottomUpSliderView) view.findViewById(R.id.dual_sliders_vane_bottom_up_fragment);
		mScrubber = (ImageView) view.findViewById(R.id.vane_seekbar);

		ViewTreeObserver viewObserver = mvaneOne.getViewTreeObserver();
		if (viewObserver != null) {
			viewObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Global layout fires on every layout pass, and moveVaneImages changes the
					// layout. The flag makes sure the full vane height is captured only once,
					// before any shrinking happens.
					if (!isViewLaidOut) {
						// Postion the shades to match the saved position
						vaneHeight = (mvaneOne.getHeight());
						isViewLaidOut = true;
						if(null != mPosition) {
							// A saved vane command ("07") is restored through the scrubber. Any
							// other saved command is restored as a shade position on the bottom
							// bar.
							if (mPosition.getEnumeratedPlatniumCommand().equals("07")) {
								scrubberMoved(mPosition.getPosition(), mScrubber.getBottom());
								// The saved position is on a 0 to 255 scale and inverted. For
								// example, 51 gives 1 - 0.2 = 0.8 of the scrubber's bottom.
								float percentage = 1.0f - mPosition.getPosition() / 255.0f;
								scrubberMoved(percentage * mScrubber.getBottom(), mScrubber.getBottom());
								// Keeps the touch area's own offset in step with the restored
								// scrubber position, so the next drag continues from there.
								mTouchArea.mPosY = -mTouchArea.getHeight() * (mPosition.getPosition() / 255.0f);
							} else {
								mBottomBar.setProgress(mPosition.getPosition());
							}
						}
					}
				}
			});

		}
		mBottomBar.setOnBottomBarShadeMovedListener(this);
		mTouchArea.setVaneSeekBarMovedListener(this);
		mHandler = new Handler();
	}

	// + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + +
	// Private Methods
	// + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + +

	/**
	 * Scrolls the vane images on the shade by shrinking the height of every vane
	 * to the same fraction of its full height.
	 */
	private void moveVaneImages(float percentage) {
		// We need to scrub all of these at the same "percentage" amount.
		// We'll determine the percentage and then apply this same percentage to each image.
		int newHeight = (int) (vaneHeight * percentage);

		// Adjusting the vanes resets the bottom bar to 0.
		mBottomBar.setProgress(0.0f);

		// Set a minimum threshhold at 10% so we don't squish everything
		if (newHeight > (vaneHeight * .1)) {
			LinearLayout.LayoutParams vaneOneParams = (LinearLayout.LayoutParams) mvaneOne.getLayoutParams();
			LinearLayout.LayoutParams vaneTwoParams = (LinearLayout.LayoutParams) mvaneTwo.getLayoutParams();
			LinearLayout.LayoutParams vaneThreeParams = (LinearLayout.LayoutParams) mvaneThree.getLayoutParams();
			LinearLayout.LayoutParams vaneFourParams = (LinearLayout.LayoutParams) mvaneFour.getLayoutParams();
			LinearLayout.LayoutParams vaneFiveParams = (LinearLayout.LayoutParams) mvaneFive.getLayoutParams();
			LinearLayout.LayoutParams vaneSixParams = (LinearLayout.LayoutParams) mvaneSix.getLayoutParams();
			LinearLayout.LayoutParams vaneSevenParams = (LinearLayout.LayoutParams) mvaneSeven.getLayoutParams();
			LinearLayout.LayoutParams vaneEightParams = (LinearLayout.LayoutParams) mvaneEight.getLayoutParams();

			vaneOneParams.height = newHeight;
			vaneTwoParams.height = newHeight;
			vaneThreeParams.height = newHeight;
			vaneFourParams.height = newHeight;
			vaneFiveParams.height = newHeight;
			vaneSixParams.height = newHeight;
			vaneSevenParams.height = newHeight;
			vaneEightParams.height = newHeight;

			mvaneOne.setLayoutParams(vaneOneParams);
			mvaneTwo.setLayoutParams(vaneTwoParams);
			mvaneThree.setLayoutParams(vaneThreeParams);
			mvaneFour.setLayoutParams(vaneFourParams);
			mvaneFive.setLayoutParams(vaneFiveParams);
			mvaneSix.setLayoutParams(vaneSixParams);
			mvaneSeven.setLayoutParams(vaneSevenParams);
			mvaneEight.setLayoutParams(vaneEightParams);

		}
	}

	// + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + +
	// Listener Methods
	// + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + +

	@Override
	public void scrubberMoved(float progress, float total) {
		Timber.d("scrubberMoved(" + progress + ", " + total + ")");
		// Resizes the vane images based on the position of the scrubber bar.
		moveVaneImages(progress / total);
		// Stored so that touchEnded sends the fraction from the latest drag, not the value current
		// when the touch ends.
		percentage = progress / total;

		// Moves the scrubber image itself.
		float finalBottom = mScrubber.getBottom();
		float height = mScrubber.getHeight();
		float newPositionY = (finalBottom - height) * (progress / total);
		// The scrubber is kept between the top and bottom - height. For example, bottom 500 and
		// height 100 limit Y to the range 0 to 400.
		if (newPositionY < 0.0f) {
			newPositionY = 0;
		} else if (newPositionY >= finalBottom - height) {
			newPositionY = finalBottom - height;
		}
		mScrubber.setY(newPositionY);
	}

	/**
	 * Moving the bottom bar sends a shade command, then restores the vanes to full height and
	 * returns the scrubber to its end position.
	 */
	@Override
	public void bottomBarMoved(float percentage) {
		Timber.d("bottomBarMoved");
		if (isScene) {
			positionScene(percentage, shadeCommand);
		} else if (isRoom) {
			positionRoom(percentage, shadeCommand);
		} else {
			positionShade(percentage, shadeCommand);
		}
		LinearLayout.LayoutParams vaneOneParams = (LinearLayout.LayoutParams) mvaneOne.getLayoutParams();
		LinearLayout.LayoutParams vaneTwoParams = (LinearLayout.LayoutParams) mvaneTwo.getLayoutParams();
		LinearLayout.LayoutParams vaneThreeParams = (LinearLayout.LayoutParams) mvaneThree.getLayoutParams();
		LinearLayout.LayoutParams vaneFourParams = (LinearLayout.LayoutParams) mvaneFour.getLayoutParams();
		LinearLayout.LayoutParams vaneFiveParams = (LinearLayout.LayoutParams) mvaneFive.getLayoutParams();
		LinearLayout.LayoutParams vaneSixParams = (LinearLayout.LayoutParams) mvaneSix.getLayoutParams();
		LinearLayout.LayoutParams vaneSevenParams = (LinearLayout.LayoutParams) mvaneSeven.getLayoutParams();
		LinearLayout.LayoutParams vaneEightParams = (LinearLayout.LayoutParams) mvaneEight.getLayoutParams();

		vaneOneParams.height = vaneHeight;
		vaneTwoParams.height = vaneHeight;
		vaneThreeParams.height = vaneHeight;
		vaneFourParams.height = vaneHeight;
		vaneFiveParams.height = vaneHeight;
		vaneSixParams.height = vaneHeight;
		vaneSevenParams.height = vaneHeight;
		vaneEightParams.height = vaneHeight;

		mvaneOne.setLayoutParams(vaneOneParams);
		mvaneTwo.setLayoutParams(vaneTwoParams);
		mvaneThree.setLayoutParams(vaneThreeParams);
		mvaneFour.setLayoutParams(vaneFourParams);
		mvaneFive.setLayoutParams(vaneFiveParams);
		mvaneSix.setLayoutParams(vaneSixParams);
		mvaneSeven.setLayoutParams(vaneSevenParams);
		mvaneEight.setLayoutParams(vaneEightParams);

		// Parks the scrubber at its furthest travel, which matches the full vane height set just
		// above.
		mScrubber.setY(mScrubber.getBottom() - mScrubber.getHeight());
		mTouchArea.setProgress(20.0f);

		if (percentage == 0) {
			mBottomBar.setProgress(0.0f);
		}
	}

	@Override
	public void touchEnded(float progressInBits, float height, float yPosition) {
		// Keep from locking up at full or none position.
		float percentageToSend = 1.0f - percentage;
		// The other touch arguments are not used; only the fraction saved by scrubberMoved is
		// sent.
		if (percentageToSend > 0.95) {
			percentageToSend = 1.0f;
		}
		if (percentageToSend < 0.05) {
			percentageToSend = 0.0f;
		}
		Timber.d("touchEnded " + percentageToSend);
		if (isScene) {
			positionScene(percentageToSend, vaneCommand);
		} else if (isRoom) {
			positionRoom(percentageToSend, vaneCommand);
		} else {
			positionShade(percentageToSend, vaneCommand);
		}
	}

	// + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + +
	// Private Methods
	// + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + +

	/**
	 * Positions a single shade using the Position command.
	 *  @param percentage Percentage of distance between fully open and closed
	 * @param command The command identifier for the shade command (Shade or Vane)
	 */
	private void positionShade(final float percentage, final int command) {
		Timber.d("positionShade");
		// The command is queued on the shared socket thread. IOException and
		// RendaLioException are only printed.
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
	 * @param command The command identifier for the shade command (Shade or Vane)
	 */
	private void positionRoom(final float percentage, final int command) {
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
	 * @param command The command identifier for the shade command (Shade or Vane)
	 */
	private void positionScene(final float percentage, final int command) {
		mBackgroundThread.addToQueue(new Runnable() {
			@Override
			public void run() {
				try {
					// Only IOException is caught here. The scene is positioned together with
					// mRoom, so mRoom needs to be set for scene use too.
					Commands.SceneCommands.positionSceneWithRoom(mScene, command, mRoom, percentage);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
