/*
 * Stores the position that one room takes in a scene: the room, the scene's index, a two-character
 * command string, and a position with its matching fraction. Parser builds one of these for each
 * scene room position line and appends it to that scene's list. Unlike the other model classes,
 * this one converts between position and fraction itself, by dividing or multiplying by 255. It
 * can be sent through an Android Parcel in a fixed field order.
 */
package com.rendalio.platinum.library;

import android.os.Parcel;
import android.os.Parcelable;

public class SceneRoomPosition implements Parcelable{
        private Room                        mRoom;
        private int                         mSceneIndex;
        private String                      mEnumeratedPlatniumCommand;
        private int                         mPosition;
        private float                       mPercentage;
    
    public static final Parcelable.Creator<SceneRoomPosition> CREATOR = new Parcelable.Creator<SceneRoomPosition>() {
        public SceneRoomPosition createFromParcel(Parcel in) {
            return new SceneRoomPosition(in);
        }

        public SceneRoomPosition[] newArray(int size) {
            return null;
        }
    };

    /**
     * Reads fields in the order writeToParcel writes them: room, scene index, command, position,
     * percentage.
     */
    public SceneRoomPosition(Parcel in) {
        this.mRoom = in.readParcelable(Room.class.getClassLoader());
        this.mSceneIndex = in.readInt();
        this.mEnumeratedPlatniumCommand = in.readString();
        this.mPosition = in.readInt();
        this.mPercentage = in.readFloat();
    }
        /**
         * Goes through setPosition so the fraction is filled in too. For example, a line
         * "$cx02-01-04-128" gives scene index 2, the room at list position 1, command "04" and
         * position 128, so the percentage is about 0.502.
         */
        public SceneRoomPosition (Room room, int sceneIndex,  String platniumCommand,  int position) {
            setRoom( room);
            setSceneIndex(sceneIndex);
            setEnumeratedPlatniumCommand(platniumCommand);
            setPosition(position);
        }

        public Room getRoom() {
            return mRoom;
        }

        public void setRoom(Room mRoom) {
            this.mRoom = mRoom;
        }

        public int getSceneIndex() {
            return mSceneIndex;
        }

        public void setSceneIndex(int sceneIndex) {
            this.mSceneIndex = sceneIndex;
        }


        public String getEnumeratedPlatniumCommand() {
            return this.mEnumeratedPlatniumCommand;
        }

        public void setEnumeratedPlatniumCommand(String enumeratedPlatniumCommand) {
            this.mEnumeratedPlatniumCommand = enumeratedPlatniumCommand;
        }

        public int getPosition() {
            return this.mPosition;
        }

        /**
         * The fraction is the position divided by 255: 255 gives 1.0 and 0 gives 0.0.
         */
        public void setPosition(int position) {
            this.mPosition = position;
            this.mPercentage = position / 255f;
        }

        public float getPercentage() {
            return this.mPercentage;
        }

        /**
         * The cast truncates toward zero, so 0.5 gives 127 (from 127.5) rather than 128.
         */
        public void setPercentage(float percentage) {
            this.mPercentage = percentage;
            this.mPosition = (int) (255f * percentage);
        }

        @Override
        public String toString() {
            // Room declares no toString, so the room appears as Java's default class name and hash
            // text.
            return "Room: " + mRoom + " scene: " + mSceneIndex +  "Pos: " + mPosition + " percent: " + mPercentage;
        }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mRoom, 0);
        dest.writeInt(this.mSceneIndex);
        dest.writeString(this.mEnumeratedPlatniumCommand);
        dest.writeInt(this.mPosition);
        dest.writeFloat(this.mPercentage);
    }
}
