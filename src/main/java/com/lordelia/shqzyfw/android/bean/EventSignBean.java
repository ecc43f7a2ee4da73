/*
 * Parcelable record with two strings and a sign flag, written and read field by field so it can be
 * passed between Android components.
 */
package com.lordelia.shqzyfw.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

//事件处理流程的标题
public class EventSignBean implements Parcelable {
    public String levelName, info;
    public boolean isSign = false;

    /**
     * Reads in exactly the order writeToParcel writes (levelName, info, then the flag byte);
     * reordering either side shifts every field.
     */
    public EventSignBean(Parcel source) {
        levelName = source.readString();
        info = source.readString();
        isSign = source.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(levelName);
        dest.writeString(info);
        // The boolean travels as a byte, 1 for true and 0 for false; the constructor treats any
        // non-zero byte as true.
        dest.writeByte((byte) (isSign ? 1 : 0));
    }

    public static final Creator<EventSignBean> CREATOR = new Creator<EventSignBean>() {

        @Override
        public EventSignBean[] newArray(int size) {
            return new EventSignBean[size];
        }

        @Override
        public EventSignBean createFromParcel(Parcel source) {
            return new EventSignBean(source);
        }
    };
}
