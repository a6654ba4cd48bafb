package com.rendalio.platinum.calendar;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rendalio.platinum.R;
import com.rendalio.platinum.library.House;
import com.rendalio.platinum.library.TimedEvent;

import java.util.ArrayList;
import java.util.Calendar;

import timber.log.Timber;

/**
 * A Fragment for selecting/displaying days of the week, starting with Sunday on the left. The
 * current day of the week is selected when the view is created. Days on which a scheduled
 * event exists are marked by making the corresponding indicator visible.
 *
 * When {@link #mIsDaysClickable} is true, all day containers are clickable and the selected day
 * is highlighted with a light grey background.
 *
 * Time of day information is contained in the {@link #mTimedEvents} list, which this class parses
 * for the scheduled days. No time information is shown in this fragment.
 *
 * Day selection changes are reported through the {@link DayClickedListener}.
 */
public class WeeklyCalendarFragment extends Fragment implements View.OnClickListener {

    private ArrayList<TimedEvent> mTimedEvents;
    private RelativeLayout sunContainer;
    private RelativeLayout monContainer;
    private RelativeLayout tueContainer;
    private RelativeLayout wedContainer;
    private RelativeLayout thuContainer;
    private RelativeLayout friContainer;
    private RelativeLayout satContainer;
    private RelativeLayout mondayIndicator;
    private RelativeLayout tuesdayIndicator;
    private RelativeLayout wednesdayIndicator;
    private RelativeLayout thursdayIndicator;
    private RelativeLayout fridayIndicator;
    private RelativeLayout saturdayIndicator;
    private RelativeLayout sundayIndicator;
    private ArrayList<RelativeLayout> dayViews = new ArrayList<>();
    private DayClickedListener mListener;
    private boolean mIsDaysClickable;
    /**
     * -1 means no day has been reported to a listener yet; onResume refreshes only once a day is
     * set.
     */
    private int mCurrentDay = -1;
    private static final String ARG_SCHEDULE = "schedule";
    private static final String ARG_DAYS_CLICKABLE = "daysClickable";


