/*
 * Carries one audio clip between components as a Parcelable. writeToParcel and CREATOR must keep
 * the same field order.
 */
package com.valnoto.memorandum.everyday.ebean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An audio file for a note: its path, its length in milliseconds and its display name.
 */
public final class EAudioData implements Parcelable {
    /**
     * The fields are public and mutable; the getters add nothing beyond read access.
     */
    public String path;
    public int duration;
    public String displayName;

    public EAudioData(String path, int duration, String displayName) {
        this.path = path;
        this.duration = duration;
        this.displayName = displayName;
    }

    public final String getPath() {
        return path;
    }

    public final int getDuration() {
        return duration;
    }

    public final String getDisplayName() {
        return displayName;
    }

    @Override
    public int describeContents() {
        // Zero because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order path, duration, displayName must match the reads in createFromParcel.
        dest.writeString(path);
        dest.writeInt(duration);
        dest.writeString(displayName);
    }

    public static final Creator<EAudioData> CREATOR = new Creator<EAudioData>() {
        @Override
        public EAudioData createFromParcel(Parcel in) {
            // The arguments are evaluated left to right, so the reads follow the write order.
            return new EAudioData(in.readString(), in.readInt(), in.readString());
        }

        @Override
        public EAudioData[] newArray(int size) {
            return new EAudioData[size];
        }
    };
}
