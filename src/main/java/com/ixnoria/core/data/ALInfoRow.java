/*
 * A name with two coordinate pairs and four compass bounds, all in millionths of a degree.
 */
package com.ixnoria.core.data;

public class ALInfoRow {
	public String bName = null;
	public int googleLatE6;
	public int googleLngE6;
	public int googleNorthE6;
	public int googleEastE6;
	public int googleSouthE6;
	public int googleWestE6;
	public int myResultLatE6;
	public int myResultLngE6;
}
