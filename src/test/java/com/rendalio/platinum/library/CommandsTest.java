/*
 * Calls the `Commands` methods directly, without any screen, and checks the lines the bridge
 * received and the resulting `House`. Each test loads the house first. The assertions show the
 * loaded state: two rooms, three shades, two scenes and three timed events. The removal tests
 * check renumbering: the remaining scenes, rooms, shades and events get new indexes, and links and
 * room positions keep pointing at the same objects.
 */
package com.rendalio.platinum.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.rendalio.platinum.BridgeTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/** The library calls that no screen makes, against the stand-in bridge. */
@RunWith(RobolectricTestRunner.class)
public class CommandsTest extends BridgeTestBase {

    private House house() throws Exception {
        loadHouse();
        return House.getSingleton();
    }

    @Test
    public void bridgeCommands() throws Exception {
        house();
        Commands.BridgeCommands.testRepeater();
        Commands.BridgeCommands.setLEDBrightness(0.5f);
        Commands.dummyCommand();
        Commands.getData();
        // `received()` lists every line in order, with the load's `$dat` first.
        // `setLEDBrightness(0.5f)` comes out as 127, both in the sent line and in the house's
        // bridge.
        assertEquals("[$dat, $RepTst, $LEDl127-, $dmy, $dat]", bridge.received().toString());
        assertEquals(127, House.getSingleton().getBridge().getLEDBrightnessBits());
    }

    @Test
    public void editAndRemoveAScene() throws Exception {
        House house = house();
        Scene evening = house.getScenes().get(1);
        Scene renamed = new Scene("Night");
        renamed.setIndex(1);
        Commands.SceneCommands.editScene(renamed);
        // `editScene` puts the given object in place of the scene with the same index.
        assertSame(renamed, house.getScenes().get(1));
        Commands.SceneCommands.positionSceneToIntermediateStop(evening, house.getRooms().get(1));
        Commands.getData();
        assertEquals("Night", house.getScenes().get(1).getName());
        assertEquals("[$cmn01-5-Night]", bridge.received("$cmn").toString());
        assertEquals("[$mrp1-1-10-7-0-]", bridge.received("$mrp").toString());
        // The intermediate stop is stored on the bridge as command 10 for that room position.
        assertEquals(10, bridge.roomPositions.get(2).command);

        // Removing scene 0 renumbers Night to 0. Its events and room positions follow it, and the
        // house schedule keeps only Night's event.
        Commands.SceneCommands.removeScene(house.getScenes().get(0));
        assertEquals("[$rm0-]", bridge.received("$rm").toString());
        assertEquals(1, house.getScenes().size());
        Scene night = house.getScenes().get(0);
        assertEquals(0, night.getIndex());
        assertEquals(1, house.getScheduleList().size());
        assertEquals(0, night.getSchedule().get(0).getSceneIndex());
        assertEquals(0, night.getSchedule().get(0).getIndex());
        assertEquals(1, night.getRoomPositionList().size());
    }

    @Test
    public void removeAShadeAndStopOne() throws Exception {
        House house = house();
        Commands.ShadeCommands.moveShadeToIntermediateStopPosition(house.getAllShades().get(2));
        Commands.ShadeCommands.stopSyncSignal();
        // Removing shade 0 moves Bed Window from index 2 to 1. It keeps the command 10 and
        // position 7 set by the intermediate stop, and scene 0's link still points at the same
        // object.
        Commands.ShadeCommands.removeShade(house.getAllShades().get(0));
        assertEquals("[$dat, $pss2-10-7-, $rls, $stps, $rs0-]", bridge.received().toString());
        assertEquals(2, house.getAllShades().size());
        Shade bedWindow = house.getAllShades().get(1);
        assertEquals("Bed Window", bedWindow.getName());
        assertEquals(1, bedWindow.getIndex());
        assertEquals(10, bedWindow.getCommand());
        assertEquals(7, bedWindow.getPosition());
        assertEquals(1, house.getRooms().get(0).getShadesList().size());
        assertSame(bedWindow, house.getScenes().get(0).getSceneLinks().get(0).getShade());
    }

