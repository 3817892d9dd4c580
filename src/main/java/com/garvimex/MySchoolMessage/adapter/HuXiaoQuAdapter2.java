package com.garvimex.MySchoolMessage.adapter;

import android.content.Context;

import com.garvimex.MySchoolMessage.R;

import java.util.List;
import java.util.Map;

/**
 * 选择校区(单选) (HuXiaoQuActivity2): the campus rows of HuXiaoQuAdapter with the single-choice mark.
 * No row starts chosen, except when I change my own campus (hu_text "gerenshuxing"): then my
 * current campus ("wo" xiaoqu_d, its name) shows the mark.
 */
public class HuXiaoQuAdapter2 extends HuXiaoQuAdapter {
	private String hu_text;
	private String xiaoqu;

	public HuXiaoQuAdapter2(Context context, List<Map<String, String>> list,
			String hu_text) {
		super(context, list, true);
		this.hu_text = hu_text;
		xiaoqu = context.getSharedPreferences("wo", Context.MODE_PRIVATE)
				.getString("xiaoqu_d", "");
	}

	@Override
	protected boolean isChosen(int position) {
		return "gerenshuxing".equals(hu_text)
				&& xiaoqu.equals(list.get(position).get("campusName"));
	}

	@Override
	protected int chosenImage() {
		return R.drawable.quan_03;
	}

}
