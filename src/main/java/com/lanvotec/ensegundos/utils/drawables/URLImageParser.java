/*
 * getDrawable returns a placeholder URLDrawable at once and starts an ImageGetterAsyncTask for it.
 * The task fetches through DrawableManager off the UI thread. It then gives the placeholder the
 * image's size, stores the image inside it, and resets the container's text so the layout picks up
 * the new size. Until then the placeholder has empty bounds and draws nothing.
 */
package com.lanvotec.ensegundos.utils.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

/**
 * Image getter for Html.fromHtml that shows the text at once: each image starts empty and is
 * filled in once DrawableManager has fetched it in the background, then the TextView is laid out
 * again with the image's size.
 */
public class URLImageParser implements Html.ImageGetter {
	Context context;
	TextView container;

	public URLImageParser(TextView container, Context context) {
		this.container = container;
		this.context = context;
	}

	@Override
	public Drawable getDrawable(String source) {
		URLDrawable urlDrawable = new URLDrawable();
		new ImageGetterAsyncTask(urlDrawable).execute(source);
		return urlDrawable;
	}

	@SuppressWarnings("deprecation")
	static class URLDrawable extends BitmapDrawable {
		/**
		 * Null until the download succeeds; draw delegates to it.
		 */
		Drawable drawable;

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}
	}

	private class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
		private final URLDrawable urlDrawable;

		ImageGetterAsyncTask(URLDrawable urlDrawable) {
			this.urlDrawable = urlDrawable;
		}

		@Override
		protected Drawable doInBackground(String... params) {
			return new DrawableManager().fetchDrawable(params[0]);
		}

		@Override
		protected void onPostExecute(Drawable result) {
			if (result == null) {
				// A failed fetch leaves the zero-size placeholder in place.
				return;
			}
			// Bounds come from the intrinsic size: an 80 by 40 image gets 0,0,80,40. The
			// placeholder copies them because the text layout measures the placeholder, not the
			// image inside it.
			result.setBounds(0, 0, result.getIntrinsicWidth(), result.getIntrinsicHeight());
			urlDrawable.setBounds(result.getBounds());
			urlDrawable.drawable = result;
			// Setting the same text again makes the TextView measure its spans anew, so the line
			// grows to the image's height.
			container.setText(container.getText());
		}
	}
}
