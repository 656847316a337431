package com.renletia.XiaoNiMei.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The pull-to-refresh list under its older name. The pull and load gestures live in its one
 * subclass XListView, which also calls these listeners; layouts use XListView.
 */
public abstract class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnDataMoreListener {
		void onDataMore();
	}

	protected OnRefreshListener mRefreshListener;
	protected OnDataMoreListener mDataMoreListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnDataMoreListener(OnDataMoreListener listener) {
		mDataMoreListener = listener;
	}

	/** Closes the refresh header. */
	public abstract void onRefreshComplete();
}
