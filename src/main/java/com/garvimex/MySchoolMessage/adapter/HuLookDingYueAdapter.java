/*
 * Shows hu_remen_phone rows, each with a circular logo, a name and an introduction taken from one
 * map in the list. Logo values lacking "http" are joined to a fixed site root before loading.
 */
package com.garvimex.MySchoolMessage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.refuse.ImageLoader;
import com.garvimex.MySchoolMessage.view.CircularImage;

import java.util.List;
import java.util.Map;

public class HuLookDingYueAdapter extends BaseAdapter {
	List<Map<String, Object>> list;
	Context context;
	private ImageLoader loader;
	public HuLookDingYueAdapter(Context context,List<Map<String, Object>> list) {
		loader=new ImageLoader(context);
		this.context=context;
		this.list=list;
	}
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh=null;
		if (convertView==null) {
			vh=new ViewHolder();
			convertView=View.inflate(context, R.layout.hu_remen_phone, null);
			vh.iv=(CircularImage) convertView.findViewById(R.id.hu_remen_phone_image);
			vh.name=(TextView) convertView.findViewById(R.id.hu_remen_phone_name);
			vh.text=(TextView) convertView.findViewById(R.id.hu_remen_phone_text);
			convertView.setTag(vh);
		}else {
			vh=(ViewHolder) convertView.getTag();
		}
		// Cleared so a reused row shows no old logo while the new one loads.
		vh.iv.setImageBitmap(null);
		// "logo", "name" and "introduce" are read without null checks, so each map must carry all
		// three.
		if (list.get(position).get("logo").toString().contains("http")) {
			loader.DisplayImage(list.get(position).get("logo").toString()
					, vh.iv, false, 3);
		}else {
			loader.DisplayImage("http://www.school-news.example/"+list.get(position).get("logo").toString()
					, vh.iv, false,3);
		}
		vh.name.setText(list.get(position).get("name").toString());
		vh.text.setText(list.get(position).get("introduce").toString());
		return convertView;
	}
	private class ViewHolder {
		CircularImage iv;
		TextView name;
		TextView text;
	}
}
