/*
 * Shows eight slat images that tilt and stretch as the user drags a vertical scrubber, with a
 * bottom-up shade slider beside them, and queues positioning commands for a shade, a room or a
 * scene. scrubberMoved redraws the slats and stores the drag fraction, touchEnded turns that
 * fraction into a command and level when the drag ends, and bottomBarMoved sends a shade command
 * and lays the slats flat. On the first layout pass the slat height is measured and any stored
 * SceneRoomPosition is applied through these same methods. Commands are queued on the shared
 * SocketThread, and the isScene and isRoom flags choose their target.
 */
package com.rendalio.platinum.fragments;

import android.os.Bundle;
import android.util.Log;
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
 * Fragment showing slat images controlled by a {@link VaneScrubber}
 * and a {@link BottomUpSliderView}.
 */
public class SlatSliderFragment extends SliderFragment
        implements VaneScrubber.VaneScrubberMovedListener, BottomUpSliderView.OnBottomBarShadeMovedListener {

    boolean isBottomBarViewLaidOut;

    private BottomUpSliderView mBottomBar;

    private ImageView mSlatOne;
    private ImageView mSlatTwo;
    private ImageView mSlatThree;
    private ImageView mSlatFour;
    private ImageView mSlatFive;
    private ImageView mSlatSix;
    private ImageView mSlatSeven;
    private ImageView mSlatEight;

    private ImageView mScrubber;
    private VaneScrubber mTouchArea;

    /**
     * Guards the global layout listener, which stays registered, so that its setup body runs only
     * once.
     */
    private boolean isViewLaidOut = false;

    /**
     * Last scrubber fraction, progress / total, written by scrubberMoved and read by touchEnded; 0
     * puts the scrubber at the top.
     */
    private float percentage;

    /**
     * Slat height measured on the first layout; moveslatImages scales it, so before that pass
     * every slat gets only the 10 px minimum.
     */
    private int slatHeight;

    /**
     * Command codes sent with a level: shadeCommand comes from the bottom bar, slatCommand from
     * one half of the scrubber range (see touchEnded).
     */
    private final int shadeCommand = 0x04;
    private final int slatCommand = 0x07;

    private SocketThread mBackgroundThread = SocketThread.getSingletonThread();

    /**
     * Stored position to restore; it is null after the no-argument constructor, and then nothing
     * is restored.
     */
    private SceneRoomPosition mPosition;
    /**
     * Stays false until the first bottomBarMoved call, which the layout pass makes only to reset
     * the view; that first call sends no command.
     */
    private boolean initialized = false;

    // The system recreates the fragment with this constructor; its screen then puts a new one
    // in its place.
    public SlatSliderFragment() {
        this(null);
    }

    /**
     * The position is only kept here; it is applied after the views are measured in the first
     * layout pass.
     */
    public SlatSliderFragment(SceneRoomPosition position) {
        mPosition = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dual_sliders_slat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Timber.d("onViewCreated");
        view.setBackgroundResource(getWindowBackgroundResource());

        mSlatOne = (ImageView) view.findViewById(R.id.slat_slider_slat_1);
        mSlatTwo = (ImageView) view.findViewById(R.id.slat_slider_slat_2);
        mSlatThree = (ImageView) view.findViewById(R.id.slat_slider_slat_3);
        mSlatFour = (ImageView) view.findViewById(R.id.slat_slider_slat_4);
        mSlatFive = (ImageView) view.findViewById(R.id.slat_slider_slat_5);

        mSlatSix = (ImageView) view.findViewById(R.id.slat_slider_slat_6);
        mSlatSeven = (ImageView) view.findViewById(R.id.slat_slider_slat_7);
        mSlatEight = (ImageView) view.findViewById(R.id.slat_slider_slat_8);

        mTouchArea = (VaneScrubber) view.findViewById(R.id.bottom_bar_slider_window);
        mScrubber = (ImageView) view.findViewById(R.id.slat_seekbar);

        mBottomBar = (BottomUpSliderView) view.findViewById(R.id.dual_sliders_slat_bottom_up_fragment);

        // Slat height is 0 until layout, so measuring and restoring wait for the first global
        // layout callback.
        ViewTreeObserver slatViewObserver = mSlatOne.getViewTreeObserver();
        if (slatViewObserver != null) {
            slatViewObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (!isViewLaidOut) {
                        // First layout pass: measure the slats and apply the stored position
                        slatHeight = mSlatOne.getHeight();
                        isViewLaidOut = true;
                        // Lays the slats flat and centres the scrubber; because initialized is
                        // still false, this call sends nothing.
                        bottomBarMoved(0);
                        mBottomBar.mLastY = -1;
                        if (mPosition != null) {
                            // The stored command string selects how the position, scaled by 255,
                            // maps onto the scrubber.
                            if (mPosition.getEnumeratedPlatniumCommand().equals("07")) {
                                // Its result is replaced by the next call, which recomputes the
                                // slats, the stored fraction and the scrubber Y from the scaled
                                // value.
                                scrubberMoved(mPosition.getPosition(), mScrubber.getBottom());
                                // Example: position 51 gives 1 - 0.2 = 0.8; with a scrubber bottom
                                // of 500 the scrubber gets progress 400 of 500, the slats stretch
                                // to 0.6 of their height, and mPosY becomes -0.2 of the touch area
                                // height.
                                float percentage = 1 - (mPosition.getPosition() / 255f);
                                scrubberMoved(mScrubber.getBottom() * percentage, mScrubber.getBottom());
                                mTouchArea.mPosY = -mTouchArea.getHeight() * (mPosition.getPosition() / 255f);
                            } else if (mPosition.getEnumeratedPlatniumCommand().equals("19")) {
                                scrubberMoved(mPosition.getPosition(), mScrubber.getBottom());
                                // 127.5 - p + 127.5 equals 255 - p, so percentage works out to p /
                                // 255. Position 51 gives 0.2, progress 100 of 500, reversed slats
                                // at 0.6 height, and mPosY = -0.8 of the touch area height.
                                float percentage = 1 - ((127.5f - mPosition.getPosition() + 127.5f) / 255f);
                                scrubberMoved(mScrubber.getBottom() * percentage, mScrubber.getBottom());
                                mTouchArea.mPosY = -mTouchArea.getHeight() * ((127.5f - mPosition.getPosition() + 127.5f) / 255f);
                            } else {
                                // Any other command is treated as a shade position and goes
                                // straight to the bottom bar.
                                mBottomBar.setProgress(mPosition.getPosition());
                            }
                            mBottomBar.mLastY = -1;
                        }
                    }

                }
            });
        }

        mBottomBar.setOnBottomBarShadeMovedListener(this);
        mTouchArea.setVaneSeekBarMovedListener(this);
    }

    /**
     * Expects the signed offset built by scrubberMoved, -1 at progress 0 and 1 at full progress.
     * The sign picks the drawables, the size scales the measured slat height, and each slat gets
     * 10 px more, so at 0 they are 10 px high. Example: slatHeight 40 and -0.5 give newHeight -20,
     * reversed drawables and height 30.
     */
    private void moveslatImages(float percentage) {

        int newHeight = (int) (slatHeight * percentage);

        // Tilting the slats puts the bottom bar back to 0.
        mBottomBar.setProgress(0);

        LinearLayout.LayoutParams slatOneParams = (LinearLayout.LayoutParams) mSlatOne.getLayoutParams();
        LinearLayout.LayoutParams slatTwoParams = (LinearLayout.LayoutParams) mSlatTwo.getLayoutParams();
        LinearLayout.LayoutParams slatThreeParams = (LinearLayout.LayoutParams) mSlatThree.getLayoutParams();
        LinearLayout.LayoutParams slatFourParams = (LinearLayout.LayoutParams) mSlatFour.getLayoutParams();
        LinearLayout.LayoutParams slatFiveParams = (LinearLayout.LayoutParams) mSlatFive.getLayoutParams();

        LinearLayout.LayoutParams slatSixParams = (LinearLayout.LayoutParams) mSlatSix.getLayoutParams();
        LinearLayout.LayoutParams slatSevenParams = (LinearLayout.LayoutParams) mSlatSeven.getLayoutParams();
        LinearLayout.LayoutParams slatEightParams = (LinearLayout.LayoutParams) mSlatEight.getLayoutParams();

        // Zero falls in this branch, so an exactly centred scrubber shows the reversed drawables.
        if (newHeight <= 0) {
            mSlatOne.setBackgroundResource(R.drawable.slat_reversed);
            mSlatTwo.setBackgroundResource(R.drawable.slat_reversed);
            mSlatThree.setBackgroundResource(R.drawable.slat_reversed);
            mSlatFour.setBackgroundResource(R.drawable.slat_reversed);
            mSlatFive.setBackgroundResource(R.drawable.slat_reversed);

            mSlatSix.setBackgroundResource(R.drawable.slat_reversed);
            mSlatSeven.setBackgroundResource(R.drawable.slat_reversed);
            mSlatEight.setBackgroundResource(R.drawable.slat_reversed);
           // Made positive so that the height below is the size of the tilt in either direction.
           newHeight *= -1;
        } else {
            mSlatOne.setBackgroundResource(R.drawable.slats_top);
            mSlatTwo.setBackgroundResource(R.drawable.slat);
            mSlatThree.setBackgroundResource(R.drawable.slat);
            mSlatFour.setBackgroundResource(R.drawable.slat);
            mSlatFive.setBackgroundResource(R.drawable.slat);

            mSlatSix.setBackgroundResource(R.drawable.slat);
            mSlatSeven.setBackgroundResource(R.drawable.slat);
            mSlatEight.setBackgroundResource(R.drawable.slat);
        }

        slatOneParams.height = newHeight + 10;
        slatTwoParams.height = newHeight + 10;
        slatThreeParams.height = newHeight + 10;
        slatFourParams.height = newHeight + 10;
        slatFiveParams.height = newHeight + 10;

        slatSixParams.height = newHeight + 10;
        slatSevenParams.height = newHeight + 10;
        slatEightParams.height = newHeight + 10;

        mSlatOne.setLayoutParams(slatOneParams);
        mSlatTwo.setLayoutParams(slatTwoParams);
        mSlatThree.setLayoutParams(slatThreeParams);
        mSlatFour.setLayoutParams(slatFourParams);
        mSlatFive.setLayoutParams(slatFiveParams);

        mSlatSix.setLayoutParams(slatSixParams);
        mSlatSeven.setLayoutParams(slatSevenParams);
        mSlatEight.setLayoutParams(slatEightParams);
    }

    /**
     * Called by the bottom bar with its level and once by the layout pass. Apart from that first
     * call it queues the shade command for the current target; in every case it then flattens the
     * slats to 10 px and re-centres the scrubber and touch area.
     */
    @Override
    public void bottomBarMoved(float percentage) {
        if (initialized) {
            if (isScene) {
                positionScene(percentage, shadeCommand);
            } else if (isRoom) {
                positionRoom(percentage, shadeCommand);
            } else {
                positionShade(percentage, shadeCommand);
            }
        } else {
            initialized = true;
        }

        LinearLayout.LayoutParams slatOneParams = (LinearLayout.LayoutParams) mSlatOne.getLayoutParams();
        LinearLayout.LayoutParams slatTwoParams = (LinearLayout.LayoutParams) mSlatTwo.getLayoutParams();
        LinearLayout.LayoutParams slatThreeParams = (LinearLayout.LayoutParams) mSlatThree.getLayoutParams();
        LinearLayout.LayoutParams slatFourParams = (LinearLayout.LayoutParams) mSlatFour.getLayoutParams();
        LinearLayout.LayoutParams slatFiveParams = (LinearLayout.LayoutParams) mSlatFive.getLayoutParams();

        LinearLayout.LayoutParams slatSixParams = (LinearLayout.LayoutParams) mSlatSix.getLayoutParams();
        LinearLayout.LayoutParams slatSevenParams = (LinearLayout.LayoutParams) mSlatSeven.getLayoutParams();
        LinearLayout.LayoutParams slatEightParams = (LinearLayout.LayoutParams) mSlatEight.getLayoutParams();

        mSlatOne.setBackgroundResource(R.drawable.slats_top);
        mSlatTwo.setBackgroundResource(R.drawable.slat);
        mSlatThree.setBackgroundResource(R.drawable.slat);
        mSlatFour.setBackgroundResource(R.drawable.slat);
        mSlatFive.setBackgroundResource(R.drawable.slat);

        mSlatSix.setBackgroundResource(R.drawable.slat);
        mSlatSeven.setBackgroundResource(R.drawable.slat);
        mSlatEight.setBackgroundResource(R.drawable.slat);

        slatOneParams.height = 10;
        slatTwoParams.height = 10;
        slatThreeParams.height = 10;
        slatFourParams.height = 10;
        slatFiveParams.height = 10;

        slatSixParams.height = 10;
        slatSevenParams.height = 10;
        slatEightParams.height = 10;

        mSlatOne.setLayoutParams(slatOneParams);
        mSlatTwo.setLayoutParams(slatTwoParams);
        mSlatThree.setLayoutParams(slatThreeParams);
        mSlatFour.setLayoutParams(slatFourParams);
        mSlatFive.setLayoutParams(slatFiveParams);

        mSlatSix.setLayoutParams(slatSixParams);
        mSlatSeven.setLayoutParams(slatSevenParams);
        mSlatEight.setLayoutParams(slatEightParams);


        // getBottom and getHeight are ints, so the centre is rounded down: bottom 500 and height
        // 41 give Y 229.
        mScrubber.setY((mScrubber.getBottom() - mScrubber.getHeight()) / 2);
        mTouchArea.setProgress(20);
        // Same sign rule as the layout pass, minus the height times the fraction, here one half.
        mTouchArea.mPosY = -mTouchArea.getHeight() / 2;
    }

    /**
     * Reads none of its arguments; it works from the fraction stored by the last scrubberMoved
     * call.
     */
    @Override
    public void touchEnded(float progressInBits, float height, float y) {

        int command;
        // Inverted so that 1 means the scrubber at the top.
        float percentage = 1 - this.percentage;

        // Values within 5% of either end snap to that end.
        if (percentage > .95) {
            percentage = 1;
        }

        if (percentage < .05) {
            percentage = 0;
        }

        // Each half becomes the distance from its own end of the scrubber and is then doubled, so
        // the level is 0 at either end and close to 1 at the middle. Example: stored 0.8 gives
        // 0.2, 51 <= 127, slatCommand with 0.4; stored 0.3 gives 0.7, mirrored to 0.3, command
        // 0x13 with 0.6.
        if ((255 * percentage) <= 127) {
            command = slatCommand;
        } else {
            percentage = 1 - percentage;
            if (percentage > 1) {
                percentage = 1;
            } else if (percentage < 0) {
                percentage = 0;
            }
            command = 0x13;
        }

        percentage *= 2;

        // Same choice of target as bottomBarMoved: scene first, then room, otherwise the single
        // shade.
        if (isScene) {
            positionScene(percentage, command);
        } else if (isRoom) {
            positionRoom(percentage, command);
        } else {
            positionShade(percentage, command);
        }
    }

    /**
     * Called by the touch area while dragging and by the layout pass. The slats get the offset
     * from the middle scaled by half the total, so progress 0, total/2 and total give -1, 0 and 1.
     */
    @Override
    public void scrubberMoved(float progress, float total) {
        Log.i("scrubberMoved", "progress/total " + progress + "/" + total + " progress - total/2/total/2 " + (progress - total / 2.0f) + "/" + total / 2.0f);

        moveslatImages((progress - (total / 2.0f)) / (total / 2.0f));

        // Stored for touchEnded; the local below shadows this field with the same value.
        percentage = progress / total;

        float scrubberBottom = mScrubber.getBottom();
        float scrubberHeight = mScrubber.getHeight();

        float percentage = (progress / total);
        // The scrubber's top moves over the travel left after its own height, and is clamped to 0
        // through that travel even if progress leaves 0..total.
        float newPositionY = (scrubberBottom - scrubberHeight) * percentage;

        if (newPositionY < 0) {
            newPositionY = 0;
        } else if (newPositionY >= (scrubberBottom - scrubberHeight)) {
            newPositionY = scrubberBottom - scrubberHeight;
        }
        Timber.d("newPositionY " + newPositionY);
        mScrubber.setY(newPositionY);
    }

    /**
     * The final arguments are captured and the command runs later from the shared SocketThread
     * queue, so this returns at once; failures are only printed.
     */
    private void positionShade(final float percentage, final int command) {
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
     * Queued the same way as positionShade, aimed at mRoom.
     */
    private void positionRoom(final float percentage, final int command) {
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
     * Queued the same way, for mScene together with mRoom; only IOException is caught here.
     */
    private void positionScene(final float percentage, final int command) {
        mBackgroundThread.addToQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    Commands.SceneCommands.positionSceneWithRoom(mScene, command, mRoom, percentage);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
