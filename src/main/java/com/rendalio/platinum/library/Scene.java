/*
 * Holds one scene: its index and name, an open state kept both as a position and as a percentage,
 * and three lists filled while parsing: the timed events that run it, its links to shades, and the
 * positions of whole rooms. Parser adds to these lists through the getters, which return the
 * stored lists themselves. Scenes are written to and read from Android Parcels, so the Parcel
 * constructor and writeToParcel must keep the same field order.
 */
package com.rendalio.platinum.library;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Scene implements Parcelable {
    private int                       mIndex;
    private int                       mPosition;
    private String                    mName;
    private float                     mOpenPercentage;
    private ArrayList<TimedEvent>     mSchedule                      = new ArrayList<>();
    private ArrayList<SceneLink>      mSceneLinks                    = new ArrayList<>();
    /**
     * The 8 is only an initial capacity; the list grows past it as more room positions are added.
     */
    private ArrayList<SceneRoomPosition> mRoomPositionList           = new ArrayList<>(8);
    
    public static final Parcelable.Creator<Scene> CREATOR = new Parcelable.Creator<Scene>() {
        public Scene createFromParcel(Parcel in) {
            return new Scene(in);
        }

        public Scene[] newArray(int size) {
            return null;
        }
    };

    public Scene() {
    }

    /**
     * The order must mirror writeToParcel: index, position, percentage and name, then links,
     * schedule and room positions. Lists are read into the field-initialised lists, so they start
     * out empty.
     */
    public Scene(Parcel in) {
        this.mIndex = in.readInt();
        this.mPosition = in.readInt();
        this.mOpenPercentage = in.readFloat();
        this.mName = in.readString();
        in.readList(this.getSceneLinks(), SceneLink.class.getClassLoader());
        in.readList(this.getSchedule(), TimedEvent.class.getClassLoader());
        in.readList(this.mRoomPositionList, SceneRoomPosition.class.getClassLoader());
    }

    public Scene(String name) {
        setName(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mIndex);
        dest.writeInt(this.mPosition);
        dest.writeFloat(this.mOpenPercentage);
        dest.writeString(this.mName);
        dest.writeList(this.getSceneLinks());
        dest.writeList(this.getSchedule());
        dest.writeList(this.mRoomPositionList);
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public ArrayList<TimedEvent> getSchedule() {
        return mSchedule;
    }

    public void setSchedule(ArrayList<TimedEvent> schedule) {
        this.mSchedule = schedule;
    }

    /**
     * Parser looks up links in the returned list by shade index and adds or removes them in place.
     */
    public ArrayList<SceneLink> getSceneLinks() {
        return mSceneLinks;
    }

    public void setSceneLinks(ArrayList<SceneLink> mSceneLinks) {
        this.mSceneLinks = mSceneLinks;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * The percentage is derived from the position through Shade, so the two stay consistent.
     */
    public void setPosition(int position) {
        this.mPosition = position;
        this.mOpenPercentage = Shade.getPercentageForPosition(position);
    }

    public float getOpenPercentage() { return mOpenPercentage; }

    /**
     * Takes a whole-number percentage, stores it as a float and derives the position from it
     * through Shade.
     */
    public void setOpenPercentage(int openPercentage) {
        this.mOpenPercentage = openPercentage;
        this.mPosition = Shade.getBitPositionForPercentage(openPercentage);
    }

    public ArrayList<SceneRoomPosition> getRoomPositionList() {
        return mRoomPositionList;
    }

    public void setRoomPositionList(ArrayList<SceneRoomPosition> roomPositionList) {
        this.mRoomPositionList = roomPositionList;
    }
}
