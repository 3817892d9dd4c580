/*
 * Builds hu_sousuo_show rows from a list of maps. Each row has a type icon, an optional picture
 * from "imgth", the title, praise and comment counts, and an unread dot driven by "numUnReader".
 * Picture paths without "http" are joined to a fixed site root before loading. The int passed to
 * the constructor only decides whether the two count labels are filled.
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

public class HuHuoDongSouSuoAdapter extends BaseAdapter {
	List<Map<String, Object>> list;
	Context context;
	/**
	 * Set once from the constructor. Values 1 and 2 fill the same two labels; any other value
	 * leaves both with whatever text the view already had.
	 */
	private int ij;
    private ImageLoader mImageLoader;//异步加载图片
	public HuHuoDongSouSuoAdapter(Context context,
			List<Map<String, Object>> list, int i) {
		this.list = list;
		ij=i;
		mImageLoader = new ImageLoader(context);
		this.context = context;
	}
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolader;
		if (convertView == null) {
			viewHolader=new ViewHolder();
			convertView=View.inflate(context, R.layout.hu_sousuo_show, null);
			viewHolader.iv = (ImageView) convertView
					.findViewById(R.id.hu_phone_show_image);
			viewHolader.tjoin = (TextView) convertView
					.findViewById(R.id.hu_phone_show_join);
			viewHolader.t_title = (TextView) convertView
					.findViewById(R.id.hu_phone_show_title);
			viewHolader.hu_phone_list_leixing = (ImageView) convertView
					.findViewById(R.id.hu_phone_list_leixing);
			viewHolader.hu_phone_show_pinlun=(TextView) convertView.findViewById(R.id.hu_phone_show_pinlun);
			viewHolader.hu_sousuo_show_dian=(ImageView) convertView.findViewById(R.id.hu_sousuo_show_dian);
			
			convertView.setTag(viewHolader);
		}else {
			viewHolader=(ViewHolder) convertView.getTag();
		}
		// "type" must be present; codes "1" to "6" each select one icon and anything else leaves
		// the icon unchanged.
		if (list.get(position).get("type").equals("1")) {
			viewHolader.hu_phone_list_leixing
					.setImageResource(R.drawable.shouye_jiangzuo);
		} else if (list.get(position).get("type").equals("2")) {
			viewHolader.hu_phone_list_leixing
					.setImageResource(R.drawable.shouye_juhui);
		} else if (list.get(position).get("type").equals("3")) {
			viewHolader.hu_phone_list_leixing
					.setImageResource(R.drawable.shouye_yanchu);
		} else if (list.get(position).get("type").equals("4")) {
			viewHolader.hu_phone_list_leixing
					.setImageResource(R.drawable.shouye_saishi);
		} else if (list.get(position).get("type").equals("5")) {
			viewHolader.hu_phone_list_leixing
					.setImageResource(R.drawable.shouye_gongyi);
		} else if (list.get(position).get("type").equals("6")) {
			viewHolader.hu_phone_list_leixing
					.setImageResource(R.drawable.shouye_qita);
		}
		// Cleared before loading so a row without "imgth" stays blank instead of showing the
		// picture of the row this view held before.
		viewHolader.iv.setImageBitmap(null);
		
		if (list.get(position).get("imgth")!=null) {
			// A value containing "http" anywhere is used whole; otherwise a path such as
			// "upload/a.jpg" is appended to the site root.
			if (list.get(position).get("imgth").toString()
					.contains("http")) {
				mImageLoader.DisplayImage(list.get(position).get("imgth")
						.toString(), viewHolader.iv, false, 6);
			} else {
				mImageLoader.DisplayImage("http://www.school-news.example/"
						+ list.get(position).get("imgth").toString(),
						viewHolader.iv, false, 6);
			}
		}
		// Both branches set "priseNum" on tjoin and "commentNums" on the comment label, so each
		// key must be non-null when ij is 1 or 2.
		if (ij==1) {
			viewHolader.tjoin.setText(list.get(position).get("priseNum").toString());
			viewHolader.hu_phone_show_pinlun.setText(list.get(position).get("commentNums")
					.toString());
		}else if (ij==2) {
			viewHolader.hu_phone_show_pinlun.setText(list.get(position).get("commentNums")
					.toString());
			viewHolader.tjoin.setText(list.get(position).get("priseNum").toString());
		}
		// "title" has no null check, so every map must carry it.
		viewHolader.t_title.setText(list.get(position).get("title").toString());
		
		
		// No "numUnReader" or "0" hides the unread dot, any other value shows it.
		if (list.get(position).get("numUnReader")!=null) {
			if (list.get(position).get("numUnReader").toString().equals("0")) {
				viewHolader.hu_sousuo_show_dian.setVisibility(View.GONE);
			}else {
				viewHolader.hu_sousuo_show_dian.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolader.hu_sousuo_show_dian.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}

	/**
	 * Holds the six child views found once per inflated row and kept in its tag.
	 */
	private class ViewHolder {

		TextView tjoin;
		TextView t_title;
		TextView hu_phone_show_pinlun;
		ImageView hu_phone_list_leixing;
		ImageView hu_sousuo_show_dian;
		ImageView iv;
	}

}
