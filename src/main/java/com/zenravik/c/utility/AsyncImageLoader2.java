/*
 * Loads Drawables from URLs on a five-thread pool and caches them as soft references keyed by URL,
 * so memory pressure may clear entries and force a reload. A cache hit is returned at once; a miss
 * submits a download, stores the result, posts the callback to the Handler's thread and returns
 * null. The ImageView overload compares the URL with the view's tag both at call time and when the
 * download completes.
 */
package com.zenravik.c.utility;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader2 {

	/**
	 * Synchronized because pool threads put entries while the caller's thread reads them.
	 */
	public Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	private ExecutorService executorService = Executors.newFixedThreadPool(5); // 固定五个线程来执行任务
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so that thread needs one,
	 * and every callback runs there.
	 */
	private final Handler handler = new Handler();

	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			if (softReference.get() != null) {
				return softReference.get();
			}
		}
		// A miss or a cleared reference starts a new download, even when one for the same URL is
		// already running.
		executorService.submit(new Runnable() {
			public void run() {
				try {
					final Drawable drawable = loadImageFromUrl(imageUrl);
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					handler.post(new Runnable() {
						public void run() {
							callback.imageLoaded(drawable);
						}
					});
				} catch (Exception e) {
					// The exception lands in the Future that submit returns, which is discarded,
					// so on failure the callback never runs.
					throw new RuntimeException(e);
				}
			}
		});
		// Null means the image will arrive later through the callback.
		return null;
	}

	public void loadDrawable(final String imageUrl, final ImageView imv) {
		if (StringUtility.isNullOrEmpty(imageUrl)) {
			return;
		}
		
		// The callback reads the tag again, since a recycled view may have been given another URL
		// while the download ran.
		final String tag = (String) imv.getTag();
		Drawable cacheImage = loadDrawable(imageUrl, new ImageCallback() {
			public void imageLoaded(Drawable imageDrawable) {
				if (imageUrl.equals(imv.getTag())) {
					imv.setImageDrawable(imageDrawable);
				}
			}
		});
		
		// A cache hit never triggers the callback, so it is applied here, and only when the tag
		// read before the call equals the URL.
		if (cacheImage != null && imageUrl.equals(tag)) {
			imv.setImageDrawable(cacheImage);
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable);
	}

	/**
	 * Blocks on network I/O, so it belongs off the UI thread; any failure is rethrown as
	 * RuntimeException.
	 */
	public Drawable loadImageFromUrl(String imageUrl) {
		try {
			InputStream stream = new URL(imageUrl).openStream();
			try {
				// The second argument is only a source name for the Drawable; decoding does not
				// depend on it.
				return Drawable.createFromStream(stream, "image.png");
			} finally {
				stream.close();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
