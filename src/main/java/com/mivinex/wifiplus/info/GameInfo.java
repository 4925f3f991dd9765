package com.mivinex.wifiplus.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One game of the server's game list, as GameParser fills it. It travels to the detail page as the
 * Parcelable extra "game".
 */
public class GameInfo implements Parcelable {

	public long id;
	public int updateTime;
	public String name;
	public String sortName;
	public String packageName;
	public String downloadUrl;
	public String iconUrl;
	public String summary;
	public String screenshotUrl;
	public String imageUrl1, imageUrl2, imageUrl3;
	public String content;
	public String detail;
	public String score;
	public String size;
	public String tags;
	public String downloadCount;
	public int minAge;
	public String description;
	public int category, versionCode, status, rating, rank, flags, level, priority, platform, region, gender;
	public long fileSize, lastPlayed, timestamp;
	public String genre;

	public GameInfo() {
	}

	private GameInfo(Parcel in) {
		id = in.readLong();
		updateTime = in.readInt();
		String[] s = in.createStringArray();
		name = s[0];
		sortName = s[1];
		packageName = s[2];
		downloadUrl = s[3];
		iconUrl = s[4];
		summary = s[5];
		screenshotUrl = s[6];
		imageUrl1 = s[7];
		imageUrl2 = s[8];
		imageUrl3 = s[9];
		content = s[10];
		detail = s[11];
		score = s[12];
		size = s[13];
		tags = s[14];
		downloadCount = s[15];
		description = s[16];
		genre = s[17];
		int[] n = in.createIntArray();
		minAge = n[0];
		category = n[1];
		versionCode = n[2];
		status = n[3];
		rating = n[4];
		rank = n[5];
		flags = n[6];
		level = n[7];
		priority = n[8];
		platform = n[9];
		region = n[10];
		gender = n[11];
		fileSize = in.readLong();
		lastPlayed = in.readLong();
		timestamp = in.readLong();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		out.writeInt(updateTime);
		out.writeStringArray(new String[] { name, sortName, packageName, downloadUrl, iconUrl, summary,
				screenshotUrl, imageUrl1, imageUrl2, imageUrl3, content, detail, score, size, tags,
				downloadCount, description, genre });
		out.writeIntArray(new int[] { minAge, category, versionCode, status, rating, rank, this.flags,
				level, priority, platform, region, gender });
		out.writeLong(fileSize);
		out.writeLong(lastPlayed);
		out.writeLong(timestamp);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<GameInfo> CREATOR = new Parcelable.Creator<GameInfo>() {
		@Override
		public GameInfo createFromParcel(Parcel in) {
			return new GameInfo(in);
		}

		@Override
		public GameInfo[] newArray(int size) {
			return new GameInfo[size];
		}
	};
}
