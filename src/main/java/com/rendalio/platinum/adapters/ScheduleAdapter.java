/*
 * Lists schedule entries one per weekday, each row showing the day name, the entry's time when it
 * has an event, and a checkbox. The row position is also the index into mDaysOfWeekStrings, Sunday
 * at 0, so the data list can hold at most seven items. Checkbox clicks and disclosure-button
 * clicks go to the ScheduleListener with the row position, the latter through this adapter's own
 * onClick, which reads the button's id. getTimeString turns an event's hour and minute into a
 * clock time or a sunrise or sunset phrase.
 */
package com.rendalio.platinum.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rendalio.platinum.R;
import com.rendalio.platinum.library.TimedEvent;

import java.util.Calendar;
import java.util.List;

import timber.log.Timber;

public class ScheduleAdapter extends BaseAdapter implements View.OnClickListener {

    public static final String KEY_IS_SCHEDULED = "is scheduled";
    public static final String KEY_TIME_SCHEDULED = "time";

    private final ScheduleListener mListener;
    private final String[] mDaysOfWeekStrings;

    private int currentIndex = 0;
    private List<DataHolder> mData;
    private LayoutInflater mInflater;

    @Override
    public void onClick(View pView) {
        if (mListener != null) {
            Timber.d("onClick v.getId()" + pView.getId());
            // The id is the row position, set on the disclosure button in getView.
            mListener.onScheduleArrowClicked(pView.getId());
        }
    }

    /**
     * Row model: event is null for a day with no time set, and isChecked shows the row checked
     * even without an event that is on.
     */
    public static class DataHolder {
        public TimedEvent event;
        public boolean isChecked;
    }

    static class ScheduleItemTag {
        @BindView(R.id.schedule_day_textview)
        public TextView dayOfWeekTextView;
        @BindView(R.id.schedule_time_textview)
        public TextView timeTextView;
        @BindView(R.id.schedule_checkmark_imageview)
        public CheckBox mCheckbox;
        @BindView(R.id.schedule_disclosure_group)
        public RelativeLayout disclosureGroup;
        @BindView(R.id.schedule_disclosure_button)
        public Button disclosureButton;

        public ScheduleItemTag(final View view) {
            ButterKnife.bind(this, view);
        }
    }

    public ScheduleAdapter(Context context, List<DataHolder> data, ScheduleListener listener) {
        mData = data;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Ordered Sunday to Saturday; getView indexes this array by row position.
        mDaysOfWeekStrings = new String[] {
                context.getString(R.string.sunday),
                context.getString(R.string.monday),
                context.getString(R.string.tuesday),
                context.getString(R.string.wednesday),
                context.getString(R.string.thursday),
                context.getString(R.string.friday),
                context.getString(R.string.saturday)
        };
        mListener = listener;
        notifyDataSetChanged();
    }

    public int getCount() {
        return mData.size();
    }

    public DataHolder getItem(int i) {
        return mData.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final View v;
        ScheduleItemTag tag;

        DataHolder data = mData.get(position);

        if (convertView == null) {
            v = mInflater.inflate(R.layout.item_schedule_list, parent, false);
            tag = new ScheduleItemTag(v);
            v.setTag(tag);
        } else {
            v = convertView;
            tag = (ScheduleItemTag)v.getTag();
            tag.dayOfWeekTextView.setText(null);
        }

        // The button id carries the row position to onClick, replacing the position a recycled row
        // held before.
        tag.disclosureButton.setId(position);

        // A new handler captures this position, so a recycled row reports its current item and not
        // the one it showed before.
        tag.mCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                mListener.onCheckmarkClicked(position);
            }
        });

        // Checked when the event exists and is on, or when the holder's flag is set; e.g. a null
        // event with isChecked true still shows checked.
        if ((data.event != null && data.event.isOn()) || (data.isChecked)) {
            tag.mCheckbox.setChecked(true);
        } else
            tag.mCheckbox.setChecked(false);

        tag.disclosureButton.setOnClickListener(this);

        if (data.event != null) {
            tag.timeTextView.setVisibility(View.VISIBLE);
            tag.timeTextView.setText(getTimeString(data.event));
        }
        else {
            // GONE removes the time line's space, so a day without an event shows only its name.
            tag.timeTextView.setVisibility(View.GONE);
            data.event = null;
        }
        tag.dayOfWeekTextView.setText(mDaysOfWeekStrings[position]);

        return v;
    }

    /**
     * Hours 0 to 23 become a 12-hour clock time, e.g. hour 14 and minute 5 give 2:05 PM; hours 25
     * to 28 give sunrise or sunset phrases with the minute as the offset.
     */
    private String getTimeString(TimedEvent event) {
        String timeString;

        // hours 25-28 encode times relative to sunrise or sunset
        switch (event.getHour()) {
            // E.g. minute 20 gives "20 min before sunrise"; a zero offset gives just "sunrise".
            case 25:
                if (event.getMinute() != 0)
                    timeString = String.format("%d min before sunrise", event.getMinute());
                else
                    timeString = "sunrise";
                break;
            case 27:
                if (event.getMinute() != 0)
                    timeString = String.format("%d min before sunset", event.getMinute());
                else
                    timeString = String.format("sunset");
                break;
            // 26 and 28 count minutes after sunrise and sunset, while 25 and 27 count minutes
            // before them; the cases are not in numeric order.
            case 26:
                if (event.getMinute() != 0)
                    timeString = String.format("%d min after sunrise", event.getMinute());
                else
                    timeString = "sunrise";
                break;
            case 28:
                if (event.getMinute() != 0)
                    timeString = String.format("%d min after sunset", event.getMinute());
                else
                    timeString = String.format("sunset");
                break;
            default:
                // Only hour and minute are set on a calendar for the current moment, since the
                // format shows nothing else.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, event.getHour());
                c.set(Calendar.MINUTE, event.getMinute());
                timeString = DateFormat.format("h:mm a", c).toString();
                break;
        }
        return timeString;
    }

    public interface ScheduleListener{
        void onScheduleArrowClicked(int pPosition);
        void onCheckmarkClicked(int pPosition);
    }
}
