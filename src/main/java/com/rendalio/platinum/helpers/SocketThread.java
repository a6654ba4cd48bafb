package com.rendalio.platinum.helpers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one background thread that talks to the bridge: queued Runnables run on it in order.
 */
public class SocketThread {

    private static SocketThread singleton;

    /**
     * One thread keeps bridge commands in queue order, so no two run at once.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Synchronized so callers on different threads get the same instance.
     */
    public static synchronized SocketThread getSingletonThread() {
        if (singleton == null) {
            singleton = new SocketThread();
        }
        return singleton;
    }

    public void addToQueue(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
