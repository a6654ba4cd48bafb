/*
 * Drives the schedule and calendar screens under Robolectric. It checks the timed-event lines the
 * inherited `bridge` received, the times shown on screen, and the `House` singleton's schedule.
 * `ScheduleActivity` is always opened through `schedule`, which passes the scene through a
 * `Parcel`, so the screen works on a parcelled copy and not on the `House`'s own object. The
 * `day`, `time` and `arrow` helpers find week rows by position, after waiting for the list to lay
 * them out. Times are entered through `pickTime`, which answers the latest `TimePickerDialog`;
 * some tests then answer a further dialog, so clicks follow the order in which the screens raise
 * them.
 */
package com.rendalio.platinum.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.rendalio.platinum.BridgeTestBase;
import com.rendalio.platinum.R;
import com.rendalio.platinum.library.Commands;
import com.rendalio.platinum.library.House;
import com.rendalio.platinum.library.Scene;
import com.rendalio.platinum.library.SocketHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest extends BridgeTestBase {

    /**
     * These are row positions in the schedule list, passed to `day`, not values sent to the
     * bridge.
     */
    private static final int MONDAY = 1, TUESDAY = 2, WEDNESDAY = 3, FRIDAY = 5;

    /** Adds record lines to the bridge's house, then connects. */
    private void house(String lines) throws Exception {
        bridge.load(new ByteArrayInputStream(lines.getBytes()));
        loadHouse();
    }

    /** The scene as another screen hands it on: a parcelled copy, as Android makes it. */
    private ScheduleActivity schedule(int sceneIndex) {
        Parcel parcel = Parcel.obtain();
        // After writing, the data position must go back to 0, or the read would start past the
        // written scene.
        parcel.writeParcelable(House.getSingleton().getScenes().get(sceneIndex), 0);
        parcel.setDataPosition(0);
        Intent intent = new Intent().putExtra("scene", (Scene) parcel.readParcelable(Scene.class.getClassLoader()));
        return Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
    }

    private static View day(ScheduleActivity activity, int position) {
        ListView week = (ListView) activity.findViewById(R.id.schedule_listView);
        // `getChildAt` indexes laid-out children, so the helper waits until at least position + 1
        // rows exist.
        await(() -> week.getChildCount() > position);
        return week.getChildAt(position);
    }

    private static String time(ScheduleActivity activity, int position) {
        return ((TextView) day(activity, position).findViewById(R.id.schedule_time_textview)).getText().toString();
    }

    /** Presses the row's arrow; the adapter gives it the row position as id. */
    private static void arrow(ScheduleActivity activity, int position) {
        ArrayList<View> found = new ArrayList<>();
        // `FIND_VIEWS_WITH_TEXT` matches views whose text contains ">", ignoring case. The first
        // match is taken as the arrow.
        day(activity, position).findViewsWithText(found, ">", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static void pickTime(int hour, int minute) {
        // The cast relies on the most recent dialog being the time picker. The positive button
        // then confirms the updated time.
        TimePickerDialog picker = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        picker.updateTime(hour, minute);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void oneTimeForTheCheckedDays() throws Exception {
        // Adds a scene named Night, which `schedule(2)` opens.
        house("$cm02-Night\n");
        ScheduleActivity activity = schedule(2);
        // The schedule button is invisible until at least one day is checked.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.schedule_schedule_button).getVisibility());
        day(activity, MONDAY).findViewById(R.id.schedule_checkmark_imageview).performClick();
        day(activity, WEDNESDAY).findViewById(R.id.schedule_checkmark_imageview).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.schedule_schedule_button).getVisibility());
        activity.findViewById(R.id.schedule_schedule_button).performClick();
        pickTime(7, 30);

        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog is shown while the group of times is sent; the test waits until it is hidden
        // before checking anything.
        await(() -> !progress.isShowing());
        // One `$ate` line goes out per checked day, in day order, each with the same picked time.
        assertEquals("[$ate02-130-07-30-, $ate02-136-07-30-]", bridge.received("$ate").toString());
        assertEquals("7:30 AM", time(activity, MONDAY));
        // The loaded house already had three events, so the two new ones make five; the scene's
        // own schedule holds only those two.
        assertEquals(5, House.getSingleton().getScheduleList().size());
        assertEquals(2, House.getSingleton().getScenes().get(2).getSchedule().size());
    }

    @Test
    public void aLostBridgeDuringAGroupTimeIsReportedAndNothingIsShownAsSet() throws Exception {
        house("$cm02-Night\n");
        ScheduleActivity activity = schedule(2);
        day(activity, MONDAY).findViewById(R.id.schedule_checkmark_imageview).performClick();
        // Stopping the bridge and closing the socket before the click makes the send fail. The
        // screen must report the failure and leave Monday's time hidden.
        bridge.stop();
        SocketHelper.closeSocket();
        activity.findViewById(R.id.schedule_schedule_button).performClick();
        pickTime(7, 30);
        awaitMessage("There was a problem setting the times.");
        assertEquals(View.GONE, day(activity, MONDAY).findViewById(R.id.schedule_time_textview).getVisibility());
    }

    @Test
    public void noCheckedDaySendsNothing() throws Exception {
        house("$cm02-Night\n");
        ScheduleActivity activity = schedule(2);
        activity.findViewById(R.id.schedule_schedule_button).performClick();
        pickTime(7, 30);
        await(() -> true);
        // With no day checked, nothing goes out; the only line the bridge got is the `$dat` from
        // loading.
        assertEquals("[$dat]", bridge.received().toString());
    }

    @Test
    public void oneDaysTimeIsEditedAndSwitched() throws Exception {
        loadHouse();
        ScheduleActivity activity = schedule(0);
        // In the loaded house, scene 0 has a Monday event at 7:30.
        assertEquals("7:30 AM", time(activity, MONDAY));
        arrow(activity, MONDAY);
        pickTime(9, 15);
        await(() -> time(activity, MONDAY).equals("9:15 AM"));
        // Editing one day's time sends a `$mte` line, not an `$ate` line.
        assertEquals("[$mte00-00-130-9-15-]", bridge.received("$mte").toString());

        day(activity, MONDAY).findViewById(R.id.schedule_checkmark_imageview).performClick();
        await(() -> bridge.received("$mte").size() == 2);
        day(activity, MONDAY).findViewById(R.id.schedule_checkmark_imageview).performClick();
        await(() -> bridge.received("$mte").size() == 3);
        // The switch-off line carries 2 where the switch-on line carries 130, and the bridge's
        // stored event ends with 130 again.
        assertEquals("[$mte00-00-2-9-15-, $mte00-00-130-9-15-]", bridge.received("$mte").subList(1, 3).toString());
        assertEquals(130, bridge.events.get(0).day);
    }

    @Test
    public void aSunriseTimeIsOnlyChangedAfterTheWarning() throws Exception {
        // Adds an event for scene 1 that the screen shows as a sunrise-based time.
        house("$ca03-01-002-26-10\n");
        ScheduleActivity activity = schedule(1);
        assertEquals("10 min after sunrise", time(activity, MONDAY));
        arrow(activity, MONDAY);
        pickTime(6, 0);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(warning).getMessage().toString().contains("sunrise based time"));
        // Nothing is sent while the sunrise warning is open; only its positive button lets the
        // edit go out.
        assertTrue(bridge.received("$mte").isEmpty());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> time(activity, MONDAY).equals("6:00 AM"));
        assertEquals("[$mte03-01-2-6-0-]", bridge.received("$mte").toString());
    }

    @Test
    public void noToTheSunriseWarningLeavesTheEmptyDaysEmpty() throws Exception {
        house("$ca03-01-002-26-10\n");
        ScheduleActivity activity = schedule(1);
        day(activity, MONDAY).findViewById(R.id.schedule_checkmark_imageview).performClick();
        day(activity, WEDNESDAY).findViewById(R.id.schedule_checkmark_imageview).performClick();
        activity.findViewById(R.id.schedule_schedule_button).performClick();
        pickTime(7, 30);
        // Answering no to the warning raised by the group time must send no `$ate`. Monday is then
        // clicked again, and Wednesday's time must still be hidden.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        day(activity, MONDAY).findViewById(R.id.schedule_checkmark_imageview).performClick();
        await(() -> true);
        assertEquals(View.GONE, day(activity, WEDNESDAY).findViewById(R.id.schedule_time_textview).getVisibility());
        assertTrue(bridge.received("$ate").isEmpty());
    }

    @Test
    public void twoDaysSwitchedAtOnceCanBeSwitchedAgain() throws Exception {
        loadHouse();
        ScheduleActivity activity = schedule(0);
        View monday = day(activity, MONDAY).findViewById(R.id.schedule_checkmark_imageview);
        View wednesday = day(activity, WEDNESDAY).findViewById(R.id.schedule_checkmark_imageview);
        monday.performClick();
        wednesday.performClick();
        // Reads the private `mRequests` map declared in `HDPRActivity`, and waits until it is
        // empty before Monday is clicked a third time.
        Field requests = HDPRActivity.class.getDeclaredField("mRequests");
        requests.setAccessible(true);
        await(() -> {
            try {
                return ((Map<?, ?>) requests.get(activity)).isEmpty();
            } catch (IllegalAccessException e) {
                // The condition cannot throw the checked exception from reflection, so it is
                // wrapped in an error that fails the test.
                throw new AssertionError(e);
            }
        });
        day(activity, MONDAY).findViewById(R.id.schedule_checkmark_imageview).performClick();
        await(() -> bridge.received("$mte").size() == 3);
        assertEquals("$mte00-00-130-7-30-", bridge.received("$mte").get(2));
    }

    @Test
    public void backReloadsTheHouseAndCloses() throws Exception {
        loadHouse();
        ScheduleActivity activity = schedule(0);
        activity.onBackPressed();
        await(activity::isFinishing);
        // Back loads the data again, so `$dat` shows up twice: once from `loadHouse` and once from
        // the back press.
        assertEquals(2, bridge.received("$dat").size());
    }

    /** The calendar screen, once its days are laid out. */
    private static ActivityController<CalendarActivity> calendar() {
        // The controller itself is returned, so callers can pause, resume or recreate the same
        // calendar screen.
        ActivityController<CalendarActivity> controller = Robolectric.buildActivity(CalendarActivity.class).setup();
        await(() -> controller.get().findViewById(4) != null);
        return controller;
    }

    @Test
    public void theCalendarListsADaysEventsByHourAndOpensTheirScene() throws Exception {
        // Adds two events; after clicking view 2, the list holds both, ordered by hour, with
        // Evening at 6:00 before Morning.
        house("$ca03-01-002-06-00\n$ca04-00-032-21-00\n");
        CalendarActivity activity = calendar().get();
        activity.findViewById(2).performClick();
        ListView list = (ListView) activity.findViewById(R.id.calendar_activity_listview);
        await(() -> list.getChildCount() == 2);
        assertEquals("Evening", ((TextView) list.getChildAt(0).findViewById(R.id.scene_toggle_scene_name_textview)).getText());
        assertEquals("6:00 AM", ((TextView) list.getChildAt(0).findViewById(R.id.scene_toggle_time_textview)).getText());
        assertEquals("Morning", ((TextView) list.getChildAt(1).findViewById(R.id.scene_toggle_scene_name_textview)).getText());

        // Clicking a row starts `ScheduleActivity` with that event's scene as the "scene" extra.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Evening", ((Scene) started.getParcelableExtra("scene")).getName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.calendar_friday_indicator).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.calendar_tuesday_indicator).getVisibility());
    }

    private static int count(View view, int id) {
        // Counts, recursively, every view in the tree that carries the id. It is used to show that
        // recreating the screen does not add a second indicator.
        int found = view.getId() == id ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found += count(((ViewGroup) view).getChildAt(i), id);
        }
        return found;
    }

    @Test
    public void theCalendarMarksEachDayOfAnEventAndForgetsARemovedOne() throws Exception {
        house("$ca03-01-006-06-00\n");
        ActivityController<CalendarActivity> controller = calendar();
        CalendarActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.calendar_monday_indicator).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.calendar_tuesday_indicator).getVisibility());
        activity.findViewById(32).performClick();
        // The event is removed through `Commands` while the screen is open. The pause and resume
        // must reread the schedule, so the Friday indicator disappears.
        Commands.TimedEventCommands.removeTimedEvent(House.getSingleton().getScheduleList().get(2));
        controller.pause().resume();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.calendar_friday_indicator).getVisibility());

        // Recreating builds a new activity, so the wait for its laid-out days is repeated on the
        // new instance.
        controller.recreate();
        await(() -> controller.get().findViewById(4) != null);
        assertEquals(1, count(controller.get().getWindow().getDecorView(), R.id.calendar_monday_indicator));
    }

    @Test
    public void anEventIsSwitchedFromTheCalendar() throws Exception {
        house("$ca03-01-006-06-00\n");
        CalendarActivity activity = calendar().get();
        activity.findViewById(4).performClick();
        ListView list = (ListView) activity.findViewById(R.id.calendar_activity_listview);
        await(() -> list.getChildCount() == 1);
        // The toggle is the row's third child. It starts unchecked for this event, and one click
        // sends a single `$mte` line.
        CompoundButton toggle = (CompoundButton) ((ViewGroup) list.getChildAt(0)).getChildAt(2);
        assertEquals(false, toggle.isChecked());
        toggle.performClick();
        await(() -> !bridge.received("$mte").isEmpty());
        assertEquals("[$mte03-01-134-6-0-]", bridge.received("$mte").toString());
    }
}
