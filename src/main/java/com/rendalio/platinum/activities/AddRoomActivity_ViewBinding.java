/*
 * Binds an AddRoomActivity's views and click handlers from a view tree and later releases them.
 * The constructor looks up each required view by id and stores it on the activity. For the name
 * field and the next button it also attaches debounced click listeners that call the activity's
 * handlers. Unbind reverses this by clearing the activity's fields and those two listeners, and it
 * may run only once.
 */
package com.rendalio.platinum.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rendalio.platinum.R;

public class AddRoomActivity_ViewBinding implements Unbinder {

    private AddRoomActivity target;

    /**
     * Kept apart from the activity's fields so that unbind can still detach the click listener
     * after those fields are nulled.
     */
    private View viewName;

    private View viewNext;

    @UiThread
    public AddRoomActivity_ViewBinding(AddRoomActivity target) {
        // Uses the window's decor view as the search root, so the activity's content must already
        // be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddRoomActivity_ViewBinding(final AddRoomActivity target, View source) {

        this.target = target;

        View view;
        // Each lookup throws an exception naming the field if the id is missing from source,
        // instead of leaving the field null.
        target.mRootView = Utils.findRequiredView(source, R.id.root_view, "field 'mRootView'");
        target.mTitleContainer = Utils.findRequiredView(source, R.id.add_room_title_container, "field 'mTitleContainer'");
        view = Utils.findRequiredView(source, R.id.add_room_name_edittext, "field 'nameTextView' and method 'onEditNameClicked'");
        target.nameTextView = Utils.castView(view, R.id.add_room_name_edittext, "field 'nameTextView'", EditText.class);
        viewName = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onEditNameClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.add_room_next_button, "field 'nextButton' and method 'onNextClicked'");
        target.nextButton = Utils.castView(view, R.id.add_room_next_button, "field 'nextButton'", Button.class);
        viewNext = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNextClicked();
            }
        });
        target.carousel = Utils.findRequiredViewAsType(source, R.id.add_room_scrollview_container, "field 'carousel'", FancyCoverFlow.class);
    }

    @Override
    @CallSuper
    public void unbind() {

        AddRoomActivity target = this.target;
        if (target == null) {
            // A second call to unbind ends here, because the first call set target to null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mRootView = null;
        target.mTitleContainer = null;
        target.nameTextView = null;
        target.nextButton = null;
        target.carousel = null;

        viewName.setOnClickListener(null);
        viewName = null;

        viewNext.setOnClickListener(null);
        viewNext = null;
    }
}
