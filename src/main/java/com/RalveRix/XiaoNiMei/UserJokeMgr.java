/*
 * Saves and restores this object with Java object serialization to a file the caller gives.
 */
package com.RalveRix.XiaoNiMei;

import com.RalveRix.ZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 用户自己的段子池，序列化保存在文件中
 */
public class UserJokeMgr implements Serializable {

	private static final long serialVersionUID = 1L;
	private final static String TAG = "UserJokeMgr";

	/**
	 * 从文件读取；文件不存在或读取失败时返回空的段子池
	 */
	public static UserJokeMgr readFromFile(File file) {
		// A missing file, an I/O or class error, or a failed cast all end in a new, empty
		// instance. The stream is closed in finally once it has opened.
		if (file.exists()) {
			try {
				ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
				try {
					return (UserJokeMgr) ois.readObject();
				} finally {
					ois.close();
				}
			} catch (Exception e) {
				ZLog.e(TAG, "readFromFile " + file, e);
			}
		}
		return new UserJokeMgr();
	}

	public void saveToFile(File file) {
		try {
			// Opening the stream replaces any earlier file content. Errors are only logged, never
			// rethrown.
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(this);
			oos.close();
		} catch (Exception e) {
			ZLog.e(TAG, "saveToFile " + file, e);
		}
	}
}
