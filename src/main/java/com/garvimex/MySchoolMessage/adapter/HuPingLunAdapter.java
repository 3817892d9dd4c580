/*
 * Renders comment rows from a list of maps into hu_pinglun_show_phone. Each row has an avatar, the
 * nickname, a month-day label and an hour-minute label cut from "enterTime", the comment text and
 * a reply-count label. Avatar paths without "http" are joined to a fixed site root, and a missing
 * avatar leaves the image cleared.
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

public class HuPingLunAdapter extends BaseAdapter {
	List<Map<String, Object>> list;
	Context context;
	private ImageLoader loader;
	public HuPingLunAdapter(List<Map<String, Object>> list,Context context) {
		this.context=context;
		this.list=list;
		loader=new ImageLoader(context);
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
		ViewHoler viewHoler;
		if (convertView==null) {
			convertView=View.inflate(context, R.layout.hu_pinglun_show_phone, null);
			viewHoler=new ViewHoler();
			viewHoler.hu_pinglun_show_phone_huifu=(TextView) convertView.findViewById(R.id.hu_pinglun_show_phone_huifu);
			viewHoler.hu_pinglun_show_phone_img=(ImageView) convertView.findViewById(R.id.hu_pinglun_show_phone_img);
			viewHoler.hu_pinglun_show_phone_name=(TextView) convertView.findViewById(R.id.hu_pinglun_show_phone_name);
			viewHoler.hu_pinglun_show_phone_yue=(TextView) convertView.findViewById(R.id.hu_pinglun_show_phone_yue);
			viewHoler.hu_pinglun_show_phone_shi=(TextView)convertView.findViewById(R.id.hu_pinglun_show_phone_shi);
			viewHoler.hu_pinglun_show_phone_tv=(TextView) convertView.findViewById(R.id.hu_pinglun_show_phone_tv);
			convertView.setTag(viewHoler);
		}else {
			viewHoler=(ViewHoler) convertView.getTag();
		}
		// Cleared first so a reused row shows no earlier avatar, which matters when "avatar" is
		// null and nothing is loaded.
		viewHoler.hu_pinglun_show_phone_img.setImageBitmap(null);
		if (list.get(position).get("avatar")!=null) {
			if (list.get(position).get("avatar").toString().contains("http")) {
				loader.DisplayImage(list.get(position).get("avatar").toString()
						, viewHoler.hu_pinglun_show_phone_img, false, 4);
			}
			else {
				loader.DisplayImage("http://www.school-news.example/"+list.get(position).get("avatar").toString()
						, viewHoler.hu_pinglun_show_phone_img, false, 4);
			}
		}
		// "nickname", "enterTime" and "content" must be non-null, as each goes through toString.
		viewHoler.hu_pinglun_show_phone_name.setText(list.get(position).get("nickname").toString());

	    // Both labels are cut by position, so the string must keep the layout noted below. The
	    // time label runs from three past the last '-' up to the last ':', which for that layout
	    // is a space followed by HH:mm.
	    String time=list.get(position).get("enterTime").toString();
		// Takes from just past the first '-' to two past the last '-': in yyyy-MM-dd HH:mm:ss that
		// is index 5 up to 10, giving MM-dd.
		viewHoler.hu_pinglun_show_phone_yue.setText(time.substring(time.indexOf("-")+1,time.lastIndexOf("-")+3));
		// enterTime format: yyyy-MM-dd HH:mm:ss
		viewHoler.hu_pinglun_show_phone_shi.setText(time.substring(time.lastIndexOf("-")+3, time.lastIndexOf(":")));
		viewHoler.hu_pinglun_show_phone_tv.setText(list.get(position).get("content").toString());
		// Without "replyNum" the reply label is cleared, not left with the recycled view's text.
		if (list.get(position).get("replyNum")!=null) {
			// The label is the fixed prefix with the count in parentheses; for example, replyNum 3
			// gives the prefix followed by "(3)".
			viewHoler.hu_pinglun_show_phone_huifu.setText("回复("+list.get(position).get("replyNum")+")");
		} else {
			viewHoler.hu_pinglun_show_phone_huifu.setText("");
		}
		return convertView;
	}
	private class ViewHoler {
		ImageView hu_pinglun_show_phone_img;
		TextView hu_pinglun_show_phone_name;
		TextView hu_pinglun_show_phone_yue;
		TextView hu_pinglun_show_phone_shi;
		TextView hu_pinglun_show_phone_tv;
		TextView hu_pinglun_show_phone_huifu;
	}
}
