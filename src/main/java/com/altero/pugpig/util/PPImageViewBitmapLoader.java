/*
 * Loads scaled bitmaps into ImageViews through a per-instance map keyed by URL plus desired size.
 * A hit shows the stored bitmap. A miss clears the view and starts an AsyncLoader, which decodes
 * the file path in the background. The loader sets the result only if the view's tag still
 * matches, and always stores the result in the map. The tag ties a view to its latest request, so
 * a recycled view is not given an image meant for an earlier request.
 */
package com.altero.pugpig.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.altero.pugpig.ui.Size;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;

public class PPImageViewBitmapLoader {
	/**
	 * A stored null marks a missing URL or failed decode; such keys are never retried and the view
	 * stays blank.
	 */
	private final HashMap<String, Bitmap> itemBitmaps = new HashMap<String, Bitmap>();

	public void loadImageViewFromMemoryCache(final ImageView imageView, final URL url, Size desiredSize) {
		String store = StringUtils.machineFormat("%s - %sx%s", url, desiredSize.width, desiredSize.height);

		imageView.setTag(store);
		if (itemBitmaps.containsKey(store)) {
			Bitmap bitmap = itemBitmaps.get(store);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
		else {
			imageView.setImageBitmap(null);
			if (url != null) {
				String urlPath = url.getPath();
				try {
					// Prefers the URI path, which decodes percent escapes, and keeps the raw path
					// if the URL is not a valid URI.
					urlPath = url.toURI().getPath();
				} catch (URISyntaxException e) {
				}

				AsyncLoader loader = new AsyncLoader(store, itemBitmaps, urlPath, desiredSize, imageView);
				loader.execute();
			}
			else {
				itemBitmaps.put(store, null);		
			}
		}
	}
	
	private static class AsyncLoader extends AsyncTask<Void, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewWeakReference;
		/**
		 * Held weakly so a pending task does not keep the map alive.
		 */
		private final WeakReference<HashMap<String, Bitmap>> imageStoreWeakReference;
		private final String tag;
		private final String path;
		private final Size size;

		public AsyncLoader(String tag, HashMap<String, Bitmap> imageStore, String path, Size size, ImageView imageView) {
			this.tag = tag;
			this.imageStoreWeakReference = new WeakReference<HashMap<String, Bitmap>>(imageStore);
			this.path = path;
			this.size = size;
			this.imageViewWeakReference = new WeakReference<ImageView>(imageView);
			imageView.setTag(this.tag);
		}

		protected Bitmap doInBackground(Void... unused) {
			return BitmapUtils.loadScaledBitmap(path, size);
		}

		protected void onPostExecute(Bitmap bitmap) {
			final ImageView imageView = imageViewWeakReference.get();
			if (imageView != null) {
				if (bitmap != null) {
					// only set the bitmap if the view hasn't been reused for another image
					if (tag.equals(imageView.getTag())) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}

			final HashMap<String, Bitmap> bitmapStore = imageStoreWeakReference.get();
			if (bitmapStore != null) {
				bitmapStore.put(tag, bitmap);
			}
		}
	}
}
