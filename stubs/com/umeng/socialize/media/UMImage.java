// Stand-in for the Umeng social SDK (written from its callers).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage extends UMediaObject {
	public UMImage(Context context, Bitmap bitmap) {
	}
}
