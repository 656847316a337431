/*
 * Serves bitmaps by URL from a memory map and from a disk cache whose file names are MD5 hashes of
 * the URLs. It downloads missing ones on a fixed pool of three threads. putUrlRequest queues a
 * download unless the same URL is already pending. A finished download may get an overlay drawn at
 * its centre, and is then written to disk and put in memory. The callback registered under the
 * current type key is then told the URL. init must run before the disk cache is used, because it
 * sets mCacheDir.
 */
package com.RalveRix.XiaoNiMei;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.RalveRix.File.FLFile;
import com.RalveRix.RalveRix;
import com.RalveRix.ZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片管理：内存缓存、磁盘缓存和后台下载；下载完成后通知当前类型注册的回调
 */
public class ImageMgr {

	private final static String TAG = "ImageMgr";
	private static ImageMgr instance = new ImageMgr();

	public enum PicType {
		Thumbnail
	}

	public interface ImageDownloadCallable {
		void onImageDownloaded(String url);
	}

	private File mCacheDir;
	private boolean mIsXiaoNiMei;
	private Bitmap mPlayOverlay, mGifOverlay;
	/**
	 * Volatile so that a worker thread picking a callback sees the latest key given to setType.
	 */
	private volatile int mType;
	private final Map<String, Bitmap> mImages = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Keyed by the values later passed to setType; only the callback under the current key is
	 * called.
	 */
	private final Map<Integer, ImageDownloadCallable> mCallables = Collections.synchronizedMap(new HashMap<Integer, ImageDownloadCallable>());
	/**
	 * URLs whose download is queued or running, used to drop duplicate requests.
	 */
	private final Set<String> mRequests = Collections.synchronizedSet(new HashSet<String>());
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);

	public static ImageMgr getInstance() {
		return instance;
	}

	public void init(Context context) {
		mCacheDir = new File(context.getCacheDir(), "images");
		mCacheDir.mkdirs();
	}

	public void setIsXiaoNiMei(boolean isXiaoNiMei) {
		mIsXiaoNiMei = isXiaoNiMei;
	}

	public void setPlayOverlay(Bitmap bmp) {
		mPlayOverlay = bmp;
	}

	public void setGifOverlay(Bitmap bmp) {
		mGifOverlay = bmp;
	}

	public void setType(int type) {
		mType = type;
	}

	public void addImageDownloadCallable(int key, ImageDownloadCallable callable) {
		mCallables.put(key, callable);
	}

	/**
	 * Memory lookup only: the type is not read, and a miss returns null.
	 */
	public Bitmap getImage(String url, PicType type) {
		return mImages.get(url);
	}

	/**
	 * 从磁盘缓存读取，读到后放入内存
	 */
	public Bitmap getImageFromCache(String url, PicType type) {
		// The type is not read. A file that decodes to null is not put in memory, and null is
		// returned.
		if (url == null || url.length() == 0) {
			return null;
		}
		File file = cacheFile(url);
		Bitmap bmp = null;
		if (file.exists()) {
			try {
				FileInputStream fis = new FileInputStream(file);
				bmp = BitmapFactory.decodeStream(fis);
				fis.close();
			} catch (IOException e) {
				ZLog.e(TAG, "读取缓存失败：" + url, e);
			}
		}
		if (bmp != null) {
			mImages.put(url, bmp);
		}
		return bmp;
	}

	/**
	 * 后台下载图片；同一地址下载中时不重复请求
	 */
	public void putUrlRequest(final String url, final boolean isVideo) {
		// Set.add returns false for a URL that is already pending, which drops the duplicate.
		// Removing it in finally lets a later call try again after success or failure.
		if (url == null || url.length() == 0 || !mRequests.add(url)) {
			return;
		}
		mExecutor.execute(new Runnable() {
			public void run() {
				try {
					download(url, isVideo);
				} finally {
					mRequests.remove(url);
				}
			}
		});
	}

	private void download(String url, boolean isVideo) {
		byte[] data = FLFile.saveURL2Content(url);
		Bitmap bmp = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bmp == null) {
			ZLog.e(TAG, "下载图片失败：" + url);
			return;
		}
		// 本应用的列表行自己显示播放/动图标记，缩略图不再叠加
		Bitmap overlay = isVideo ? mPlayOverlay : url.toLowerCase().endsWith(".gif") ? mGifOverlay : null;
		// A video gets the play overlay whatever its extension; otherwise a URL ending in .gif, in
		// any letter case, gets the GIF overlay. The copy gives a mutable ARGB_8888 bitmap that
		// Canvas can draw on.
		if (overlay != null && !mIsXiaoNiMei) {
			bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
			// Centres the overlay: a 200x100 thumbnail with a 40x40 overlay gets it at (80, 30).
			new Canvas(bmp).drawBitmap(overlay, (bmp.getWidth() - overlay.getWidth()) / 2f,
					(bmp.getHeight() - overlay.getHeight()) / 2f, null);
		}
		try {
			// 先写临时文件再改名，读缓存的一方不会读到写了一半的图片
			File file = cacheFile(url), tmp = new File(file.getPath() + ".tmp");
			FileOutputStream fos = new FileOutputStream(tmp);
			// Every image is stored as PNG, whatever its source format.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			tmp.renameTo(file);
		} catch (Exception e) {
			ZLog.e(TAG, "写入缓存失败：" + url, e);
		}
		// The bitmap goes into memory even if writing the cache failed, so the callback can still
		// get it through getImage.
		mImages.put(url, bmp);
		// The callback is chosen by the type current when the download ends, not when it was
		// requested, and it runs on the worker thread.
		ImageDownloadCallable callable = mCallables.get(mType);
		if (callable != null) {
			callable.onImageDownloaded(url);
		}
	}

	/**
	 * 只保留 keep 中的地址的内存图片
	 */
	public void clearUselessCache(Set<String> keep) {
		// Changing a synchronized map through its keySet view needs the map's own lock.
		synchronized (mImages) {
			mImages.keySet().retainAll(keep);
		}
	}

	/**
	 * The MD5 hex name turns any URL into a 32-character file name without path separators.
	 */
	private File cacheFile(String url) {
		return new File(mCacheDir, RalveRix.md5sum(url.getBytes()));
	}
}
