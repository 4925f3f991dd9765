/*
 * Builds the list of installed apps that may use the network. It first collects the package names
 * of running app processes into a set. It then walks the installed packages with their requested
 * permissions and wraps each kept ApplicationInfo with a running flag taken from that set.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The installed apps that may use the network: user apps (updated system apps included) that ask
 * for the INTERNET permission, this app left out, each marked running when it has a process.
 */
public class InstalledAppLister {

	public static List<InstalledAppInfo> listInstalledApps(Context context) {
		List<InstalledAppInfo> apps = new ArrayList<InstalledAppInfo>();
		Set<String> running = new HashSet<String>();
		// If reading the processes throws a RuntimeException, the error is logged and the list is
		// still built, with every app marked not running.
		try {
			for (AndroidAppProcess process : ProcessUtils.getRunningAppProcesses()) {
				running.add(process.getPackageName());
			}
		} catch (RuntimeException e) {
			AppLog.error("InstalledAppLister", "processes: " + e);
		}
		PackageManager pm = context.getPackageManager();
		for (PackageInfo pkg : pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
			ApplicationInfo app = pkg.applicationInfo;
			if (app == null || pkg.packageName.equals(context.getPackageName())) {
				continue;
			}
			// True only for a preinstalled system app that was never updated; an updated system
			// app has both flags set, counts as a user app and is kept.
			boolean system = (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0
					&& (app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
			if (system || !asksFor(pkg, Manifest.permission.INTERNET)) {
				continue;
			}
			InstalledAppInfo info = new InstalledAppInfo();
			info.setApplicationInfo(app);
			info.setRunning(running.contains(pkg.packageName));
			apps.add(info);
		}
		return apps;
	}

	/**
	 * A linear scan of the requested permissions; a package that requests none has a null array
	 * and gives false.
	 */
	private static boolean asksFor(PackageInfo pkg, String permission) {
		if (pkg.requestedPermissions != null) {
			for (String p : pkg.requestedPermissions) {
				if (permission.equals(p)) {
					return true;
				}
			}
		}
		return false;
	}
}
