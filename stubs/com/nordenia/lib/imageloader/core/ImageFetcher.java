// Stand-in for the bundled ad SDK's missing part (written from its callers).
package com.nordenia.lib.imageloader.core;

import android.graphics.Bitmap;
import android.view.View;

import com.nordenia.lib.imageloader.core.listener.ImageLoadListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/** Hands each load on to universal-image-loader. */
public class ImageFetcher {
	private static final ImageFetcher instance = new ImageFetcher();

	public static ImageFetcher getInstance() {
		return instance;
	}

	public void loadImage(String url, final ImageLoadListener listener) {
		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
				listener.onBitmapLoaded(view, bitmap);
			}
		});
	}
}
