/*
 * Holds one game's data as public fields and moves it between components through Android's Parcel.
 * writeToParcel writes the id and gameId, then the 18 string fields as one string array, then 12
 * int fields as one int array, then the three area longs. The private Parcel constructor, reached
 * through CREATOR, reads them back in that same order. The positions inside each array are the
 * contract between the two sides, so adding, removing or moving a field means changing both in
 * step.
 */
package com.mivinex.wifiplus.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One game of the server's game list, as GameParser fills it. It travels to the detail page as the
 * Parcelable extra "game".
 */
public class GameInfo implements Parcelable {

	public long id;
	public int gameId;
	public String name;
	public String title;
	public String packageName;
	public String downloadUrl;
	public String iconUrl;
	public String coverUrl;
	public String bannerUrl;
	public String imageUrl1, imageUrl2, imageUrl3;
	public String content;
	public String detail;
	public String score;
	public String size;
	public String tags;
	public String downloadCount;
	public int category;
	public String categoryName;
	public int osVersion, resolution, type, interest, rank, isRecommend, isNew, isHot, netType, device, gender;
	public long telecomArea, mobileArea, unicomArea;
	public String tips;

	public GameInfo() {
	}

	private GameInfo(Parcel in) {
		id = in.readLong();
		gameId = in.readInt();
		// Indexes 0 to 17 follow the order of the array that writeToParcel builds; a shorter array
		// would make these reads throw, so both lists must keep the same count.
		String[] s = in.createStringArray();
		name = s[0];
		title = s[1];
		packageName = s[2];
		downloadUrl = s[3];
		iconUrl = s[4];
		coverUrl = s[5];
		bannerUrl = s[6];
		imageUrl1 = s[7];
		imageUrl2 = s[8];
		imageUrl3 = s[9];
		content = s[10];
		detail = s[11];
		score = s[12];
		size = s[13];
		tags = s[14];
		downloadCount = s[15];
		categoryName = s[16];
		tips = s[17];
		// The 12 ints also come back by position: category is n[0] because it is first in the
		// written int array.
		int[] n = in.createIntArray();
		category = n[0];
		osVersion = n[1];
		resolution = n[2];
		type = n[3];
		interest = n[4];
		rank = n[5];
		isRecommend = n[6];
		isNew = n[7];
		isHot = n[8];
		netType = n[9];
		device = n[10];
		gender = n[11];
		// The three longs are read last, after both arrays, matching the write order.
		telecomArea = in.readLong();
		mobileArea = in.readLong();
		unicomArea = in.readLong();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		out.writeInt(gameId);
		// Null fields are allowed here; writeStringArray keeps a null element as null.
		out.writeStringArray(new String[] { name, title, packageName, downloadUrl, iconUrl, coverUrl,
				bannerUrl, imageUrl1, imageUrl2, imageUrl3, content, detail, score, size, tags,
				downloadCount, categoryName, tips });
		out.writeIntArray(new int[] { category, osVersion, resolution, type, interest, rank, isRecommend,
				isNew, isHot, netType, device, gender });
		out.writeLong(telecomArea);
		out.writeLong(mobileArea);
		out.writeLong(unicomArea);
	}

	@Override
	public int describeContents() {
		// Nothing in the parcel is a file descriptor, so no content flags are set.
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
