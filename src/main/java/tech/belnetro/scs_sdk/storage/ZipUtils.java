/*
 * Zips a file or folder into the SDK temp folder on external storage and unzips archives beside
 * themselves. zipFile returns the archive path, or null when zip4j fails. unzipFile first checks
 * with java.util.zip that every entry resolves inside the archive's folder. Only then does it
 * extract with zip4j and, if asked, delete the archive.
 */
package tech.belnetro.scs_sdk.storage;

import android.os.Environment;


import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

	public static String zipPath(String path) {
		return zipFile(new File(path));
	}

	public static String zipFile(File file) {
		String zipFile = null;
		
		try {
			zipFile = zipToCache(file);
		} catch (ZipException e) {
			e.printStackTrace();
		}
		
		return zipFile;
	}
	
	private static String zipToCache(File from) throws ZipException {
		String tmpCacheDir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Android/data/SCS_SDK/tmp";
		
		File dir = new File(tmpCacheDir);
		if(!dir.exists())
			dir.mkdirs();
		
		// The archive is named after the source plus ".zip", for example "photos" becomes
		// ".../tmp/photos.zip"; PutRequest deletes files in this folder after uploading them.
		String zipPath = tmpCacheDir + "/" +
				from.getName() + ".zip";
		
		net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(zipPath);

		ZipParameters parameters = new ZipParameters();
		// Uses standard deflate at normal level with no encryption.
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
		parameters.setEncryptFiles(false);
		
		if(from.isDirectory())
			zipFile.addFolder(from.getAbsolutePath(), parameters);
		else
			zipFile.addFile(from, parameters);
		
		return zipPath;
	}
	
	public static boolean unzipFile(File file, boolean delete){
		try {
			// All entries are checked before anything is extracted, and extraction is refused if
			// any entry would land outside the archive's folder.
			if (!entriesStayInside(file, file.getAbsoluteFile().getParentFile()))
				return false;
			net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(file.getAbsoluteFile());
			zipFile.extractAll(file.getParent());
			if(delete)
				file.delete();
		} catch (ZipException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private static boolean entriesStayInside(File archive, File dir) throws IOException {
		String basePath = dir.getCanonicalPath();
		// The trailing separator stops a sibling from passing the prefix test: with base
		// "/data/cache", a target "/data/cache2/x" fails because it does not start with
		// "/data/cache/".
		String base = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		ZipFile zip = new ZipFile(archive);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				String target = new File(dir, entries.nextElement().getName()).getCanonicalPath();
				// A target equal to the folder itself is accepted, as happens for an entry such as
				// "./".
				if (!target.equals(basePath) && !target.startsWith(base))
					return false;
			}
		} finally {
			// Closed in finally, so it is also closed when the check returns early.
			zip.close();
		}
		return true;
	}
	
}
