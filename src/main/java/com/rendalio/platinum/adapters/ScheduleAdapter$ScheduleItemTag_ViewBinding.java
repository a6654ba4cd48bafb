/*
 * Binds the five views of a schedule row into a ScheduleAdapter.ScheduleItemTag by resource id and
 * releases them again in unbind. Each lookup through Utils.findRequiredViewAsType fails if the
 * view is absent or has another type, and names the field in its message.
 */
package com.rendalio.platinum.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rendalio.platinum.R;

public class ScheduleAdapter$ScheduleItemTag_ViewBinding implements Unbinder {
  private ScheduleAdapter.ScheduleItemTag target;

  @UiThread
  public ScheduleAdapter$ScheduleItemTag_ViewBinding(ScheduleAdapter.ScheduleItemTag target,
      View source) {
    this.target = target;

    target.dayOfWeekTextView = Utils.findRequiredViewAsType(source, R.id.schedule_day_textview, "field 'dayOfWeekTextView'", TextView.class);
    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.schedule_time_textview, "field 'timeTextView'", TextView.class);
    target.mCheckbox = Utils.findRequiredViewAsType(source, R.id.schedule_checkmark_imageview, "field 'mCheckbox'", CheckBox.class);
    target.disclosureGroup = Utils.findRequiredViewAsType(source, R.id.schedule_disclosure_group, "field 'disclosureGroup'", RelativeLayout.class);
    target.disclosureButton = Utils.findRequiredViewAsType(source, R.id.schedule_disclosure_button, "field 'disclosureButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleAdapter.ScheduleItemTag target = this.target;
    // Clearing target before the fields makes a second unbind throw rather than pass silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the tag's references to the row views.
    target.dayOfWeekTextView = null;
    target.timeTextView = null;
    target.mCheckbox = null;
    target.disclosureGroup = null;
    target.disclosureButton = null;
  }
}
