package com.rendalio.platinum;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import bridge.StandInBridge;

import com.rendalio.platinum.library.Commands;
import com.rendalio.platinum.library.SocketHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in bridge with the test house before each test, and leaves no socket open
 * after it.
 */
public abstract class BridgeTestBase {

    protected StandInBridge bridge;

    @Before
    public void startBridge() throws Exception {
        // Closes any socket a previous test left before the bridge takes new connections.
        SocketHelper.closeSocket();
        // Each test gets a fresh house read from /house.txt.
        bridge = new StandInBridge().load(BridgeTestBase.class.getResourceAsStream("/house.txt"));
        bridge.start();
    }

    @After
    public void stopBridge() throws Exception {
        // Lets ButterKnife's click debouncing, which is static, take clicks again.
        ShadowLooper.idleMainLooper();
        // The keep-alive timer of a connection would otherwise send "$dmy" into a later test.
        Field timer = SocketHelper.class.getDeclaredField("mDummyTimer");
        // Read by reflection from the static field; null when no timer was started.
        timer.setAccessible(true);
        if (timer.get(null) != null) {
            ((Timer) timer.get(null)).cancel();
        }
        // A command still reading its reply would, once the socket closes, reopen it and close
        // the next test's connection; the socket timeout bounds the wait.
        long end = System.currentTimeMillis() + 6000;
        // A live thread with any frame in the library package counts as a command still running.
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().values().stream().anyMatch(stack ->
                java.util.Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith("com.rendalio.platinum.library.")))) {
            Thread.sleep(20);
        }
        // Closed only after the wait, so no running command reopens it for the next test.
        SocketHelper.closeSocket();
        if (bridge != null) {
            bridge.stop();
        }
    }

    /** Loads the house from the bridge, as connecting does. */
    protected void loadHouse() throws Exception {
        SocketHelper.openNewSocket();
        Commands.getData();
    }

    /** Types a name in the screen's open name dialog and presses OK. */
    protected static void name(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.custom_dialog_edit_text)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper once, so the work of the OK click is done before the test goes on.
        await(() -> true);
    }

    /** The next screen the activity starts. */
    protected static Intent next(Activity activity) {
        final Intent[] started = new Intent[1];
        // Polls, since the start may come from a background result posted later.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The message of the alert the screen shows. */
    protected static String alert() {
        // Waits for a non-empty message, so a dialog without one is passed over.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().length() > 0);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Waits for the screen's latest alert to show this message. */
    protected static void awaitMessage(String message) {
        // String.valueOf lets a null message compare as "null" instead of throwing.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    /** Drags a view, once it is laid out, from one height to another. */
    protected static void drag(View view, float fromY, float toY) {
        // At height 0 the scrubber clamps every move to 0, so the drag waits for layout.
        await(() -> view.getHeight() > 0);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        // One move straight to toY, so the whole distance arrives in one step.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    /** A list's row, once it is laid out. */
    protected static View row(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        await(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    public static void await(BooleanSupplier condition) {
        // A 20 second limit; fail throws and ends the loop.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Runs posted work, such as Handler posts from the socket thread, before testing
            // again.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more run after the condition holds, so work it triggered is done too.
        ShadowLooper.idleMainLooper();
    }
}
