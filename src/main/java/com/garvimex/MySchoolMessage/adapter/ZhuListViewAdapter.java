/*
 * Lists a fixed array of 28 identical labels, with one plain TextView per position. Each TextView
 * is created anew on every getView call without recycling, and the Context is used only to build
 * those views.
 */
package com.garvimex.MySchoolMessage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class ZhuListViewAdapter extends BaseAdapter {
	/**
	 * getCount returns this array's length, so the row count changes only by editing these
	 * entries.
	 */
	String[] txts = { "校校", "校校", "校校", "校校", "校校", "校校", "校校", "校校",
			"校校", "校校", "校校", "校校", "校校", "校校", "校校", "校校", "校校",
			"校校", "校校", "校校", "校校", "校校", "校校", "校校", "校校", "校校",
			"校校", "校校" };
	Context mContext;

	public ZhuListViewAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return txts.length;
	}

	@Override
	public Object getItem(int position) {
		return txts[position];
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView mtxt = new TextView(mContext);
		mtxt.setText(txts[position]);
		return mtxt;
	}

}
