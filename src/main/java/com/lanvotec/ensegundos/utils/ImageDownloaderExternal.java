/*
 * download tags the view first, then either takes the bitmap from the lazily created ImageCache or
 * starts a BitmapDownloaderTask. The task fetches and decodes on a background thread. Back on the
 * UI thread, it caches the result and shows it only if the view still carries the same url tag.
 * One cache, built from the application context, serves all later downloads by this instance.
 */
package com.lanvotec.ensegundos.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

/**
 * Puts a remote image into an ImageView: from ImageCache when it holds it, otherwise downloaded in
 * the background and cached. The view is tagged with its url, so a row reused for another news
 * item never gets the earlier item's image.
 */
public class ImageDownloaderExternal {
	private static final String TAG = "ImageDownloaderExternal";
	private ImageCache imageCache;

	public void download(String url, ImageView imageView) {
		if (imageCache == null) {
			// The application context keeps the cache from holding on to the first view's
			// activity.
			imageCache = new ImageCache(imageView.getContext().getApplicationContext());
		}
		imageCache.resetPurgeTimer();
		// The tag is set before the lookup, so a task still running for an earlier url sees a
		// mismatch and leaves the view alone.
		imageView.setTag(url);
		Bitmap bitmap = imageCache.getBitmapFromCache(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			new BitmapDownloaderTask(imageView).execute(url);
		}
	}

	private class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		/**
		 * A weak reference lets a closed screen's view be collected while its download is still
		 * pending.
		 */
		private final WeakReference<ImageView> imageViewReference;
		private String url;

		BitmapDownloaderTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			url = params[0];
			try (InputStream in = new URL(url).openStream()) {
				return BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				Log.e(TAG, url + ": " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			imageCache.addBitmapToCache(url, bitmap);
			ImageView imageView = imageViewReference.get();
			// Calling equals on url means a view with a null tag simply fails the test.
			if (bitmap != null && imageView != null && url.equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
