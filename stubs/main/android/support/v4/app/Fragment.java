/*
 * Stand-in for the Android support library's Fragment: the platform fragment, which has the
 * child fragment manager this app uses.
 */
package android.support.v4.app;

/**
 * Unlike the support library's Fragment, this one is a platform Fragment.
 */
public class Fragment extends android.app.Fragment {
}
