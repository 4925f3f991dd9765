package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Run once as the application starts: deletes the cached logo images (CommonUtils' "ImgCach"
 * folder) of 1000 bytes or less, which LogoAdManager treats as unusable (a download that broke
 * off), so that the next start downloads them again.
 */
public class AnimationImageChecker {

	public static void checkImage(Context context) {
		File dir = CommonUtils.getExternalDir(context, "ImgCach");
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile() && file.length() <= 1000) {
				file.delete();
			}
		}
	}
}
