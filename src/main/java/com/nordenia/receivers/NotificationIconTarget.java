package com.nordenia.receivers;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.nordenia.lib.imageloader.core.listener.ImageLoadListener;

final class NotificationIconTarget extends ImageLoadListener {
	private final Context context;
	private final NotificationCompat.Builder builder;

	NotificationIconTarget(MyReceiver receiver, Context context, NotificationCompat.Builder builder) {
		this.context = context;
		this.builder = builder;
	}

	@Override
	public final void onBitmapLoaded(View view, Bitmap bitmap) {
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		builder.setLargeIcon(bitmap);
        manager.notify(0, builder.getNotification());
	}
}
