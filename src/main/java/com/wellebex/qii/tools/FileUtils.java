/*
 * Serves one shared instance over a single properties file. Only commit touches the file for
 * writing: it rereads the file, applies the queue and rewrites every key. getAll always reads
 * straight from the file, so queued values stay invisible to it until commit has run.
 */
package com.wellebex.qii.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import android.os.Environment;

/**
 * SD卡上的 key=value 配置文件, 清除应用数据后仍保留. 写入在 commit 时才保存.
 */
public class FileUtils {

	private static FileUtils instance;

	private File mFile;
	/**
	 * Holds queued changes by key. A null value queues removal of that key, and a repeated key
	 * keeps only its last value.
	 */
	private HashMap<String, String> mPending = new HashMap<String, String>();

	private FileUtils(File file) {
		mFile = file;
	}

	public static synchronized FileUtils getInstance() {
		if (instance == null) {
			instance = new FileUtils(new File(Environment.getExternalStorageDirectory(), "qii/qii_config.properties"));
		}
		return instance;
	}

	public Map<String, String> getAll() {
		Properties props = load();
		Map<String, String> all = new HashMap<String, String>();
		for (String key : props.stringPropertyNames()) {
			all.put(key, props.getProperty(key));
		}
		return all;
	}

	public void write(String key, String value) {
		mPending.put(key, value);
	}

	public synchronized void commit() {
		// Reloading first keeps the keys already in the file that are not being changed now.
		Properties props = load();
		for (Map.Entry<String, String> entry : mPending.entrySet()) {
			if (entry.getValue() == null) {
				props.remove(entry.getKey());
			} else {
				props.setProperty(entry.getKey(), entry.getValue());
			}
		}
		// The queue is cleared before the write, so queued values are gone even if storing fails.
		mPending.clear();
		FileOutputStream out = null;
		try {
			mFile.getParentFile().mkdirs();
			out = new FileOutputStream(mFile);
			props.store(out, null);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}

	private Properties load() {
		Properties props = new Properties();
		if (mFile.exists()) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(mFile);
				props.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
				}
			}
		}
		return props;
	}
}
