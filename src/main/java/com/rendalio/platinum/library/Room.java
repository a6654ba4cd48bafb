/*
 * Holds one room of the house: its index, brand index and name as read from room lines, a brand
 * name looked up from the brand index, an open state kept both as a bit position and as a
 * percentage, and the shades placed in it. Parser appends each shade to the list that
 * getShadesList returns, so that list is shared rather than copied. A room can pass through an
 * Android Parcel, with its fields read back in the same order they are written.
 */
package com.rendalio.platinum.library;

import android.os.Parcel;
import android.os.Parcelable;

import com.rendalio.platinum.helpers.BrandIndexes;

import java.util.ArrayList;

public class Room implements Parcelable {
    private int                 mIndex;
    private int                 mBrandIndex;
    private String              mName;
    private String              mBrandName;
    private float               mOpenPercentage;
    private int                 mBitPosition;
    /**
     * Created here so the Parcel constructor has a list to read shades into; the no-argument
     * constructor replaces it with another empty list.
     */
    private ArrayList<Shade>    mShadesList   = new ArrayList<>(); // Track Added Shades in this room here
    
    public static final Parcelable.Creator<Room> CREATOR = new Parcelable.Creator<Room>() {
        public Room createFromParcel(Parcel in) {
            return new Room(in);
        }

        public Room[] newArray(int size) {
            return null;
        }
    };

    public Room() {
        this.mShadesList = new ArrayList<>();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    public Room(Parcel in) {
        this.mIndex = in.readInt();
        this.mBrandIndex = in.readInt();
        this.mName = in.readString();
        this.mBrandName = in.readString();
        this.mOpenPercentage = in.readFloat();
        this.mBitPosition = in.readInt();
        in.readList(this.mShadesList, Shade.class.getClassLoader());
    }

    public Room(String name, int brandIndex){
        this.mShadesList = new ArrayList<>();
        setName(name);
        setBrandIndex(brandIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mIndex);
        dest.writeInt(this.mBrandIndex);
        dest.writeString(this.mName);
        dest.writeString(this.mBrandName);
        dest.writeFloat(this.mOpenPercentage);
        dest.writeInt(this.mBitPosition);
        dest.writeList(this.mShadesList);
    }

    public int getIndex() {
        return mIndex;
    }
    public int getBrandIndex() {
        return mBrandIndex;
    }
    public String getName() {
        return mName;
    }
    public String getBrandName() {
        return mBrandName;
    }
    public float getOpenPercentage() { return mOpenPercentage; }
    public int getPosition(){return mBitPosition; }
    /**
     * Returns the stored list itself, so adding a shade to it changes this room directly.
     */
    public ArrayList<Shade> getShadesList() {
        return mShadesList;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }
    /**
     * The brand name is derived from the index here, so it follows every change to the index.
     */
    public void setBrandIndex(int index) {
        this.mBrandIndex = index;
        this.mBrandName = BrandIndexes.getBrandName(index);
    }
    public void setName(String name) {
        this.mName = name;
    }
    /**
     * Position and percentage are always set together: each setter derives the other through
     * Shade's conversions, so both describe the same state.
     */
    public void setBitPosition(int position){
        this.mBitPosition = position;
        this.mOpenPercentage = Shade.getPercentageForPosition(position);
    }
    public void setOpenPercentage(float percentage) {
        this.mOpenPercentage = percentage;
        this.mBitPosition = Shade.getBitPositionForPercentage(percentage);
    }
    public void setShadesList(ArrayList<Shade> shades) {
        this.mShadesList = shades;
    }
}
