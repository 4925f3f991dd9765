package com.mivinex.plugin.statistics.objects;

/**
 * Stand-in for the maker's statistics plugin (com.mivinex.plugin.statistics): the device profile
 * handed to MivinexAgent.onCreate. unnamed.AdFilter fills it and matches ad targeting against it.
 */
public class CustomInfo {
	public String channel;
	public int gender;
	public int interest;
	public int netType;
	public int device;
	public int osVer;
	public int resolution;
	public int operator;
	public long area;

	@Override
	public String toString() {
		return "channel=" + channel + ",gender=" + gender + ",interest=" + interest + ",netType="
				+ netType + ",device=" + device + ",osVer=" + osVer + ",resolution=" + resolution
				+ ",operator=" + operator + ",area=" + area;
	}
}
