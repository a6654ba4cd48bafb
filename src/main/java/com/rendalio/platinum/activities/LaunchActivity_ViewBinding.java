/*
 * Wires a LaunchActivity to its views: it looks up the operate button and the progress view into
 * the activity's fields, and attaches click handlers for the operate, watch and search buttons.
 * The views holding listeners are kept so that unbind can detach them and drop the activity's
 * references. Unbind works once.
 */
package com.rendalio.platinum.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rendalio.platinum.R;

public class LaunchActivity_ViewBinding implements Unbinder {

    private LaunchActivity target;

    private View viewOperate;

    private View viewWatch;

    private View viewSearch;

    @UiThread
    public LaunchActivity_ViewBinding(LaunchActivity target) {
        // With only the activity given, its window's decor view is the root searched for each id.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LaunchActivity_ViewBinding(final LaunchActivity target, View source) {
        this.target = target;

        View view;
        // The description text names the field and method in the error raised if the view is
        // missing from the layout.
        view = Utils.findRequiredView(source, R.id.launch_page_operate_button, "field 'mOperateButton' and method 'onConnectClick'");
        target.mOperateButton = Utils.castView(view, R.id.launch_page_operate_button, "field 'mOperateButton'", Button.class);
        viewOperate = view;
        // A debouncing listener drops a second click that arrives before clicks are re-enabled, so
        // a double tap starts one connect.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onConnectClick();
            }
        });
        target.mConnectionProgressView = Utils.findRequiredView(source, R.id.connection_progress_view, "field 'mConnectionProgressView'");
        view = Utils.findRequiredView(source, R.id.launch_page_watch_button, "method 'onWatchClick'");
        viewWatch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onWatchClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.launch_page_search_button, "method 'onSearchClick'");
        viewSearch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSearchClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        LaunchActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the rest, so a second unbind call fails at the null check above.
        this.target = null;

        target.mOperateButton = null;
        target.mConnectionProgressView = null;

        // Detaching the listeners stops the views from holding the activity through their
        // handlers.
        viewOperate.setOnClickListener(null);
        viewOperate = null;
        viewWatch.setOnClickListener(null);
        viewWatch = null;
        viewSearch.setOnClickListener(null);
        viewSearch = null;
    }
}
