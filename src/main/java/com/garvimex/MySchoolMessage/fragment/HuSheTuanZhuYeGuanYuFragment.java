/*
 * Shows a club's school name, manager, manager phone and introduction in four text views, filled
 * from a map handed in through setDataToMap.
 */
package com.garvimex.MySchoolMessage.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvimex.MySchoolMessage.R;

import java.util.List;
import java.util.Map;

public class HuSheTuanZhuYeGuanYuFragment  extends Fragment {
	View view;
	TextView mdaxue_colleage;//学校名称
    TextView mmanagerman;//管理员
    TextView mmanagerman_phone;//管理员电话
    TextView mjianjie;//社团简介
	List<Map<String, String>> list;
	Map<String, String> xiangqingyemap;

	/**
	 * Fills the views at once, so it must be called after onCreateView has found them. A null map
	 * leaves the views unchanged. onCreateView does not reapply the map, so a recreated view stays
	 * blank until this is called again.
	 */
	public void setDataToMap(Map<String, String> hashmapxiangqing){
		xiangqingyemap=hashmapxiangqing;
		setData();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.zhu_shetuan_main_layout_about, null);
		initViews();
		return view;
	}

	private void  initViews(){
		mdaxue_colleage=(TextView) view.findViewById(R.id.daxue_colleage);
		mmanagerman=(TextView) view.findViewById(R.id.managerman);
		mmanagerman_phone=(TextView) view.findViewById(R.id.managerman_phone);
		mjianjie=(TextView) view.findViewById(R.id.jianjie);
		mjianjie.setMovementMethod(ScrollingMovementMethod.getInstance());//可滚动
	}
	/**
	 * Reads the keys shetuanschoolname, shetuanleader, shetuanphone and shetuanintroduce from the
	 * stored map.
	 */
	private void setData(){
		if (xiangqingyemap!=null) {
		mdaxue_colleage.setText(xiangqingyemap.get("shetuanschoolname"));
		mmanagerman.setText(xiangqingyemap.get("shetuanleader"));
		mmanagerman_phone.setText(xiangqingyemap.get("shetuanphone"));
		mjianjie.setText(xiangqingyemap.get("shetuanintroduce"));
		}
	}
	
}
