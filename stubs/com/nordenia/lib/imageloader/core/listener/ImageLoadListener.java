// Stand-in for the bundled ad SDK's missing part (written from its callers).
package com.nordenia.lib.imageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

public abstract class ImageLoadListener {
	public abstract void onBitmapLoaded(View view, Bitmap bitmap);
}
