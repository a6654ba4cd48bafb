/*
 * Shows a scene's weekly schedule as seven rows, one per weekday, built from the scene's timed
 * events, and lets the user switch days on or off, set a time for one day, or set one time for all
 * checked days. Row taps arrive through ScheduleAdapter callbacks, which flip an event's on state
 * or open a time picker; each picker acts only on the first time it reports and only when it was
 * not cancelled. Single changes go through sendCommand and patch the row in the onNext callback,
 * while group changes run in GroupAddEditTimeEventTask off the main thread. Leaving the screen
 * reloads all data before the activity finishes.
 */
package com.rendalio.platinum.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rendalio.platinum.CommandFunc;
import com.rendalio.platinum.R;
import com.rendalio.platinum.adapters.ScheduleAdapter;
import com.rendalio.platinum.library.Commands;
import com.rendalio.platinum.library.House;
import com.rendalio.platinum.library.Scene;
import com.rendalio.platinum.library.TimedEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Acts as the adapter's listener, so checkmark and arrow taps on a row call back into
 * onCheckmarkClicked and onScheduleArrowClicked with the row's weekday index.
 */
public class ScheduleActivity extends HDPRActivity implements ScheduleAdapter.ScheduleListener {
    private static final String DATE_FORMAT = "h:mm a";
    /**
     * These fields are filled by ButterKnife.bind in onCreate, so they stay null until after
     * setContentView.
     */
    @BindView(R.id.schedule_listView) ListView weekListView;
    @BindView(R.id.schedule_instruction_textview) TextView instructionsTextView;
    @BindView(R.id.schedule_schedule_button) Button scheduleButton;

    /**
     * Kept so the anonymous listeners and tasks can build dialogs with the activity as their
     * context.
     */
    private Activity mActivity;
    private boolean isTimeSet = false;
    private boolean isSunriseSunset = false;
    private Scene mScene;
    /**
     * One holder per weekday index, 0 to 6; the same list is handed to the adapter, so changing it
     * or its holders changes what the rows show once the adapter is notified.
     */
    private List<ScheduleAdapter.DataHolder> weekData = new ArrayList<>();

    /**
     * Shared by all three time pickers: Cancel sets it so a later onTimeSet from the closing
     * dialog is ignored, while Set or opening a new picker clears it.
     */
    boolean mIgnoreTimeSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;

