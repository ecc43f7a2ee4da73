/*
 * Attachment record of path, name and MIME type that can travel in a Parcel or be serialized.
 * writeToParcel writes the three strings in the order path, name, type. CREATOR reads them back in
 * that same order.
 */
package com.renronix.android.attachment;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 附件信息：本地附件的path是文件路径，服务器上的附件的path是下载地址（含file_url=）
 */
public class FileInfo implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;
	public String path;
	public String name;
	public String type;// MIME类型，如image/jpeg

	public FileInfo(String path, String name, String type) {
		this.path = path;
		this.name = name;
		this.type = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(path);
		dest.writeString(name);
		dest.writeString(type);
	}

	public static final Parcelable.Creator<FileInfo> CREATOR = new Parcelable.Creator<FileInfo>() {
		public FileInfo createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the three reads match the write order
			// path, name, type.
			return new FileInfo(in.readString(), in.readString(), in.readString());
		}

		public FileInfo[] newArray(int size) {
			return new FileInfo[size];
		}
	};
}
