package unnamed;

/**
 * The targeting of one ad as the server sends it; 0 in a field means any device.
 */
public class AdTargeting {
	public int gender;
	public int interest;
	public int netType;
	public int device;
	public int osVer;
	public int resolution;
	public int operator;
	public long area;
}
