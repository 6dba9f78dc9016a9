/*
 * Keeps one instance per process, created on the first getInstance call. The instance owns a
 * Volley request queue and an ImageLoader whose image cache is an in-memory LRU map keyed by URL.
 * Callers get the instance and then load network images through getImageLoader.
 */
package lornetor.fingerprintlovetest.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the app, with an image loader that keeps recent images in memory.
 */
public class HttpVolleyManager {
	private static HttpVolleyManager singletonInstance;
	private ImageLoader imageLoader;

	public static HttpVolleyManager getInstance(Context context) {
		if (singletonInstance == null) {
			// The application context is used, so the instance never holds on to the activity that
			// first asked for it.
			singletonInstance = new HttpVolleyManager(context.getApplicationContext());
		}
		return singletonInstance;
	}

	private HttpVolleyManager(Context context) {
		// LruCache's default sizeOf counts entries, so this holds at most 50 bitmaps whatever
		// their byte size.
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(50);
		imageLoader = new ImageLoader(Volley.newRequestQueue(context), new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}
}
