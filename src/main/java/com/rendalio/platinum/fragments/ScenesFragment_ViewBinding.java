/*
 * Connects a ScenesFragment to its inflated layout: the constructor looks up four views by id
 * under the given root and stores them in the fragment's fields, and unbind later sets those
 * fields back to null. It holds the fragment only between those two calls.
 */
package com.rendalio.platinum.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rendalio.platinum.R;

public class ScenesFragment_ViewBinding implements Unbinder {
  private ScenesFragment target;

  @UiThread
  public ScenesFragment_ViewBinding(ScenesFragment target, View source) {
    this.target = target;

    // Each lookup is required: a view that is missing, or of another class, is reported using the
    // quoted field name.
    target.mScenesListView = Utils.findRequiredViewAsType(source, R.id.scenes_fragment_listview, "field 'mScenesListView'", ListView.class);
    target.noScenesContainer = Utils.findRequiredViewAsType(source, R.id.scene_fragment_no_scene_container, "field 'noScenesContainer'", RelativeLayout.class);
    target.calendarContainer = Utils.findRequiredViewAsType(source, R.id.scenes_fragment_calendar_container, "field 'calendarContainer'", RelativeLayout.class);
    target.noRoomsText = Utils.findRequiredViewAsType(source, R.id.scenes_fragment_no_rooms_text, "field 'noRoomsText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScenesFragment target = this.target;
    // Clearing target before the fields makes a second unbind call fail instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScenesListView = null;
    target.noScenesContainer = null;
    target.calendarContainer = null;
    target.noRoomsText = null;
  }
}
