/*
 * Backs a ListView with a caller-owned list of JokeData: the adapter stores the reference itself,
 * so changes to that list show once observers are notified, and setItemList swaps it without
 * notifying anyone.
 */
package com.renletia.XiaoNiMei;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.RalveRix.XiaoNiMei.JokeData;

import java.util.List;

/**
 * Rows of JokeItemView over a joke list. A recycled row is rebound with refresh, and every row
 * takes the current enlarge mode.
 */
public class JokeListAdapter extends BaseAdapter {
	private Context mContext;
	private List<JokeData> mItemList;

	public JokeListAdapter(Context context, List<JokeData> itemList, List<Integer> jokeIDs) {
		this.mContext = context;
		this.mItemList = itemList;
	}

	public Context getContext() {
		return mContext;
	}

	public void setItemList(List<JokeData> itemList) {
		this.mItemList = itemList;
	}

	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as id; hasStableIds keeps BaseAdapter's false, so the list does not
		// rely on ids across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JokeItemView view;
		// instanceof is false for null, so both a first row and a recycled view of another class
		// get a new JokeItemView.
		if (convertView instanceof JokeItemView) {
			view = (JokeItemView) convertView;
			view.refresh(mItemList, position);
		} else {
			view = new JokeItemView(mContext, mItemList.get(position), this, mItemList, position);
		}
		view.changeEnlargeMode();
		return view;
	}
}
