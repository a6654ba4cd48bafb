/*
 * Binds the schedule screen's list, instruction text and schedule button into ScheduleActivity's
 * fields and routes button clicks to onScheduleButtonClicked through a debouncing listener; unbind
 * clears those fields and the listener.
 */
package com.rendalio.platinum.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rendalio.platinum.R;

public class ScheduleActivity_ViewBinding implements Unbinder {
  private ScheduleActivity target;

  private View viewSchedule;

  @UiThread
  public ScheduleActivity_ViewBinding(ScheduleActivity target) {
    // The one-argument form searches the activity's whole window decor view for the views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScheduleActivity_ViewBinding(final ScheduleActivity target, View source) {
    this.target = target;

    View view;
    target.weekListView = Utils.findRequiredViewAsType(source, R.id.schedule_listView, "field 'weekListView'", ListView.class);
    target.instructionsTextView = Utils.findRequiredViewAsType(source, R.id.schedule_instruction_textview, "field 'instructionsTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.schedule_schedule_button, "field 'scheduleButton' and method 'onScheduleButtonClicked'");
    target.scheduleButton = Utils.castView(view, R.id.schedule_schedule_button, "field 'scheduleButton'", Button.class);
    // The button is kept so unbind can detach its click listener.
    viewSchedule = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onScheduleButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleActivity target = this.target;
    // The target is nulled on the first call, so calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.weekListView = null;
    target.instructionsTextView = null;
    target.scheduleButton = null;

    viewSchedule.setOnClickListener(null);
    viewSchedule = null;
  }
}