        ActionBar bar = getSupportActionBar();
        bar.setIcon(android.R.color.transparent);
        bar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_schedule);
        ButterKnife.bind(this);

        // The scene must arrive in the intent under "scene"; it is read before the title is set
        // and before the rows are built from its schedule.
        mScene = getIntent().getParcelableExtra("scene");

        bar.setTitle(mScene.getName());
        bar.setSubtitle("Schedule");

        populateWeekList();
    }

    /**
     * Builds seven holders, one per weekday index, and sets a new adapter over them. For each day
     * every event in the schedule is checked without stopping, so if two events map to the same
     * day the later one in the list is kept. A row starts checked only when its event is on, and
     * any such row shows the schedule button. The method appends, so callers must clear weekData
     * first or the list would grow past seven rows.
     */
    private void populateWeekList() {
        for (int i = 0; i < 7; i++) {
            ScheduleAdapter.DataHolder dayData = new ScheduleAdapter.DataHolder();
            for (TimedEvent t : mScene.getSchedule()) {
                int dayInt = TimedEvent.getDayIndexForDay(t.getDay());

                if (dayInt == i) {
                    dayData.event = t;
                    if (t.isOn()) {
                        dayData.isChecked = true;
                        showScheduleButton();
                    }
                }
            }
            weekData.add(dayData);
        }

        // The activity is passed both as the context and as the row listener.
        weekListView.setAdapter(new ScheduleAdapter(ScheduleActivity.this, weekData, ScheduleActivity.this));
    }

    /**
     * Up navigation takes the same path as back, so both reload data before closing.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Applies one picked time to every checked row: rows without an event get a new event for that
     * day, and rows with one are queued for an edit.
     */
    @OnClick(R.id.schedule_schedule_button)
    public void onScheduleButtonClicked() {
        // Clearing the flag here means a Cancel from an earlier picker does not block this one.
        isTimeSet = false;
        mIgnoreTimeSet = false;
        final TimePickerDialog timeDlg = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            // Counts onTimeSet calls for this dialog; only the first is acted on, so a second
            // report of the same choice cannot send the commands twice.
            int onTimeSetCount = 0;

            @Override
            public void onTimeSet(TimePicker view, final int hourOfDay, final int minute) {
                if (onTimeSetCount == 0) {
                    Timber.d("onTimeSet");
                    if (!mIgnoreTimeSet) {
                        boolean sunriseTimeFound = false;
                        final ScheduleAdapter adapter = (ScheduleAdapter) weekListView.getAdapter();

                        final List<TimedEvent> newTimedEvents = new ArrayList<>();
                        final List<TimedEvent> editTimedEvents = new ArrayList<>();
                        // Example: row 1 checked with no event and row 4 checked with an event
                        // whose hour is 25 gives one new event, one edit, and the warning dialog.
                        for (int i = 0; i < adapter.getCount(); i++) {
                            ScheduleAdapter.DataHolder m = adapter.getItem(i);

                            if (m.isChecked) {
                                if (m.event == null) {
                                    // The new event is stored in the holder right away, before any
                                    // command is sent, which is why the No button below has to
                                    // take it off again.
                                    m.event = new TimedEvent(mScene.getIndex(), TimedEvent.getBitDayForIndex(i), hourOfDay, minute, true);
                                    newTimedEvents.add(m.event);
                                } else {
                                    // An hour above 24 marks a sunrise or sunset based time, as
                                    // the warning text says; the edit will overwrite it with a
                                    // fixed time.
                                    if (m.event.getHour() > 24) {
                                        sunriseTimeFound = true;
                                    }
                                    editTimedEvents.add(m.event);
                                }
                            }
                        }

                        // When no row is checked both lists are empty, so nothing is sent and the
                        // picker just closes.
                        if (newTimedEvents.size() > 0 || editTimedEvents.size() > 0) {
                            if (sunriseTimeFound) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                // Choosing "No" takes the new, unsent events back off the rows. No
                                // events are changed.
                                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        for (int i = 0; i < adapter.getCount(); i++) {
                                            if (newTimedEvents.contains(adapter.getItem(i).event)) {
                                                adapter.getItem(i).event = null;
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                                // OK sends both lists as they are; new events already hold the
                                // picked time, while edited events get it inside the task.
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        GroupAddEditTimeEventTask task = new GroupAddEditTimeEventTask(newTimedEvents, editTimedEvents, hourOfDay, minute);
                                        task.execute();
                                    }
                                });
                                builder.setMessage("If you set these times, you will lose the sunset/sunrise based times and can not get them back. Are you sure you want to change these times?");
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            } else {
                                GroupAddEditTimeEventTask task = new GroupAddEditTimeEventTask(newTimedEvents, editTimedEvents, hourOfDay, minute);
                                task.execute();
                            }
                        }
                    }
                    onTimeSetCount++;
                }
            }
        }, 0, 0, false);

        // Replaces the dialog's own buttons: Set clears the ignore flag and forwards the click to
        // the dialog's own handler, which reports the picked time to the listener.
        timeDlg.setButton(DialogInterface.BUTTON_POSITIVE, "Set", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIgnoreTimeSet = false;
                timeDlg.onClick(dialog, which);
            }
        });
        // Cancel sets the flag before cancelling so any onTimeSet that still arrives for this
        // dialog changes nothing.
        timeDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIgnoreTimeSet = true;
                dialog.cancel();
            }
        });

        timeDlg.show();
    }

    /**
     * Finds the first schedule event for the given weekday index, removes it from the local scene
     * at once, then sends the removal and rebuilds weekData from the scene found again in House by
     * index. A day value above 128 has 128 taken off before comparing, so 130 is compared as 2.
     * Nothing happens when the day has no event.
     */
    private void removeTimedCommandForDay(int day) {
        TimedEvent event = null;
        for (TimedEvent t : mScene.getSchedule()) {
            int dayAsInt = t.getDay();

            if (dayAsInt > 128)
                dayAsInt -= 128;

            if (dayAsInt == TimedEvent.getBitDayForIndex(day)) {
                event = t;
                break;
            }
        }

        if (event != null) {
            final TimedEvent e = event;
            mScene.getSchedule().remove(event);
            sendCommand("removetimedevent", new CommandFunc<Void>() {
                @Override
                public Void run() throws IOException, Commands.RendaLioException, InterruptedException {
                    Commands.TimedEventCommands.removeTimedEvent(e);
                    // The scene is looked up again by index so the rows are rebuilt from House's
                    // copy after the removal.
                    List<Scene> scenes = House.getSingleton().getScenes();
                    for (Scene s : scenes) {
                        if (s.getIndex() == mScene.getIndex()) {
                            mScene = s;
                            break;
                        }
                    }
                    weekData.clear();

                    for (int i = 0; i < 7; i++) {
                        ScheduleAdapter.DataHolder dayData = new ScheduleAdapter.DataHolder();
                        for (TimedEvent t : mScene.getSchedule()) {
                            int dayInt = TimedEvent.getDayIndexForDay(t.getDay());

                            if (dayInt == i) {
                                dayData.event = t;
                            }
                        }
                        weekData.add(dayData);
                    }
                    return null;
                }

                @Override
                public void onCompleted() {
                    super.onCompleted();
                    weekListView.invalidate();
                }
            });
        }
    }

    /**
     * The button and the instructions take turns: the instructions show only while no day is
     * checked.
     */
    private void hideScheduleButton() {
        scheduleButton.setVisibility(View.INVISIBLE);
        instructionsTextView.setVisibility(View.VISIBLE);
    }

    private void showScheduleButton() {
        scheduleButton.setVisibility(View.VISIBLE);
        instructionsTextView.setVisibility(View.INVISIBLE);
    }

    /**
     * Back does not close at once; LoadNewDataTask reloads data and finishes the activity when it
     * is done.
     */
    @Override
    public void onBackPressed() {
        LoadNewDataTask task = new LoadNewDataTask();
        task.execute();
    }

    /**
     * Flips the row's checkmark, then flips the on state of the first schedule event on that
     * weekday and sends the edit; a day with no event only changes its checkmark. The schedule
     * button is shown while at least one row is checked and hidden otherwise.
     */
    @Override
    public void onCheckmarkClicked(final int position) {
        boolean dayChecked = false;
        final ScheduleAdapter adapter = (ScheduleAdapter) weekListView.getAdapter();
        adapter.getItem(position).isChecked = !adapter.getItem(position).isChecked;
        adapter.notifyDataSetChanged();

        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).isChecked) {
                dayChecked = true;
            }
        }

        for (TimedEvent e : mScene.getSchedule()) {
            int dayInt = TimedEvent.getDayIndexForDay(e.getDay());
            if (dayInt == position) {
                final TimedEvent event = e;
                // The event is changed in the scene before the command is sent, and onNext then
                // sets it as the row's event.
                event.setOn(!event.isOn());
                sendCommand("edittimedevent:" + event, new CommandFunc<Void>() {
                    @Override
                    public Void run() throws IOException, Commands.RendaLioException, InterruptedException {
                        Timber.i("editTime");
                        Commands.TimedEventCommands.editTimedEvent(event);
                        return null;
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        ScheduleAdapter.DataHolder data = adapter.getItem(position);
                        data.event = event;
                        adapter.notifyDataSetChanged();
                    }
                });
                break;
            }
        }

        if (dayChecked) {
            showScheduleButton();
        } else {
            hideScheduleButton();
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the editor for the weekday's existing event, or a picker for a new one when the day
     * has none.
     */
    @Override
    public void onScheduleArrowClicked(final int position) {
        TimedEvent event = null;
        for (TimedEvent e : mScene.getSchedule()) {
            int dayInt = TimedEvent.getDayIndexForDay(e.getDay());
            if (dayInt == position) {
                event = e;
                break;
            }
        }

        if (event != null) {
            editTime(event);
        } else {
            isTimeSet = false;
            mIgnoreTimeSet = false;

            // The picker starts at 0:00 in 12-hour display since the last argument is false;
            // confirming adds an event that is on for this weekday.
            final TimePickerDialog timeDlg = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                int onTimeSetCount = 0;
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    if (onTimeSetCount == 0) {
                        Timber.d("onTimeSet");
                        if (!mIgnoreTimeSet) {
                            final TimedEvent te = new TimedEvent(mScene.getIndex(), TimedEvent.getBitDayForIndex(position), hourOfDay, minute, true);

                            final ScheduleAdapter adapter = (ScheduleAdapter) weekListView.getAdapter();
                            adapter.notifyDataSetChanged();
                            // The scene is captured now, so the add goes to the scene that was
                            // current when the time was set.
                            final Scene scene = mScene;
                            sendCommand("addtimedevent", new CommandFunc<Void>() {
                                @Override
                                public Void run() throws IOException, Commands.RendaLioException, InterruptedException {
                                    Commands.TimedEventCommands.addTimedEvent(te, scene);
                                    return null;
                                }

                                // Only after the add command reaches onNext is the row given the
                                // new event and checked.
                                @Override
                                public void onNext(Void aVoid) {
                                    super.onNext(aVoid);
                                    ScheduleAdapter.DataHolder data = adapter.getItem(position);
                                    data.event = te;
                                    data.isChecked = true;
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                        onTimeSetCount++;
                    }
                }
            }, 0, 0, false);

            timeDlg.setButton(DialogInterface.BUTTON_POSITIVE, "Set", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mIgnoreTimeSet = false;
                    timeDlg.onClick(dialog, which);
                }
            });
            timeDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mIgnoreTimeSet = true;
                    dialog.cancel();
                }
            });

            timeDlg.show();
        }
    }

    /**
     * Lets the user pick a new time for an existing event, starting the picker at the event's own
     * hour and minute. A fixed time is changed and sent at once; a sunrise or sunset based one,
     * with an hour above 24, is changed only after the user confirms with OK. Either way the hour
     * and minute are written into the event before the edit command, and onNext refreshes the row
     * found from the event's day.
     */
    private void editTime(final TimedEvent e) {
        mIgnoreTimeSet = false;
        final TimePickerDialog timeDlg = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            int onTimeSetCount = 0;
            @Override
            public void onTimeSet(TimePicker view, final int hourOfDay, final int minute) {
                if (onTimeSetCount == 0) {
                    Timber.d("onTimeSet");
                    if (!mIgnoreTimeSet) {
                        if (e.getHour() > 24) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            // No leaves the event as it was; nothing is changed or sent.
                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    final ScheduleAdapter adapter = (ScheduleAdapter) weekListView.getAdapter();
                                    // The row is found from the event's day, not from a tapped
                                    // position.
                                    final int position = TimedEvent.getDayIndexForDay(e.getDay());
                                    e.setHour(hourOfDay);
                                    e.setMinute(minute);
                                    sendCommand("edittimedevent:" + e, new CommandFunc<Void>() {
                                        @Override
                                        public Void run() throws IOException, Commands.RendaLioException, InterruptedException {
                                            Timber.i("editTime");
                                            Commands.TimedEventCommands.editTimedEvent(e);
                                            return null;
                                        }

                                        @Override
                                        public void onNext(Void aVoid) {
                                            ScheduleAdapter.DataHolder data = adapter.getItem(position);
                                            data.event = e;
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            });
                            // Hours 25 and 26 are called sunrise in the message, and higher hours
                            // sunset.
                            String type = "sunrise";
                            if (e.getHour() > 26) {
                                type = "sunset";
                            }
                            builder.setMessage("If you change this " + type + " based time you can not get it back. Are you sure you want to change this time?");
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else {
                            final ScheduleAdapter adapter = (ScheduleAdapter) weekListView.getAdapter();
                            final int position = TimedEvent.getDayIndexForDay(e.getDay());
                            e.setHour(hourOfDay);
                            e.setMinute(minute);
                            sendCommand("edittimedevent:" + e, new CommandFunc<Void>() {
                                @Override
                                public Void run() throws IOException, Commands.RendaLioException, InterruptedException {
                                    Commands.TimedEventCommands.editTimedEvent(e);
                                    return null;
                                }

                                @Override
                                public void onNext(Void aVoid) {
                                    ScheduleAdapter.DataHolder data = adapter.getItem(position);
                                    data.event = e;
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                    onTimeSetCount++;
                }
            }
        }, e.getHour(), e.getMinute(), false);

        timeDlg.setButton(DialogInterface.BUTTON_POSITIVE, "Set", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIgnoreTimeSet = false;
                timeDlg.onClick(dialog, which);
            }
        });
        timeDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIgnoreTimeSet = true;
                dialog.cancel();
            }
        });

        timeDlg.show();
    }

    /**
     * Reloads data behind a progress dialog and then finishes the activity. An IOException from
     * the load is only printed, so the screen still closes.
     */
    private class LoadNewDataTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;

        public LoadNewDataTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(mActivity);
            dialog.setMessage("Please wait...");
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            long startTime = System.currentTimeMillis();

            try {
                Commands.getData();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // Pads the task to at least 500 ms so the dialog does not just flash: a 120 ms
                // load is followed by a 380 ms sleep, and a load over 500 ms adds no wait.
                if (System.currentTimeMillis() - startTime < 500)
                    Thread.sleep(500 - (System.currentTimeMillis() - startTime));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dialog.dismiss();
            finish();
        }
    }

    /**
     * Sends the adds and then the edits for a group time change, one command at a time, with a 75
     * ms pause between commands. A failure stops the rest, and the user is told.
     */
    private class GroupAddEditTimeEventTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;
        List<TimedEvent> newEvents;
        List<TimedEvent> editEvents;
        int hourOfDay;
        int minute;
        /**
         * Taken from the list view when the task is made, so it is the adapter shown when the
         * group change started.
         */
        ScheduleAdapter adapter;
        /**
         * Set only by an IOException or a RendaLioException; an interrupt stops the loop without
         * setting it.
         */
        boolean failed;

        public GroupAddEditTimeEventTask(List<TimedEvent> newEvents, List<TimedEvent> editEvents, int hourOfDay, int minute) {
            this.newEvents = newEvents;
            this.editEvents = editEvents;
            this.hourOfDay = hourOfDay;
            this.minute = minute;
            this.adapter = (ScheduleAdapter) weekListView.getAdapter();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(mActivity);
            dialog.setMessage("Updating times...");
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            long startTime = System.currentTimeMillis();

            try {
                // Adds come before edits. After each add, every row whose event has the same day
                // value as an event in the scene's schedule takes that event's index, so the rows'
                // events carry the indexes held in the scene.
                for (TimedEvent te : newEvents) {
                    Commands.TimedEventCommands.addTimedEvent(te, mScene);

                    for (TimedEvent event : mScene.getSchedule()){
                        for (int i = 0; i < adapter.getCount(); i++) {
                            ScheduleAdapter.DataHolder data = adapter.getItem(i);

                            if(data.event != null && data.event.getDay() == event.getDay()){
                                data.event.setIndex(event.getIndex());
                            }
                        }
                    }

                    Thread.sleep(75);
                }

                for (TimedEvent te : editEvents) {
                    // Edits take the group time here, so each event gets the new hour and minute
                    // just before its own command is sent.
                    te.setHour(hourOfDay);
                    te.setMinute(minute);
                    Commands.TimedEventCommands.editTimedEvent(te);
                    Thread.sleep(75);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                failed = true;
            } catch (Commands.RendaLioException e) {
                e.printStackTrace();
                failed = true;
            }

            try {
                // Same 500 ms minimum as in LoadNewDataTask.
                if (System.currentTimeMillis() - startTime < 500)
                    Thread.sleep(500 - (System.currentTimeMillis() - startTime));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dialog.dismiss();
            // The rows are built again from the scene, which holds only the events the bridge took.
            if (failed) {
                // weekData is cleared first because populateWeekList appends seven new holders and
                // sets a new adapter over them.
                weekData.clear();
                populateWeekList();
                new AlertDialog.Builder(mActivity).setMessage("There was a problem setting the times.")
                        .setPositiveButton("Okay", null).show();
            }
            // On success the holders already carry the new and edited events, so refreshing the
            // rows is enough.
            adapter.notifyDataSetChanged();
        }
    }
}
