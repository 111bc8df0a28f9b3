/*
 * Opens the url's stream, decodes it with Drawable.createFromStream, and closes the stream through
 * try-with-resources whatever happens.
 */
package com.lanvotec.ensegundos.utils.drawables;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches a remote image as a Drawable. It blocks, so it is called off the UI thread.
 */
public class DrawableManager {

	/**
	 * Returns null when the image cannot be fetched or decoded.
	 */
	public Drawable fetchDrawable(String urlString) {
		try (InputStream is = new URL(urlString).openStream()) {
			return Drawable.createFromStream(is, "src");
		} catch (IOException e) {
			// Network failures are logged and turned into null, so callers just skip the image.
			Log.e("DrawableManager", urlString + ": " + e);
			return null;
		}
	}
}
