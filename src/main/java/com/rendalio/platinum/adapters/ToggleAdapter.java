/*
 * Binds a list of DataHolder entries, each a name and a TimedEvent, to list rows that show a name
 * label, a schedule-time label and a toggle. getView reuses recycled rows through the Holder tag,
 * fills the labels, and formats the time with getTimeString, which turns the special hours 25 to
 * 28 into sunrise or sunset phrases and any other hour into a clock time. The toggle's checked
 * state comes from the event. The one listener passed to the constructor is attached to every row
 * only after that state is set, with the row position stored as the toggle's id.
 */
package com.rendalio.platinum.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.rendalio.platinum.R;
import com.rendalio.platinum.library.TimedEvent;

import java.util.Calendar;
import java.util.List;

import timber.log.Timber;

/**
 * Adapter for Scene Toggle ListView
 */
public class ToggleAdapter extends BaseAdapter {

    /**
     * The caller's list is kept by reference rather than copied, so count and positions follow
     * whatever that list holds when the view asks.
     */
    private List<DataHolder> mData;
    private LayoutInflater mInflater;
    /**
     * One listener shared by every row's toggle; it tells the rows apart only by the toggle id set
     * in getView.
     */
    private CompoundButton.OnCheckedChangeListener mListener;

    public static String KEY_SCENE_NAME = "SCENE NAME";
    public static String KEY_TIME_SCHEDULED = "TIME SCHEDULED";
    public static String KEY_IS_ON = "Is Scheduled";

    /**
     * Constructor - gets data and stores stuff
     *
     * @param data the data that needs to be displayed
     * @param context the context used to obtain the layout inflater
     * @param checkedListener the listener
     */
    public ToggleAdapter(List<DataHolder> data, Context context, CompoundButton.OnCheckedChangeListener checkedListener) {
        mData = data;
        mListener = checkedListener;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, matching the id given to the row's toggle.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        Holder tag;
        DataHolder theData = mData.get(position);

        // A row is inflated only when no recycled view is offered; its child views are looked up
        // once and kept in a Holder tag, so later binds skip findViewById.
        if (v == null) {
            tag = new Holder();
            v = mInflater.inflate(R.layout.scene_toggle_list_row,
                    parent, false);
            tag.sceneNameTextView = (TextView) v.findViewById(R.id.scene_toggle_scene_name_textview);
            tag.daysScheduledTextView = (TextView) v.findViewById(R.id.scene_toggle_time_textview);
            tag.toggle = (CompoundButton) v.findViewById(R.id.scene_toggle_switch);
            v.setTag(tag);
        } else {
            // A recycled row still shows the previous entry's text, so both labels are cleared
            // before the new values are set.
            tag = (Holder) v.getTag();
            tag.sceneNameTextView.setText(null);
            tag.daysScheduledTextView.setText(null);
        }

        tag.sceneNameTextView.setText(theData.name);
        tag.daysScheduledTextView.setText(getTimeString(theData.event));
        // The listener reads the row position from the toggle's id; it is set after the state, so
        // binding a row reports nothing.
        tag.toggle.setOnCheckedChangeListener(null);
        tag.toggle.setChecked(theData.event.isOn());
        // Ids are reassigned on every bind, so a recycled toggle reports its current row rather
        // than the row it was first created for.
        tag.toggle.setId(position);
        tag.toggle.setOnCheckedChangeListener(mListener);

        return v;
    }

    /**
     * Builds the label from the event's hour and minute; the minute is read as an offset in
     * minutes for hours 25 to 28 and as a clock minute otherwise.
     */
    private String getTimeString(TimedEvent event) {

        String timeString = null;

        // Hours 25-28 encode times relative to sunrise and sunset
        switch (event.getHour()){
            case 25:
                Timber.d("case 25");
                // Example: hour 25 with minute 20 gives "20 min before sunrise", while minute 0
                // gives just "sunrise".
                if(event.getMinute() != 0) {
                    timeString = String.format("%d min before sunrise", event.getMinute());
                } else {
                    timeString = "sunrise";
                }
                break;
            case 26:
                Timber.d("case 26");
                if(event.getMinute() != 0) {
                    timeString = String.format("%d min after sunrise", event.getMinute());
                } else {
                    timeString = "sunrise";
                }
                break;
            case 27:
                Timber.d("case 27");
                if(event.getMinute() != 0) {
                    timeString = String.format("%d min before sunset", event.getMinute());
                } else {
                    timeString = String.format("sunset");
                }
                break;
            case 28:
                Timber.d("case 28");
                if(event.getMinute() != 0) {
                    timeString = String.format("%d min after sunset", event.getMinute());
                } else {
                    timeString = String.format("sunset");
                }
                break;
            default:

                // Only hour and minute are set on today's calendar; for example, hour 14 and
                // minute 5 format as 2:05 followed by the locale's PM marker.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, event.getHour());
                c.set(Calendar.MINUTE, event.getMinute());

                timeString = DateFormat.format("h:mm a", c).toString();
                break;
        }

        return timeString;
    }

    private class Holder {
        public TextView sceneNameTextView;
        public TextView daysScheduledTextView;
        public CompoundButton toggle;
    }

    /**
     * Row data: name fills the first label, and event supplies both the time label and the toggle
     * state, so event must not be null.
     */
    public static class DataHolder {
        public String name;
        public TimedEvent event;
    }
}
