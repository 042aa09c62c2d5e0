package com.belvarex.android.coolfm.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

/**
 * An image downloader that runs on a different thread on the background via a
 * Thread created with Runnable. A CountDownLatch object must be supplied to
 * this class via the setter method before downloading can be initialized using
 * startDownload() method.
 * 
 */
public class ImageDownloader {

	private static final String TAG = ImageDownloader.class.getSimpleName();
	
	// URL of the image to be downloaded
	private String mImageUrl;

	// CountDownLatch object used
	private CountDownLatch mLatch;

	// Bitmap of the downloaded image
	private Bitmap mImageBitmap;

	/**
	 * This constructor takes only the image URL to download and follows the
	 * setLatch() method to set the CountDownLatch object.
	 * 
	 * @param imageUrl
	 *            - URL of the image to download
	 */
	public ImageDownloader(String imageUrl) {
		this.mImageUrl = imageUrl;
	}

	/**
	 * This method downloads the image with the help of another Thread using
	 * Runnable.
	 * 
	 * @throws UnsupportedOperationException
	 *             if a CountDownLatch object has not been set. There's a
	 *             preCheck() in place to do the checking.
	 */
	public void startDownload() throws UnsupportedOperationException {
		// preCheck runs before the thread is created, so a missing latch or a wrong count throws
		// here and no download starts.
		preCheck();
		new Thread(new DownloadBitmapWithRunnable(mImageUrl)).start();
	}

	/**
	 * This inner class serves mainly to execute the image download on a
	 * separate Thread but using Runnable.
	 * 
	 */
	private class DownloadBitmapWithRunnable implements Runnable {

		String mUrl;

		DownloadBitmapWithRunnable(String url) {
			this.mUrl = url;
		}

		@Override
		public void run() {
			mImageBitmap = downloadImage(mUrl);
			// This runs after mImageBitmap is assigned, even when the download failed and the
			// bitmap is null. Because of the latch's ordering guarantee, a caller returning from
			// await() sees the assigned value.
			mLatch.countDown();
		}

	}

	/**
	 * Helper method which facilitates downloading the image and returning it as
	 * a Bitmap.
	 * 
	 * @param imageUrl
	 *            - URL of the image to download
	 * @return Downloaded image as Bitmap
	 */
	private Bitmap downloadImage(String imageUrl) {
		Bitmap bitmap = null;
		// imageUrl must not be null. An empty string skips the request and returns null.
		if (imageUrl.equals("")) {
			Log.e(TAG, "Image URL is empty.");
		} else {
			try (InputStream is = (InputStream) new URL(imageUrl).getContent()) {
				// decodeStream returns null for data it cannot decode, so the result is null on
				// both failure paths.
				bitmap = BitmapFactory.decodeStream(is);
			} catch (Exception e) {
				Log.e(TAG, "Error downloading image");
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Makes sure a CountDownLatch has been set prior to starting the Thread
	 * execution by making sure the CountDownLatch is not null and that its
	 * count is 1.
	 * 
	 * @throws UnsupportedOperationException
	 *             - If the CountDownLatch is null or not equal to 1
	 */
	private void preCheck() throws UnsupportedOperationException {
		/*
		 * CountDownLatch must not be null and count must be 1 for this operation
		 * to work!
		 */
		Log.i(TAG, "Entered preCheck.");
		if (mLatch == null) {
			throw new UnsupportedOperationException(
					"CountDownLatch must not be null.");
		} else if (mLatch.getCount() > 1 || mLatch.getCount() < 1) {
			// The count must be exactly 1 to match the single countDown() in run(). With a larger
			// count, awaiting callers would never be released. With 0, they would return before
			// the bitmap was set.
			throw new UnsupportedOperationException(
					"CountDownLatch count must be 1.");
		}
	}

	/**
	 * Getter for the downloaded image as bitmap.
	 * 
	 * @return - The downloaded image as bitmap.
	 */
	public Bitmap getImageBitmap() {
		return mImageBitmap;
	}

	/**
	 * Getter for the CountDownLatch object currently used.
	 * 
	 * @return - The CountDownLatch object used.
	 */
	public CountDownLatch getLatch() {
		return mLatch;
	}

	/**
	 * Setter for the CountDownLatch object.
	 * 
	 * @param latch
	 *            - CountDownLatch object to set.
	 */
	public void setLatch(CountDownLatch latch) {
		this.mLatch = latch;
	}

}
