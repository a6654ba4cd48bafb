/*
 * Records whether one shade belongs to a scene, together with a position held both as a raw value
 * and as a percentage, and a command string. Parser sets only the shade and the linked flag, then
 * matches an existing link in the scene's list by the shade's index alone. Instances are written
 * to and read from an Android Parcel in one fixed field order.
 */
package com.rendalio.platinum.library;

import android.os.Parcel;
import android.os.Parcelable;

public class SceneLink implements Parcelable{
    private Shade           mShade;
    private Scene           mScene;
    /**
     * Parser sets this to false when the flag field of a scene link line contains "00", and true
     * otherwise.
     */
    private boolean         mLinked;//if the shade is actually in the scene
    private int             mPosition;
    private float           mOpenPercentage;
    private String          mEnumeratedCommand;

    public static final Parcelable.Creator<SceneLink> CREATOR = new Parcelable.Creator<SceneLink>() {
        public SceneLink createFromParcel(Parcel in) {
            return new SceneLink(in);
        }

        public SceneLink[] newArray(int size) {
            return null;
        }
    };

    public SceneLink() {
    }

    /**
     * The linked flag is read as a byte where 1 means true, matching the byte writeToParcel
     * writes; fields must stay in the written order.
     */
    public SceneLink(Parcel in) {
        this.mShade = in.readParcelable(Shade.class.getClassLoader());
        this.mScene = in.readParcelable(Scene.class.getClassLoader());
        this.mPosition = in.readInt();
        this.mOpenPercentage = in.readFloat();
        this.mLinked = in.readByte() == 1;
        this.mEnumeratedCommand = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mShade, 0);
        dest.writeParcelable(this.mScene, 0);
        dest.writeInt(this.mPosition);
        dest.writeFloat(this.mOpenPercentage);
        dest.writeByte((byte) (this.mLinked ? 1 : 0));
        dest.writeString(this.mEnumeratedCommand);
    }

    public Shade getShade() {
        return mShade;
    }

    public void setShade(Shade mShade) {
        this.mShade = mShade;
    }

    public Scene getScene() {
        return mScene;
    }

    public void setScene(Scene mScene) {
        this.mScene = mScene;
    }

    public boolean isLinked() {
        return mLinked;
    }

    public void setLinked(boolean linked) {
        this.mLinked = linked;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Setting either the position or the percentage recomputes the other through Shade, so both
     * describe the same state.
     */
    public void setPosition(int position) {
        this.mPosition = position;
        this.mOpenPercentage = Shade.getPercentageForPosition(position);
    }

    public float getOpenPercentage() { return mOpenPercentage; }

    public void setOpenPercentage(float percentage) {
        this.mOpenPercentage = percentage;
        this.mPosition = Shade.getBitPositionForPercentage(percentage);
    }

    public String getEnumeratedCommand() {
        return mEnumeratedCommand;
    }

    public void setEnumeratedCommand(String enumeratedCommand) {
        this.mEnumeratedCommand = enumeratedCommand;
    }

}
