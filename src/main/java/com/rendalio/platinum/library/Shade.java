/*
 * Holds one shade's identity (index, room index, group number, name) and its opening, which it
 * keeps in two linked forms: a position on a 0 to 255 scale and a fraction. Setting either form
 * recomputes the other through the two static conversions. The parcel constructor and
 * writeToParcel handle the same fields in the same order, and mCommand is not carried in the
 * parcel.
 */
package com.rendalio.platinum.library;

import android.os.Parcel;
import android.os.Parcelable;

public class Shade implements Parcelable {
    private int mIndex, mCommand, mRoomIndex, mGroupNumber;
    private String mName;
    private float mOpenPercentage;
    private int mPosition;

    public Shade() {}

    /**
     * Only the room's index is stored, not the Room object itself.
     */
    public Shade(String name, Room room) {
        setRoomIndex(room.getIndex());
        setName(name);
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them; mCommand is not in the
     * parcel, so it comes back as 0.
     */
    public Shade(Parcel in) {
        mIndex = in.readInt();
        mRoomIndex = in.readInt();
        mGroupNumber = in.readInt();
        mName  = in.readString();
        mOpenPercentage = in.readFloat();
        mPosition = in.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mIndex);
        dest.writeInt(mRoomIndex);
        dest.writeInt(mGroupNumber);
        dest.writeString(mName);
        dest.writeFloat(mOpenPercentage);
        dest.writeInt(mPosition);
    }

    public static final Parcelable.Creator<Shade> CREATOR
            = new Parcelable.Creator<Shade>() {
        public Shade createFromParcel(Parcel in) {
            return new Shade(in);
        }

        public Shade[] newArray(int size) {
            return null;
        }
    };

    public int getIndex() {
        return mIndex;
    }

    public int getCommand() {
        return mCommand;
    }

    public int getRoomIndex() {
        return mRoomIndex;
    }

    public int getGroupNumber() {
        return mGroupNumber;
    }

    public String getName() {
        return mName;
    }

    public float getOpenPercentage() {
        return mOpenPercentage;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public void setCommand(int command) {
        mCommand = command;
    }

    public void setRoomIndex(int room) {
        mRoomIndex = room;
    }

    public void setGroupNumber(int groupNumber) {
        mGroupNumber = groupNumber;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Keeps the fraction in step with the position; for example, position 128 gives 128 / 255 ≈
     * 0.502.
     */
    public void setPosition(int position) {
        mPosition = position;
        mOpenPercentage = getPercentageForPosition(position);
    }

    public void setOpenPercentage(float percentage) {
        mOpenPercentage = percentage;
        mPosition = getBitPositionForPercentage(percentage);
    }

    public static float getPercentageForPosition(int position) {
        return position / 255f;
    }

    /**
     * The cast truncates toward zero, so a fraction does not always round-trip: 0.5 gives 127.5,
     * which becomes 127, and 127 maps back to about 0.498.
     */
    public static int getBitPositionForPercentage(float percentage) {
       return (int)(255 * percentage);
    }
}
