/*
 * Static file-system helpers that choose a cache directory based on external storage state, create
 * directory chains, write text files and delete whole trees. Exceptions are caught and printed
 * rather than thrown, so callers see failure only through return values or files that are missing.
 */
package com.torletor.readdog.helper;

import android.content.Context;
import android.os.Environment;

import com.torletor.readdog.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class FileUtils {

	public static String getCacheDirPath(Context context) {
		if (isSdCardMounted()) {
			return context.getExternalCacheDir().getPath();
		} else {
			return context.getCacheDir().getPath();
		}
	}

	public static boolean isSdCardMounted() {
		// Only the exact MEDIA_MOUNTED state counts, so read-only external storage makes this
		// false and getCacheDirPath uses internal storage.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Recurses up to the first existing ancestor, then creates one level on each return, so the
	 * whole chain ends up existing.
	 */
	public static String createDirIfAbsent(String path) {
		try {
			File base = new File(path);
			File parent = base.getParentFile();
			if (parent.exists()) {
				Logger.log("----- 创建文件夹" + base.getAbsolutePath());
				base.mkdir();
				// Only this branch rewrites path as absolute; when parents had to be created, the
				// input string is returned unchanged.
				path = base.getAbsolutePath();
			} else {
				createDirIfAbsent(parent.getAbsolutePath());
				Logger.log("----- 创建文件夹" + base.getAbsolutePath());
				base.mkdir();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * 保存文本信息
	 *
	 * @param dir
	 *            目标目录
	 * @param fileName
	 *            转存的文件名
	 * @param content
	 *            待写入文件内容
	 */
	public static void writeFile(String dir ,String fileName, String content) {
		try {
			File dirBase = new File(dir);
			boolean isDirectory = new File(Environment.getExternalStorageDirectory().getPath()+"/ReadDog").isDirectory();
			// A ReadDog path that is missing or is a plain file goes to deleteFile; this removes a
			// plain file, while a missing path just returns false.
			if (!isDirectory){
				deleteFile(new File(Environment.getExternalStorageDirectory().getPath()+"/ReadDog"));
			}
			if(!dirBase.exists()){
				dirBase.mkdirs();
			}
			// dir and fileName are joined with no separator, so dir must end with "/" (e.g.
			// bookDir + "1.txt"); an existing file is overwritten.
			FileOutputStream fout = new FileOutputStream(dir+fileName);
			// Closing the writer also closes fout; the text is encoded with the platform default
			// charset.
			try (OutputStreamWriter writer = new OutputStreamWriter(fout)) {
				writer.write(content);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除文件或文件夹
	 *
	 * @param file
	 */
	public static boolean deleteFile(File file) {
		return FileUtils.deleteRecursively(file);
	}

	/**
	 * 递归删除文件与目录   File.delete()只能直接删除文件，或删除"空"目录!!!
	 * 
	 * @param fileOrDirectory
	 * @return
	 */
	public static boolean deleteRecursively(File fileOrDirectory) {

		boolean bRet = false;
		try {
			if (fileOrDirectory != null && fileOrDirectory.isFile()) { // 基线条件(可选)
				bRet = fileOrDirectory.delete();

			} else if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {

				File[] childFile = fileOrDirectory.listFiles();
				// listFiles gives null for an I/O error, so a null or empty listing deletes the
				// directory directly.
				if (childFile == null || childFile.length == 0) {
					bRet = fileOrDirectory.delete();

				} else {
					// Children are removed first so the directory is empty before its own delete.
					// Their results are ignored, and the returned value reflects only this
					// top-level delete.
					for (int i = 0; i < childFile.length; i++) {
						deleteRecursively(childFile[i]);
					}
					bRet = fileOrDirectory.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bRet;
	}
}
