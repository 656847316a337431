/*
 * Supplies a list of share options, one row per integer share type, each drawn by a ShareItemView
 * built from that type and the one server flag given to the constructor.
 */
package com.renletia.XiaoNiMei.view.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renletia.XiaoNiMei.ShareItemView;

import java.util.List;

public class ShareItemAdapter extends BaseAdapter {
	private Activity context = null;
	/**
	 * Each element is both the data for its row and the tag stored on that row's view.
	 */
	private List<Integer> shareListType = null;
	/**
	 * Passed unchanged to every ShareItemView this adapter creates.
	 */
	private Boolean isFromServer_command = null;

	public ShareItemAdapter(Activity context,List<Integer> shares,Boolean is_fromserver) {
		this.context = context;
		this.shareListType = shares;
		this.isFromServer_command = is_fromserver;
	}
	@Override
	public int getCount() {
		return this.shareListType.size();
	}

	@Override
	public Object getItem(int position) {
		return this.shareListType.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when its tag holds this position's share type; otherwise
		// a row is built for it.
		if (null == convertView || !this.shareListType.get(position).equals(convertView.getTag())) {
			convertView = new ShareItemView(context,this.shareListType.get(position),this.isFromServer_command); 
			convertView.setTag(this.shareListType.get(position));
		}
		return convertView;
	}
}
