package com.belvarex.android.coolfm.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;

public class ImageFetcher {

	private static final String TAG = ImageFetcher.class.getSimpleName();

	private int mImageWidth;
	private int mImageHeight;
	private int mLoadingImage;
	private ImageCache mImageCache;
	private volatile boolean mExitTasksEarly = false;
	private boolean mPauseWork = false;
	private final Object mPauseWorkLock = new Object();
	private final Map<ImageView, String> mWantedData = new WeakHashMap<>();

	public ImageFetcher(Context context, int imageSize) {
		this(context, imageSize, imageSize);
	}

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}

	public void setLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		mImageCache = new ImageCache(cacheParams);
	}

	public void loadImage(String data, ImageView imageView) {
		mWantedData.put(imageView, data);
		Bitmap bitmap = (data == null || mImageCache == null) ? null : mImageCache.getBitmapFromMemCache(data);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(mLoadingImage);
			if (data != null) {
				new BitmapWorkerTask(data, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork) {
				mPauseWorkLock.notifyAll();
			}
		}
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
		setPauseWork(false);
	}

	public void flushCache() {
		final ImageCache imageCache = mImageCache;
		if (imageCache != null) {
			AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					imageCache.flush();
				}
			});
		}
	}

	public void closeCache() {
		final ImageCache imageCache = mImageCache;
		mImageCache = null;
		if (imageCache != null) {
			AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					imageCache.close();
				}
			});
		}
	}

	private Bitmap processBitmap(String data) {
		ImageDownloader imageDownloader = new ImageDownloader(data);
		CountDownLatch latch = new CountDownLatch(1);
		imageDownloader.setLatch(latch);
		imageDownloader.startDownload();
		try {
			latch.await();
		} catch (InterruptedException e) {
			Log.e(TAG, "processBitmap - " + e);
			return null;
		}
		Bitmap bitmap = imageDownloader.getImageBitmap();
		if (bitmap == null) {
			return null;
		}
		float scale = Math.max((float) mImageWidth / bitmap.getWidth(),
				(float) mImageHeight / bitmap.getHeight());
		if (scale < 1) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		}
		return bitmap;
	}

	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {

		private final String mData;
		private final WeakReference<ImageView> mImageViewReference;
		private final ImageCache mTaskImageCache = mImageCache;

		BitmapWorkerTask(String data, ImageView imageView) {
			mData = data;
			mImageViewReference = new WeakReference<>(imageView);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			synchronized (mPauseWorkLock) {
				while (mPauseWork && !isCancelled()) {
					try {
						mPauseWorkLock.wait();
					} catch (InterruptedException e) {
						return null;
					}
				}
			}
			if (mExitTasksEarly) {
				return null;
			}
			Bitmap bitmap = mTaskImageCache == null ? null : mTaskImageCache.getBitmapFromDiskCache(mData);
			if (bitmap == null) {
				bitmap = processBitmap(mData);
				if (bitmap != null && mTaskImageCache != null) {
					mTaskImageCache.addBitmapToCache(mData, bitmap);
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			ImageView imageView = mImageViewReference.get();
			if (bitmap != null && !mExitTasksEarly && imageView != null
					&& mData.equals(mWantedData.get(imageView))) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
