/*
 * Builds an XListView with a two-row adapter, lays it out at 480x800 and sends it synthetic drags
 * and footer clicks to check when its refresh and load-more callbacks fire. JUnit makes a new
 * instance per test, so every test starts with a fresh list and zeroed counters. setUp counts
 * calls on the XListView listener and on the older PullToRefreshListView listener.
 */
package com.renletia.XiaoNiMei.view.listview;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renletia.XiaoNiMei.R;
import com.renletia.XiaoNiMei.ui.custom.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Pull and load rules of XListView, driven by touches on a laid-out list of two rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XListViewTest {
	private XListView list;
	private int refreshes, loads, oldRefreshes;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		list = new XListView(app, null);
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() { refreshes++; }
			public void onLoadMore() { loads++; }
		});
		// Registered as well so the refresh test can check that this listener fires together with
		// the XListView one.
		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() { oldRefreshes++; }
		});
		list.setAdapter(new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
		// An exact measure and layout give the list real bounds before any touch arrives, as it
		// would have on screen.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	private void drag(float from, float to) {
		// Four events: down at from, a move halfway, a move at to, then up at to. For example,
		// drag(10, 400) gives y values 10, 205, 400, 400, with event times 0, 10, 20 and 30 ms.
		float[] ys = {from, (from + to) / 2, to, to};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 4; i++) {
			MotionEvent ev = MotionEvent.obtain(0, i * 10, actions[i], 100, ys[i], 0);
			list.onTouchEvent(ev);
			ev.recycle();
		}
	}

	private int headerShown() {
		// The test treats the layout height of the header content's parent as the shown header. It
		// is 0 when closed and 60 while held open for a refresh.
		return ((View) list.findViewById(R.id.xlistview_header_content).getParent()).getLayoutParams().height;
	}

	@Test
	public void pullPastHeaderRefreshesOnceUntilStopped() {
		drag(10, 150); // a third of 140 px stays below the 60 px header
		assertEquals(0, refreshes);
		assertEquals(0, headerShown());

		drag(10, 400);
		assertEquals(1, refreshes);
		assertEquals(1, oldRefreshes);
		assertEquals(60, headerShown());
		assertEquals("正在加载...", ((TextView) list.findViewById(R.id.xlistview_header_hint_textview)).getText().toString());

		// A pull during a running refresh must not start a second one.
		drag(10, 400);
		assertEquals(1, refreshes);

		// Only after onRefreshComplete does the header close and a later pull refresh again.
		list.onRefreshComplete();
		assertEquals(0, headerShown());
		drag(10, 400);
		assertEquals(2, refreshes);
	}

	@Test
	public void loadMoreOnlyWhenEnabledAndNotLoading() {
		View footer = (View) list.findViewById(R.id.xlistview_footer_content).getParent();
		// Load-more is still off, so neither this pull-up nor the click counts.
		drag(400, 10);
		footer.performClick();
		assertEquals(0, loads);

		list.setPullLoadEnable(true);
		footer.performClick();
		// The second click comes while the first load is still running, so loads stays at 1.
		footer.performClick();
		assertEquals(1, loads);

		list.stopLoadMore();
		drag(400, 300); // too short
		assertEquals(1, loads);
		drag(400, 10);
		assertEquals(2, loads);
		assertEquals(0, refreshes);
	}
}
