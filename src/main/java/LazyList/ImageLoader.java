/*
 * Shows flyer covers and chain logos in image views. Each call records which address the view
 * wants and serves a bitmap already in memory at once. Otherwise it hands the address to one of
 * three worker threads. The worker decodes the file from FileCache, downloading it only when that
 * fails, and keeps the bitmap in memory. It then posts the bitmap to the main thread, which sets
 * it only if the view still wants the same address.
 */
package LazyList;

import DataModel.Entities.Catena;
import DataModel.Entities.Volantino;

import Utils.FileManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches covers and chain logos from the site into FileCache on worker threads and shows them on
 * the main thread. A view asked for another image in the meantime is left alone.
 */
public class ImageLoader {

	FileCache fileCache;
	Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys let views that are gone drop out; the value is the latest address asked for by
	 * each view.
	 */
	Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	ExecutorService executorService = Executors.newFixedThreadPool(3);
	Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		fileCache = new FileCache(context);
	}

	public void DisplayImage(Volantino vol, ImageView imageView) {
		// A cover's cache name is "CAT" followed by the flyer's global id, so a flyer with id 5 is
		// cached as "CAT5".
		DisplayImage(getAddress(vol.getURL_COPERTINA(), "CAT" + vol.getGlobalID()), imageView);
	}

	public void DisplayImage(Catena cat, ImageView imageView) {
		DisplayImage(getAddress(cat.getURL_LOGO(), cat.getUID()), imageView);
	}

	/**
	 * The image's address on the site with "&fn=" and the cache name appended, which FileCache
	 * reads back.
	 */
	static String getAddress(String path, String cacheName) {
		return FileManager.SITE + path + "&fn=" + cacheName;
	}

	private void DisplayImage(final String url, final ImageView imageView) {
		// This is recorded before the memory check, so a pending task for an older address finds a
		// mismatch and leaves the view alone.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executorService.submit(new Runnable() {
			public void run() {
				final Bitmap bmp = getBitmap(url);
				// When nothing decodes, the view keeps whatever it showed before.
				if (bmp == null) return;
				memoryCache.put(url, bmp);
				handler.post(new Runnable() {
					public void run() {
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(bmp);
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		File f = fileCache.getFile(url);
		Bitmap bmp = decodeFile(f);
		if (bmp == null && FileManager.getHTTPFile(url, f.getPath()))
			bmp = decodeFile(f);
		return bmp;
	}

	private static Bitmap decodeFile(File f) {
		return f.exists() ? BitmapFactory.decodeFile(f.getPath()) : null;
	}

	/** The chain's logo when it is already in the file cache, else null. */
	public Bitmap getCacheImage(Catena cat) {
		return decodeFile(fileCache.getFile(getAddress(cat.getURL_LOGO(), cat.getUID())));
	}

	public void clearCache() {
		memoryCache.clear();
		fileCache.clear();
	}

	/** Drops the covers of flyers that have ended. */
	public void clearOldCache() {
		fileCache.clearOld();
	}
}
