package com.belvarex.android.coolfm.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageCache {

	private static final String TAG = ImageCache.class.getSimpleName();

	private LruCache<String, Bitmap> mMemoryCache;
	private File mDiskCacheDir;
	private Map<String, Bitmap> mPendingWrites = new ConcurrentHashMap<>();

	public ImageCache(ImageCacheParams cacheParams) {
		mDiskCacheDir = cacheParams.mDiskCacheDir;
		mMemoryCache = new LruCache<String, Bitmap>(cacheParams.mMemCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	public Bitmap getBitmapFromMemCache(String data) {
		return mMemoryCache.get(data);
	}

	public Bitmap getBitmapFromDiskCache(String data) {
		File file = getDiskCacheFile(data);
		Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		if (bitmap != null) {
			mMemoryCache.put(data, bitmap);
		}
		return bitmap;
	}

	public void addBitmapToCache(String data, Bitmap bitmap) {
		mMemoryCache.put(data, bitmap);
		mPendingWrites.put(data, bitmap);
	}

	public void flush() {
		if (!mDiskCacheDir.isDirectory() && !mDiskCacheDir.mkdirs()) {
			Log.e(TAG, "Cannot create " + mDiskCacheDir);
			return;
		}
		for (String data : mPendingWrites.keySet()) {
			Bitmap bitmap = mPendingWrites.remove(data);
			OutputStream out = null;
			try {
				out = new FileOutputStream(getDiskCacheFile(data));
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (IOException e) {
				Log.e(TAG, "flush - " + e);
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					Log.e(TAG, "flush - " + e);
				}
			}
		}
	}

	public void close() {
		flush();
		mMemoryCache.evictAll();
	}

	private File getDiskCacheFile(String data) {
		return new File(mDiskCacheDir, Integer.toHexString(data.hashCode()));
	}

	public static class ImageCacheParams {

		private File mDiskCacheDir;
		private int mMemCacheSize;

		public ImageCacheParams(Context context, String diskCacheDirectoryName) {
			mDiskCacheDir = new File(context.getCacheDir(), diskCacheDirectoryName);
		}

		public void setMemCacheSizePercent(float percent) {
			mMemCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}
