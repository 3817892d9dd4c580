/*
 * Adapts job-posting maps to hu_zhaoping_phone rows showing a date, a title, the pay and a company
 * name. The four TextViews are found once per inflated row and cached in a tagged ViewHolder,
 * which is read back when a row is recycled.
 */
package com.garvimex.MySchoolMessage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvimex.MySchoolMessage.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Zhu_ZhaoPinAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this initial empty list with its argument and keeps that reference.
	 * Later edits to the caller's list therefore change what getCount and getItem report.
	 */
	List<Map<String, String>> list_1 = new ArrayList<Map<String, String>>();
	Context context;
	LayoutInflater inflater;

	public Zhu_ZhaoPinAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list_1 = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list_1.size();
	}

	@Override
	public Object getItem(int position) {
		return list_1.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertview == null) {
			viewholder = new ViewHolder();
			convertview = inflater.inflate(R.layout.hu_zhaoping_phone, null);
			viewholder.mhu_zhaoping_phone_date = (TextView) convertview
					.findViewById(R.id.hu_zhaoping_phone_date);
			viewholder.mhu_zhaoping_phone_title = (TextView) convertview
					.findViewById(R.id.hu_zhaoping_phone_title);
			viewholder.mhu_zhaoping_phone_mony = (TextView) convertview
					.findViewById(R.id.hu_zhaoping_phone_mony);
			viewholder.mhu_zhaoping_phone_name = (TextView) convertview
					.findViewById(R.id.hu_zhaoping_phone_name);
			convertview.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertview.getTag();

		}
		
		// For a releaseTime_1 shaped yyyy-MM-dd HH:mm:ss, indices 0 to 10 keep yyyy-MM-dd plus the
		// following space. A value shorter than 11 characters throws
		// StringIndexOutOfBoundsException, and a missing key throws NullPointerException.
		String sub=list_1.get(position).get("releaseTime_1").substring(0,11);// 只要发布时间前11位的字段日期，舍掉小时分钟；
		viewholder.mhu_zhaoping_phone_date.setText(sub);
		viewholder.mhu_zhaoping_phone_title.setText(list_1.get(position).get(
				"title_1"));// 招聘标题
		viewholder.mhu_zhaoping_phone_mony.setText(list_1.get(position).get(
				"money_1"));// 招聘工资
		viewholder.mhu_zhaoping_phone_name.setText(list_1.get(position).get(
				"name_1"));// 招聘公司
		return convertview;
	}

	class ViewHolder {
		TextView mhu_zhaoping_phone_date;
		TextView mhu_zhaoping_phone_title;
		TextView mhu_zhaoping_phone_mony;
		TextView mhu_zhaoping_phone_name;
	}

}
