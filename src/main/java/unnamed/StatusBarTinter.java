/*
 * Keeps an enable flag and a colour resource id, each settable through several alias setters, and
 * repaints the activity's status bar whenever either one changes. Both paths end in apply(), so
 * the flag and the colour can arrive in either order. The bar is painted only once tinting is
 * enabled, the colour is non-zero and the device runs Lollipop or later.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Tints an activity's status bar. Every setter pair is "enable" plus "colour resource id"; the
 * colour is applied once tinting is enabled (a translucent bar counts as enabled).
 */
public class StatusBarTinter {

	private final Activity activity;
	private boolean enabled;
	private int colorRes;

	public StatusBarTinter(Activity activity) {
		this.activity = activity;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		setEnabled(enabled);
	}

	public void setTintEnabled(boolean enabled) {
		setEnabled(enabled);
	}

	public void setStatusBarEnabled(boolean enabled) {
		setEnabled(enabled);
	}

	public void setTranslucent(boolean translucent) {
		setEnabled(translucent);
	}

	public void setStatusBarTintResource(int colorRes) {
		setColor(colorRes);
	}

	public void setTintResource(int colorRes) {
		setColor(colorRes);
	}

	public void setTintColorResource(int colorRes) {
		setColor(colorRes);
	}

	public void setTintColor(int colorRes) {
		setColor(colorRes);
	}

	public void setStatusBarColor(int colorRes) {
		setColor(colorRes);
	}

	private void setEnabled(boolean enabled) {
		this.enabled = enabled;
		apply();
	}

	private void setColor(int colorRes) {
		this.colorRes = colorRes;
		apply();
	}

	private void apply() {
		// Zero means no colour has been set yet. Turning tinting off only stops later repaints and
		// leaves the last colour on the bar.
		if (!enabled || colorRes == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		Window window = activity.getWindow();
		// setStatusBarColor takes effect only when the translucent flag is cleared and the window
		// draws the system bar backgrounds itself.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(activity.getResources().getColor(colorRes));
	}
}
