package com.garvimex.MySchoolMessage.adapter;

import android.content.Context;

import java.util.AbstractList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 热门组织 and club search rows (ZhuFoundActivity): the club row of HuSheTuanAdapter (logo, name,
 * introduction) without the unread dot. The rows are handed to HuSheTuanAdapter through a live view
 * of the caller's list in which every row reads "dingyueshu" = "0", so the dot stays hidden; rows
 * the caller adds later show after notifyDataSetChanged as before.
 */
public class HuSheTuanAdapter1 extends HuSheTuanAdapter {

	public HuSheTuanAdapter1(Context context, final List<Map<String, String>> list) {
		super(context, new AbstractList<Map<String, String>>() {

			@Override
			public Map<String, String> get(int position) {
				Map<String, String> map = new HashMap<String, String>(list.get(position));
				map.put("dingyueshu", "0");
				return map;
			}

			@Override
			public int size() {
				return list.size();
			}
		});
	}

}
