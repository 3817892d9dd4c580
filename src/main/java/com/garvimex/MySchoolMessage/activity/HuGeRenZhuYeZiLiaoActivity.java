/*
 * Shows a read-only profile of nine labelled fields, all taken from string extras of the launching
 * Intent. Each field is written into its own TextView as "label：value", and the back button closes
 * the screen. Analytics sessions are reported in onResume and onPause.
 */
package com.garvimex.MySchoolMessage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvimex.MySchoolMessage.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 个人主页的个人资料: HuXinGeRenZhuYeActivity 传来的九项
 */
public class HuGeRenZhuYeZiLiaoActivity extends Activity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hu_geren_ziliao_show);
		findViewById(R.id.hu_geren_ziliao_come_back).setOnClickListener(this);
		Intent intent = getIntent();
		show(R.id.hu_geren_ziliao_nickname, "昵称", intent.getStringExtra("nickName"));
		show(R.id.hu_geren_ziliao_sex, "性别", intent.getStringExtra("sex"));
		show(R.id.hu_geren_ziliao_age, "年龄", intent.getStringExtra("age"));
		show(R.id.hu_geren_ziliao_grade, "年级", intent.getStringExtra("grade"));
		show(R.id.hu_geren_ziliao_school, "学校", intent.getStringExtra("schoolName"));
		show(R.id.hu_geren_ziliao_hometown, "家乡", intent.getStringExtra("homeTown"));
		show(R.id.hu_geren_ziliao_relationship, "情感状态", intent.getStringExtra("relationship"));
		show(R.id.hu_geren_ziliao_sexuality, "性取向", intent.getStringExtra("sexuality"));
		show(R.id.hu_geren_ziliao_xingqu, "兴趣爱好", intent.getStringExtra("interestsAndSpecialties"));
	}

	/**
	 * Writes the label, a full-width colon and the value into the TextView with this id. A missing
	 * extra arrives as null and is shown as an empty value, so an absent age reads "年龄：" rather
	 * than "年龄：null".
	 */
	private void show(int id, String label, String value) {
		((TextView) findViewById(id)).setText(label + "：" + (value == null ? "" : value));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back button is registered with this listener, so any other id falls through and
		// does nothing.
		case R.id.hu_geren_ziliao_come_back:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
