/*
 * Exercises the three buttons of LaunchActivity against the test bridge. Operate connects, loads
 * the house and opens MainActivity, or it shows a failure dialog when the bridge is down and works
 * again once the bridge is back. The watch and dealer buttons open web pages without sending
 * anything to the bridge. launch builds a fresh activity, and pressOperate waits for whichever of
 * the two outcomes comes first.
 */
package com.rendalio.platinum.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.rendalio.platinum.BridgeTestBase;
import com.rendalio.platinum.R;
import com.rendalio.platinum.library.House;
import com.rendalio.platinum.library.Room;
import com.rendalio.platinum.library.Scene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest extends BridgeTestBase {

    private LaunchActivity launch() {
        return Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    /**
     * Returns the intent of the started activity, or null when a dialog appeared first. The
     * one-element array lets the lambda keep the intent, because Java lambdas capture only
     * effectively final locals. The intent must be kept because getNextStartedActivity removes the
     * intent it hands back.
     */
    private Intent pressOperate(final LaunchActivity activity) {
        activity.findViewById(R.id.launch_page_operate_button).performClick();
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                || ShadowAlertDialog.getLatestAlertDialog() != null);
        return started[0];
    }

    /** Also the start of the app: it prints what the app holds after connecting. */
    @Test
    public void operateLoadsTheHouseAndOpensTheMainScreen() {
        LaunchActivity activity = launch();
        Intent started = pressOperate(activity);

        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Loading the house asks the bridge for each of $sdt, $stm and $dat exactly once.
        assertEquals(1, bridge.received("$sdt").size());
        assertEquals(1, bridge.received("$stm").size());
        assertEquals(1, bridge.received("$dat").size());
        House house = House.getSingleton();
        // The house must match the bridge's default data: two rooms, three shades with two of them
        // in the first room, two scenes and three schedule entries.
        assertEquals(2, house.getRooms().size());
        assertEquals("Bedroom", house.getRooms().get(1).getName());
        assertEquals(3, house.getAllShades().size());
        assertEquals(2, house.getRooms().get(0).getShadesList().size());
        assertEquals(2, house.getScenes().size());
        assertEquals(3, house.getScheduleList().size());
        assertEquals(2, house.getScenes().get(0).getSceneLinks().size());
        for (Room room : house.getRooms()) {
            System.out.println("Room: " + room.getName() + " (" + room.getBrandName() + "), "
                    + room.getShadesList().size() + " shades");
        }
        for (Scene scene : house.getScenes()) {
            System.out.println("Scene: " + scene.getName() + ", " + scene.getSchedule().size() + " timed events");
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.launch_page_operate_button).getVisibility());
    }

    @Test
    public void unreachableBridgeShowsTheFailureAndOperateWorksAgainOnceItIsUp() throws Exception {
        // The bridge is down before the activity starts, so operate ends in a dialog and
        // pressOperate returns null.
        bridge.stop();
        LaunchActivity activity = launch();
        assertEquals(null, pressOperate(activity));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.bridge_connection_failed), shadowOf(dialog).getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.launch_page_operate_button).getVisibility());
        // After the failure the connection progress view is hidden again.
        assertEquals(View.GONE, activity.findViewById(R.id.connection_progress_view).getVisibility());

        dialog.dismiss();
        // Clearing the latest dialog keeps the next pressOperate from returning at once because
        // the old failure dialog is still there.
        ShadowAlertDialog.reset();
        // With the bridge back up, a second press on the same activity connects.
        bridge.start();
        Intent started = pressOperate(activity);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void watchDemoAndFindADealerOpenTheirPages() {
        LaunchActivity activity = launch();
        activity.findViewById(R.id.launch_page_watch_button).performClick();
        Intent watch = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, watch.getAction());
        // Each button fires ACTION_VIEW on a URL taken from the app's strings.
        assertEquals(activity.getString(R.string.youtube_demo_url), watch.getDataString());

        await(() -> true);
        activity.findViewById(R.id.launch_page_search_button).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals(activity.getString(R.string.dealer_url), search.getDataString());
        // Neither button sends anything to the bridge.
        assertTrue(bridge.received().isEmpty());
    }
}
