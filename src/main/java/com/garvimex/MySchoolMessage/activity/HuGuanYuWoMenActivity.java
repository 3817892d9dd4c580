/*
 * Shows the app's label and its installed version name, both read through the PackageManager for
 * this app's own package. The back button finishes the screen, and analytics sessions are reported
 * on resume and pause.
 */
package com.garvimex.MySchoolMessage.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置 -> 关于我们: 应用名和版本号 (取自安装包)
 */
public class HuGuanYuWoMenActivity extends Activity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hu_guanyu_women_show);
		XiaoXiaoUtil.list_close.add(this);
		findViewById(R.id.hu_guanyu_women_come_back).setOnClickListener(this);
		TextView hu_guanyu_women_name = (TextView) findViewById(R.id.hu_guanyu_women_name);
		TextView hu_guanyu_women_version = (TextView) findViewById(R.id.hu_guanyu_women_version);
		PackageManager packageManager = getPackageManager();
		// loadLabel returns the label declared for the application in the manifest, so the name
		// shown follows the installed package rather than a string in this screen.
		hu_guanyu_women_name.setText(getApplicationInfo().loadLabel(packageManager));
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			hu_guanyu_women_version.setText("版本 " + packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup throws, the stack trace is printed and the version TextView keeps
			// whatever text the layout gave it.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hu_guanyu_women_come_back:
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
