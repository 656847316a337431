// Stand-in for the Tencent GDT ad SDK (written from its callers).
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
	String getIconUrl();

	String getImgUrl();

	String getTitle();

	String getDesc();

	void onExposured(View view);

	void onClicked(View view);
}
