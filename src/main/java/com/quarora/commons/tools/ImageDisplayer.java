package com.quarora.commons.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows local image files in ImageViews (the photo grid): decodes the thumbnail when it exists,
 * else the source file, scaled down, on a background thread, and sets it on the main thread.
 * Decoded images are kept in a small memory cache.
 */
public class ImageDisplayer {

	private static final int TARGET_SIZE = 256;

	private static ImageDisplayer instance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
	private final LruCache<String, Bitmap> mCache;

	private ImageDisplayer() {
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 16);
		mCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static synchronized ImageDisplayer getInstance(Context context) {
		if (instance == null) {
			instance = new ImageDisplayer();
		}
		return instance;
	}

	public void displayBmp(final ImageView imageView, String thumbPath, String sourcePath) {
		if (imageView == null) {
			return;
		}
		final String path;
		if (!TextUtils.isEmpty(thumbPath) && new File(thumbPath).exists()) {
			path = thumbPath;
		} else if (!TextUtils.isEmpty(sourcePath)) {
			path = sourcePath;
		} else {
			path = null;
		}
		// The tag marks which file this view wants now, so a recycled row ignores older results.
		imageView.setTag(path);
		if (path == null) {
			imageView.setImageBitmap(null);
			return;
		}
		Bitmap cached = mCache.get(path);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageBitmap(null);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decodeSampled(path, TARGET_SIZE);
				if (bitmap != null) {
					mCache.put(path, bitmap);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap decodeSampled(String path, int targetSize) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			while (options.outWidth / (sample * 2) >= targetSize
					&& options.outHeight / (sample * 2) >= targetSize) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		} catch (Exception e) {
			return null;
		}
	}
}
