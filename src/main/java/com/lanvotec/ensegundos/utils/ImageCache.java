/*
 * Three-level bitmap cache: a hard LRU map holding at most ten bitmaps, a map of soft references
 * the garbage collector may clear, and JPEG files in a cache directory named from the key's hash
 * code. Lookups try the levels in that order, and a disk hit is put back into the hard map.
 * Bitmaps pushed out of the hard map drop to the soft map and are written to disk. A
 * handler-posted task can empty both memory levels after a delay, and clearCache also deletes the
 * files.
 */
package com.lanvotec.ensegundos.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageCache {
	private static final String TAG = "JZCinema.ImageCache";
	private static final int HARD_CACHE_CAPACITY = 10;
	/**
	 * 20 * 60 * 1000 = 1,200,000 ms, that is twenty minutes.
	 */
	private static final int DELAY_BEFORE_PURGE = 20 * 60 * 1000;
	private final Context context;
	private final File location;
	private static final String EXTENSION = ".jpg";
	private static HashMap<String, Bitmap> sHardBitmapCache;
	private final ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache;
	private final Handler purgeHandler;
	private final Runnable purger;

	public ImageCache(Context context) {
		this.context = context;
		this.location = this.getLocalCacheDir(context);
		// access-ordered LRU; evicted entries move to the soft cache and to disk
		sHardBitmapCache = new LinkedHashMap<String, Bitmap>(5, 0.75F, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
				// Called after each put; the eleventh distinct key raises the size to 11, so the
				// least recently accessed entry is copied to the soft map and to disk and then
				// removed.
				if (this.size() > HARD_CACHE_CAPACITY) {
					ImageCache.this.sSoftBitmapCache.put(eldest.getKey(),
							new SoftReference<Bitmap>(eldest.getValue()));
					ImageCache.this.writeThirdLevel(eldest.getKey(), eldest.getValue());
					return true;
				} else {
					return false;
				}
			}

		};
		this.sSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(5);
		// The no-argument Handler binds to the looper of the constructing thread, so the cache
		// must be built on a thread with a looper, such as the main thread, and the purge runs
		// there.
		this.purgeHandler = new Handler();
		this.purger = new Runnable() {
			public void run() {
				ImageCache.this.clearHashMapCache();
			}
		};
	}

	public void writeThirdLevel(String id, Bitmap value) {
		// Files are named by the key's String hash code plus .jpg; an existing file is never
		// rewritten, so a newer bitmap for the same key lives only in memory.
		String key = String.valueOf(id.hashCode());
		File file = new File(this.location + "/" + key + EXTENSION);
		if (!file.exists()) {
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(this.location + "/" + key + EXTENSION);
				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
				// Quality 100; an IOException is only logged, leaving the bitmap in the memory
				// levels alone.
				value.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
				bufferedOutputStream.flush();
				bufferedOutputStream.close();
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}
	
	private File getLocalCacheDir(Context context) {
		File cacheDir;
		// External storage is used while it is mounted, otherwise the app's internal cache
		// directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.jzinema/cache/");
		} else {
			cacheDir = context.getCacheDir();
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return cacheDir;
	}
	
	public void addBitmapToCache(String id, Bitmap bitmap) {
		if (bitmap != null) {
			synchronized (sHardBitmapCache) {
				sHardBitmapCache.put(id, bitmap);
			}
		}
	}
	
	public void addBitmapToPersistentStorage(String url, Bitmap bitmap) {
		if (bitmap != null) {
			writeThirdLevel(url, bitmap);
		}
	}
	
	public Bitmap getBitmapFromCache(String id) {
		Bitmap bitmap = null;
		if (id == null) {
			Log.d(TAG, "the passed url was null. WTF!");
		} else {
			synchronized (sHardBitmapCache) {
				bitmap = sHardBitmapCache.get(id);
				if (bitmap != null) {
					// Removing and re-inserting moves the entry to the most recently used end, so
					// it is evicted last.
					sHardBitmapCache.remove(id);
					sHardBitmapCache.put(id, bitmap);
					Log.d(TAG, "Got hit on first level (hard) cache for cover " + id);
					return bitmap;
				}
			}
			SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(id);
			if (bitmapReference != null) {
				bitmap = bitmapReference.get();
				if (bitmap != null) {
					Log.d(TAG, "Got hit on second level (soft) cache for cover " + id);
					return bitmap;
				}
				// A cleared reference is dropped and the lookup falls through to disk.
				sSoftBitmapCache.remove(id);
				Log.d(TAG, "Cover  was garbage collected from second level (soft) cache " + id);
			}
			String key = String.valueOf(id.hashCode());
			File file = new File(this.location + "/" + key + EXTENSION);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				if (bitmap != null) {
					Log.d(TAG, "Got hit on third level (persisted) cache, adding to first level (hard) cache for cover "
							+ id);
					synchronized (sHardBitmapCache) {
						// This put can itself evict another entry down to the soft map and disk.
						sHardBitmapCache.put(id, bitmap);
					}
					return bitmap;
				}
			}
			Log.d(TAG, "No hit on any level of cache for cover " + id);
		}
		return null;
	}
	
	/**
	 * Empties both in-memory levels, then returns how many cache files were actually deleted (none
	 * when the cache directory can't be listed).
	 */
	public int clearCache() {
		this.clearHashMapCache();
		int deletedFiles = 0;
		// The directory is worked out again here, so a change in external storage state since
		// construction can point it at a different folder.
		File cacheDir = this.getLocalCacheDir(this.context);
		File[] fileArr = cacheDir.listFiles();
		for (File file : fileArr == null ? new File[0] : fileArr) {
			if (file.delete()) {
				++deletedFiles;
			}
		}
		return deletedFiles;
	}
	
	public void clearHashMapCache() {
		sHardBitmapCache.clear();
		this.sSoftBitmapCache.clear();
	}
	
	public void resetPurgeTimer() {
		// Removing first keeps at most one purge pending; each call pushes the purge twenty
		// minutes past the latest call.
		this.purgeHandler.removeCallbacks(this.purger);
		this.purgeHandler.postDelayed(this.purger, DELAY_BEFORE_PURGE);
	}
}
