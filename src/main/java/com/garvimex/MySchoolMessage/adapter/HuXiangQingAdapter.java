/*
 * Shows a list of avatar images, one hu_xiangqing_phone row per map. Each map's avatar value is
 * handed unchanged to the ImageLoader, and the row's ImageView is cached in a tagged ViewHolder
 * for reuse when the row is recycled.
 */
package com.garvimex.MySchoolMessage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.refuse.ImageLoader;

import java.util.List;
import java.util.Map;

public class HuXiangQingAdapter extends BaseAdapter {

	Context context;
	/**
	 * Holds the row most recently bound. It is reassigned on every getView call, so it is
	 * meaningful only within that call.
	 */
	ViewHolder viewHolder = null;
	List<Map<String, String>> list;
	private ImageLoader loader;

	public HuXiangQingAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
		loader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.hu_xiangqing_phone, null);
			viewHolder.iv = (ImageView) convertView
					.findViewById(R.id.hu_xiangqing_phone_iv1);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		// No server prefix is added here, so avatar must already be a full address the loader can
		// fetch. The old background is cleared first so a recycled row starts blank.
		viewHolder.iv.setBackgroundDrawable(null);
		loader.DisplayImage(list.get(position).get("avatar"),
				viewHolder.iv, false, 4);
		return convertView;
	}

	class ViewHolder {
		ImageView iv;
	}

}
