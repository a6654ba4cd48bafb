/*
 * Stand-in for the Android support library's FragmentManager: hands transactions to the
 * platform fragment manager.
 */
package android.support.v4.app;

import android.app.FragmentTransaction;

public class FragmentManager {

    private final android.app.FragmentManager mManager;

    public FragmentManager(android.app.FragmentManager manager) {
        mManager = manager;
    }

    /**
     * Returns the platform transaction, not the support library's FragmentTransaction.
     */
    public FragmentTransaction beginTransaction() {
        return mManager.beginTransaction();
    }
}