    @Test
    public void editAndRemoveARoom() throws Exception {
        House house = house();
        Room bedroom = new Room("Guest Room", 9);
        bedroom.setIndex(1);
        // `editRoom` replaces the room with the same index by the given object. The next two calls
        // then act on that new object.
        Commands.RoomCommands.editRoom(bedroom);
        assertSame(bedroom, house.getRooms().get(1));
        Commands.RoomCommands.moveRoomToIntermediateStopPosition(bedroom);
        Commands.RoomCommands.removeRoom(house.getRooms().get(0));
        assertEquals("[$dat, $mer01-09-10-Guest Room, $psr1-10-7-0-, $rr00-]", bridge.received().toString());
        // After room 0 is removed, the guest room and its shade are renumbered to 0, and scene 0's
        // room position points at the guest room.
        assertEquals(1, house.getRooms().size());
        Room guest = house.getRooms().get(0);
        assertEquals("Guest Room", guest.getName());
        assertEquals(9, guest.getBrandIndex());
        Shade bedWindow = guest.getShadesList().get(0);
        assertEquals(0, bedWindow.getIndex());
        assertEquals(0, bedWindow.getRoomIndex());
        assertEquals(10, bedWindow.getCommand());
        assertEquals(1, house.getAllShades().size());
        assertEquals(1, house.getScenes().get(0).getSceneLinks().size());
        assertSame(guest, house.getScenes().get(0).getRoomPositionList().get(0).getRoom());
    }

    @Test
    public void removeATimedEvent() throws Exception {
        House house = house();
        Commands.TimedEventCommands.removeTimedEvent(house.getScheduleList().get(0));
        assertEquals("[$rte00-]", bridge.received("$rte").toString());
        // The remaining events are renumbered from 0, so the second one now has index 1 and points
        // at scene 1.
        assertEquals(2, house.getScheduleList().size());
        TimedEvent evening = house.getScheduleList().get(1);
        assertEquals(1, evening.getIndex());
        assertEquals(1, evening.getSceneIndex());
        assertEquals(1, house.getScenes().get(0).getSchedule().size());
    }

    @Test
    public void printLogsEveryLineAndKeepsTheHouse() throws Exception {
        final List<String> logged = new ArrayList<>();
        Timber.Tree tree = new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                logged.add(message);
            }
        };
        // The tree collects every logged message. It is uprooted in `finally`, so later tests do
        // not log into it even if an assertion fails.
        Timber.plant(tree);
        try {
            House house = House.getSingleton();
            // `print` returns the existing `House` singleton rather than a new house.
            assertSame(house, Parser.print(new ByteArrayInputStream("$cr00-01-000-00-Den\n\n$upd01-\n".getBytes())));
        } finally {
            Timber.uproot(tree);
        }
        // The first logged message is skipped; a blank input line is logged as " <blank line> ".
        assertEquals("[$cr00-01-000-00-Den,  <blank line> , $upd01-]", logged.subList(1, 4).toString());
    }

    @Test
    public void anEditedTimedEventKeepsItsPlaceInTheSchedule() throws Exception {
        house();
        // A bridge that kept the slot of a removed event: events 0 and 2 are left.
        Parser.parseAllData(new ByteArrayInputStream(
                "$upd00-\n$cm00-Morning\n$ca00-00-130-07-30\n$ca02-00-160-20-15\n$upd01-\n".getBytes()));
        TimedEvent edited = new TimedEvent(0, 4, 9, 45, true);
        // The event's index is 2 but it sits at list position 1, so the edit must find its place
        // by index, not by position.
        edited.setIndex(2);
        Commands.TimedEventCommands.editTimedEvent(edited);
        await(() -> !bridge.received("$mte").isEmpty());
        assertEquals("[$mte02-00-132-9-45-]", bridge.received("$mte").toString());
        House house = House.getSingleton();
        assertEquals(2, house.getScheduleList().size());
        assertSame(edited, house.getScheduleList().get(1));
        assertSame(edited, house.getScenes().get(0).getSchedule().get(1));
    }
}
