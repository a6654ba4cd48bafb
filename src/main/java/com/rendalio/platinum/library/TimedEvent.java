package com.rendalio.platinum.library;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One scheduled time of a scene, as read from a "$ca" line. The day is a bit field, 1 for Sunday
 * up to 64 for Saturday; the bit 128 marks the event as on and is sent with the day.
 */
public class TimedEvent implements Parcelable {

	/**
	 * Above the seven day bits 1..64, so it shares mDay with them.
	 */
	private static final int ON_BIT = 128;

	private static final String[] DAY_STRINGS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

	private int mIndex;
	private int mSceneIndex;
	private int mDay;
	private int mHour;
	private int mMinute;

	public static final Parcelable.Creator<TimedEvent> CREATOR = new Parcelable.Creator<TimedEvent>() {
		public TimedEvent createFromParcel(Parcel in) {
			return new TimedEvent(in);
		}

		public TimedEvent[] newArray(int size) {
			return new TimedEvent[size];
		}
	};

	public TimedEvent() {
	}

	/**
	 * day is a day bit field; on sets or clears ON_BIT in it, e.g. day 2 with on gives 130.
	 */
	public TimedEvent(int sceneIndex, int day, int hour, int minute, boolean on) {
		mSceneIndex = sceneIndex;
		mDay = day;
		mHour = hour;
		mMinute = minute;
		setOn(on);
	}

	public TimedEvent(Parcel in) {
		// Same order as writeToParcel; the on state travels inside mDay.
		mIndex = in.readInt();
		mSceneIndex = in.readInt();
		mDay = in.readInt();
		mHour = in.readInt();
		mMinute = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mIndex);
		dest.writeInt(mSceneIndex);
		dest.writeInt(mDay);
		dest.writeInt(mHour);
		dest.writeInt(mMinute);
	}

	/**
	 * The day bit of a day index, 0 for Sunday up to 6 for Saturday.
	 */
	public static int getBitDayForIndex(int index) {
		// E.g. index 3 gives 8; index 7 would give ON_BIT, not a day.
		return 1 << index;
	}

	/**
	 * The day index, 0 for Sunday up to 6 for Saturday, of a day with or without the on bit; -1
	 * when no day bit is set.
	 */
	public static int getDayIndexForDay(int day) {
		// The lowest set day bit wins, e.g. 1 | 4 gives 0; ON_BIT is never among the seven bits
		// tested.
		for (int i = 0; i < DAY_STRINGS.length; i++) {
			if ((day & getBitDayForIndex(i)) != 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The short name of a day bit, "Sun" for 1 up to "Sat" for 64; null when no day bit is set.
	 */
	public static String getDayStringForDay(int dayBit) {
		int index = getDayIndexForDay(dayBit);
		return index < 0 ? null : DAY_STRINGS[index];
	}

	public int getIndex() {
		return mIndex;
	}

	public void setIndex(int index) {
		mIndex = index;
	}

	public int getSceneIndex() {
		return mSceneIndex;
	}

	public void setSceneIndex(int sceneIndex) {
		mSceneIndex = sceneIndex;
	}

	/**
	 * The raw day, with the on bit, as the bridge sends and takes it.
	 */
	public int getDay() {
		return mDay;
	}

	public void setDay(int day) {
		mDay = day;
	}

	public int getHour() {
		return mHour;
	}

	public void setHour(int hour) {
		mHour = hour;
	}

	public int getMinute() {
		return mMinute;
	}

	public void setMinute(int minute) {
		mMinute = minute;
	}

	public boolean isOn() {
		return (mDay & ON_BIT) != 0;
	}

	public void setOn(boolean on) {
		// Only ON_BIT changes, e.g. 130 set off gives 2.
		mDay = on ? mDay | ON_BIT : mDay & ~ON_BIT;
	}
}
