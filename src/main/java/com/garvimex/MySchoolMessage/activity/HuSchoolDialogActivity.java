/*
 * A dialog-style screen that shows the current school from "wo" and offers to change it. Tapping
 * change shows a progress dialog that cannot be cancelled and starts a private location client.
 * The first non-null fix stops the client, opens HuSchoolActivity with the coordinates and closes
 * this screen. Cancel simply finishes.
 */
package com.garvimex.MySchoolMessage.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.garvimex.MySchoolMessage.R;
import com.umeng.analytics.MobclickAgent;

/** 首页转动的图标打开: 显示当前学校, 可以更换(定位 → 选学校 → 选校区) */
public class HuSchoolDialogActivity extends Activity implements View.OnClickListener {

	/*
	 * 自己的定位客户端: 应用的两个客户端的广播分别由"我"页(打开查看学校)和首页(刷新周边活动)接收,
	 * 用它们会让那两页也跟着动。
	 */
	private LocationClient mLocClient;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hu_school_dialog);
		setTitle("当前学校");
		SharedPreferences sp = getSharedPreferences("wo", Context.MODE_PRIVATE);
		TextView hu_school_dialog_name = (TextView) findViewById(R.id.hu_school_dialog_name);
		String schoolName = sp.getString("SchoolName", "");
		// An empty stored name shows a prompt saying no school has been chosen yet.
		hu_school_dialog_name.setText(schoolName.equals("") ? "还没有选择学校" : schoolName);
		Button hu_school_dialog_change = (Button) findViewById(R.id.hu_school_dialog_change);
		hu_school_dialog_change.setOnClickListener(this);
		Button hu_school_dialog_quxiao = (Button) findViewById(R.id.hu_school_dialog_quxiao);
		hu_school_dialog_quxiao.setOnClickListener(this);

		pd = new ProgressDialog(this);
		pd.setTitle("获取经纬度中..");
		// Not cancellable, so the dialog stays up until a fix arrives while the client is running.
		pd.setCancelable(false);
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				// Empty fixes are ignored, and so are fixes that arrive after the screen has
				// started finishing, so a late callback cannot open a second school list.
				if (location == null || isFinishing())
					return;
				mLocClient.stop();
				pd.dismiss();
				Intent intent = new Intent(HuSchoolDialogActivity.this,
						HuSchoolActivity.class);
				intent.putExtra("jin", location.getLatitude() + "");
				intent.putExtra("wei", location.getLongitude() + "");
				// Here "aa" is "bb", while the profile screen passes "gerenshuxing".
				intent.putExtra("aa", "bb");
				startActivity(intent);
				finish();
			}

			@Override
			public void onReceivePoi(BDLocation poiLocation) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hu_school_dialog_change:
			pd.show();
			mLocClient.start();
			break;
		case R.id.hu_school_dialog_quxiao:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping here ends location updates even if the user left before any fix arrived.
		mLocClient.stop();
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
