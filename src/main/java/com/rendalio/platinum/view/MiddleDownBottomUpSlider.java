/*
 * Fragment with two sliders for one control: a top bar dragged down and a bottom bar dragged up.
 * When a bar is released, its fraction goes through the shared SocketThread queue as a position
 * command for a scene, a room or a single shade, chosen by the inherited isScene and isRoom flags.
 * The top bar sends command 18 and the bottom bar sends command 4. After the first layout, an
 * initial SceneRoomPosition, if one was given, places one of the bars. Releasing either bar puts
 * the other back at its rest Y.
 */
package com.rendalio.platinum.view;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.rendalio.platinum.R;
import com.rendalio.platinum.fragments.SliderFragment;
import com.rendalio.platinum.helpers.SocketThread;
import com.rendalio.platinum.library.Commands;
import com.rendalio.platinum.library.SceneRoomPosition;

import java.io.IOException;

import timber.log.Timber;

public class MiddleDownBottomUpSlider extends SliderFragment  implements BottomUpSliderView.OnBottomBarShadeMovedListener, TopDownSliderView.OnTopBarShadeMovedListener {
    private BottomUpSliderView bottomBarSliderView;
    private RelativeLayout bottomBarWindow;
    private RelativeLayout topBarWindow;
    private TopDownSliderView topBarSliderView;
    private SceneRoomPosition mPosition;
    private SocketThread mBackgroundThread;
    private Handler mHandler;
    /**
     * Command code sent with top-bar moves; onViewCreated checks for the same code, as the string
     * "18", to decide that a saved position belongs to the top bar.
     */
    private final int middleBarCommand = 18;
    private final int bottomBarCommand = 4;

    // The system recreates the fragment with this constructor; its screen then puts a new one
    // in its place.
    public MiddleDownBottomUpSlider() {
        this(null);
    }

    /**
     * position may be null, and then both bars stay at rest.
     */
    public MiddleDownBottomUpSlider(SceneRoomPosition position){
        mBackgroundThread = SocketThread.getSingletonThread();
        mPosition = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.dual_sliders, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bottomBarSliderView = (BottomUpSliderView) view.findViewById(R.id.dual_sliders_bottom_up_fragment);
        topBarSliderView = (TopDownSliderView) view.findViewById(R.id.dual_sliders_top_down_fragment);
        bottomBarWindow = (RelativeLayout) view.findViewById(R.id.dual_sliders_bottom_bar_window);
        topBarWindow = (RelativeLayout) view.findViewById(R.id.dual_sliders_top_bar_window);
        bottomBarSliderView.setOnBottomBarShadeMovedListener(this);
        topBarSliderView.setOnTopBarShadeMovedListener(this);
        bottomBarWindow.setBackgroundResource(getWindowBackgroundResource());
        topBarWindow.setBackgroundResource(getWindowBackgroundResource());

        ViewTreeObserver bottomSliderObserver = bottomBarSliderView.getViewTreeObserver();

        if (bottomSliderObserver != null) {
            // Positions are set after layout because setProgress depends on the slider's measured
            // height; only on the first pass, so a later one keeps where the user moved a slider.
            bottomSliderObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    bottomBarSliderView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if(mPosition != null){
                        // The value is inverted because TopDownSliderView.setProgress treats 255
                        // as the top rest spot; a stored 200 becomes 55, which puts the top bar
                        // 200/255 of the way down.
                        if(mPosition.getEnumeratedPlatniumCommand().equals("18")) {
                            topBarSliderView.setProgress(255 - mPosition.getPosition());
                        }else{
                            bottomBarSliderView.setProgress(mPosition.getPosition());
                        }
                    }

                }
            });
        }
        mHandler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void topBarMoved(float progress) {
        if(isScene){
            positionScene(progress,middleBarCommand);
        }else if(isRoom){
            positionRoom(progress, middleBarCommand);
        }else{
            positionShade(progress, middleBarCommand);
        }

        // Puts the bottom bar back at its rest Y of 0, so only the top bar shows a position.
        bottomBarSliderView.setY(0);
    }

    @Override
    public void bottomBarMoved(float percentage) {
        if(isScene){
            positionScene(percentage, bottomBarCommand);
        }else if(isRoom){
            positionRoom(percentage, bottomBarCommand);
        }else{
            positionShade(percentage, bottomBarCommand);
        }
        // Y 5 is the top bar's rest position, the same value TopDownSliderView sets in init and
        // restores at the top edge.
        topBarSliderView.setY(5);
    }

    /**
     * Queues the command on the shared SocketThread instead of sending it on the calling thread;
     * exceptions are only printed.
     */
    private void positionShade(final float percentage, final int command){


        Timber.d("positionShade " + percentage);
        mBackgroundThread.addToQueue(new Runnable() {

            @Override
            public void run() {
                try {
                    // mShade is read when the runnable runs, not when it is queued, so a change to
                    // the field in between changes the target.
                    Commands.ShadeCommands.positionShade( mShade, command, percentage);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Commands.RendaLioException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void positionRoom(final float percentage, final int command){


        Timber.d("positionRoom "+percentage);
        mBackgroundThread.addToQueue(new Runnable() {

            @Override
            public void run() {
                try {
                    Commands.RoomCommands.positionRoom(mRoom, command, percentage);
                } catch (IOException e) {
                    e.printStackTrace();
                }catch (Commands.RendaLioException e){
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Sends the scene command together with the current room; mScene and mRoom are read when the
     * queued runnable runs.
     */
    private void positionScene(final float percentage, final int command){

        Timber.d("positionScene " + percentage);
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
