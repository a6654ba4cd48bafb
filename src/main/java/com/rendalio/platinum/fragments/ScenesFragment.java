/*
 * Shows the house's scenes in a list above a weekly schedule calendar, or a placeholder when there
 * are none. Once the host activity exists, onActivityCreated installs the calendar as a child
 * fragment and calls populateScenesData, which builds the list adapter from the shared House
 * scenes and chooses which views are visible. Tapping a row hands an invoke-scene command to the
 * host HDPRActivity. Tapping a row's checkmark runs EditTimedEvents, which switches the scene's
 * timed events off or on in the background and then refreshes the list. The scene list and its
 * events are shared House state: the list reads them and the background task changes them.
 */
package com.rendalio.platinum.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rendalio.platinum.CommandFunc;
import com.rendalio.platinum.R;
import com.rendalio.platinum.activities.CalendarActivity;
import com.rendalio.platinum.activities.HDPRActivity;
import com.rendalio.platinum.adapters.ScenesListAdapter;
import com.rendalio.platinum.calendar.WeeklyCalendarFragment;
import com.rendalio.platinum.helpers.SocketThread;
import com.rendalio.platinum.library.Commands;
import com.rendalio.platinum.library.House;
import com.rendalio.platinum.library.Scene;
import com.rendalio.platinum.library.TimedEvent;

import java.io.IOException;

import timber.log.Timber;

public class ScenesFragment extends Fragment implements ListView.OnItemClickListener, ScenesListAdapter.OnCheckmarkClickedListener {

    /**
     * Shared House instance whose scene list backs the adapter; both click handlers index that
     * list by the same row position the adapter shows.
     */
    private House mHouse = House.getSingleton();

    @BindView(R.id.scenes_fragment_listview) ListView mScenesListView;
    private ScenesListAdapter mScenesAdapter;

    @BindView(R.id.scene_fragment_no_scene_container) RelativeLayout noScenesContainer;
    @BindView(R.id.scenes_fragment_calendar_container) RelativeLayout calendarContainer;
    private WeeklyCalendarFragment calendarFragment;

    @BindView(R.id.scenes_fragment_no_rooms_text) TextView noRoomsText;

    private SocketThread mBackgroundThread = SocketThread.getSingletonThread();

    public static ScenesFragment newInstance() {
        return new ScenesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scenes, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The calendar is a child fragment placed inside calendarContainer, so that container must
        // be bound before this runs; ButterKnife binds it in onViewCreated. It replaces a calendar
        // the system restored, so a recreated fragment shows one.
        calendarFragment = WeeklyCalendarFragment.newInstance(mHouse.getScheduleList(), false);
        getChildFragmentManager().beginTransaction().replace(R.id.scenes_fragment_calendar_container, calendarFragment).commit();


        // populateScenesData needs the views bound in onViewCreated and the activity as context,
        // so it can only run from here on.
        populateScenesData();

        mScenesListView.setAdapter(mScenesAdapter);
        mScenesListView.setOnItemClickListener(this);

        // Tapping anywhere on the calendar preview opens the full CalendarActivity.
        calendarContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent calendarIntent = new Intent(getActivity(), CalendarActivity.class);
                startActivity(calendarIntent);
            }
        });

    }

    @Override
    public void onCheckmarkClicked(int position) {
        // The position comes from the adapter and indexes the same House scene list the adapter
        // was built from.
        Scene scene = mHouse.getScenes().get(position);
        // The scene's events are toggled as a group: if any event is on, all are turned off, and
        // only when every event is off are they all turned on. For example, events [on, off] give
        // disable = true, and [off, off] give false.
        boolean disable = false;
        for (TimedEvent event : scene.getSchedule()) {
            if (event.isOn()) {
                disable = true;
                break;
            }
        }

        Timber.d("onCheckmarkClicked");
        EditTimedEvents run = new EditTimedEvents(scene, disable, position);
        // The edit commands are sent off the UI thread; the list is refreshed when the task posts
        // back.
        run.execute();
    }

    public void populateScenesData() {

        // A new adapter is built on each call, so calling this again after the House scenes change
        // rebuilds the list from the current data.
        mScenesAdapter = new ScenesListAdapter(getActivity(), mHouse.getScenes());

        // If there aren't any scenes then tell the user that they will need these for scheduling.
        if (mHouse.getScenes().size() > 0) {
            // INVISIBLE rather than GONE keeps each hidden view's space in the layout.
            noScenesContainer.setVisibility(View.INVISIBLE);
            calendarContainer.setVisibility(View.VISIBLE);
            mScenesListView.setVisibility(View.VISIBLE);
        } else {

            noScenesContainer.setVisibility(View.VISIBLE);
            calendarContainer.setVisibility(View.INVISIBLE);
            mScenesListView.setVisibility(View.INVISIBLE);

            // If there aren't any rooms yet then tell them to add one.
            if (mHouse.getRooms().size() == 0) {
                noRoomsText.setText("Please add a room first.");
            } else {
                noRoomsText.setText("");
            }

        }

        // The adapter reports checkmark taps back to onCheckmarkClicked.
        mScenesAdapter.setOnCheckmarkListener(this);
        mScenesListView.setAdapter(mScenesAdapter);
        mScenesListView.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> av, View v, int position, long id) {

        final Scene scene = this.mHouse.getScenes().get(position);
        ((HDPRActivity) getActivity()).sendCommand("invokescene:" + scene.getName(), new CommandFunc<Void>() {
            @Override
            public Void run() throws IOException, Commands.RendaLioException, InterruptedException {
                Commands.SceneCommands.invokeScene(scene);
                return null;
            }
        });

    }

    /**
     * Background task that sets the scheduled events of one scene to a single on/off state and
     * sends each changed event as an edit command.
     */
    private class EditTimedEvents extends AsyncTask<Void, Void, Void> {
        public EditTimedEvents(Scene scene, boolean disable, int position) {
            mScene = scene;
            this.disable = disable;
            this.position = position;
        }

        Scene mScene;
        boolean disable;
        int position;

        @Override
        protected Void doInBackground(Void... params) {
            // Disabling touches only events that are currently on; enabling sends every event,
            // including ones that are already on.
            if (disable) {
                for (int i = 0; i < mScene.getSchedule().size(); i++) {
                    TimedEvent event = mScene.getSchedule().get(i);
                    if (event.isOn()) {
                        event.setOn(false);
                        try {
                            Commands.TimedEventCommands.editTimedEvent(event);
                            // Spaces successive edit commands 50 ms apart.
                            Thread.sleep(50);

                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failed send puts the flag back, so the list does not show an edit
                            // that was not sent.
                            event.setOn(true);
                        } catch (InterruptedException e) {

                        }
                    }
                }
            } else {
                for (int i = 0; i < mScene.getSchedule().size(); i++) {
                    TimedEvent event = mScene.getSchedule().get(i);
                    // Kept so that a failed send restores the event's earlier value instead of
                    // forcing it off.
                    boolean originSetting = event.isOn();
                    event.setOn(true);
                    try {
                        Commands.TimedEventCommands.editTimedEvent(event);
                        Thread.sleep(50);
                    } catch (IOException e) {
                        e.printStackTrace();
                        event.setOn(originSetting);
                    } catch (InterruptedException e) {

                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the UI thread, so the adapter can redraw the checkmarks from
            // the edited events here.
            mScenesAdapter.notifyDataSetChanged();
            super.onPostExecute(aVoid);
        }
    }
}
