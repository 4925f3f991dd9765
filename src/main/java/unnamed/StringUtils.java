package unnamed;

/**
 * String tests used by the screens and the ad parser.
 */
public class StringUtils {

	/** True for null, "" and text of blanks only. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/** True for a non-empty run of decimal digits, e.g. "0123". */
	public static boolean isNumeric(String s) {
		if (isEmpty(s)) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/** A usable value: not empty and not the text "null". */
	public static boolean isValid(String s) {
		return isNotEmpty(s) && !"null".equalsIgnoreCase(s.trim());
	}
}
