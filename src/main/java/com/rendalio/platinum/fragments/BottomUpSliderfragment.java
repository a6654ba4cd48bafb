/*
 * Shows a bottom-up slider and turns each move of it into a positioning command for a shade, a
 * room or a scene. Which target is used depends on isScene and isRoom, which this class reads but
 * never sets; the target objects mShade, mRoom and mScene are likewise not declared here. Each
 * command is wrapped in a Runnable and queued on the shared SocketThread instead of running in the
 * slider callback, and the slider is disabled once a move is queued. An optional stored
 * SceneRoomPosition is applied to the slider after its first layout, and the traverse flag only
 * changes the bar's label.
 */
package com.rendalio.platinum.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendalio.platinum.R;
import com.rendalio.platinum.helpers.SocketThread;
import com.rendalio.platinum.library.Commands;
import com.rendalio.platinum.library.SceneRoomPosition;
import com.rendalio.platinum.view.BottomUpSliderView;

import java.io.IOException;

import timber.log.Timber;

public class BottomUpSliderfragment extends SliderFragment implements BottomUpSliderView.OnBottomBarShadeMovedListener {

    /**
     * Passed unchanged as the command argument to all three positioning calls.
     */
    private final int command = 4;

    private BottomUpSliderView bottomBarSliderView;
    private RelativeLayout window;
    private Handler mHandler;
    private boolean mTraverse;
    /**
     * The thread object returned by getSingletonThread, shared with anything else that obtains it
     * the same way.
     */
    private SocketThread mBackgroundThread = SocketThread.getSingletonThread();
    private SceneRoomPosition mPosition;

    // The system recreates the fragment with this constructor; its screen then puts a new one
    // in its place.
    public BottomUpSliderfragment() {
        this(false, null);
    }

    /**
     * isTraverse only relabels the bar; position, when not null, sets the slider's starting
     * progress once layout is done.
     */
    public BottomUpSliderfragment(boolean isTraverse, SceneRoomPosition position) {
        mTraverse = isTraverse;
        mPosition = position;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.bottom_bar_slider, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Timber.d("onViewCreated");

        bottomBarSliderView = (BottomUpSliderView) view.findViewById(R.id.bottom_bar_slider_fragment);
        window = (RelativeLayout) view.findViewById(R.id.bottom_bar_slider_window);

        TextView textView = (TextView) view.findViewById(R.id.bottom_up_slider_bottom_bar_textview);

        if (mTraverse) {
            textView.setText("TRAVERSE");
        }

        bottomBarSliderView.setOnBottomBarShadeMovedListener(this);
        // The background is picked by getWindowBackgroundResource, which this class does not
        // define itself.
        window.setBackgroundResource(getWindowBackgroundResource());

        mHandler = new Handler();

        ViewTreeObserver bottomSliderObserver = bottomBarSliderView.getViewTreeObserver();

        if(bottomSliderObserver != null) {
            // The stored position is set on the first layout pass only, so a later pass keeps
            // where the user moved the slider.
            bottomSliderObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself before anything else, so the progress is set
                    // once even if more layout passes follow.
                    bottomBarSliderView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (mPosition != null)
                        bottomBarSliderView.setProgress(mPosition.getPosition());
                }
            });
        }
    }

    /**
     * Called by the slider view with the new position as a float percentage; scene takes priority
     * over room, and the shade is used when neither flag is set.
     */
    @Override
    public void bottomBarMoved(final float percentage) {

        Timber.d("bottomBarMoved percentage: " + percentage);

        if (isScene){
            positionScene(percentage);
        } else if (isRoom) {
            positionRoom(percentage);
        } else {
            positionShade(percentage);
        }

        // Disabled right after the command is queued, so further drags are ignored until something
        // enables the view again.
        bottomBarSliderView.setEnabled(false);

    }

    private void positionShade(final float percentage) {
        Timber.d("positionShade " + percentage);

        // The percentage parameter is final so the queued Runnable captures the value from the
        // moment of the move.
        mBackgroundThread.addToQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    Commands.ShadeCommands.positionShade(mShade,
                            command, percentage);
                } catch (IOException e) {
                    // A failed command is only printed; the slider state is not restored and the
                    // command is not retried.
                    e.printStackTrace();
                } catch (Commands.RendaLioException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    private void positionRoom(final float percentage) {
        Timber.d("positionRoom " + percentage);

        mBackgroundThread.addToQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    Commands.RoomCommands.positionRoom(mRoom,
                            command, percentage);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Commands.RendaLioException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void positionScene(final float percentage) {

        mBackgroundThread.addToQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    // Scene positioning also passes mRoom, and only IOException is caught on this
                    // path.
                    Commands.SceneCommands.
                            positionSceneWithRoom(mScene, command,
                                    mRoom, percentage);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
