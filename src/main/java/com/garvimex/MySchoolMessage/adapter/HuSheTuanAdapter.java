/*
 * Binds a list of string maps to rows of the hu_remen_phone layout, one map per row. getView
 * inflates a row and tags it with a ViewHolder only the first time, then reuses that tagged holder
 * for recycled rows. Each row shows a round icon fetched through the adapter's single ImageLoader,
 * a name, an intro, and a dot whose visibility follows a count field.
 */
package com.garvimex.MySchoolMessage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.refuse.ImageLoader;
import com.garvimex.MySchoolMessage.view.CircularImage;

import java.util.List;
import java.util.Map;

/**
 * 我的社团页面
 *
 */
public class HuSheTuanAdapter extends BaseAdapter {
	Context context;
	ViewHolder viewHolder;
	private int log;
	List<Map<String, String>> list;
	// 社团图标加载
	private ImageLoader loader;
	private ListView mlistview;

	public HuSheTuanAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
		log = 1;
		loader = new ImageLoader(context);
	}

	public HuSheTuanAdapter(Context context, List<Map<String, String>> list,
			ListView liview) {
		this.context = context;
		this.list = list;
		mlistview = liview;
		log = 2;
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
		viewHolder = null;
		// Inflation and findViewById run only for a new row, because a recycled convertView
		// already carries its ViewHolder in its tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.hu_remen_phone, null);
			viewHolder = new ViewHolder();
			viewHolder.iv = (CircularImage) convertView
					.findViewById(R.id.hu_remen_phone_image);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.hu_remen_phone_name);
			viewHolder.text = (TextView) convertView
					.findViewById(R.id.hu_remen_phone_text);
			viewHolder.hu_sousuo_show_dian = (ImageView) convertView
					.findViewById(R.id.hu_sousuo_show_dian);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Clears the recycled icon first so the previous row's picture does not show while the new
		// one loads. The hotlogo value is a relative path appended to the fixed image-server
		// prefix.
		viewHolder.iv.setImageBitmap(null);
		loader.DisplayImage("http://www.campus-pics.example/" + list.get(position).get("hotlogo"),
				viewHolder.iv, false, 3);
		viewHolder.name.setText(list.get(position).get("hotname"));
		viewHolder.text.setText(list.get(position).get("hotintro"));

		// The dot is hidden only when dingyueshu is exactly the string "0"; any other value, such
		// as "12", shows it. Each map must contain this key, since calling toString on a missing
		// value throws NullPointerException.
		if (list.get(position).get("dingyueshu").toString().equals("0")) {
			viewHolder.hu_sousuo_show_dian.setVisibility(View.GONE);

		} else {
			viewHolder.hu_sousuo_show_dian.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private class ViewHolder {
		CircularImage iv;
		TextView name;
		TextView text;
		ImageView hu_sousuo_show_dian;
	}

}
