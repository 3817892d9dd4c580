package com.garvimex.MySchoolMessage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvimex.MySchoolMessage.R;

import java.util.List;
import java.util.Map;

/**
 * 教务通知列表 (ZhuFoundActivity): title, release date and visits of each office notice, from the
 * keys jiaowutitle, jiaowutime and jiaowuvisits.
 */
public class HuBaseJiaoWuAdapter extends BaseAdapter {
	List<Map<String, String>> list;
	Context context;
	LayoutInflater inflater;

	public HuBaseJiaoWuAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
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
			convertView = inflater.inflate(R.layout.hu_jiaowu_phone, null);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.hu_jiaowu_phone_title);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.hu_jiaowu_phone_time);
			viewHolder.visits = (TextView) convertView
					.findViewById(R.id.hu_jiaowu_phone_visits);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = list.get(position);
		viewHolder.title.setText(map.get("jiaowutitle"));
		// 只显示发布日期 "yyyy-MM-dd", 舍掉时分秒
		String time = map.get("jiaowutime");
		if (time != null && time.length() > 10) {
			time = time.substring(0, 10);
		}
		viewHolder.time.setText(time);
		viewHolder.visits.setText("浏览 " + map.get("jiaowuvisits"));
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView time;
		TextView visits;
	}

}
