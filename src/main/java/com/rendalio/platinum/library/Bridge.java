/*
 * Holds the bridge's LED brightness in two linked forms, a 0–1 fraction and a 0–255 integer, which
 * each setter keeps in step, plus a firmware-update flag derived from the reported firmware
 * version. writeToParcel writes fraction, integer and flag byte in the order the Parcel
 * constructor reads them back. The raw firmware version sits in a static field, so it is shared by
 * all instances and is not parceled.
 */
package com.rendalio.platinum.library;

import android.os.Parcel;
import android.os.Parcelable;

import timber.log.Timber;

@SuppressWarnings("unused")
public class Bridge implements Parcelable {

	public static final Parcelable.Creator<Bridge> CREATOR = new Creator<Bridge>() {

		@Override
		public Bridge createFromParcel(Parcel source) {
			return new Bridge(source);
		}

		@Override
		public Bridge[] newArray(int size) {
			return null;
		}

	};

	public static final int FIRMWARE_VERSION = 18;
	public static int firmwareVersion;
	private float mLEDBrightnessPercentage;
	private int mLEDBrightnessBits;

	private boolean needsFirmwareUpdate;

	public Bridge() {
	}

	/**
	 * Both setters run, so the integer read second wins and the fraction is recomputed from it.
	 */
	public Bridge(Parcel in) {
		this.setLEDBrightnessPercentage(in.readFloat());
		this.setLEDBrightnessBits(in.readInt());
		this.needsFirmwareUpdate = in.readByte() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(mLEDBrightnessPercentage);
		dest.writeInt(mLEDBrightnessBits);
		dest.writeByte((byte) (this.needsFirmwareUpdate ? 1 : 0));
	}

	public float getLEDBrightnessPercentage() {
		return mLEDBrightnessPercentage;
	}

	public void setLEDBrightnessPercentage(float LEDBrightnessPercentage) {
		this.mLEDBrightnessPercentage = LEDBrightnessPercentage;
		// The cast truncates toward zero, so 0.5 gives (int) 127.5 = 127.
		this.mLEDBrightnessBits = (int) (LEDBrightnessPercentage * 255);

	}

	public int getLEDBrightnessBits() {
		return mLEDBrightnessBits;
	}

	public void setLEDBrightnessBits(int LEDBrightnessBits) {
		this.mLEDBrightnessBits = LEDBrightnessBits;
		this.mLEDBrightnessPercentage = LEDBrightnessBits / (float) 255;
	}

	public boolean isNeedsFirmwareUpdate() {
		return needsFirmwareUpdate;
	}

	public void setNeedsFirmwareUpdate(boolean needsFirmwareUpdate) {
		this.needsFirmwareUpdate = needsFirmwareUpdate;
	}

	public int getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(int firmwareVersion) {
		Bridge.firmwareVersion = firmwareVersion;
		Timber.i("firmware version " + firmwareVersion);
		// The static field keeps the raw value and only the local copy is reduced by 2000 or 1000:
		// 2017 becomes 17, which is below 18 and sets the flag, while 1018 becomes 18 and clears
		// it.
		if(firmwareVersion > 2000){
			firmwareVersion = firmwareVersion - 2000;
		}else {
			firmwareVersion = firmwareVersion - 1000;
		}
		if(firmwareVersion < FIRMWARE_VERSION){
			this.needsFirmwareUpdate = true;
		}else this.needsFirmwareUpdate = false;
	}
}
