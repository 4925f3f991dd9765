/*
 * Shows short or long toasts under several alias names, all of which go through one private
 * method. A null context is ignored. The application context is used when there is one, so the
 * toast does not hold on to a screen. On the main thread the toast shows at once; from other
 * threads it is posted to a main-looper handler that is created the first time it is needed.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts under every name the screens use. Callable from any thread: off the main thread the
 * toast is posted to the main looper.
 */
public class ToastUtil {

	private static Handler mainHandler;

	public static void show(Context context, String msg) {
		toast(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, String msg) {
		toast(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showShort(Context context, String msg) {
		toast(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showText(Context context, String msg) {
		toast(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showMessage(Context context, String msg) {
		toast(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showSuccessToast(Context context, String msg) {
		toast(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showLong(Context context, String msg) {
		toast(context, msg, Toast.LENGTH_LONG);
	}

	private static void toast(Context context, final String msg, final int duration) {
		if (context == null) {
			return;
		}
		final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(app, msg, duration).show();
			return;
		}
		// Locks on the class so that two background callers cannot both create the handler.
		synchronized (ToastUtil.class) {
			if (mainHandler == null) {
				mainHandler = new Handler(Looper.getMainLooper());
			}
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(app, msg, duration).show();
			}
		});
	}
}
