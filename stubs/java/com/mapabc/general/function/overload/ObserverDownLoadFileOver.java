// Stand-in for the mapabc library's download observer (library not available): receives DownLoadManager's codes.
package com.mapabc.general.function.overload;

public interface ObserverDownLoadFileOver {
	/** 102 no space, 103 done, 104 HTTP error, 105 I/O error, 107 progress; on the main thread. */
	void downLoadFileOver(int code);
}
