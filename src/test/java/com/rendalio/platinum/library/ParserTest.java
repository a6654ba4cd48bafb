/*
 * Feeds record lines to `Parser`, either through the bridge's loaded house or from in-memory
 * streams. It checks the `House` that results and how shades, scenes, events and room positions
 * are linked. It also checks that bridge error lines and stalled reads are thrown. `lines` wraps
 * text as a UTF-8 stream, and `linesThenTimeout` follows that text with a stream whose reads
 * throw.
 */
package com.rendalio.platinum.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rendalio.platinum.BridgeTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ParserTest extends BridgeTestBase {

    private static InputStream lines(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The text, then a read that times out, as from a bridge that stopped answering. */
    private static InputStream linesThenTimeout(String text) {
        // `SequenceInputStream` reads the text to its end before moving to the second stream, so
        // the parser sees every line before the timeout.
        return new SequenceInputStream(lines(text), new InputStream() {
            @Override
            public int read() throws IOException {
                throw new SocketTimeoutException();
            }
        });
    }

    @Test
    public void theBridgesRecordsBecomeTheHouse() throws Exception {
        // The firmware version is set before loading; with 2017 the loaded bridge reports that it
        // needs an update.
        bridge.firmwareVersion = 2017;
        loadHouse();
        House house = House.getSingleton();

        assertEquals("Home", house.getHouseName());
        assertEquals(100, house.getBridge().getLEDBrightnessBits());
        assertTrue(house.getBridge().isNeedsFirmwareUpdate());

        Room bedroom = house.getRooms().get(1);
        assertEquals(1, bedroom.getIndex());
        assertEquals(10, bedroom.getBrandIndex());
        assertEquals("Bedroom", bedroom.getName());
        Shade bedWindow = house.getAllShades().get(2);
        assertEquals("Bed Window", bedWindow.getName());
        assertEquals(1, bedWindow.getRoomIndex());
        assertSame(bedWindow, bedroom.getShadesList().get(0));
        assertEquals(4, bedWindow.getCommand());

        Scene morning = house.getScenes().get(0);
        assertEquals("Morning", morning.getName());
        TimedEvent first = morning.getSchedule().get(0);
        assertEquals(0, first.getIndex());
        assertEquals(130, first.getDay());
        assertTrue(first.isOn());
        assertEquals(7, first.getHour());
        assertEquals(30, first.getMinute());
        assertFalse(morning.getSchedule().get(1).isOn());
        assertSame(first, house.getScheduleList().get(0));
        assertEquals(2, morning.getSceneLinks().size());
        assertSame(bedWindow, morning.getSceneLinks().get(1).getShade());
        SceneRoomPosition position = morning.getRoomPositionList().get(1);
        assertEquals("Bedroom", position.getRoom().getName());
        assertEquals("04", position.getEnumeratedPlatniumCommand());
        assertEquals(128, position.getPosition());
    }

    @Test
    public void firmwareVersionsDecideTheUpdate() throws Exception {
        // With 2018 no update is needed; with 1017 an update is needed, and the version is kept as
        // read.
        House house = Parser.parseAllData(lines("$firm00-2018-\n$upd00-\n$upd01-\n"));
        assertFalse(house.getBridge().isNeedsFirmwareUpdate());
        house = Parser.parseAllData(lines("$firm00-1017-\n$upd00-\n$upd01-\n"));
        assertTrue(house.getBridge().isNeedsFirmwareUpdate());
        assertEquals(1017, house.getBridge().getFirmwareVersion());
    }

    @Test
    public void recordsBeforeTheUpdateStartAreIgnored() throws Exception {
        // Only records between `$upd00-` and `$upd01-` are taken, so the earlier "Early" room is
        // dropped.
        House house = Parser.parseAllData(lines("$cr00-01-000-00-Early\n$upd00-\n$cr00-02-000-00-Late\n$upd01-\n"));
        assertEquals(1, house.getRooms().size());
        assertEquals("Late", house.getRooms().get(0).getName());
    }

    @Test
    public void anUnlinkedLineRemovesTheLink() throws Exception {
        loadHouse();
        House house = House.getSingleton();
        Scene morning = house.getScenes().get(0);
        // A link line ending in 00 removes Morning's link to shade 0, leaving only the link to
        // shade 2. A line for a scene that does not exist returns null.
        Parser.parseSceneLink("$cq00-00-00-", house.getAllShades(), house.getScenes());
        assertEquals(1, morning.getSceneLinks().size());
        assertEquals(2, morning.getSceneLinks().get(0).getShade().getIndex());
        assertNull(Parser.parseSceneLink("$cq05-00-01-", house.getAllShades(), house.getScenes()));
    }

    @Test
    public void bridgeErrorsCarryTheirCode() throws Exception {
        String[] codes = {"03", "06", "07", "08"};
        for (String code : codes) {
            try {
                // Each error line throws `RendaLioException`, with its two-digit code as the
                // message, before the `$cr` line is reached. A junk line is skipped instead.
                Parser.getCommandLine(lines("$error" + code + "-\n$cr00-01-000-00-Room\n"), "$cr");
                fail("no error for " + code);
            } catch (Commands.RendaLioException e) {
                assertEquals(code, e.getMessage());
            }
        }
        assertEquals("$cr00-01-000-00-Room", Parser.getCommandLine(lines("$junk\n$cr00-01-000-00-Room\n"), "$cr"));
    }

    @Test
    public void aReadThatTimesOutIsThrownAndKeepsTheHouse() throws Exception {
        loadHouse();
        try {
            // The cut dump throws, and the `House` singleton keeps its two loaded rooms.
            Parser.parseAllData(linesThenTimeout("$upd00-\n$cr00-01-000-00-Den\n"));
            fail("a cut data dump was taken as the house");
        } catch (SocketTimeoutException e) {
            assertEquals(2, House.getSingleton().getRooms().size());
        }
        try {
            // `$done` does not match the requested `$cr` prefix, so the next read times out and
            // the exception propagates, with the house unchanged.
            Parser.getCommandLine(linesThenTimeout("$done\n"), "$cr");
            fail("a missing reply was taken as the reply");
        } catch (SocketTimeoutException e) {
            assertEquals("Bedroom", House.getSingleton().getRooms().get(1).getName());
        }
    }
}
