// Stand-in for the mapabc library's FileManager (library not available): writes text to a file.
package com.mapabc.general.function.file;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public final class FileManager {
	private FileManager() {
	}

	/** Writes text to path, or appends it when append is true; makes the parent folders. */
	public static void writeFileData(String path, String text, boolean append) throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try (Writer w = new FileWriter(file, append)) {
			w.write(text);
		}
	}
}
