/*
 * Shows a weekly calendar and, for the day the user taps, lists every scene schedule entry whose
 * day mask includes that day, ordered by hour. The calendar fragment reports taps through
 * onDayClicked, which rebuilds the list and keeps its events in mTimedEvents in row order. Tapping
 * a row opens ScheduleActivity for that entry's scene. Flipping a row's toggle sets the event's on
 * state and queues the edit to the bridge on the shared socket thread.
 */
package com.rendalio.platinum.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rendalio.platinum.R;
import com.rendalio.platinum.adapters.ToggleAdapter;
import com.rendalio.platinum.adapters.ToggleAdapter.DataHolder;
import com.rendalio.platinum.calendar.WeeklyCalendarFragment;
import com.rendalio.platinum.helpers.SocketThread;
import com.rendalio.platinum.library.Commands;
import com.rendalio.platinum.library.House;
import com.rendalio.platinum.library.Scene;
import com.rendalio.platinum.library.TimedEvent;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CalendarActivity extends HDPRActivity implements WeeklyCalendarFragment.DayClickedListener,
        AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Shared socket worker; edits to timed events are queued on it rather than sent from the UI
     * callbacks.
     */
    private SocketThread mBackgroundThread;
    private House mHouse = House.getSingleton();
    private ListView mListView;
    private WeeklyCalendarFragment calendarFragment;
    /**
     * Events of the listed day in row order; null until a day has been tapped, which
     * onCheckedChanged checks for.
     */
    private ArrayList<TimedEvent> mTimedEvents;
    private int mCurrentDay = -1;
    private RelativeLayout calendarFragmentContainer;

    public CalendarActivity() {
        mBackgroundThread = SocketThread.getSingletonThread();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");
        setContentView(R.layout.activity_calendar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.calendar_activity_actionbar_title));
        getSupportActionBar().setIcon(android.R.color.transparent);
        mListView = (ListView) findViewById(R.id.calendar_activity_listview);
        mListView.setOnItemClickListener(this);
        calendarFragmentContainer = (RelativeLayout) findViewById(R.id.calendar_activity_calendar_fragment);
        calendarFragment = WeeklyCalendarFragment.newInstance(mHouse.getScheduleList(), true);
        calendarFragment.setOnDayClickListener(this);
        // Replaces a calendar the system restored, so a recreated screen shows one.
        getSupportFragmentManager().beginTransaction().replace(R.id.calendar_activity_calendar_fragment, calendarFragment).commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHouse = House.getSingleton();
    }

    /**
     * Runs one bubble-sort pass by hour: each neighbouring pair that is out of order is swapped,
     * so the latest hour moves to the end. The list is changed in place and returned. For hours 9,
     * 7, 5 one pass gives 7, 5, 9. Equal hours keep their order, and minutes are not compared.
     */
    private ArrayList<TimedEvent> sortTimedEvents(final ArrayList<TimedEvent> scheduleDays) {
        for (int i = 0; i < scheduleDays.size(); i++) {
            TimedEvent e = scheduleDays.get(i);
            if (i + 1 < scheduleDays.size()) {
                if (e.getHour() > scheduleDays.get(i + 1).getHour()) {
                    TimedEvent place = scheduleDays.get(i + 1);
                    scheduleDays.set(i + 1, e);
                    scheduleDays.set(i, place);
                }
            }
        }
        return scheduleDays;
    }

    /**
     * Builds the list for a day bitmask from the calendar. It collects matching events across all
     * scenes, sorts them and wraps each with its scene's name for ToggleAdapter, with this
     * activity handling both row clicks and toggles.
     */
    private void populateScheduledSceneForSelectedDay(int day) {
        List<Scene> scenes = House.getSingleton().getScenes();
        ArrayList<TimedEvent> scheduleDays = new ArrayList<TimedEvent>();
        for (Scene s : scenes) {
            List<TimedEvent> schedule = s.getSchedule();
            for (TimedEvent event : schedule) {
                int dayScheduled = event.getDay();
                // Day values above 128 have 128 subtracted before comparing, e.g. 131 matches days
                // 1 and 2. Exactly 128 is left unchanged.
                if (dayScheduled > 128)
                    dayScheduled -= 128;
                // Tests bits, so one event can match several days: a stored 3 matches a tapped 1
                // or a tapped 2.
                if ((dayScheduled & day) != 0) {
                    scheduleDays.add(event);
                }
            }
        }
        List<DataHolder> sceneData = new ArrayList<>();
        // Repeating the single pass once per element fully sorts by hour, because n passes are
        // enough for n items.
        for (int i = 0; i < scheduleDays.size(); i++)
            scheduleDays = sortTimedEvents(scheduleDays);
        // The rows follow this order, so a row position finds its event here.
        mTimedEvents = scheduleDays;
        for (TimedEvent event : scheduleDays) {
            DataHolder currentScene = new DataHolder();
            // The event's scene index points into the house's scene list, so it must be in range
            // of that list.
            Scene scheduledScene = mHouse.getScenes().get(event.getSceneIndex());
            currentScene.name = scheduledScene.getName();
            currentScene.event = event;
            sceneData.add(currentScene);
        }
        ToggleAdapter adapter = new ToggleAdapter(sceneData, this, this);
        mListView.setAdapter(adapter);
    }

    @Override
    public void onDayClicked(final int day) {
        populateScheduledSceneForSelectedDay(day);
    }

    /**
     * Opens the schedule screen for the tapped row's scene and passes the Scene as the "scene"
     * extra.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ToggleAdapter adapter = (ToggleAdapter) mListView.getAdapter();
        DataHolder data = (DataHolder) adapter.getItem(position);
        int sceneIndex = data.event.getSceneIndex();
        Scene selectedScene = mHouse.getScenes().get(sceneIndex);
        Intent i = new Intent(this, ScheduleActivity.class);
        i.putExtra("scene", selectedScene);
        startActivity(i);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Uses the toggle's view id as its row position in mTimedEvents.
        int position = buttonView.getId();
        if (mTimedEvents != null) {
            final TimedEvent e = mTimedEvents.get(position);
            e.setOn(isChecked);
            editTimedEvent(e);
        }
    }

    /**
     * Sends the changed event from the socket thread. I/O failures are only printed, so the local
     * on state stays changed even if the bridge never received it.
     */
    private void editTimedEvent(final TimedEvent t) {
        mBackgroundThread.addToQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    Commands.TimedEventCommands.editTimedEvent(t);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        });
    }

}