    // Factory method for creating this fragment with its schedule
    public static final WeeklyCalendarFragment newInstance( ArrayList<TimedEvent> schedule,
                                                            boolean setDaysClickable){
        WeeklyCalendarFragment instance = new WeeklyCalendarFragment();
        // Kept in the arguments, which the system hands back to a fragment it recreates.
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList(ARG_SCHEDULE, schedule);
        arguments.putBoolean(ARG_DAYS_CLICKABLE, setDaysClickable);
        instance.setArguments(arguments);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTimedEvents = getArguments().getParcelableArrayList(ARG_SCHEDULE);
        mIsDaysClickable = getArguments().getBoolean(ARG_DAYS_CLICKABLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.weekly_calendar_fragment, container, false);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Repeats the last selection so the listener reloads that day's data when the fragment
        // comes back.
        if ( mListener != null
            && mCurrentDay != -1 ) {

            Timber.d("onResume");
            // Reloads from the house schedule rather than the list given to newInstance.
            setTimedEvents(House.getSingleton().getScheduleList()); // Refresh scheduled day display
            mListener.onDayClicked(mCurrentDay);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sunContainer = (RelativeLayout) view.findViewById(R.id.calendar_sunday_container);
        monContainer = (RelativeLayout) view.findViewById(R.id.calendar_monday_container);
        tueContainer = (RelativeLayout) view.findViewById(R.id.calendar_tuesday_container);
        wedContainer = (RelativeLayout) view.findViewById(R.id.calendar_wednesday_container);
        thuContainer = (RelativeLayout) view.findViewById(R.id.calendar_thursday_container);
        friContainer = (RelativeLayout) view.findViewById(R.id.calendar_friday_container);
        satContainer = (RelativeLayout) view.findViewById(R.id.calendar_saturday_container);

        // Set the container ID's to the TimedEvent day bit values of the corresponding day,
        // so the clicked view's ID can be reported directly as the day value.
        monContainer.setId(2);
        tueContainer.setId(4);
        wedContainer.setId(8);
        thuContainer.setId(16);
        friContainer.setId(32);
        satContainer.setId(64);
        sunContainer.setId(1);

        // The order is Sunday to Saturday, matching the left-to-right layout; selectDay clears
        // every entry here.
        dayViews.add(sunContainer);
        dayViews.add(monContainer);
        dayViews.add(tueContainer);
        dayViews.add(wedContainer);
        dayViews.add(thuContainer);
        dayViews.add(friContainer);
        dayViews.add(satContainer);

        mondayIndicator = (RelativeLayout) view.findViewById(R.id.calendar_monday_indicator);
        tuesdayIndicator = (RelativeLayout) view.findViewById(R.id.calendar_tuesday_indicator);
        wednesdayIndicator = (RelativeLayout) view.findViewById(R.id.calendar_wednesday_indicator);
        thursdayIndicator = (RelativeLayout) view.findViewById(R.id.calendar_thursday_indicator);
        fridayIndicator = (RelativeLayout) view.findViewById(R.id.calendar_friday_indicator);
        saturdayIndicator = (RelativeLayout) view.findViewById(R.id.calendar_saturday_indicator);
        sundayIndicator = (RelativeLayout) view.findViewById(R.id.calendar_sunday_indicator);

        // The day is selected before the listener is usually attached, so this first selection is
        // not reported and mCurrentDay stays -1.
        selectCurrentDay();
        setTimedEvents(mTimedEvents);

        if ( mIsDaysClickable ) {
            setDaysClickable();
        }
    }

    public void setTimedEvents(ArrayList<TimedEvent> schedule) {
        mTimedEvents = schedule;
        parseTimedEventsData();
    }

    private void parseTimedEventsData() {

        ArrayList<RelativeLayout> daysScheduled = new ArrayList<>();
        int day;

        if ( mTimedEvents != null
            && mTimedEvents.size() != 0 ) {

            for( TimedEvent event : mTimedEvents ) {

                day = event.getDay();

                // Strip the 128 flag from the day value prior to comparison.
                if (day > 128) {
                    day -= 128;
                }

                // Each day bit is matched on its own, so a combined mask such as 6 marks both
                // Monday and Tuesday.
                for (int bit = 1; bit <= 64; bit <<= 1) {
                    switch (day & bit) {

                        case 2:
                            daysScheduled.add(mondayIndicator);
                            break;

                        case 4:
                            daysScheduled.add(tuesdayIndicator);
                            break;

                        case 8:
                            daysScheduled.add(wednesdayIndicator);
                            break;

                        case 16:
                            daysScheduled.add(thursdayIndicator);
                            break;

                        case 32:
                            daysScheduled.add(fridayIndicator);
                            break;

                        case 64:
                            daysScheduled.add(saturdayIndicator);
                            break;

                        case 1:
                            daysScheduled.add(sundayIndicator);
                            break;
                    }
                }
            }
        }
        setScheduledIndicators(daysScheduled);
    }

    /**
     * Every indicator is hidden first, so a day removed from the schedule loses its mark.
     */
    private void setScheduledIndicators(ArrayList<RelativeLayout> daysScheduled) {
        for ( RelativeLayout layout : new RelativeLayout[] {sundayIndicator, mondayIndicator,
                tuesdayIndicator, wednesdayIndicator, thursdayIndicator, fridayIndicator, saturdayIndicator}) {
            layout.setVisibility(View.INVISIBLE);
        }
        for ( RelativeLayout layout : daysScheduled) {
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The context must implement DayClickedListener or this cast throws ClassCastException.
     */
    public void setOnDayClickListener(Context context) {
        mListener = (DayClickedListener) context;
    }

    private void setDaysClickable() {

        sunContainer.setOnClickListener(this);
        monContainer.setOnClickListener(this);
        tueContainer.setOnClickListener(this);
        wedContainer.setOnClickListener(this);
        thuContainer.setOnClickListener(this);
        friContainer.setOnClickListener(this);
        satContainer.setOnClickListener(this);
    }

    private void selectCurrentDay() {

        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        switch (day) {

            case Calendar.SUNDAY:
                selectDay(sunContainer);
                break;

            case Calendar.MONDAY:
                selectDay(monContainer);
                break;

            case Calendar.TUESDAY:
                selectDay(tueContainer);
                break;

            case Calendar.WEDNESDAY:
                selectDay(wedContainer);
                break;

            case Calendar.THURSDAY:
                selectDay(thuContainer);
                break;

            case Calendar.FRIDAY:
                selectDay(friContainer);
                break;

            case Calendar.SATURDAY:
                selectDay(satContainer);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        selectDay(v);
    }

    private void selectDay(View dayView) {

        for( RelativeLayout view : dayViews ) {
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        // The chosen day is painted last so it stays highlighted after all days are reset.
        dayView.setBackgroundColor(Color.parseColor("#e3e3e2"));

        // The highlight changes even with no listener, but mCurrentDay is updated only when one is
        // present.
        if ( mListener != null){
            mCurrentDay = dayView.getId();
            mListener.onDayClicked(dayView.getId());
        }
    }

    public interface DayClickedListener {
        /**
         * dayId is the day's bit value, 1 for Sunday up to 64 for Saturday.
         */
        void onDayClicked(int dayId);
    }
}
