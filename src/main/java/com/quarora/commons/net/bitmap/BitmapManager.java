/*
 * Loads remote images into ImageViews through Volley, with a disk cache under the app cache
 * directory and an in-memory LRU of bitmaps. init must run once first, since it creates the static
 * queue, loader, cache and runtime handle that loadImage and the nested classes use. Each load may
 * first trim the LRU, and then the ImageLoader checks MemoryImageCache before going to the
 * network.
 */
package com.quarora.commons.net.bitmap;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.quarora.commons.tools.BitmapUtil;

import java.io.File;

public abstract class BitmapManager {

	private static MemoryCache  mMemoryCache;
	/**
	 * Guards init so that repeated calls reuse the running queue instead of starting another one.
	 */
	private static boolean      hasInit = false;
	private static Runtime      mRuntime;
	private static HttpStack    mHttpStack;
	private static Network      mNetwork;
	private static RequestQueue mRequestQueue;
	private static ImageLoader  mImageLoader;

	private BitmapManager() {

	}

	public static final synchronized void init(Application application) {
		if (!hasInit) {
			hasInit = true;
			// From API 9, Volley's HurlStack (HttpURLConnection) is used; older releases use the
			// Apache-based HttpClientStack.
			if (Build.VERSION.SDK_INT >= 9) {
				mHttpStack = new HurlStack();
			} else {
				mHttpStack = new HttpClientStack(
						AndroidHttpClient.newInstance(""));
			}

			File cacheDir = new File(application.getCacheDir(), "image");

			mNetwork = new BasicNetwork(mHttpStack);
			// Five network dispatcher threads serve requests, and responses are also cached on
			// disk under cacheDir; start must be called before any queued request runs.
			mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), mNetwork, 5);
			mRequestQueue.start();
			mMemoryCache = new MemoryCache();
			mImageLoader = new ImageLoader(mRequestQueue, new MemoryImageCache());
			mRuntime = Runtime.getRuntime();
		}
	}

	public static final synchronized void loadImage(String requestUrl, ImageView imageView, int defalutImage, int onErrorImage, int width, int height) {
		// Estimates the need as width*height*8 bytes, e.g. a 100x100 request asks for 80000.
		recycleMemoryIfNecessary(requestUrl, width * height * 8);
		ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(imageView, defalutImage, onErrorImage);
		mImageLoader.get(requestUrl, imageListener, width, height);
	}

	private static void recycleMemoryIfNecessary(String url, int size) {
		// Trims only for an uncached URL when free heap is below the estimate; trimToSize evicts
		// least recently used bitmaps down to the current size minus the estimate, and a negative
		// target empties the cache.
		if (mMemoryCache.get(url) == null && mRuntime.freeMemory() < size) {
			mMemoryCache.trimToSize(mMemoryCache.size() - size);
		}
	}

	private static class MemoryImageCache implements ImageLoader.ImageCache {
		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			mMemoryCache.put(url, bitmap);
		}

		@Override
		public Bitmap getBitmap(String url) {
			return mMemoryCache.get(url);
		}
	}

	private static class MemoryCache extends LruCache<String, Bitmap> {
		public MemoryCache() {
			// Capacity is one eighth of the maximum heap, counted in the units sizeOf returns.
			this((int) (Runtime.getRuntime().maxMemory() / 8));
		}

		public MemoryCache(int cacheSize) {
			super(cacheSize);
		}

		/**
		 * LruCache calls this on eviction, removal and replacement, so every outgoing bitmap is
		 * passed to BitmapUtil.recycleBitmap.
		 */
		@Override
		protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
			BitmapUtil.recycleBitmap(oldValue);
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			return BitmapUtil.getBitmapSize(value);
		}
	}
}
