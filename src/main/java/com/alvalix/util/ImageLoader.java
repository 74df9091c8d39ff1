/*
 * Puts a URL's picture into an ImageView. DisplayRoundImage first records the URL as the view's
 * latest request and serves a cached bitmap at once. Otherwise it downloads on a pool of three
 * threads, caches the result and posts it to the main thread. The maps and the pool are static, so
 * clearCache on any instance empties the cache for every instance.
 */
package com.alvalix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads pictures off the UI thread and shows them round. Bitmaps are kept in a memory cache
 * shared by all loaders; each view shows only the last URL asked for it.
 */
public class ImageLoader {

	private static final Map<String, Bitmap> sCache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys let a view that is no longer referenced drop out of this map without an explicit
	 * removal.
	 */
	private static final Map<ImageView, String> sViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayRoundImage(final String url, final ImageView imageView) {
		// Recorded before the cache check, so a download still running for an older URL finds a
		// different value here and leaves this view alone.
		sViews.put(imageView, url);
		Bitmap cached = sCache.get(url);
		if (cached != null) {
			imageView.setImageDrawable(new RoundImage(cached));
			return;
		}
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap;
				try {
					InputStream in = new URL(url).openStream();
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					LogUtils.p("ImageLoader", "Could not load " + url + ": " + e.getMessage());
					return;
				}
				// A stream that is not a decodable image gives null, which is neither cached nor
				// shown.
				if (bitmap == null) {
					return;
				}
				sCache.put(url, bitmap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Views may only be touched on the main thread, hence the Handler on the
						// main Looper. The URL check drops a bitmap whose view has since been
						// given another URL, such as a reused list row.
						if (url.equals(sViews.get(imageView))) {
							imageView.setImageDrawable(new RoundImage(bitmap));
						}
					}
				});
			}
		});
	}

	public void clearCache() {
		sCache.clear();
	}
}
