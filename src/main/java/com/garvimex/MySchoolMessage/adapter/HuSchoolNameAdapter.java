package com.garvimex.MySchoolMessage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvimex.MySchoolMessage.R;

import java.util.List;
import java.util.Map;

/**
 * 选择学校 (HuSchoolActivity): one row per school, showing its "schoolName".
 */
public class HuSchoolNameAdapter extends BaseAdapter {
	List<Map<String, Object>> list;
	Context context;

	public HuSchoolNameAdapter(List<Map<String, Object>> list, Context context) {
		this.list = list;
		this.context = context;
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.hu_school_name_phone, null);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.hu_school_name_phone_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.name.setText(list.get(position).get("schoolName").toString());
		return convertView;
	}

	private class ViewHolder {
		TextView name;
	}

}
