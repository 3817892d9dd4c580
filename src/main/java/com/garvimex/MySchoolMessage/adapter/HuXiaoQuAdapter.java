package com.garvimex.MySchoolMessage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvimex.MySchoolMessage.R;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 选择校区(多选) (HuXiaoQuActivity): one row per campus ("id", "campusName") with its choice mark.
 * When the school holds none of my campuses (hasSelected false) every campus starts chosen, as the
 * activity's selection does; otherwise the campuses in "wo" CampusId start chosen. Taps are marked
 * by the activity itself.
 */
public class HuXiaoQuAdapter extends BaseAdapter {
	List<Map<String, String>> list;
	Context context;
	private boolean hasSelected;
	private List<String> campusIds;

	public HuXiaoQuAdapter(Context context, List<Map<String, String>> list,
			boolean hasSelected) {
		this.context = context;
		this.list = list;
		this.hasSelected = hasSelected;
		campusIds = Arrays.asList(context.getSharedPreferences("wo",
				Context.MODE_PRIVATE).getString("CampusId", "").split(","));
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
			convertView = View.inflate(context, R.layout.hu_xiaoqu_campus_phone, null);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.hu_xiaoqu_show_phone_image);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.hu_xiaoqu_show_phone_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.name.setText(list.get(position).get("campusName"));
		if (isChosen(position)) {
			viewHolder.image.setImageResource(chosenImage());
		} else {
			viewHolder.image.setImageResource(R.drawable.hu_shcool_06);
		}
		return convertView;
	}

	/** whether the row starts with its mark on */
	protected boolean isChosen(int position) {
		return !hasSelected || campusIds.contains(list.get(position).get("id"));
	}

	/** the mark of a chosen row: check-like here, the single-choice screen uses its own */
	protected int chosenImage() {
		return R.drawable.hu_school_03;
	}

	private class ViewHolder {
		ImageView image;
		TextView name;
	}

}
