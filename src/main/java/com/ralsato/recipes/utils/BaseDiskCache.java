package com.ralsato.recipes.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Disk cache keeping one file per key in a folder of the app's cache directory.
 */
public class BaseDiskCache implements DiskCache {

	/**
	 * cleanup deletes the oldest files until the folder holds no more than this.
	 */
	private static final long MAX_SIZE = 10 * 1024 * 1024;

	private File cacheDir;

	public BaseDiskCache(Context context) {
		this(context, "data");
	}

	/**
	 * A cache in its own folder, so ImageLoader's files and the tasks' files are kept apart.
	 */
	BaseDiskCache(Context context, String folder) {
		cacheDir = new File(context.getCacheDir(), folder);
		// The result is not checked; store calls mkdirs again before writing, so a removed folder
		// is made again.
		cacheDir.mkdirs();
	}

	public boolean exists(String key) {
		return getFile(key).exists();
	}

	public InputStream getInputStream(String key) throws IOException {
		return new BufferedInputStream(new FileInputStream(getFile(key)));
	}

	public void invalidate(String key) {
		getFile(key).delete();
	}

	public File getFile(String key) {
		// The key is used as the file name as it stands, so it must not hold a path separator.
		return new File(cacheDir, key);
	}

	/**
	 * Copies the whole stream to a temporary file and then renames it over the key's file, so a
	 * reader never sees a half-written entry. The stream is closed.
	 */
	public void store(String key, InputStream bufferedInStream) {
		File temp = null;
		try {
			cacheDir.mkdirs();
			// The temp file is created in the cache folder itself, so the rename below stays on
			// one file system.
			temp = File.createTempFile("tmp", null, cacheDir);
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = bufferedInStream.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
				bufferedInStream.close();
			}
			// When the rename fails, the temp file is dropped and any older entry under the key is
			// left as it was.
			if (!temp.renameTo(getFile(key))) {
				temp.delete();
			}
		} catch (IOException e) {
			Log.e("BaseDiskCache", "Could not store " + key, e);
			if (temp != null) {
				temp.delete();
			}
		}
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	public void cleanup() {
		File[] files = cacheDir.listFiles();
		if (files == null) {
			return;
		}
		long size = 0;
		for (File file : files) {
			size += file.length();
		}
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		// With files of 4, 4 and 5 MB (13 MB), oldest first, only the first is deleted, which
		// leaves 9 MB.
		for (int i = 0; i < files.length && size > MAX_SIZE; i++) {
			size -= files[i].length();
			files[i].delete();
		}
	}
}
