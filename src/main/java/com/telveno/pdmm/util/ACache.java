/*
 * Caches Serializable objects in files with an expiry time. put writes the expiry time, then the
 * object, into one file per key under the app cache dir. getAsObject reads the time first and
 * returns the object only while that time hasn't passed. Instances hold only the directory, so all
 * of them see the same entries.
 */
package com.telveno.pdmm.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 数据缓存
 * @description 对象序列化后存放在应用缓存目录下，每个key一个文件，文件头记录过期时间，过期后读取返回null并删除
 */
public class ACache {

	private File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	/**
	 * 获取缓存（缓存目录：应用缓存目录/ACache），数据都在文件里，同一目录的实例读写相同内容
	 */
	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	/**
	 * 保存对象
	 * @param key 键
	 * @param value 对象
	 * @param saveTime 保存时间，单位秒
	 */
	public void put(String key, Serializable value, int saveTime) {
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		ObjectOutputStream out = null;
		try {
			// Opening the file truncates it, so a put on an existing key replaces the old entry;
			// errors are only printed.
			out = new ObjectOutputStream(new FileOutputStream(new File(cacheDir, key)));
			// 先写过期时间，再写对象
			out.writeLong(System.currentTimeMillis() + saveTime * 1000L);
			out.writeObject(value);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读取对象，不存在、已过期或读取失败时返回null
	 * @param key 键
	 */
	public Object getAsObject(String key) {
		File file = new File(cacheDir, key);
		if (!file.exists()) {
			return null;
		}
		boolean remove = false;
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			long deadline = in.readLong();
			if (System.currentTimeMillis() > deadline) {
				remove = true;
				return null;
			}
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			remove = true;
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Expired or unreadable files are deleted after the stream closes, so the next read of
			// that key finds nothing.
			if (remove) {
				file.delete();
			}
		}
	}
}
