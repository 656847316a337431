/*
 * Backs a ListView with the caller's list of UploadJokeData, held by reference; setItemList
 * replaces it but leaves notifyDataSetChanged to the caller.
 */
package com.renletia.XiaoNiMei;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.RalveRix.XiaoNiMei.UploadJokeData;

import java.util.List;

/**
 * Rows of UploadJokeItemView over the user's uploaded jokes, the upload twin of JokeListAdapter.
 */
public class UploadJokeListAdapter extends BaseAdapter {
	private Context mContext;
	private List<UploadJokeData> mItemList;

	public UploadJokeListAdapter(Context context, List<UploadJokeData> itemList, List<Integer> jokeIDs) {
		this.mContext = context;
		this.mItemList = itemList;
	}

	public void setItemList(List<UploadJokeData> itemList) {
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
		// Ids are just positions, so an id names a slot in the list, not a particular upload.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UploadJokeItemView view;
		// A null or foreign convertView fails instanceof and gets a fresh UploadJokeItemView bound
		// to this position; a matching one is rebound in place.
		if (convertView instanceof UploadJokeItemView) {
			view = (UploadJokeItemView) convertView;
			view.refresh(mItemList, position);
		} else {
			view = new UploadJokeItemView(mContext, mItemList.get(position), this, mItemList, position);
		}
		view.changeEnlargeMode();
		return view;
	}
}
