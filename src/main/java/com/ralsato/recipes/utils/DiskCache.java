package com.ralsato.recipes.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * A general interface for disc cache implementation.
 */
public interface DiskCache {
	/**
	 * Check if file presents in the disc cache.
	 * 
	 * @param key - The key of file (typically the Url)
	 * @return true if the file exists, false otherwise.
	 */
	public boolean exists(String key);

	/**
	 * Opens the cached file for reading.
	 * @param key - The key of file (typically the Url)
	 * @return InputStream - InputStream of the cached file
	 */
	public InputStream getInputStream(String key) throws IOException;

	/**
	 * Invalidates given file.
	 * 
	 * @param key - The key of file (typically the Url)
	 */
	public void invalidate(String key);

	/**
	 * Retrieve the full File based on the given key.
	 * 
	 * @param key - They key of the file (typically the url)
	 * @return File - A file
	 */
	public File getFile(String key);

	/**
	 * Stores an inputstream in the disk cache.
	 * @param key The key of the file (typically the url)
	 * @param bufferedInStream The file content to be cached.
	 */
	public void store(String key, InputStream bufferedInStream);

	/**
	 * Remove all files from the disk cache.
	 */
	public void clear();

	/**
	 * Cleans up the cache.
	 */
	public void cleanup();
}
