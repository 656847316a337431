/*
 * Static wrappers that pass scale factors straight to View.setScaleX and View.setScaleY.
 */
package com.renletia.XiaoNiMei.view;

import android.view.View;

public class ViewHelper {

	public static void setScaleX(View view, float scaleX) {
		view.setScaleX(scaleX);
	}

	public static void setScaleY(View view, float scaleY) {
		view.setScaleY(scaleY);
	}
}
