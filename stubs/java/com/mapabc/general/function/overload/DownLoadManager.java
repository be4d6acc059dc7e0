// Stand-in for the mapabc library's DownLoadManager (library not available): HTTP download of url into destPath.
package com.mapabc.general.function.overload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadManager {
	public volatile int progress;
	public volatile long fileLength;
	/** Either set true stops the download; a stopped download reports nothing more. */
	public volatile boolean interceptFlag, isCancel;
	private volatile long count;
	private final ObserverDownLoadFileOver observer;
	private final String url, destPath;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public DownLoadManager(Context context, ObserverDownLoadFileOver observer, String url, String destPath) {
		this.observer = observer;
		this.url = url;
		this.destPath = destPath;
	}

	public long getCurrentCount() {
		return count;
	}

	/** Starts the download on its own thread. */
	public void checkUpdateInfo() {
		new Thread(this::download, "DownLoadManager").start();
	}

	private void download() {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(30000);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				report(104);
				return;
			}
			fileLength = con.getContentLengthLong();
			File dir = new File(destPath).getAbsoluteFile().getParentFile();
			dir.mkdirs();
			if (fileLength > dir.getUsableSpace()) {
				report(102);
				return;
			}
			try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(destPath)) {
				byte[] buf = new byte[8192];
				int n;
				while (!interceptFlag && !isCancel && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					count += n;
					int p = fileLength > 0 ? (int) (count * 100 / fileLength) : 0;
					if (p != progress || fileLength <= 0) {
						progress = p;
						report(107);
					}
				}
			}
			if (!interceptFlag && !isCancel) {
				progress = 100;
				report(103);
			}
		} catch (IOException e) {
			report(105);
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	private void report(final int code) {
		handler.post(() -> observer.downLoadFileOver(code));
	}
}
