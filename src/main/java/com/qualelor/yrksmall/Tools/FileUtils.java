/*
 * Chooses a cache directory and exposes its absolute path. It uses the given path when external
 * storage reports mounted, and the app's internal cache directory otherwise, creating the
 * directory and any missing parents when absent.
 */
package com.qualelor.yrksmall.Tools;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class FileUtils {

	private File mCacheDir;  // 定义缓存文件

	public FileUtils(Context context, String cacheDir) {
		// 判断手机内存卡存在并可用
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			// java.io.File resolves a relative cacheDir against the process working directory.
			mCacheDir = new File(cacheDir);
		} else {
			// 内存卡不存在或不可用，设置缓存文件路径为系统缓存路径
			mCacheDir = context.getCacheDir();
			Log.e("cacheDir", mCacheDir.getAbsolutePath());
		}
		if (!mCacheDir.exists()) {
			mCacheDir.mkdirs();
		}
		Log.e("cacheDir", mCacheDir.getAbsolutePath()); 
	}

	public String getCacheDir() {
		return mCacheDir.getAbsolutePath();
	}
}
