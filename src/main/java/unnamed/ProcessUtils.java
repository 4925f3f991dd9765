package unnamed;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.List;

/**
 * The running app processes, read by the android-processes library from /proc.
 */
public class ProcessUtils {

	public static List<AndroidAppProcess> getRunningAppProcesses() {
		return AndroidProcesses.getRunningAppProcesses();
	}

	public static List<AndroidAppProcess> getRunningProcesses() {
		return AndroidProcesses.getRunningAppProcesses();
	}
}
