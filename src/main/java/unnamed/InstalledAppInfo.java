/*
 * Holds one installed app's ApplicationInfo with its traffic count, running flag and click time.
 * Instances are ordered by traffic from highest to lowest, so a sorted list starts with the
 * heaviest user.
 */
package unnamed;

import android.content.pm.ApplicationInfo;

import java.io.Serializable;

public class InstalledAppInfo implements Serializable, Comparable {

    private ApplicationInfo applicationInfo;
    private long traffic;
    private boolean isRunning = false;
    private long clickTime;

    public InstalledAppInfo() {
    }

    /**
     * Sorts in descending order: 500 versus 200 returns -1 so the larger comes first, 200 versus
     * 500 returns 1, and equal traffic returns 0. Comparing explicitly rather than subtracting the
     * longs avoids both overflow and narrowing to int.
     */
    public int compareTraffic(InstalledAppInfo other) {
        int result = 0;
        if (getTraffic() > other.getTraffic()) {
            result = -1;
        } else if (getTraffic() < other.getTraffic()) {
            result = 1;
        }
        return result;
    }


    public long getClickTime() {
        return clickTime;
    }

    public void setClickTime(long clickTime) {
        this.clickTime = clickTime;
    }

    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    public void setRunning(boolean running) {
        isRunning = running;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public void setTraffic(long traffic) {
        this.traffic = traffic;
    }

    public long getTraffic() {
        return traffic;
    }

    @Override
    public int compareTo(Object o) {
        // Casts to InstalledAppInfo, so any other type throws ClassCastException.
        return compareTraffic((InstalledAppInfo) o);
    }

    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public String toString() {
        return "InstallAppInfo{" +
                "applicationInfo=" + applicationInfo +
                ", traffic=" + traffic +
                ", isRunning=" + isRunning +
                ", clickTime=" + clickTime +
                '}';
    }
}
