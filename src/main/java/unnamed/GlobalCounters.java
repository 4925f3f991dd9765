/*
 * Mutable static fields shared process-wide; every reader sees the same values.
 */
package unnamed;

public class GlobalCounters {
    public static int sessionCount = 0;
    public static long lastTimestamp = 0;
    public static int lastRingType = 0;
}
