/*
 * Lists the signed-in user's profile from the "wo" preferences and opens an editor for each row.
 * Text fields go to Zhu_NickNameActivity and come back through onActivityResult, told apart by
 * result codes 202 to 207. Home town goes through a province dialog and HuJiaXiangShiActivity, and
 * this screen sends it to the server itself only when the returned name is a province name. The
 * school row takes a location fix from the Baidu location client and opens HuSchoolActivity, and
 * the new school name later arrives by broadcast. Network and location results pass through hd, so
 * the views are updated on the main thread.
 */
package com.garvimex.MySchoolMessage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.refuse.ImageLoader;
import com.garvimex.MySchoolMessage.sqlite.MyDatabase;
import com.garvimex.MySchoolMessage.util.XiaoXiaoNote;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 我的资料: 从 "wo" 列出个人资料, 每一项用各自的页面修改
 */
@SuppressLint("HandlerLeak")
public class HuMeInfoActivity extends Activity implements View.OnClickListener {
	private static final int NICHENG = 1; // Zhu_NickNameActivity
	private static final int JIAXIANG = 2; // HuJiaXiangShiActivity

	private SharedPreferences sp;
	private ImageView hu_me_info_touxiang;
	private TextView hu_me_info_nicheng, hu_me_info_zname, hu_me_info_phone,
			hu_me_info_weixin, hu_me_info_xingqu, hu_me_info_nianling,
			hu_me_info_nianji, hu_me_info_jiaxiang, hu_me_info_school,
			hu_me_info_yaoqingma;
	private String[][] provinces; // 省份 id, name
	private String jiaxiang; // 没有城市的省份, 由这里保存
	private ProgressDialog pd;
	private LocationClient mLocClient; // 自己的定位, 第一个定位的广播 HuTabActivity3 也在听
	private MySchoolNameReceiver schoolNameReceiver;

