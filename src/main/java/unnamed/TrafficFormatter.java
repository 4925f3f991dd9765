package unnamed;

/**
 * Traffic amounts (bytes) as text, in the units of CommonUtils.formatFileSize ("1.5MB").
 */
public class TrafficFormatter {

	public static String format(long bytes) {
		return CommonUtils.formatFileSize(bytes < 0 ? 0 : bytes);
	}
}
