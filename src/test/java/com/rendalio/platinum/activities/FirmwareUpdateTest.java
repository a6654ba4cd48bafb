/*
 * Runs LaunchActivity against the test bridge with its firmware version set to an old value, so
 * that connecting offers an update. offer connects and returns that offer dialog. update accepts
 * the offer, waits for the flash to end, and then checks the commands the bridge got, the flashed
 * bytes and the progress dialog that stays up. The other tests cover a bridge lost before
 * accepting, a failing flash address and a declined offer.
 */
package com.rendalio.platinum.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rendalio.platinum.BridgeTestBase;
import com.rendalio.platinum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest extends BridgeTestBase {

    /** Connects to a bridge on old firmware; returns the update offer. */
    private AlertDialog offer(LaunchActivity activity) {
        // Pressing operate connects to the bridge, and with an old firmware version this shows the
        // update offer instead of opening the main screen.
        activity.findViewById(R.id.launch_page_operate_button).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.new_firmware_available), shadowOf(offer).getMessage().toString());
        return offer;
    }

    /**
     * factor and offset give the byte pattern the flash is checked against: address a must hold
     * (byte) (a * factor + offset), so factor 7 and offset 3 give 3 at address 0 and 10 at address
     * 1.
     */
    private void update(int firmwareVersion, int imageSize, int factor, int offset) {
        bridge.firmwareVersion = firmwareVersion;
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        offer(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View operate = activity.findViewById(R.id.launch_page_operate_button);
        // The update counts as over once a $verC has arrived and the operate button is visible
        // again.
        await(() -> !bridge.received("$verC").isEmpty() && operate.getVisibility() == View.VISIBLE);
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();

        // The commands at indexes 3 and 4, right after the first three the bridge received, must
        // be these two and in this order.
        assertEquals("[$BdgBtl0xD000, $cb]", bridge.received().subList(3, 5).toString());
        assertEquals(String.format("[$verC0x0200-0x%04X-]", imageSize), bridge.received("$verC").toString());
        // One $reqC is sent per started 64-byte block past offset 512: 1535 bytes give (1023 + 63)
        // / 64 = 16, and 1324 bytes give (812 + 63) / 64 = 13.
        assertEquals((imageSize - 512 + 63) / 64, bridge.received("$reqC").size());
        // Every byte from 515 to the end of the image holds the pattern for its own address.
        for (int a = 515; a < imageSize; a++) {
            assertEquals("byte " + a, (byte) (a * factor + offset), bridge.flash[a]);
        }
        // The three bytes at 512 to 514 hold instead the pattern values of addresses 0 to 2.
        for (int a = 0; a < 3; a++) {
            assertEquals((byte) (a * factor + offset), bridge.flash[512 + a]);
        }
        // The first address past the image stays 0, so nothing is written beyond it.
        assertEquals(0, bridge.flash[imageSize]);
        // At the end the progress dialog stays open, with its bar at 90 or more and a text saying
        // the bridge restarts.
        assertTrue(((ProgressBar) progress.findViewById(R.id.firmware_dialog_progressbar)).getProgress() >= 90);
        assertEquals(activity.getString(R.string.restarting_bridge),
                ((TextView) progress.findViewById(R.id.firmware_dialog_textview)).getText().toString());
    }

    @Test
    public void oldFirmwareIsReplacedByTheGatewayImage() {
        // 511 bytes are left after the first full page.
        update(2017, 1535, 7, 3);
        assertEquals(2, bridge.writtenPages.size());
    }

    @Test
    public void firmwareBelow2000GetsTheBridgeImage() {
        // 1324 bytes leave 812 past offset 512, and the bridge records pages that start at 512 and
        // 1024.
        update(1017, 1324, 13, 5);
        assertEquals("[512, 1024]", bridge.writtenPages.toString());
    }

    private static void awaitUpdateError(LaunchActivity activity) {
        // The error message must appear, and the operate button must be visible again afterwards.
        awaitMessage(activity.getString(R.string.error_updating_firmware));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.launch_page_operate_button).getVisibility());
    }

    @Test
    public void aLostBridgeDuringTheUpdateIsReported() {
        bridge.firmwareVersion = 2017;
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AlertDialog offer = offer(activity);
        // Both the bridge and the app's socket go away while the offer is open, so accepting the
        // offer has to fail.
        bridge.stop();
        com.rendalio.platinum.library.SocketHelper.closeSocket();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitUpdateError(activity);
    }

    @Test
    public void aCheckBlockThatDoesNotMatchIsReported() {
        bridge.firmwareVersion = 2017;
        // Address 600 is set to fail on the bridge.
        bridge.failingFlashAddress = 600;
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        offer(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitUpdateError(activity);
        // After the failure the update stops at the first $reqC.
        assertEquals(1, bridge.received("$reqC").size());
    }

    @Test
    public void declinedUpdateOpensTheMainScreen() {
        bridge.firmwareVersion = 2017;
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        offer(activity).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(() -> true);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Declining must not start the flash, so no $cb reaches the bridge.
        assertTrue(bridge.received("$cb").isEmpty());
    }
}
