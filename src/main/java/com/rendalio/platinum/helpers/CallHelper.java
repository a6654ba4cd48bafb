package com.rendalio.platinum.helpers;

import android.os.Looper;

/**
 * The class to take care of any async/threaded calls
 */
public class CallHelper {
    /**
     * Runs the given call on a new thread. When called from a thread other than the main thread,
     * this waits for the call to finish before returning.
     * @param call the work to run
     * @return always null
     * @throws InterruptedException
     */
    public static Object makeThreadedCall(final Runnable call) throws InterruptedException {

        // new thread for async call
        Thread thread = new Thread(call);
        // The thread starts before the main-thread check, so the call always runs in the
        // background; only the wait is conditional.
        thread.start();

        // Wait for the thread to finish unless on the main thread
        if (!CallHelper.isMainThread())
            thread.join();

        // The result of the Runnable is never captured, so callers cannot get a value back from
        // here.
        return null;
    }

    /**
     * True when the calling thread's looper is the main looper. A background thread with no looper
     * gets null from myLooper, which never equals the main looper.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
