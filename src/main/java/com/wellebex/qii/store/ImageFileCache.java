/*
 * Stores text and PNG images as files in one external-storage folder, which the constructor
 * creates. It also evicts entries from an image loader's disk and memory caches. Image file names
 * come from md5, which strips the web-page prefix so that a page and its bare url share one file.
 * I/O errors are logged, not thrown: missing files and read errors give '' or null,
 * saveUserBitmapWithMd5 gives null, and saveFile just stops.
 */
package com.wellebex.qii.store;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;

/**
 * SD卡上的文件缓存: 文本缓存按文件名, 图片按key(网址)的MD5
 */
public class ImageFileCache {

	/** 收藏的网页以此前缀加网址保存, 图标则按网址保存 */
	private static final String WEB_LIGHT_PREFIX = "gmu://web_light?startPage=";

	private File mCacheDir;

	public ImageFileCache() {
		mCacheDir = new File(Environment.getExternalStorageDirectory(), "qii/cache");
		// The result of mkdirs is ignored. It is false when the folder already exists, and
		// construction goes on either way.
		mCacheDir.mkdirs();
	}

	/**
	 * 读取文本缓存, 没有时为 ""
	 */
	public String readLocalCacheFile(String name) {
		File file = new File(mCacheDir, name);
		if (!file.exists()) {
			return "";
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			close(in);
		}
	}

	/**
	 * 保存文本缓存
	 */
	public void saveFile(String data, String name) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(mCacheDir, name));
			out.write(data.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * 按key的MD5保存图片, 返回文件路径, 失败时为 null (没有图片, 如未绘制过的视图的 drawing cache, 也为 null)
	 */
	public String saveUserBitmapWithMd5(Bitmap bitmap, String key) {
		if (bitmap == null) {
			return null;
		}
		// The same key always maps to the same file, so saving again overwrites the earlier image.
		File file = new File(mCacheDir, md5(key));
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the encoder ignores the quality argument of 100.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(out);
		}
	}

	/**
	 * 按key的MD5取图片, 没有时为 null
	 */
	public Bitmap getImageByMd5(String key) {
		File file = new File(mCacheDir, md5(key));
		return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	public boolean deleteFile(String path) {
		return new File(path).delete();
	}

	/**
	 * 从图片加载器的缓存中删除用户头像, keepUserPic 时保留
	 */
	public void deleteCacheUserImgFile_new(ImageLoader imageLoader, String url, boolean keepUserPic) {
		if (!keepUserPic) {
			deleteCacheImgFile_new(imageLoader, url);
		}
	}

	/**
	 * 从图片加载器的磁盘及内存缓存中删除图片
	 */
	public void deleteCacheImgFile_new(ImageLoader imageLoader, String url) {
		DiscCacheUtil.removeFromCache(url, imageLoader.getDiscCache());
		MemoryCacheAware<String, Bitmap> memoryCache = imageLoader.getMemoryCache();
		// The keys are copied into a new list first, so removing entries does not disturb the
		// loop. Every key that begins with the url is dropped, which covers several entries stored
		// for one image.
		for (String key : new ArrayList<String>(memoryCache.keys())) {
			if (key.startsWith(url)) {
				memoryCache.remove(key);
			}
		}
	}

	private static String md5(String key) {
		if (key.startsWith(WEB_LIGHT_PREFIX)) {
			key = key.substring(WEB_LIGHT_PREFIX.length());
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			// Signum 1 keeps the digest positive, and %032x pads it with leading zeros, so the
			// name is always 32 hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			return String.valueOf(key.hashCode());
		}
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
		}
	}
}
