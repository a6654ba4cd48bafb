package com.rendalio.platinum;

import static org.junit.Assert.fail;

import bridge.StandInBridge;

import com.rendalio.platinum.library.Commands;
import com.rendalio.platinum.library.SocketHelper;

import org.junit.After;
import org.junit.Before;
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
        SocketHelper.closeSocket();
        bridge = new StandInBridge().load(BridgeTestBase.class.getResourceAsStream("/house.txt"));
        bridge.start();
    }

    @After
    public void stopBridge() throws Exception {
        // Lets ButterKnife's click debouncing, which is static, take clicks again.
        ShadowLooper.idleMainLooper();
        // The keep-alive timer of a connection would otherwise send "$dmy" into a later test.
        Field timer = SocketHelper.class.getDeclaredField("mDummyTimer");
        timer.setAccessible(true);
        if (timer.get(null) != null) {
            ((Timer) timer.get(null)).cancel();
        }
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

    /** Runs the main looper until the condition holds, while background threads work. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
