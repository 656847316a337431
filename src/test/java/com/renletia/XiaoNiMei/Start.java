package com.renletia.XiaoNiMei;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.renletia.XiaoNiMei.view.adapter.CommentListAdapter;

import jokeserver.JokeServer;

/**
 * The start, doing the host's part: the replacement server, then WelcomeActivity as Android
 * launches it, its worker thread and the main looper until MainActivity is up; prints what the
 * screen shows and saves it as target/start.png. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp") // the display is the 480x800 that the start lays out and saves
public class Start {

	/** Launches the app from WelcomeActivity and returns the MainActivity it opens. */
	public static Activity launch() throws Exception {
		JokeServer.ensureStarted();
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = null;
		for (long end = System.currentTimeMillis() + 60000; next == null && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(welcome).getNextStartedActivity();
			Thread.sleep(20);
		}
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return main.get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until ok holds (background threads fetch from the server), 8 s at most. */
	static void waitFor(BooleanSupplier ok) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 8000; !ok.getAsBoolean() && System.currentTimeMillis() < end;) {
			idle();
			Thread.sleep(30);
		}
		idle();
	}

	/** Taps tab i of MainActivity and returns the tab's activity. */
	static Activity tab(Activity main, int i) {
		((TabActivity) main).getTabHost().getTabWidget().getChildAt(i).performClick();
		idle();
		return ((TabActivity) main).getLocalActivityManager().getCurrentActivity();
	}

	/** Closes a as Android does: onDestroy, then its window goes, which detaches its views. */
	static void close(Activity a) {
		a.finish();
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
		a.getWindowManager().removeViewImmediate(a.getWindow().getDecorView());
	}

	/** Fails if Setting still holds one of the closed screens, or a view or adapter of one. */
	static void assertLetGo(Activity... closed) {
		List<Object> held = new ArrayList<>(ReflectionHelpers.<List<?>>getField(Setting.getIntence(), "mListReadView"));
		held.addAll(ReflectionHelpers.<List<?>>getField(Setting.getIntence(), "mAdapter"));
		for (Object o : held) {
			Object owner = o instanceof View ? ((View) o).getContext()
					: o instanceof JokeListAdapter ? ((JokeListAdapter) o).getContext()
					: o instanceof CommentListAdapter ? ReflectionHelpers.getField(o, "context") : o;
			assertFalse(String.valueOf(o), Arrays.asList(closed).contains(owner));
		}
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static void texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void start() throws Exception {
		View root = launch().getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		StringBuilder shown = new StringBuilder();
		texts(root, shown);
		System.out.println("== The screen shows:\n" + shown);
		Bitmap png = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(png));
		File file = new File(System.getProperty("buildDir", "target"), "start.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			png.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== Saved " + file);
	}
}
