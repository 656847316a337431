// Stand-in for the bundled ad SDK's missing part (written from its callers).
package com.nordenia.lib.imageloader.core;

import android.content.Context;

public class ResourceUtils {
	/** The app's resource id for a type ("drawable", ...) and name, 0 when there is none. */
	public static int getResourceId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
