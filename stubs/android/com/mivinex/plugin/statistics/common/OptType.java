package com.mivinex.plugin.statistics.common;

/**
 * Stand-in for the maker's statistics plugin (com.mivinex.plugin.statistics): the operation and
 * ad-type codes of its ad reports, with the values that the app's own literal calls imply.
 */
public class OptType {
	public static final int OP_TYPE_SHOW = 1;
	public static final int OP_TYPE_CLICK = 2;
	public static final int OP_TYPE_DOWNLOAD = 3;
	public static final int OP_TYPE_ACTION = 4;

	public static final int ADV_TYPE_ADWALL = 1;
	public static final int ADV_TYPE_WELCOME = 2;
	public static final int ADV_TYPE_CONNECT = 3;
	public static final int ADV_TYPE_INSIDE = 4;
	public static final int ADV_TYPE_RECOMMEND_WEB = 6;
	public static final int ADV_TYPE_RECOMMEND_APP = 6;
	public static final int ADV_TYPE_SPECIAL = 7;
}
