/*
 * Province record whose equality and hash code both depend only on adcode. Two entries with the
 * same adcode collapse into one in hash-based collections.
 */
package com.autonavi.smartcd.model;

public class TopProvince {
	public String name;
	
	public int adcode;
	
	public String gridId;
	
	public short status;
	
	public int dataSize;
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof TopProvince) {
			return ((TopProvince)o).adcode == adcode;
		} else {
			// o is not a TopProvince here, so Object.equals always returns false.
			return super.equals(o);
		}
	}

	@Override
	public int hashCode() {
		return adcode;
	}

	@Override
	public String toString() {
		return "TopProvince [name=" + name + ", adcode=" + adcode + ", gridId="
				+ gridId + ", status=" + status + ", dataSize=" + dataSize
				+ "]";
	}
}