	/**
	 * arg1 1 carries a BDLocation, 2 carries the status string from the home-town save, and 3
	 * means a network error. The progress dialog is dismissed in every case.
	 */
	Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd != null)
				pd.dismiss();
			switch (msg.arg1) {
			case 1: // 定位到了, 去选学校
				BDLocation location = (BDLocation) msg.obj;
				Intent intent = new Intent(HuMeInfoActivity.this,
						HuSchoolActivity.class);
				// Latitude goes under "jin" and longitude under "wei", both as strings.
				intent.putExtra("jin", location.getLatitude() + "");
				intent.putExtra("wei", location.getLongitude() + "");
				intent.putExtra("aa", "gerenshuxing");
				startActivity(intent);
				break;
			case 2: // 家乡已保存
				// The home town is written to "wo" and shown only after the server reports true.
				// The value used is the one kept in jiaxiang when the request was sent.
				if (msg.obj.toString().equals("true")) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("homeTown", jiaxiang);
					editor.commit();
					hu_me_info_jiaxiang.setText(jiaxiang);
				} else {
					XiaoXiaoUtil.showToast(HuMeInfoActivity.this, "后台维护中.", 500);
				}
				break;
			case 3:
				XiaoXiaoUtil.showToast(HuMeInfoActivity.this, "网络错误", 500);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hu_me_info_show);
		XiaoXiaoUtil.list_close.add(this);
		sp = getSharedPreferences("wo", MODE_PRIVATE);

		findViewById(R.id.hu_me_info_come_back).setOnClickListener(this);
		// Every editable row, plus the home-page row, uses this activity as its click listener.
		int[] rows = { R.id.hu_me_info_layout_nicheng,
				R.id.hu_me_info_layout_zname, R.id.hu_me_info_layout_phone,
				R.id.hu_me_info_layout_weixin, R.id.hu_me_info_layout_xingqu,
				R.id.hu_me_info_layout_nianling, R.id.hu_me_info_layout_nianji,
				R.id.hu_me_info_layout_jiaxiang, R.id.hu_me_info_layout_school,
				R.id.hu_me_info_layout_yaoqingma, R.id.hu_me_info_layout_zhuye };
		for (int i = 0; i < rows.length; i++) {
			findViewById(rows[i]).setOnClickListener(this);
		}
		hu_me_info_touxiang = (ImageView) findViewById(R.id.hu_me_info_touxiang);
		hu_me_info_nicheng = (TextView) findViewById(R.id.hu_me_info_nicheng);
		hu_me_info_zname = (TextView) findViewById(R.id.hu_me_info_zname);
		hu_me_info_phone = (TextView) findViewById(R.id.hu_me_info_phone);
		hu_me_info_weixin = (TextView) findViewById(R.id.hu_me_info_weixin);
		hu_me_info_xingqu = (TextView) findViewById(R.id.hu_me_info_xingqu);
		hu_me_info_nianling = (TextView) findViewById(R.id.hu_me_info_nianling);
		hu_me_info_nianji = (TextView) findViewById(R.id.hu_me_info_nianji);
		hu_me_info_jiaxiang = (TextView) findViewById(R.id.hu_me_info_jiaxiang);
		hu_me_info_school = (TextView) findViewById(R.id.hu_me_info_school);
		hu_me_info_yaoqingma = (TextView) findViewById(R.id.hu_me_info_yaoqingma);

		String path = sp.getString("path", "");
		// A path that contains "http", or an empty path, goes to ImageLoader. Any other value is
		// treated as a local file and decoded with rounded corners, and if decoding fails the
		// default image stays.
		if (path.contains("http") || path.equals("")) {
			new ImageLoader(this).DisplayImage(path, hu_me_info_touxiang, false, 3);
		} else {
			try {
				hu_me_info_touxiang.setImageBitmap(XiaoXiaoUtil.toRoundCorner(
						BitmapFactory.decodeFile(path), 100));
			} catch (Exception e) {
			}
		}
		hu_me_info_nicheng.setText(sp.getString("name", ""));
		hu_me_info_zname.setText(sp.getString("zName", ""));
		hu_me_info_phone.setText(sp.getString("telephone", ""));
		hu_me_info_weixin.setText(sp.getString("microSignal", ""));
		hu_me_info_xingqu.setText(sp.getString("interestsAndSpecialties", ""));
		hu_me_info_nianling.setText(sp.getString("age", ""));
		hu_me_info_nianji.setText(sp.getString("grade", ""));
		hu_me_info_jiaxiang.setText(sp.getString("homeTown", ""));
		// schoolName2, written by MySchoolNameReceiver, takes priority over SchoolName when it is
		// present.
		hu_me_info_school.setText(sp.getString("schoolName2",
				sp.getString("SchoolName", "")));
		hu_me_info_yaoqingma.setText(sp.getString("invitationCode", ""));

		pd = new ProgressDialog(this);
		pd.setTitle("请稍后");
		pd.setMessage("获取经纬度中..");
		// HuXiaoQuActivity2 换了学校后发这个广播
		schoolNameReceiver = new MySchoolNameReceiver();
		// Registered here and unregistered in onDestroy. The receiver keeps the school row and
		// "schoolName2" in step with a school change sent by broadcast.
		registerReceiver(schoolNameReceiver, new IntentFilter(
				"com.mannyi_huMeInfoActivitySchoolName"));
	}

	/**
	 * Passes the current text as "name" and the field label as "name2". All of these edits share
	 * request code NICHENG, so only the result code tells them apart.
	 */
	private void nickName(String value, String name2) {
		Intent intent = new Intent(this, Zhu_NickNameActivity.class);
		intent.putExtra("name", value);
		intent.putExtra("name2", name2);
		startActivityForResult(intent, NICHENG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hu_me_info_come_back:
			finish();
			break;
		case R.id.hu_me_info_layout_nicheng:
			nickName(hu_me_info_nicheng.getText().toString(), "昵称");
			break;
		case R.id.hu_me_info_layout_zname:
			nickName(hu_me_info_zname.getText().toString(), "真实姓名");
			break;
		case R.id.hu_me_info_layout_phone:
			nickName(hu_me_info_phone.getText().toString(), "手机号码");
			break;
		case R.id.hu_me_info_layout_weixin:
			nickName(hu_me_info_weixin.getText().toString(), "微信");
			break;
		case R.id.hu_me_info_layout_xingqu:
			nickName(hu_me_info_xingqu.getText().toString(), "兴趣爱好");
			break;
		case R.id.hu_me_info_layout_nianling:
			nickName(hu_me_info_nianling.getText().toString(), "年龄");
			break;
		case R.id.hu_me_info_layout_nianji:
			nickName(hu_me_info_nianji.getText().toString(), "年级");
			break;
		case R.id.hu_me_info_layout_jiaxiang:
			showProvinces();
			break;
		case R.id.hu_me_info_layout_school:
			// The client and its listener are created once and reused, so later taps only show the
			// dialog and start the client again.
			if (mLocClient == null) {
				mLocClient = new LocationClient(getApplicationContext());
				mLocClient.registerLocationListener(new BDLocationListener() {
					@Override
					public void onReceiveLocation(BDLocation location) {
						if (location == null)
							return;
						// The client is stopped after the first non-null fix, so one tap opens the
						// school list once.
						mLocClient.stop();
						Message msg = new Message();
						msg.arg1 = 1;
						msg.obj = location;
						hd.sendMessage(msg);
					}

					@Override
					public void onReceivePoi(BDLocation poiLocation) {
					}
				});
			}
			pd.show();
			mLocClient.start();
			break;
		case R.id.hu_me_info_layout_yaoqingma:
			startActivity(new Intent(this, HuWoDeYaoQingMaActivity.class));
			break;
		case R.id.hu_me_info_layout_zhuye:
			Intent intent = new Intent(this, HuMeZhuYeActivity.class);
			intent.putExtra("tagetId", sp.getString("id", "0"));
			startActivity(intent);
			break;
		}
	}

	/** 省份列表, 选一个后去选城市 */
	private void showProvinces() {
		// Provinces are read from the local database on first use, then cached as id and name
		// pairs for later dialogs.
		if (provinces == null) {
			MyDatabase myDB = new MyDatabase(this);
			Cursor c = myDB.getProvinces();
			provinces = new String[c.getCount()][2];
			// moveToPosition returns false past the last row, which ends the loop after getCount
			// rows.
			for (int i = 0; c.moveToPosition(i); i++) {
				provinces[i][0] = c.getString(0);
				provinces[i][1] = c.getString(1);
			}
			c.close();
		}
		String[] names = new String[provinces.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = provinces[i][1];
		}
		new AlertDialog.Builder(this).setTitle("选择省份")
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(HuMeInfoActivity.this,
								HuJiaXiangShiActivity.class);
						// which is the index of the tapped item. It matches the row index in
						// provinces because names was filled in the same order.
						intent.putExtra("provinceid", provinces[which][0]);
						intent.putExtra("provincename", provinces[which][1]);
						startActivityForResult(intent, JIAXIANG);
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result that comes back with no data Intent is ignored, whatever its codes.
		if (data == null)
			return;
		if (requestCode == JIAXIANG && resultCode == RESULT_OK) {
			String cityname = data.getStringExtra("cityname");
			hu_me_info_jiaxiang.setText(cityname);
			// 没有城市的省份: HuJiaXiangShiActivity 只返回省名, 没有提交, 这里提交
			for (int i = 0; provinces != null && i < provinces.length; i++) {
				// For example, a returned name equal to provinces[3][1] triggers one save. A city
				// name matches no entry, so nothing is sent.
				if (provinces[i][1].equals(cityname))
					saveHomeTown(cityname);
			}
			return;
		}
		// Zhu_NickNameActivity 已提交并写好 "wo", 这里只显示
		switch (resultCode) {
		// Branches on the result code alone. Each code names the field that was edited and the
		// extra that holds its new text.
		case 202:
			hu_me_info_nicheng.setText(data.getStringExtra("userName"));
			break;
		case 203:
			hu_me_info_phone.setText(data.getStringExtra("photo"));
			break;
		case 204:
			hu_me_info_weixin.setText(data.getStringExtra("weixin"));
			break;
		case 205:
			hu_me_info_zname.setText(data.getStringExtra("zName"));
			break;
		case 206: // 兴趣爱好和年龄都用 206
			// Because 206 is shared, the presence of the "nianling" extra decides whether the age
			// row or the interests row is updated.
			if (data.hasExtra("nianling"))
				hu_me_info_nianling.setText(data.getStringExtra("nianling"));
			else
				hu_me_info_xingqu.setText(data.getStringExtra("Xingqu"));
			break;
		case 207:
			hu_me_info_nianji.setText(data.getStringExtra("nianji"));
			break;
		}
	}

	private void saveHomeTown(String homeTown) {
		// Kept so that hd can store exactly the value that was sent, once the server confirms it.
		jiaxiang = homeTown;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", sp.getString("id", "")));
		params.add(new BasicNameValuePair("homeTown", homeTown));
		// The signature hashes homeTown and userId as a query string in key order, with a constant
		// on both sides.
		params.add(new BasicNameValuePair("sign", XiaoXiaoUtil
				.MD5_SHA("SIGN_SALT" + "homeTown=" + homeTown + "&userId="
						+ sp.getString("id", "") + "SIGN_SALT")));
		XiaoXiaoUtil.doPost(XiaoXiaoNote.GERENXINXI, params,
				new XiaoXiaoUtil.RequestListener() {
					@Override
					public void onSuccess(String result) {
						Message msg = new Message();
						msg.arg1 = 2;
						// The result of jsonInput is passed on as the status that hd compares with
						// "true".
						msg.obj = XiaoXiaoUtil.jsonInput(result);
						hd.sendMessage(msg);
					}

					@Override
					public void onError(String printMe) {
						Message msg = new Message();
						msg.arg1 = 3;
						hd.sendMessage(msg);
					}
				});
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The client exists only if the school row was tapped, hence the null check.
		if (mLocClient != null)
			mLocClient.stop();
		unregisterReceiver(schoolNameReceiver);
	}

	class MySchoolNameReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The new name is shown and saved as "schoolName2", which onCreate prefers the next
			// time the screen opens.
			hu_me_info_school.setText(intent.getStringExtra("name"));
			sp.edit().putString("schoolName2", intent.getStringExtra("name")).commit();
		}

	}
}
