/*
 * Holds just the current account's username in a public field.
 */
package com.galdarel.sdk.data;

/** 当前帐号属性 */
public class PropertiesInfo {
	public String username;
}
