package com.nordenia.receivers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.nordenia.lib.imageloader.core.listener.ImageLoadListener;

final class ShortcutInstallTarget extends ImageLoadListener {
	private final Intent intent;
	private final Context context;

	ShortcutInstallTarget(MyReceiver receiver, Intent intent, Context context) {
		this.intent = intent;
		this.context = context;
	}

	@Override
	public final void onBitmapLoaded(View view, Bitmap bitmap) {
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
		context.sendBroadcast(intent);
	}

}
