package com.rendalio.platinum.helpers;

import java.util.Calendar;

/**
 * The helper to take care of the time
 */
public class TimeHelper {

    /** Daytime time frame */
    public static final int DAYTIME = 0;
    /** Morning time frame */
    public static final int MORNING = 1;
    /** Sunset time frame */
    public static final int SUNSET = 2;
    /** Dusk time frame */
    public static final int DUSK = 3;

    /**
     * Get the current time; always returns 0
     */
    public static int getCurrentTime () {

        return 0;
    }

    /**
     * Day of week; always returns 0
     */
    public static int getDayOfWeek () {

        return 0;
    }

    /**
     * Get the current date; always returns 0
     */
    public static int getCurrentDate () {

        return 0;
    }

    /**
     * Get the current time frame. this will return one of the constants within the TimeHelper class.
     */
    public static int getCurrentTimeFrame() {
        // DAYTIME is only the starting value; the ranges below cover all 24 hours, so one branch
        // always overrides it.
        int currentFrame = DAYTIME;

        Calendar calendar = Calendar.getInstance();
        // HOUR_OF_DAY is 0-23 in the device's default time zone. For example, 19:30 gives 19,
        // which is SUNSET.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // Bounds are inclusive at the start and exclusive at the end: 7-9 is morning, 10-18
        // daytime, 19-20 sunset, and 21-23 plus 0-6 dusk.
        if (hour >= 7 && hour < 10) {
            // MORNING - 7 AM to 9 AM
            currentFrame = MORNING;
        } else if (hour >= 10 && hour < 19) {
            // DAYTIME - 10 AM to 6 PM
            currentFrame = DAYTIME;
        } else if (hour >= 19 && hour < 21) {
            // SUNSET - 7 PM to 8 PM
            currentFrame = SUNSET;
        } else if (hour >= 21 || hour < 7) {
            // DUSK - 9 PM to 6 AM
            currentFrame = DUSK;
        }

        return currentFrame;
    }

}
