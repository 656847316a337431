/*
 * Hands out streams for named files in a "buffer" folder under the app cache directory, through
 * one shared instance. init must run first, since mDir stays null until then.
 */
package com.RalveRix.File;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class CacheFileMgr {

	private static CacheFileMgr instance = new CacheFileMgr();
	private File mDir;

	public static CacheFileMgr instance() {
		return instance;
	}

	public synchronized void init(Context context) {
		mDir = new File(context.getCacheDir(), "buffer");
		mDir.mkdirs();
	}

	public FileOutputStream getOutputStream(String name) throws FileNotFoundException {
		return new FileOutputStream(new File(mDir, name));
	}

	/**
	 * Returns null instead of throwing when the named file does not exist.
	 */
	public FileInputStream getInputStream(String name) throws FileNotFoundException {
		File f = new File(mDir, name);
		return f.exists() ? new FileInputStream(f) : null;
	}
}
