/*
 * One loader serves the whole process: the first getInstantce call builds it, holding the
 * application context rather than the one passed in. Asset pictures are decoded once into m_cache
 * under a lock and wrapped in a new BitmapDrawable on each call. getAssetsBitmapForRadio builds on
 * that cache and scales a copy. Network pictures skip the cache and are delivered on a worker
 * thread, so a listener that touches views must move back to the main thread itself.
 */
package com.zenvania.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The UI's pictures: rounded backgrounds, the art in the assets (name + ".png"), and pictures
 * fetched over http(s).
 */
public class ImageLoader {

	public interface OnImageLoadListener {
		void OnLoadImageSuccess(Bitmap bitmap);

		void OnLoadImageFail();
	}

	private static ImageLoader s_instance;

	private final Context m_context;
	/**
	 * Keyed by the asset name without ".png"; every access synchronizes on the map itself.
	 */
	private final Map<String, Bitmap> m_cache = new HashMap<String, Bitmap>();

	private ImageLoader(Context context) {
		m_context = context.getApplicationContext();
	}

	/**
	 * Later calls ignore their context and return the first instance.
	 */
	public static synchronized ImageLoader getInstantce(Context context) {
		if (s_instance == null) {
			s_instance = new ImageLoader(context);
		}
		return s_instance;
	}

	public Drawable getCustomBackground(float radius, int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(radius);
		drawable.setColor(color);
		return drawable;
	}

	/**
	 * Corners in the order top-left, top-right, bottom-right, bottom-left: OK, at the bottom left,
	 * rounds the last, Cancel, at the bottom right, the third.
	 */
	public Drawable getCustomBackgroundLeftBottom(float topLeft, float topRight, float bottomRight,
			float bottomLeft, int color) {
		GradientDrawable drawable = new GradientDrawable();
		// Each corner takes an x and a y radius, so the array holds eight values, each pair equal.
		drawable.setCornerRadii(new float[] { topLeft, topLeft, topRight, topRight, bottomRight, bottomRight,
				bottomLeft, bottomLeft });
		drawable.setColor(color);
		return drawable;
	}

	/**
	 * The bitmap is decoded once; each call gets a drawable of its own.
	 */
	public Drawable getAssetsBitmap(String name) {
		Bitmap bitmap;
		synchronized (m_cache) {
			bitmap = m_cache.get(name);
			// A failed decode stores null, so the asset is tried again on the next call.
			if (bitmap == null) {
				bitmap = _decodeAsset(name);
				m_cache.put(name, bitmap);
			}
		}
		return new BitmapDrawable(m_context.getResources(), bitmap);
	}

	public Drawable getAssetsBitmapNoCache(String name) {
		return new BitmapDrawable(m_context.getResources(), _decodeAsset(name));
	}

	/**
	 * The asset is drawn for density 1 and a 16 sp text: it is scaled by the density and by the
	 * ratio of the text widths, newTextWidth to textWidth.
	 */
	public Drawable getAssetsBitmapForRadio(String name, double dp, float textWidth, float newTextWidth) {
		// Goes through the cache, so the source is decoded once; a new scaled copy is made on
		// every call.
		Bitmap bitmap = ((BitmapDrawable) getAssetsBitmap(name)).getBitmap();
		// E.g. dp 2 with text widths 40 and 50 gives a scale of 2.5, so a 20×20 asset becomes
		// 50×50; each side is kept at least 1 pixel.
		double scale = dp * newTextWidth / textWidth;
		int width = Math.max(1, (int) (bitmap.getWidth() * scale));
		int height = Math.max(1, (int) (bitmap.getHeight() * scale));
		return new BitmapDrawable(m_context.getResources(), Bitmap.createScaledBitmap(bitmap, width, height, true));
	}

	/**
	 * Fetches and decodes the picture on a thread of its own; the listener is called there.
	 */
	public void getHttpBitmap(final String url, final OnImageLoadListener listener) {
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					// Any failure, including a malformed URL or a body that does not decode, ends
					// in OnLoadImageFail.
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					try (InputStream is = conn.getInputStream()) {
						bitmap = BitmapFactory.decodeStream(is);
					} finally {
						// The connection is dropped even when the stream fails to open or decode.
						conn.disconnect();
					}
				} catch (Exception e) {
					TEngineLog.w("load %s failed: %s", url, e);
				}
				// Exactly one of the two listener methods is called, on this worker thread.
				if (bitmap != null) {
					listener.OnLoadImageSuccess(bitmap);
				} else {
					listener.OnLoadImageFail();
				}
			}
		}.start();
	}

	private Bitmap _decodeAsset(String name) {
		// ".png" is added to the name; a missing asset is logged and gives null, and a body that
		// does not decode gives null from decodeStream.
		try (InputStream is = m_context.getAssets().open(name + ".png")) {
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			TEngineLog.e("asset %s: %s", name, e);
			return null;
		}
	}
}
