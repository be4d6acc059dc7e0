// Stand-in for the mapabc library's unzip observer (library not available): told whether UnZipFile succeeded.
package com.mapabc.general.function.zip;

public interface ObserverUnZipFileOver {
	/** Called on the main thread. */
	void unZipFileOver(boolean ok);
}
