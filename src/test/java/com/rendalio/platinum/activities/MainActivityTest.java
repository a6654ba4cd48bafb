/*
 * Tests MainActivity on a house loaded from the test bridge. It covers the room and scene lists,
 * invoking a scene and switching its events, moving to other screens, the coach mark shown for an
 * empty house, and the reactions to a lost network, a changed Wi-Fi and a failed command. open
 * loads the house first and only then builds the activity through the kept controller. Later pause
 * and resume calls on that controller make the screen reread the changed house.
 */
package com.rendalio.platinum.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.rendalio.platinum.BridgeTestBase;
import com.rendalio.platinum.CommandFunc;
import com.rendalio.platinum.R;
import com.rendalio.platinum.helpers.NetworkReceiver;
import com.rendalio.platinum.library.Commands;
import com.rendalio.platinum.library.House;
import com.rendalio.platinum.library.Room;
import com.rendalio.platinum.library.Scene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends BridgeTestBase {

    @After
    public void resetConnectionWatch() {
        // connected is static and one test sets it to false, so it is set back after every test to
        // keep tests apart.
        NetworkReceiver.connected = true;
    }

    /**
     * Kept so that a test can pause and resume the same activity, which makes the activity reload
     * its lists.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity open() throws Exception {
        // The house must be loaded before the activity is created. Both list views are then
        // awaited until they exist.
        loadHouse();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        await(() -> activity.findViewById(R.id.all_rooms_list) != null
                && activity.findViewById(R.id.scenes_fragment_listview) != null);
        return activity;
    }


    /** The row's button with that word; the adapter gives its buttons the row position as id. */
    private static View button(View row, String word) {
        // Collects the views whose text matches the word, which Android checks case-insensitively
        // and by containment. It takes the first match and throws if the row has none.
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        row.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsShowTheBridgesRoomsAndScenes() throws Exception {
        MainActivity activity = open();
        View bedroom = row(activity, R.id.all_rooms_list, 1);
        assertEquals("Bedroom", text(bedroom, R.id.rooms_name_textview));
        // The brand text must be the brand name that the loaded room reports.
        assertEquals(House.getSingleton().getRooms().get(1).getBrandName(), text(bedroom, R.id.rooms_brand_textview));

        View morning = row(activity, R.id.scenes_fragment_listview, 0);
        assertEquals("Morning", text(morning, R.id.scene_name_textview));
        // The Morning scene has events on Monday and Wednesday and shows as checked.
        assertEquals("Mon, Wed", text(morning, R.id.scene_scheduled_textview));
        assertTrue(((CheckBox) morning.findViewById(R.id.checkbox)).isChecked());
        // Because the house has scenes, the empty-state container stays invisible.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.scene_fragment_no_scene_container).getVisibility());

        Commands.RoomCommands.addRoom(new Room("Den", 1));
        Commands.SceneCommands.addScene(new Scene("Night"));
        // The pause and resume make the screen reread the house, and the new room appears at row
        // 2, after the two loaded rooms.
        controller.pause().resume();
        assertEquals("Den", text(row(activity, R.id.all_rooms_list, 2), R.id.rooms_name_textview));
        ListView scenes = (ListView) activity.findViewById(R.id.scenes_fragment_listview);
        // The scene adapter fills in later, so its count is awaited before the new scene is read
        // at position 2.
        await(() -> scenes.getAdapter().getCount() == 3);
        assertEquals("Night", ((Scene) scenes.getAdapter().getItem(2)).getName());
    }

    @Test
    public void selectingASceneInvokesIt() throws Exception {
        MainActivity activity = open();
        button(row(activity, R.id.scenes_fragment_listview, 0), "Select").performClick();
        // Select on scene 0 sends $inm for that scene. After that, the bridge's shades stand at
        // 255, 0 and 128.
        await(() -> !bridge.received("$inm").isEmpty());
        assertEquals("$inm0-", bridge.received("$inm").get(0));
        assertEquals(255, bridge.shades.get(0).position);
        assertEquals(0, bridge.shades.get(1).position);
        assertEquals(128, bridge.shades.get(2).position);
    }

    @Test
    public void theDisclosureArrowOpensTheScenesSchedule() throws Exception {
        MainActivity activity = open();
        // Row 1 is Evening. Its > button passes the scene to ScheduleActivity as a parcelable
        // extra under "scene".
        button(row(activity, R.id.scenes_fragment_listview, 1), ">").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Evening", ((Scene) started.getParcelableExtra("scene")).getName());
    }

    /** Days whose event is off are grayed in the scene's row. */
    private static int grayDays(MainActivity activity) {
        CharSequence days = ((TextView) row(activity, R.id.scenes_fragment_listview, 0)
                .findViewById(R.id.scene_scheduled_textview)).getText();
        // Each grayed day is one ForegroundColorSpan. The text must be a Spanned, or the cast
        // fails.
        return ((android.text.Spanned) days).getSpans(0, days.length(), android.text.style.ForegroundColorSpan.class).length;
    }

    @Test
    public void theCheckmarkSwitchesAllOfASceneEvents() throws Exception {
        MainActivity activity = open();
        // One of Morning's two days starts out off, so there is one span.
        assertEquals(1, grayDays(activity));
        row(activity, R.id.scenes_fragment_listview, 0).findViewById(R.id.checkbox).performClick();
        // Unchecking turns off the day that was still on. That gives two gray days and a single
        // $mte, for the one event that changed, and the bridge stores that event with day 2.
        await(() -> grayDays(activity) == 2);
        assertEquals("[$mte00-00-2-7-30-]", bridge.received("$mte").toString());
        assertEquals(2, bridge.events.get(0).day);
        assertFalse(((CheckBox) row(activity, R.id.scenes_fragment_listview, 0).findViewById(R.id.checkbox)).isChecked());

        // Cleared so that the next count covers only the second click.
        bridge.clearReceived();
        row(activity, R.id.scenes_fragment_listview, 0).findViewById(R.id.checkbox).performClick();
        // Checking again turns both events on and sends one $mte for each; the second event ends
        // up with day 136.
        await(() -> grayDays(activity) == 0);
        assertEquals(2, bridge.received("$mte").size());
        assertEquals(136, bridge.events.get(1).day);
        assertTrue(((CheckBox) row(activity, R.id.scenes_fragment_listview, 0).findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void theStripOpensTheCalendarAndARoomItsDetail() throws Exception {
        MainActivity activity = open();
        activity.findViewById(R.id.scenes_fragment_calendar_container).performClick();
        // The calendar strip opens CalendarActivity.
        assertEquals(CalendarActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ListView rooms = (ListView) activity.findViewById(R.id.all_rooms_list);
        // An item click on row 1 opens that room's detail screen, which gets the room with index
        // 1.
        rooms.performItemClick(row(activity, R.id.all_rooms_list, 1), 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(RoomDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, ((Room) detail.getParcelableExtra("Room")).getIndex());
    }

    /**
     * Empties every bridge table before loading, so the app sees no rooms, shades, scenes, events,
     * links or room positions.
     */
    private MainActivity openEmptyHouse() throws Exception {
        bridge.rooms.clear();
        bridge.shades.clear();
        bridge.scenes.clear();
        bridge.events.clear();
        bridge.links.clear();
        bridge.roomPositions.clear();
        return open();
    }

    @Test
    public void anEmptyHouseAsksForARoomAndPointsAtAddRoom() throws Exception {
        MainActivity activity = openEmptyHouse();
        // Without rooms, the scenes area shows its empty state and asks for a room first.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scene_fragment_no_scene_container).getVisibility());
        assertEquals("Please add a room first.",
                ((TextView) activity.findViewById(R.id.scenes_fragment_no_rooms_text)).getText().toString());

        // The coach mark opens by itself as a dialog, and its button closes it.
        AlertDialog coachMark = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(coachMark.isShowing());
        assertEquals("Tap here to add your first room.",
                ((TextView) coachMark.findViewById(R.id.coachmark_text)).getText().toString());
        coachMark.findViewById(R.id.coachmark_button).performClick();
        assertFalse(coachMark.isShowing());

        // The add-room menu item opens AddRoomActivity.
        shadowOf(activity).clickMenuItem(R.id.main_menu_add_room);
        assertEquals(AddRoomActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBackButtonOnTheCoachMarkShowsAddRoomAgain() throws Exception {
        MainActivity activity = openEmptyHouse();
        // A menu built by hand and passed to onCreateOptionsMenu gives the test the add-room item
        // to inspect.
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        AlertDialog coachMark = ShadowAlertDialog.getLatestAlertDialog();
        // After the coach mark gains window focus, the add-room item is hidden.
        coachMark.onWindowFocusChanged(true);
        android.view.MenuItem addRoom = menu.findItem(R.id.main_menu_add_room);
        assertFalse(addRoom.isVisible());
        // Back closes the coach mark and makes the add-room item visible again.
        coachMark.onBackPressed();
        await(() -> true);
        assertFalse(coachMark.isShowing());
        assertTrue(addRoom.isVisible());
    }

    @Test
    public void aLostConnectionInFrontRelaunchesTheApp() throws Exception {
        open();
        // A CONNECTIVITY_ACTION broadcast that carries a disconnected Wi-Fi NetworkInfo reaches
        // the app's network receiver.
        NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, lost));
        await(() -> true);
        // The relaunch starts from the application rather than the activity, so it is read from
        // the application's shadow. CLEAR_TASK must be set to drop the screens already open.
        Intent relaunch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(NetworkReceiver.connected);
    }

    @Test
    public void aChangedWifiSinceLaunchIsWarnedOf() throws Exception {
        // Before the screen opens, WifiManager reports a network with this SSID and BSSID, and
        // opening then shows the lost Wi-Fi warning.
        android.net.wifi.WifiInfo other = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(other).setSSID("Other network");
        shadowOf(other).setBSSID("02:00:00:00:00:01");
        shadowOf((android.net.wifi.WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(other);
        MainActivity activity = open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.lost_wifi_connection), shadowOf(dialog).getTitle().toString());
        // Confirming the warning goes back to LaunchActivity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> true);
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), relaunch.getComponent().getClassName());
    }

    @Test
    public void aFailedCommandOffersToReconnectAndSendsItAgain() throws Exception {
        MainActivity activity = open();
        // The counter is held in an array so the anonymous class can change it.
        final int[] runs = new int[1];
        activity.sendCommand("lost", new CommandFunc<Void>() {
            @Override
            public Void run() throws IOException {
                // The first run throws, as a dropped connection would, and the second run
                // succeeds.
                if (++runs[0] == 1) {
                    throw new IOException("connection lost");
                }
                return null;
            }
        });
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.bridge_connection_lost), shadowOf(dialog).getTitle().toString());
        // Confirming the reconnect dialog runs the same command again, so runs reaches 2.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> runs[0] == 2);
    }
}
