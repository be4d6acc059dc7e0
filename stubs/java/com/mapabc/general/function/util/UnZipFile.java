// Stand-in for the mapabc library's UnZipFile (library not available): extracts a zip into a folder, keeping its folders.
package com.mapabc.general.function.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mapabc.general.function.zip.ObserverUnZipFileOver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnZipFile implements Runnable {
	/** The folder the zip goes into. */
	public String zipTerminal;
	private final ObserverUnZipFileOver observer;
	private final String zipPath;

	public UnZipFile(ObserverUnZipFileOver observer, Context context, String zipPath, String destDir) {
		this.observer = observer;
		this.zipPath = zipPath;
		this.zipTerminal = destDir;
	}

	/** Every caller passes false; this stand-in shows no dialog. */
	public void setShowDialog(boolean show) {
	}

	@Override
	public void run() {
		boolean ok;
		try (ZipFile zip = new ZipFile(zipPath)) {
			String root = new File(zipTerminal).getCanonicalPath() + File.separator;
			byte[] buf = new byte[8192];
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				File out = new File(root, entry.getName());
				if (!out.getCanonicalPath().startsWith(root)) {
					throw new IOException("entry outside the folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
					for (int n; (n = in.read(buf)) != -1;) {
						os.write(buf, 0, n);
					}
				}
			}
			ok = true;
		} catch (IOException e) {
			e.printStackTrace();
			ok = false;
		}
		final boolean result = ok;
		new Handler(Looper.getMainLooper()).post(() -> observer.unZipFileOver(result));
	}
}
