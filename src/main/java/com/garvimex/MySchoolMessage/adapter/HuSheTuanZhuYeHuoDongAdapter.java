/*
 * Feeds a club home page's activity list, turning each map into one hu_shetuan_zhuye_huodong_phone
 * row. Each row shows a thumbnail, a title, a collect count, a comment count and a category icon.
 * Rows are recycled through a ViewHolder stored in the view's tag, so the child views are looked
 * up only when a row is first inflated. Thumbnails go through one ImageLoader created together
 * with the adapter.
 */
package com.garvimex.MySchoolMessage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.refuse.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * @类描述：社团主页的adapter
 */
public class HuSheTuanZhuYeHuoDongAdapter extends BaseAdapter {
	Context context;
	ViewHolder viewHolder;
	/**
	 * Backing data, kept as the caller's list reference rather than a copy, so getCount and
	 * getItem reflect later edits to that list. Each map needs the keys imgth, title, collectNum,
	 * type and commentNums.
	 */
	List<Map<String, String>> list;
	private ImageLoader loader;

	public HuSheTuanZhuYeHuoDongAdapter(Context context,
			List<Map<String, String>> list) {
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
		viewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.hu_shetuan_zhuye_huodong_phone, null);
			viewHolder = new ViewHolder();
			viewHolder.hu_shetuan_zhuye_phone_image = (ImageView) convertView
					.findViewById(R.id.hu_shetuan_zhuye_phone_image);
			viewHolder.hu_shetuan_zhuye_huodong_phone_title = (TextView) convertView
					.findViewById(R.id.hu_shetuan_zhuye_huodong_phone_title);

			viewHolder.hu_shetuan_zhuye_xin = (TextView) convertView
					.findViewById(R.id.hu_shetuan_zhuye_xin);
			viewHolder.hu_zhuye_list_leixing = (ImageView) convertView
					.findViewById(R.id.hu_zhuye_list_leixing);
			viewHolder.hu_phone_show_pinlun = (TextView) convertView
					.findViewById(R.id.hu_phone_show_pinlun);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}

		// Removes the old background before the new load so a recycled row does not keep the
		// previous activity's image. imgth is a relative path joined to the fixed image-server
		// prefix.
		viewHolder.hu_shetuan_zhuye_phone_image.setBackgroundDrawable(null);
		// 调用图片加载器
		loader.DisplayImage("http://www.campus-pics.example/" + list.get(position).get("imgth"),
				viewHolder.hu_shetuan_zhuye_phone_image, false, 6);
		viewHolder.hu_shetuan_zhuye_huodong_phone_title.setText(list
				.get(position).get("title"));
		viewHolder.hu_shetuan_zhuye_xin
				.setText(list.get(position).get("collectNum"));

		// 根据活动的类别来获取图片
		if (list.get(position).get("type").equals("1")) {
			viewHolder.hu_zhuye_list_leixing
					.setImageResource(R.drawable.shouye_jiangzuo);
		} else if (list.get(position).get("type").equals("2")) {
			viewHolder.hu_zhuye_list_leixing
					.setImageResource(R.drawable.shouye_juhui);
		} else if (list.get(position).get("type").equals("3")) {
			viewHolder.hu_zhuye_list_leixing
					.setImageResource(R.drawable.shouye_yanchu);
		} else if (list.get(position).get("type").equals("4")) {
			viewHolder.hu_zhuye_list_leixing
					.setImageResource(R.drawable.shouye_saishi);
		} else if (list.get(position).get("type").equals("5")) {
			viewHolder.hu_zhuye_list_leixing
					.setImageResource(R.drawable.shouye_gongyi);
		} else if (list.get(position).get("type").equals("6")) {
			viewHolder.hu_zhuye_list_leixing
					.setImageResource(R.drawable.shouye_qita);
		}
		viewHolder.hu_phone_show_pinlun.setText(list.get(position).get(
				"commentNums"));

		return convertView;
	}

	private class ViewHolder {
		ImageView hu_shetuan_zhuye_phone_image;
		TextView hu_shetuan_zhuye_huodong_phone_title;
		TextView hu_shetuan_zhuye_xin;
		ImageView hu_zhuye_list_leixing;
		TextView hu_phone_show_pinlun;
	}
}
