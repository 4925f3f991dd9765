package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * An image of the feedback chat. It is sent inside the feedback text as a data URL
 * ("data:image/jpeg;base64,..."), the form in which the server keeps it and hands it back.
 */
public class ChatImage {

	private static final String PREFIX = "data:image/jpeg;base64,";
	private static final int MAX_SIZE = 320;

	public final Bitmap bitmap;

	public ChatImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public static boolean isImageContent(String content) {
		return content != null && content.startsWith(PREFIX);
	}

	/** The image of a message text made by toContent, or null if it cannot be read. */
	public static ChatImage fromContent(String content) {
		try {
			byte[] data = Base64.decode(content.substring(PREFIX.length()), Base64.DEFAULT);
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			return bitmap == null ? null : new ChatImage(bitmap);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** The message text for this image, scaled to at most MAX_SIZE pixels a side. */
	public String toContent() {
		Bitmap scaled = bitmap;
		int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (side > MAX_SIZE) {
			scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * MAX_SIZE / side,
					bitmap.getHeight() * MAX_SIZE / side, true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return PREFIX + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
