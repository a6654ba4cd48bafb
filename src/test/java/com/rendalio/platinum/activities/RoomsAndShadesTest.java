/*
 * Tests adding rooms and shades, the slider of each shade type on a room's detail screen, and
 * syncing and renaming shades, all against the test bridge. house adds lines in the bridge's
 * format to its default data before loading the house. roomDetail opens a room's screen from the
 * loaded house, and slide drags a slider once for the whole room and once for one shade. Limits on
 * rooms and shades, and a rename that fails, are checked both for the message shown and for what
 * the bridge ends up holding.
 */
package com.rendalio.platinum.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.rendalio.platinum.BridgeTestBase;
import com.rendalio.platinum.R;
import com.rendalio.platinum.helpers.BrandIndexes;
import com.rendalio.platinum.library.House;
import com.rendalio.platinum.library.Room;
import com.rendalio.platinum.library.Shade;
import com.rendalio.platinum.library.SocketHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class RoomsAndShadesTest extends BridgeTestBase {

    /** Rooms 2 to 5, one of each other shade type, with one shade each (shades 3 to 6). */
    private static final String MORE_ROOMS = "$cr02-03-000-00-Top Down\n$cr03-02-000-00-Dual\n"
            + "$cr04-06-000-00-Slats\n$cr05-19-000-00-Unknown\n$cs03-02-00-T\n$cs04-03-00-D\n"
            + "$cs05-04-00-S\n$cs06-05-00-U\n";

    /**
     * The lines go into the bridge first, so loadHouse reads them along with the default data. The
     * defaults stay, as the count of nine bridge shades in aFullRoomTakesNoMoreShades shows.
     */
    private void house(String lines) throws Exception {
        bridge.load(new ByteArrayInputStream(lines.getBytes()));
        loadHouse();
    }




    @Test
    public void addARoomWithANameAndABrand() throws Exception {
        loadHouse();
        AddRoomActivity activity = Robolectric.buildActivity(AddRoomActivity.class).setup().get();
        View next = activity.findViewById(R.id.add_room_next_button);
        // A name made only of spaces leaves Next disabled.
        name("   ");
        assertFalse(next.isEnabled());
        activity.findViewById(R.id.add_room_name_edittext).performClick();
        name("Den");
        assertTrue(next.isEnabled());
        FancyCoverFlow carousel = (FancyCoverFlow) activity.findViewById(R.id.add_room_scrollview_container);
        assertEquals(BrandIndexes.NUMBER_OF_BRANDS, carousel.getAdapter().getCount());
        // Carousel position 7 gives the Duette Top Down brand, which is checked on the new room
        // below.
        carousel.setSelection(7);
        next.performClick();

        Intent addShade = next(activity);
        assertEquals(AddShadeActivity.class.getName(), addShade.getComponent().getClassName());
        // The room is sent in a single $ar command and gets index 2, after the two loaded rooms.
        assertEquals("[$ar03-3-Den]", bridge.received("$ar").toString());
        Room den = addShade.getParcelableExtra("Room");
        assertEquals(2, den.getIndex());
        assertEquals(BrandIndexes.DUETTE_TOP_DOWN, den.getBrandIndex());
        assertEquals("Den", House.getSingleton().getRooms().get(2).getName());
    }

    @Test
    public void tooManyRoomsIsRefused() throws Exception {
        // The limit equals the loaded room count, so one more room is refused.
        bridge.maxRooms = 2;
        loadHouse();
        AddRoomActivity activity = Robolectric.buildActivity(AddRoomActivity.class).setup().get();
        name("Den");
        activity.findViewById(R.id.add_room_next_button).performClick();
        assertEquals("Max room limit reached.", alert());
        // The refused room is not added to the house.
        assertEquals(2, House.getSingleton().getRooms().size());
    }

    /** The detail screen of one of the house's rooms. */
    private static ActivityController<RoomDetailActivity> roomDetail(int room) {
        // The room is taken from the loaded house by position and passed as a parcelable extra
        // under "Room".
        Intent intent = new Intent().putExtra("Room", House.getSingleton().getRooms().get(room));
        return Robolectric.buildActivity(RoomDetailActivity.class, intent).setup();
    }

    /**
     * Drags the slider part of a room's detail screen, for the room and then for its first shade;
     * returns the two position commands the bridge got.
     */
    private String[] slide(int room, int sliderId, float fromY, float toY) {
        RoomDetailActivity activity = roomDetail(room).get();
        await(() -> activity.findViewById(sliderId) != null);
        // Cleared so that the first command received after the drag is the room command.
        bridge.clearReceived();
        drag(activity.findViewById(sliderId), fromY, toY);
        await(() -> !bridge.received().isEmpty());
        ListView shades = (ListView) activity.findViewById(R.id.room_detail_shades_list);
        await(() -> shades.getChildCount() > 1);
        // Clicking child 1 of the shades list picks a single shade, so the second drag moves that
        // shade alone.
        shades.performItemClick(shades.getChildAt(1), 1, 1);
        drag(activity.findViewById(sliderId), fromY, toY);
        // Exactly one $pss must arrive, and it comes from the shade drag.
        await(() -> bridge.received("$pss").size() == 1);
        return new String[]{bridge.received().get(0), bridge.received("$pss").get(0)};
    }

    @Test
    public void eachShadeTypesSliderMovesTheRoomOrOneShade() throws Exception {
        house(MORE_ROOMS);
        String[] bottomUp = slide(0, R.id.bottom_bar_slider_fragment, 200, 100);
        // For each room, the room command and the shade command share the same second field. The
        // shade index follows the house order: shade 0 for room 0 and shades 2 to 6 for rooms 1 to
        // 5.
        assertTrue(bottomUp[0], bottomUp[0].startsWith("$psr0-4-"));
        assertTrue(bottomUp[1], bottomUp[1].startsWith("$pss0-4-"));
        String[] vane = slide(1, R.id.bottom_bar_slider_window, 100, 0);
        // The room command of the vane slider must end with 0 as its last field.
        assertTrue(vane[0], vane[0].matches("\\$psr1-7-\\d+-0-"));
        assertTrue(vane[1], vane[1].startsWith("$pss2-7-"));
        String[] topDown = slide(2, R.id.top_bar_slider_fragment, 10, 60);
        assertTrue(topDown[0], topDown[0].startsWith("$psr2-4-"));
        assertTrue(topDown[1], topDown[1].startsWith("$pss3-4-"));
        String[] dual = slide(3, R.id.dual_sliders_top_down_fragment, 10, 60);
        assertTrue(dual[0], dual[0].startsWith("$psr3-18-"));
        assertTrue(dual[1], dual[1].startsWith("$pss4-18-"));
        String[] slats = slide(4, R.id.bottom_bar_slider_window, 100, 140);
        assertTrue(slats[0], slats[0].startsWith("$psr4-7-"));
        assertTrue(slats[1], slats[1].startsWith("$pss5-7-"));
        String[] unknown = slide(5, R.id.bottom_bar_slider_fragment, 200, 100);
        assertTrue(unknown[0], unknown[0].startsWith("$psr5-4-"));
        assertTrue(unknown[1], unknown[1].startsWith("$pss6-4-"));
        // Shade 6, in the room named Unknown, ends with command 4 on the bridge, the same value
        // sent for room 0's bottom-up slider.
        assertEquals(4, bridge.shades.get(6).command);
    }

    @Test
    public void eachSliderComesBackOnceWhenItsScreenIsRecreated() throws Exception {
        house(MORE_ROOMS);
        for (int room = 0; room < 6; room++) {
            ActivityController<RoomDetailActivity> controller = roomDetail(room);
            // Recreating the screen must not add a second slider next to the restored one.
            controller.recreate();
            ViewGroup container = (ViewGroup) controller.get().findViewById(R.id.room_detail_slider_container);
            await(() -> container.getChildCount() > 0);
            assertEquals(1, container.getChildCount());
        }
    }

    @Test
    public void aVerticalWovenWoodRoomTraverses() throws Exception {
        // A single extra room, index 2, named Drapery; its bottom bar must read TRAVERSE.
        house("$cr02-24-000-00-Drapery\n");
        RoomDetailActivity activity = roomDetail(2).get();
        await(() -> activity.findViewById(R.id.bottom_up_slider_bottom_bar_textview) != null);
        assertEquals("TRAVERSE", ((TextView) activity.findViewById(R.id.bottom_up_slider_bottom_bar_textview)).getText());
    }

    private AddShadeActivity addShadeFromRoomDetail(int room) {
        RoomDetailActivity detail = roomDetail(room).get();
        detail.findViewById(R.id.room_detail_add_shade_button).performClick();
        Intent addShade = next(detail);
        assertEquals(AddShadeActivity.class.getName(), addShade.getComponent().getClassName());
        // The add-shade screen is built from the intent the detail screen started, so it gets the
        // same extras.
        return Robolectric.buildActivity(AddShadeActivity.class, addShade).setup().get();
    }

    @Test
    public void aFullRoomTakesNoMoreShades() throws Exception {
        // Six more shades for room 0, which together with its two loaded shades makes 8, the
        // limit.
        house("$cs03-00-00-A\n$cs04-00-00-B\n$cs05-00-00-C\n$cs06-00-00-D\n$cs07-00-00-E\n$cs08-00-00-F\n");
        AddShadeActivity activity = addShadeFromRoomDetail(0);
        name("Ninth");
        activity.findViewById(R.id.add_shade_sync_button).performClick();
        assertEquals("Cannot exceed 8 shades in a room.", alert());
        // The refused ninth shade never reaches the bridge, which keeps 3 default shades plus the
        // 6 added ones.
        assertEquals(9, bridge.shades.size());
    }

    @Test
    public void aNewShadeIsSyncedSignalledTestedAndStopped() throws Exception {
        loadHouse();
        AddShadeActivity addShade = addShadeFromRoomDetail(1);
        name("Desk");
        addShade.findViewById(R.id.add_shade_sync_button).performClick();
        Intent sync = next(addShade);
        // The new shade goes to room 1, and the house grows to four shades.
        assertEquals("[$as1-4-Desk]", bridge.received("$as").toString());
        assertEquals(4, House.getSingleton().getAllShades().size());

        ActivityController<SyncActivity> controller = Robolectric.buildActivity(SyncActivity.class, sync).setup();
        SyncActivity activity = controller.get();
        // Each step's button exists only after the previous one is pressed, so every click waits
        // for its button first.
        await(() -> activity.findViewById(R.id.sync_shade_got_it_button) != null);
        activity.findViewById(R.id.sync_shade_got_it_button).performClick();
        await(() -> activity.findViewById(R.id.sync_shade_signal_button) != null);
        activity.findViewById(R.id.sync_shade_signal_button).performClick();
        await(() -> activity.findViewById(R.id.sync_shade_test_button) != null);
        activity.findViewById(R.id.sync_shade_test_button).performClick();
        // Pausing the sync screen sends $stps, the last of the commands checked below.
        controller.pause();
        await(() -> !bridge.received("$stps").isEmpty());
        // The flow ends with these four commands, all for the new shade with index 3.
        assertEquals("[$rsc3-, $pss3-12-0-, $rls, $stps]",
                bridge.received().subList(bridge.received().size() - 4, bridge.received().size()).toString());
    }

    @Test
    public void aShadeIsRenamedFromItsRoom() throws Exception {
        loadHouse();
        ActivityController<RoomDetailActivity> controller = roomDetail(0);
        ListView shades = (ListView) controller.get().findViewById(R.id.room_detail_shades_list);
        await(() -> shades.getChildCount() == 3);
        // A long click on child 2 opens the rename of the room's second shade, Right Window, as
        // the final assertion confirms.
        shades.getOnItemLongClickListener().onItemLongClick(shades, shades.getChildAt(2), 2, 2);
        Intent rename = next(controller.get());
        // The rename intent opens AddShadeActivity, which shows its name dialog with the current
        // name filled in.
        Robolectric.buildActivity(AddShadeActivity.class, rename).setup();
        assertEquals("Right Window", ((EditText) ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(R.id.custom_dialog_edit_text)).getText().toString());
        name("Desk");
        await(() -> !bridge.received("$mes").isEmpty());
        // The rename sends a single $mes with the new name.
        assertEquals("[$mes01-00-4-Desk]", bridge.received("$mes").toString());

        // Pause and resume reload the list, so the renamed row shows the new name.
        controller.pause().resume();
        await(() -> shades.getChildCount() == 3 && ((TextView) shades.getChildAt(2)).getText().toString().equals("Desk"));
        assertEquals("Desk", House.getSingleton().getRooms().get(0).getShadesList().get(1).getName());
    }

    @Test
    public void aFailedRenameKeepsTheShade() throws Exception {
        loadHouse();
        Room living = House.getSingleton().getRooms().get(0);
        // A Shade extra opens the add-shade screen to rename that shade.
        Intent rename = new Intent().putExtra("Room", living).putExtra("Shade", living.getShadesList().get(1));
        AddShadeActivity activity = Robolectric.buildActivity(AddShadeActivity.class, rename).setup().get();
        // Both the bridge and the socket are gone, so the rename fails.
        bridge.stop();
        SocketHelper.closeSocket();
        name("Desk");
        assertEquals("There was a problem trying to rename the shade.", alert());
        activity.onSupportNavigateUp();
        // Navigating up returns the shade unchanged, still with index 1.
        assertEquals(1, ((Shade) shadowOf(activity).getResultIntent().getParcelableExtra("Shade")).getIndex());
        activity.findViewById(R.id.add_shade_sync_button).performClick();
        assertEquals(SyncActivity.class.getName(), next(activity).getComponent().getClassName());
        // The sync button still moves on to SyncActivity, without adding a shade on the bridge.
        assertTrue(bridge.received("$as").isEmpty());
    }
}
