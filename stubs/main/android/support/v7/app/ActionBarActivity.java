/*
 * Stand-in for the Android support library's ActionBarActivity (not served on Maven Central):
 * only the members this app calls, on the platform Activity and its action bar.
 */
package android.support.v7.app;

import android.app.Activity;
import android.view.MenuItem;

public class ActionBarActivity extends Activity {

    public ActionBar getSupportActionBar() {
        // A new wrapper on each call, unlike the library, which keeps one.
        return getActionBar() == null ? null : new ActionBar(getActionBar());
    }

    public android.support.v4.app.FragmentManager getSupportFragmentManager() {
        return new android.support.v4.app.FragmentManager(getFragmentManager());
    }

    /**
     * Called when the action bar's up button is pressed; no parent screen is declared, so nothing
     * happens unless a subclass handles it.
     */
    public boolean onSupportNavigateUp() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            return onSupportNavigateUp();
        }
        return super.onOptionsItemSelected(item);
    }
}
