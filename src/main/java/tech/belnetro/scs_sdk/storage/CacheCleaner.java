/*
 * Deletes files last modified before a given date from a cache directory tree. Directories left
 * empty are removed, and the cache directory itself is deleted once nothing remains in it. The
 * second overload skips top-level entries whose names are in the excluded list; exclusion applies
 * only to the directory's direct children.
 */
package tech.belnetro.scs_sdk.storage;

import java.io.File;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class CacheCleaner {

	public static boolean clearCache(File cacheDir, Date olderThan) {
		if (cacheDir.exists() && cacheDir.isDirectory()
				&& cacheDir.listFiles() != null) {
			File[] files = cacheDir.listFiles();
			for (File file : files) {
				try {
					deleteOlderThan(file, olderThan);
				} catch (ParseException e) {
					e.printStackTrace();
					// A ParseException stops the cleaning at once and returns false.
					return false;
				}
			}
			if (cacheDir.listFiles().length == 0) {
				return cacheDir.delete();
			}
			return true;
		}
		// Returns false when the directory is missing, is not a directory or cannot be listed.
		return false;
	}
	
	public static boolean clearCache(File cacheDir, Date olderThan,
			List<String> excluded) {
		if (cacheDir.exists() && cacheDir.isDirectory()
				&& cacheDir.listFiles() != null) {
			File[] files = cacheDir.listFiles();
			for (File file : files) {
				// Compares the bare file name, not its path.
				if(!excluded.contains(file.getName()))
					try {
						deleteOlderThan(file, olderThan);
					} catch (ParseException e) {
						e.printStackTrace();
						return false;
					}
			}
			if (cacheDir.listFiles().length == 0) {
				return cacheDir.delete();
			}
			return true;
		}
		return false;
	}

	private static void deleteOlderThan(File fileOrDirectory,
			Date olderThan) throws ParseException {

		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles())
				deleteOlderThan(child, olderThan);
			// A directory is removed only if every child in it was deleted.
			if (fileOrDirectory.listFiles().length == 0)
				fileOrDirectory.delete();
		} else {
			Date fileModified = new Date(fileOrDirectory.lastModified());
			// The test is strict, so a file modified exactly at olderThan is kept.
			if (olderThan.after(fileModified))
				fileOrDirectory.delete();
		}
	}
}
