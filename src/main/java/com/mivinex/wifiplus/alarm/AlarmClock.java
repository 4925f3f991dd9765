package com.mivinex.wifiplus.alarm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The alarm that rings: its label is the title of the info popup (AlarmActivity). It rides on the
 * "alarm_clock" extra from AlarmClockBroadcast to AlarmActivity and back on a snooze.
 */
public class AlarmClock implements Parcelable {

	private String label;

	public AlarmClock(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(label);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<AlarmClock> CREATOR = new Parcelable.Creator<AlarmClock>() {
		@Override
		public AlarmClock createFromParcel(Parcel in) {
			return new AlarmClock(in.readString());
		}

		@Override
		public AlarmClock[] newArray(int size) {
			return new AlarmClock[size];
		}
	};
}
