/*
 * Builds storage paths in static fields at class load, so AppContext.init must already have run;
 * later storage changes do not update them.
 */
package com.torletor.readdog.storage;

import android.os.Environment;

import com.torletor.readdog.helper.AppContext;
import com.torletor.readdog.helper.FileUtils;

public class StoragePaths {
	public static String cacheDir = FileUtils.getCacheDirPath(AppContext.getContext())
			+ "/cache";
	public static String collectDir = FileUtils.getCacheDirPath(AppContext.getContext())
			+ "/collect";
	/**
	 * The trailing "/" lets callers append file names directly, as writeFile expects.
	 */
	public static String bookDir = cacheDir + "/book/";
	public static String epubDir = cacheDir + "/epub";
	public static String chmDir = cacheDir + "/chm";

	public static String readDogBookDir = Environment.getExternalStorageDirectory().getPath() + "/ReadDog" + "/book/";
}
