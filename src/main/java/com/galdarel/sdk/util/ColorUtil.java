/*
 * Returns fixed ARGB colors; the two black variants carry partial alpha for translucent
 * backgrounds.
 */
package com.galdarel.sdk.util;

/** 界面颜色 */
public class ColorUtil {
	public static int buildBlue() { return 0xff0086ff; }
	public static int buildWhite() { return 0xffffffff; }
	public static int buildYellow() { return 0xffffa200; }
	public static int buildGrey() { return 0xff999999; }
	public static int buildBlackTrans70() { return 0xb3000000; }
	public static int buildBlackTrans90() { return 0xe6000000; }
}
