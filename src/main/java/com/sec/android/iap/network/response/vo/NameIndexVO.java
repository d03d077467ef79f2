/*
 * Plain public pair of a name, null by default, and an index, 0 by default.
 */
package com.sec.android.iap.network.response.vo;

/**
 * Holds a name and an index.
 */
public class NameIndexVO {
	public String name = null;
	public int index = 0;
}
