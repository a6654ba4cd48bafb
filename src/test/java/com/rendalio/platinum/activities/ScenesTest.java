/*
 * Drives the scene screens under Robolectric and checks two things after each action: the command
 * lines the inherited `bridge` received, and the state of the `House` singleton. Each test loads
 * the house first, with `loadHouse` alone or after adding record lines through `bridge.load`, and
 * only then builds activities. The order matters because `shadesOf` reads rooms and scenes from
 * `House.getSingleton()` when it builds its intent. Helpers such as `row`, `next`, `name`,
 * `await`, `drag` and `alert` are inherited from `BridgeTestBase`; `shade` and `shadesOf` add the
 * scene-shade list specifics.
 */
package com.rendalio.platinum.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.rendalio.platinum.BridgeTestBase;
import com.rendalio.platinum.R;
import com.rendalio.platinum.library.House;
import com.rendalio.platinum.library.Scene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScenesTest extends BridgeTestBase {





    /** The row's checkbox; the adapter gives it the row position as id. */
    private static CheckBox shade(Activity activity, int position) {
        // Takes child 0 of the row, so every caller depends on the checkbox being the first child
        // of the row layout.
        return (CheckBox) ((ViewGroup) row(activity, R.id.scene_shade_list_listview, position)).getChildAt(0);
    }

    /**
     * Both arguments are positions in the `House` lists. `setup()` takes the activity through
     * creation and resume before the controller is returned, so its views can be read right away.
     */
    private ActivityController<SceneShadeListActivity> shadesOf(int scene, int room) {
        House house = House.getSingleton();
        Intent intent = new Intent().putExtra("room", house.getRooms().get(room)).putExtra("scene", house.getScenes().get(scene));
        return Robolectric.buildActivity(SceneShadeListActivity.class, intent).setup();
    }

    @Test
    public void aNewSceneWithARoomAndTwoLinkedShades() throws Exception {
        loadHouse();
        ActivityController<AddSceneActivity> controller = Robolectric.buildActivity(AddSceneActivity.class).setup();
        AddSceneActivity addScene = controller.get();
        // Pressing add-room with a name both creates the scene on the bridge (the single `$am`
        // line) and starts the room list. The scene is created before any room or shade has been
        // chosen.
        name("Night");
        addScene.findViewById(R.id.add_scene_add_room_button).performClick();
        Intent roomList = next(addScene);
        assertEquals("[$am5-Night]", bridge.received("$am").toString());
        assertTrue(roomList.getBooleanExtra("new_scene", false));

        SceneRoomListActivity rooms = Robolectric.buildActivity(SceneRoomListActivity.class, roomList).setup().get();
        ListView roomsList = (ListView) rooms.findViewById(R.id.scene_room_list_listview);
        // Clicking row 0 picks the first room and starts the shade list for it; `next(rooms)`
        // hands that started intent to the next activity.
        roomsList.performItemClick(row(rooms, R.id.scene_room_list_listview, 0), 0, 0);
        SceneShadeListActivity shades = Robolectric.buildActivity(SceneShadeListActivity.class, next(rooms)).setup().get();
        assertEquals("Left Window", shade(shades, 0).getText().toString());
        assertFalse(shade(shades, 0).isChecked());
        // Each click sends its own `$sml` line, so the test waits for exactly two before comparing
        // them.
        shade(shades, 0).performClick();
        shade(shades, 1).performClick();
        await(() -> bridge.received("$sml").size() == 2);
        assertEquals("[$sml2-0-01-, $sml2-1-01-]", bridge.received("$sml").toString());
        // The new scene sits at list position 2 because the loaded house already holds scenes 0
        // and 1.
        await(() -> House.getSingleton().getScenes().get(2).getSceneLinks().size() == 2);
        // The loaded bridge already holds two links (`unlinkingAShade` drops it to 1), so the
        // difference is the two new ones.
        assertEquals(2, bridge.links.size() - 2);

        // The pause and resume must refresh the room rows on the same add-scene instance. Without
        // them the linked room would not be read from row 0.
        controller.pause().resume();
        View linked = row(addScene, R.id.add_scene_rooms_listview, 0);
        assertEquals("Living Room", ((TextView) linked.findViewById(R.id.rooms_scene_detail_name_textview)).getText());
        // The brand text lists the linked shades' names joined by ", ".
        assertEquals("Left Window, Right Window", ((TextView) linked.findViewById(R.id.rooms_scene_detail_brand_textview)).getText());
        ((ListView) addScene.findViewById(R.id.add_scene_rooms_listview)).performItemClick(linked, 0, 0);
        assertEquals(SceneShadeListActivity.class.getName(), next(addScene).getComponent().getClassName());
    }

    @Test
    public void unlinkingAShade() throws Exception {
        loadHouse();
        SceneShadeListActivity activity = shadesOf(0, 0).get();
        // In the loaded house, scene 0 already links shade 0 of room 0 but not shade 1.
        assertTrue(shade(activity, 0).isChecked());
        assertFalse(shade(activity, 1).isChecked());
        shade(activity, 0).performClick();
        await(() -> !bridge.received("$sml").isEmpty());
        // The line differs from the linking lines only in its last field (00 here, 01 there).
        assertEquals("[$sml0-0-00-]", bridge.received("$sml").toString());
        await(() -> House.getSingleton().getScenes().get(0).getSceneLinks().size() == 1);
        assertEquals(1, bridge.links.size());
    }

    @Test
    public void aSceneNeedsAName() throws Exception {
        loadHouse();
        AddSceneActivity activity = Robolectric.buildActivity(AddSceneActivity.class).setup().get();
        // A name made only of spaces counts as no name, so the add-room button stays disabled.
        name("  ");
        assertFalse(activity.findViewById(R.id.add_scene_add_room_button).isEnabled());
    }

    @Test
    public void theBridgesLimitsAreShown() throws Exception {
        // Both limits are set before loading. The loaded house already has two scenes, and scene 0
        // already has positions for two rooms, so each limit is reached by the next addition.
        bridge.maxScenes = 2;
        bridge.maxRoomsInScene = 2;
        // Adds a third room with a shade, so room position 2 exists for `shadesOf(0, 2)`.
        bridge.load(new java.io.ByteArrayInputStream("$cr02-01-000-00-Den\n$cs03-02-00-Lamp\n".getBytes()));
        loadHouse();
        AddSceneActivity addScene = Robolectric.buildActivity(AddSceneActivity.class).setup().get();
        name("Night");
        addScene.findViewById(R.id.add_scene_add_room_button).performClick();
        assertEquals("Max scene limit reached.", alert());
        assertEquals(2, House.getSingleton().getScenes().size());
        // Hitting the scene limit shows the alert, leaves the scene count at 2 and starts no other
        // screen.
        assertEquals(null, shadowOf(addScene).getNextStartedActivity());

        // Clears the recorded dialog, so the next `alert()` comes from the shade screen and not
        // from the scene-limit alert.
        ShadowAlertDialog.reset();
        SceneShadeListActivity shades = shadesOf(0, 2).get();
        shade(shades, 0).performClick();
        assertEquals("Max rooms in a scene reached.", alert());
        // The link line is still sent. The checkbox then goes back to unchecked, and the bridge
        // keeps only its two original links.
        assertEquals("[$sml0-3-01-]", bridge.received("$sml").toString());
        await(() -> !shade(shades, 0).isChecked());
        assertEquals(2, bridge.links.size());
    }

    @Test
    public void aRoomWithoutShadesOffersToAddOne() throws Exception {
        // Only a room record is added, so room 2 has no shades and the shade list raises its alert
        // as soon as it opens.
        bridge.load(new java.io.ByteArrayInputStream("$cr02-01-000-00-Den\n".getBytes()));
        loadHouse();
        SceneShadeListActivity activity = shadesOf(0, 2).get();
        assertEquals("This room has no shades yet.", alert());
        // The positive button starts the add-shade screen. That screen is flagged as adding to a
        // scene and carries the room under the key "Room".
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Intent addShade = next(activity);
        assertEquals(AddShadeActivity.class.getName(), addShade.getComponent().getClassName());
        assertTrue(addShade.getBooleanExtra("addingToScene", false));
        assertEquals("Den", ((com.rendalio.platinum.library.Room) addShade.getParcelableExtra("Room")).getName());
    }

    @Test
    public void theScenesPositionForARoomIsSentAndShownAgain() throws Exception {
        loadHouse();
        ActivityController<SceneShadeListActivity> controller = shadesOf(0, 1);
        // Drags the vane slider from y 200 to 100. Only the start of the `$mrp` line is compared,
        // because the rest depends on where the drag left the slider.
        drag(controller.get().findViewById(R.id.dual_sliders_vane_bottom_up_fragment), 200, 100);
        await(() -> !bridge.received("$mrp").isEmpty());
        assertTrue(bridge.received("$mrp").get(0).startsWith("$mrp0-1-4-"));
        int position = bridge.roomPositions.get(1).position;
        // 128 is the position the loaded house gives this room in scene 0, so a different value
        // proves the drag was sent.
        assertTrue(position != 128);

        Scene morning = House.getSingleton().getScenes().get(0);
        // Back reloads the house, so the `House` singleton ends up holding a new `Scene` object
        // for position 0; the await waits for that swap.
        controller.get().onBackPressed();
        await(() -> House.getSingleton().getScenes().get(0) != morning);
        View reopened = shadesOf(0, 1).get().findViewById(R.id.dual_sliders_vane_bottom_up_fragment);
        await(() -> reopened.getHeight() > 0);
        // The reopened slider must sit at (80 − height) × position / 255, within one pixel. For
        // example, height 280 and position 255 give −200, and position 0 gives 0.
        assertEquals((-reopened.getHeight() + 80f) * position / 255, reopened.getY(), 1f);
    }

    @Test
    public void aMovedSliderKeepsItsPlaceThroughALayoutPass() throws Exception {
        // The extra rooms, shades and position records give each of the three slider kinds in the
        // table a room that shows it.
        bridge.load(new java.io.ByteArrayInputStream(("$cr02-03-000-00-Top\n$cr03-02-000-00-Dual\n$cs03-02-00-T\n"
                + "$cs04-03-00-D\n$cx00-02-04-100\n$cx00-03-04-100\n").getBytes()));
        loadHouse();
        // Each pair is a room position and the id of the slider view that room shows.
        int[][] sliders = {{0, R.id.bottom_bar_slider_fragment}, {2, R.id.top_bar_slider_fragment},
                {3, R.id.dual_sliders_bottom_up_fragment}};
        for (int[] room : sliders) {
            View slider = shadesOf(0, room[0]).get().findViewById(room[1]);
            drag(slider, 100, 130);
            float moved = slider.getY();
            // After the requested layout has run, the slider's y must still match the dragged
            // position within half a pixel.
            slider.requestLayout();
            await(() -> true);
            assertEquals(moved, slider.getY(), 0.5f);
            // A second drag per slider sends one more position. With three sliders that makes the
            // six `$mrp` lines awaited below.
            drag(slider, 130, 160);
        }
        await(() -> bridge.received("$mrp").size() == 6);
    }
}
