package com.renletia.XiaoNiMei;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

/**
 * The host's part for MainActivity, a TabActivity: Robolectric's own shadows hand out a TabHost
 * outside the layout, start no tab activity and give a tab's activity no
 * parent to finish through. These shadows take their place, so the
 * framework's TabActivity, ActivityGroup, TabHost and TabSpec run as on a device; no tab is an
 * SDK sandbox activity. Named in robolectric.properties.
 */
public class RealTabs {
	@Implements(Activity.class)
	public static class Child extends ShadowActivity {
		@RealObject
		private Activity real;

		/** A tab's activity has the TabActivity as its parent, as the framework sets it. */
		@Implementation
		protected Activity getParent() {
			return ReflectionHelpers.getField(real, "mParent");
		}

		/** A tab's activity finishes through its parent, as the framework's finish() does. */
		@Implementation
		protected void finish() {
			if (getParent() != null) {
				getParent().finishFromChild(real);
			} else {
				super.finish();
			}
		}
	}

	@Implements(ActivityGroup.class)
	public static class Group extends Child {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends Group {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
