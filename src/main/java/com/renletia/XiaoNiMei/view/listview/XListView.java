/*
 * Tracks the finger by raw screen Y and turns each move into either a header height at the top of
 * the list or a footer bottom margin at its end. On release those sizes decide whether a refresh
 * or a load starts, and both the IXListViewListener and the matching inherited listener are
 * called. mRefreshing and mLoading keep a second start out while one is running.
 */
package com.renletia.XiaoNiMei.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renletia.XiaoNiMei.R;
import com.renletia.XiaoNiMei.ui.custom.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A list that refreshes when its header is pulled down past the header's height at the top, and
 * loads more when its footer is tapped or pulled up at the end (only while pull-load is enabled).
 * Refresh and load stay on until stopRefresh/stopLoadMore.
 */
public class XListView extends PullToRefreshListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** A drag moves the header or footer by a third of the finger's way. */
	private static final float OFFSET_RATIO = 3f;
	/** How far (px) the footer must be pulled up before a release loads more. */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListener;
	private float mLastY = -1;
	private View mHeader;
	private View mHeaderArrow;
	private View mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Declared height of the header content: a header taller than this is ready to refresh, and a
	 * running refresh holds the header at exactly this height.
	 */
	private int mHeaderHeight;
	private View mFooter;
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;
	/**
	 * While true the header shows progress instead of the arrow, and no new refresh starts.
	 */
	private boolean mRefreshing = false;
	private boolean mPullLoad = false;
	private boolean mLoading = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = inflate(context, R.layout.xlistview_header, null);
		mHeaderArrow = mHeader.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeader.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeader.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeader.findViewById(R.id.xlistview_header_time);
		// Reads the layout parameter, not a measured size, so the threshold is a real pixel height
		// only if the header layout gives this view a fixed height.
		mHeaderHeight = mHeader.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		// Starts collapsed; setHeaderHeight casts these params to AbsListView.LayoutParams, so the
		// header must keep this type.
		mHeader.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeader);

		mFooter = inflate(context, R.layout.xlistview_footer, null);
		mFooterContent = mFooter.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooter.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooter.findViewById(R.id.xlistview_footer_hint_textview);
		// Content stays hidden until setPullLoadEnable(true); the footer row itself stays in the
		// list and takes taps, which startLoadMore ignores while pull-load is off.
		mFooterContent.setVisibility(View.GONE);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// With the header also added, getCount counts both extra rows, so atEnd is true exactly
		// when the footer row is visible.
		addFooterView(mFooter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		setFooterMargin(0);
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			// Stamps the finish time as hours and minutes in the default locale; the guard makes
			// repeated calls do nothing.
			mHeaderTime.setText(new SimpleDateFormat("HH:mm").format(new Date()));
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			setFooterMargin(0);
		}
	}

	@Override
	public void onRefreshComplete() {
		stopRefresh();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If the down event never reached this view, the first event seeds mLastY so dy starts at
		// 0 instead of jumping from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int shown = mHeader.getLayoutParams().height;
			// At the top the header takes the move if it is already showing or the finger goes
			// down, so an upward move first shrinks a visible header before the list scrolls;
			// header 90 and dy -30 give 80.
			if (getFirstVisiblePosition() == 0 && (shown > 0 || dy > 0)) {
				// Dividing by 3 and casting truncates: a move of 60 px adds 20, a move of 2 px
				// adds nothing.
				setHeaderHeight(shown + (int) (dy / OFFSET_RATIO));
			} else if (mPullLoad && atEnd() && (footerMargin() > 0 || dy < 0)) {
				setFooterMargin(footerMargin() - (int) (dy / OFFSET_RATIO));
			}
			break;
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Strictly taller than the threshold: with mHeaderHeight 60, a header of 61 starts
				// a refresh and 60 does not.
				if (!mRefreshing && mHeader.getLayoutParams().height > mHeaderHeight) {
					mRefreshing = true;
					if (mListener != null) {
						mListener.onRefresh();
					}
					if (mRefreshListener != null) {
						mRefreshListener.onRefresh();
					}
				}
				// A refresh, new or already running, holds the header at the threshold; otherwise
				// it collapses to 0.
				setHeaderHeight(mRefreshing ? mHeaderHeight : 0);
			}
			if (mPullLoad && atEnd()) {
				// Loads only when lifted past 50 px; the margin drops back to 0 either way.
				if (footerMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				setFooterMargin(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean atEnd() {
		return getLastVisiblePosition() == getCount() - 1;
	}

	private void startLoadMore() {
		if (mPullLoad && !mLoading) {
			mLoading = true;
			setFooterMargin(0);
			if (mListener != null) {
				mListener.onLoadMore();
			}
			if (mDataMoreListener != null) {
				mDataMoreListener.onDataMore();
			}
		}
	}

	/** Shows the header at the given height with the hint of its state. */
	private void setHeaderHeight(int height) {
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeader.getLayoutParams();
		lp.height = Math.max(height, 0);
		mHeader.setLayoutParams(lp);
		boolean ready = lp.height > mHeaderHeight;
		mHeaderArrow.setVisibility(mRefreshing ? View.INVISIBLE : View.VISIBLE);
		mHeaderArrow.setRotation(ready ? 180 : 0);
		mHeaderProgress.setVisibility(mRefreshing ? View.VISIBLE : View.INVISIBLE);
		mHeaderHint.setText(mRefreshing ? R.string.xlistview_header_hint_loading
				: ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	private int footerMargin() {
		// Casts to LinearLayout.LayoutParams, so the footer content has to sit directly inside a
		// LinearLayout.
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	/** Lifts the footer by the given margin, with the hint of its state. */
	private void setFooterMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(margin, 0);
		mFooterContent.setLayoutParams(lp);
		mFooterProgress.setVisibility(mLoading ? View.VISIBLE : View.INVISIBLE);
		mFooterHint.setVisibility(mLoading ? View.INVISIBLE : View.VISIBLE);
		mFooterHint.setText(lp.bottomMargin > PULL_LOAD_MORE_DELTA ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}
}
