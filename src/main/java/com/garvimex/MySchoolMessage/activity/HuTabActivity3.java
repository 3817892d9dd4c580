/*
 * Profile tab screen: it shows the avatar, the display name, and the comment and subscription
 * badge counts stored in the "wo" preferences, and it routes row taps to other screens. Most rows
 * first check the stored "id": the default "0" means nobody is logged in, and a prompt is shown
 * instead. Five broadcast receivers, registered in onCreate and init and unregistered in
 * onDestroy, refresh the name, avatar, badges and school name when other screens announce changes.
 * The location row starts the application's shared location client and shows a dialog; the
 * coordinate receiver then stops the client, closes the dialog and opens the school screen. Two
 * back presses within 2000 ms finish every activity in the shared close list.
 */
package com.garvimex.MySchoolMessage.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.app.XiaoXiaoApplication;
import com.garvimex.MySchoolMessage.refuse.ImageLoader;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;
import com.garvimex.MySchoolMessage.util.Zhu_Util;

public class HuTabActivity3 extends Activity implements View.OnClickListener {
	private ImageLoader loader;
	private TextView textView_all;
	/**
	 * Time in milliseconds of the last back press. Starting at 0 makes the first press always fall
	 * outside the 2000 ms window.
	 */
	private long exitTime = 0;
	private ImageView iv_hu_tab3_image_all;
	private SharedPreferences sp;
	private TextView hu_pinglunshus, hu_dingyueshus;
	private Bitmap avatarBitmap;
	private MyBroadcastReceiver schoolNameReceiver;
	private View layout1, layout2, layout3, layout4, layout8, layout9, hu_tab3_layout6;
	/**
	 * Taken from the application object rather than created here, so the same client instance is
	 * started here and stopped by the coordinate receiver.
	 */
	private LocationClient mLocClient;
	private MyBroadcastReceiverJin4 jinReceiver;

	private MyBroadcaseReceiverPin pinglunReceiver;
	private MyTabNanmeActivity3Na nameReceiver;
	private MyTabActivity3ImageBroadcastReceiver imageReceiver;
	ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hu_tab3);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		textView_all = (TextView) findViewById(R.id.textView_all);
		loader = new ImageLoader(this);
		sp = getSharedPreferences("wo", Activity.MODE_PRIVATE);
		iv_hu_tab3_image_all = (ImageView) findViewById(R.id.hu_tab3_image_all);
		// A rounded placeholder is set before init, so it stays visible if no stored avatar loads.
		iv_hu_tab3_image_all
				.setImageBitmap(XiaoXiaoUtil.toRoundCorner(BitmapFactory
						.decodeResource(getResources(),
								R.drawable.hu_geren_pgone), 100));
		// Must run after loader and sp are assigned, because init reads the "path" preference and
		// hands it to loader.
		init();
		// Adding this screen to the shared close list lets the double-back exit finish it along
		// with the others.
		XiaoXiaoUtil.list_close.add(this);
		IntentFilter ifill = new IntentFilter("com.garvimex.hutab3Name");
		nameReceiver = new MyTabNanmeActivity3Na();
		registerReceiver(nameReceiver, ifill);

		initLocClient();
		IntentFilter fil = new IntentFilter(
				"com.garvimex.HuMeInfoActivityJinW456");
		jinReceiver = new MyBroadcastReceiverJin4();
		registerReceiver(jinReceiver, fil);
		hu_pinglunshus = (TextView) findViewById(R.id.hu_pinglunshus);
		// A missing or "0" count hides the badge instead of showing zero.
		if (sp.getString("pinglunshu", "0").equals("0")) {
			hu_pinglunshus.setVisibility(View.GONE);
		} else {
			hu_pinglunshus.setText(sp.getString("pinglunshu", "0"));
		}
		IntentFilter intentFileP = new IntentFilter("com.garvimex.pinlunshu");
		pinglunReceiver = new MyBroadcaseReceiverPin();
		registerReceiver(pinglunReceiver, intentFileP);
		hu_dingyueshus = (TextView) findViewById(R.id.hu_dingyueshus);
		if (sp.getString("dingyueshu", "0").equals("0")) {
			hu_dingyueshus.setVisibility(View.GONE);
		} else {
			hu_dingyueshus.setText(sp.getString("dingyueshu", "0"));
		}

	}

	private void init() {

		
		loadingDialog = new ProgressDialog(this); // 数据正在加载
		loadingDialog.setMessage("获取经纬度中..");
		loadingDialog.setTitle("请稍后");

		// An empty path or one containing "http" goes through ImageLoader; anything else is
		// treated as a local file. For example, "/sdcard/a.jpg" is decoded straight from disk.
		String shr = sp.getString("path", "");
		if (shr.contains("http") || shr.equals("")) {
			loader.DisplayImage(shr, iv_hu_tab3_image_all,
					false, 3);
		} else {
			// Any exception from decoding or rounding is swallowed, which leaves the earlier
			// placeholder in place.
			try {
				avatarBitmap = BitmapFactory.decodeFile(shr);
				iv_hu_tab3_image_all
						.setImageBitmap(XiaoXiaoUtil.toRoundCorner(
								avatarBitmap, 100));
			} catch (Exception e) {
			}

		}
		layout1 = findViewById(R.id.hu_tab3_layout1);
		layout2 = findViewById(R.id.hu_tab3_layout2);
		layout3 = findViewById(R.id.hu_tab3_layout3);
		layout4 = findViewById(R.id.hu_tab3_layout4);
		layout8 = findViewById(R.id.hu_tab3_layout8);
		layout9 = findViewById(R.id.hu_tab3_layout9);
		layout9.setOnClickListener(this);
		final View hu_tab3_layout7 = findViewById(R.id.hu_tab3_layout7);
		hu_tab3_layout7.setOnClickListener(this);
		layout8.setOnClickListener(this);
		hu_tab3_layout6 = findViewById(R.id.hu_tab3_layout6);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		hu_tab3_layout6.setOnClickListener(this);
		layout4.setOnClickListener(this);

		IntentFilter filter = new IntentFilter(
				"com.garvimex_huTabActivity3Image");
		imageReceiver = new MyTabActivity3ImageBroadcastReceiver();
		registerReceiver(imageReceiver, filter);
		// An id of "0" means logged out, so the label becomes a login prompt instead of the stored
		// name.
		if (sp.getString("id", "0").equals("0")) {
			textView_all.setText("点击登录");
		} else {
			textView_all.setText(sp.getString("name", ""));
		}
		IntentFilter fileter = new IntentFilter(
				"com.mannyi_huMeInfoActivitySchoolName");
		schoolNameReceiver = new MyBroadcastReceiver();
		registerReceiver(schoolNameReceiver, fileter);

	}

	/**
	 * Reopens the preferences so the name saved by another screen is read fresh; this also
	 * replaces the shared sp field.
	 */
	private void nameVoid() {
		sp = getSharedPreferences("wo", Activity.MODE_PRIVATE);
		textView_all.setText(sp.getString("name", ""));
	}

	@Override
	public void onClick(View v) {
		// This local copy shadows the field and is reopened on each click, so the login check sees
		// the latest stored id.
		SharedPreferences sp = getSharedPreferences("wo",
				Activity.MODE_PRIVATE);

		switch (v.getId()) {
		case R.id.hu_tab3_layout1:
			if (sp.getString("id", "0").equals("0")) {
				Zhu_Util.showAlertDailog(HuTabActivity3.this);
			} else {

				Intent intent = new Intent(this, HuMeInfoActivity.class);
				startActivity(intent);
			}

			break;
		case R.id.hu_tab3_layout2:
			// /判断是否登录
			if (sp.getString("id", "0").equals("0")) {
				Zhu_Util.showAlertDailog(HuTabActivity3.this);
			} else {
				Intent intent2 = new Intent(this,
						HuMeHuoDongOrLikeActivity.class);
				intent2.putExtra("title", "我的活动");
				intent2.putExtra("type", "join");
				startActivity(intent2);
			}
			break;
		case R.id.hu_tab3_layout3:
			// /判断是否登录
			if (sp.getString("id", "0").equals("0")) {
				Zhu_Util.showAlertDailog(HuTabActivity3.this);
			} else {
				Intent i = new Intent(this, HuMeHuoDongOrLikeActivity.class);
				i.putExtra("title", "我的收藏");
				i.putExtra("type", "collect");
				startActivity(i);
			}
			break;
		case R.id.hu_tab3_layout6:
			// /判断是否登录
			if (sp.getString("id", "0").equals("0")) {
				Zhu_Util.showAlertDailog(HuTabActivity3.this);
			} else {
				Intent i = new Intent(this, HuWoDeGuanZhuActivity.class);
				startActivity(i);
			}
			break;
		case R.id.hu_tab3_layout9:
			if (sp.getString("id", "0").equals("0")) {
				Zhu_Util.showAlertDailog(HuTabActivity3.this);
			} else {
				Intent i9 = new Intent(this, HuWoDePingLunActivity.class);
				startActivity(i9);
			}
			break;
		case R.id.hu_tab3_layout7:
			if (sp.getString("id", "0").equals("0")) {
				Zhu_Util.showAlertDailog(HuTabActivity3.this);
			} else {
				Intent i7 = new Intent(this, HuJiFenXiangQingActivity.class);
				startActivity(i7);
			}
			break;
		// This row has no login check. The dialog stays up until MyBroadcastReceiverJin4 gets
		// coordinates and dismisses it.
		case R.id.hu_tab3_layout8:
			mLocClient.start();
			loadingDialog.show();

			break;
		// The settings row opens regardless of login state.
		case R.id.hu_tab3_layout4:
			Intent i4 = new Intent(this, HuSheZhiActivity.class);
			startActivity(i4);
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // 监听返回键
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			// Example: with exitTime 0, a press at t=10000 shows the toast and sets exitTime to
			// 10000. A second press at t=11500 gives 1500 ≤ 2000, so every listed activity is
			// finished.
			if ((System.currentTimeMillis() - exitTime) <= 2000) {
				for (int i = 0; i < XiaoXiaoUtil.list_close.size(); i++) {
					if (XiaoXiaoUtil.list_close.get(i) != null)
						XiaoXiaoUtil.list_close.get(i).finish();
				}
				finish();
			} else {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			}
			// Returning true consumes the back key, so the first press only warns and does not
			// close the screen.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	private void initLocClient() {
		mLocClient = ((XiaoXiaoApplication) getApplication()).mLocationClient;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		XiaoXiaoUtil.list_close.remove(this);
		if (loadingDialog != null)
			loadingDialog.dismiss();

		// Each receiver registered in onCreate and init is released here; only imageReceiver is
		// null-checked.
		unregisterReceiver(pinglunReceiver);
		unregisterReceiver(nameReceiver);
		unregisterReceiver(jinReceiver);

		if (imageReceiver != null)
			unregisterReceiver(imageReceiver);

		unregisterReceiver(schoolNameReceiver);

	}

	/**
	 * The "a" extra chooses which badge to refresh: "a" reopens the preferences and updates the
	 * comment count, while "b" updates the subscription count using the current sp field.
	 */
	class MyBroadcaseReceiverPin extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getStringExtra("a").equals("a")) {
				sp = getSharedPreferences("wo", Activity.MODE_PRIVATE);
				if (sp.getString("pinglunshu", "0").equals("0")) {
					hu_pinglunshus.setVisibility(View.GONE);
				} else {
					hu_pinglunshus.setVisibility(View.VISIBLE);
					hu_pinglunshus.setText(sp.getString("pinglunshu", "0"));
				}
			} else if (intent.getStringExtra("a").equals("b")) {
				if (sp.getString("dingyueshu", "0").equals("0")) {
					hu_dingyueshus.setVisibility(View.GONE);
				} else {
					hu_dingyueshus.setVisibility(View.VISIBLE);
					hu_dingyueshus.setText(sp.getString("dingyueshu", "0"));
				}
			}

		}

	}

	/**
	 * Stores the broadcast school name under "schoolName2" for later reads of the preferences.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String name = intent.getStringExtra("name");
			sp = getSharedPreferences("wo", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor2 = sp.edit();
			editor2.putString("schoolName2", name);
			editor2.commit();
		}

	}

	class MyBroadcastReceiverJin4 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// j is the text between the first ':' and the first '#', and w is the text after the
			// last ':'. For example, "x:116.3#y:39.9" gives j "116.3" and w "39.9".
			String s = intent.getStringExtra("mData");
			String j = s.substring(s.indexOf(":") + 1, s.indexOf("#")).trim();
			String w = s.substring(s.lastIndexOf(":") + 1).trim();

			// Stops the shared client once a fix arrives, then passes both values plus the flag
			// aa="bb" to the school screen.
			mLocClient.stop();
			Intent intent2 = new Intent(HuTabActivity3.this,
					HuSchoolActivity.class);
			intent2.putExtra("jin", j + "");
			intent2.putExtra("wei", w + "");
			intent2.putExtra("aa", "bb");
			startActivity(intent2);
			if (loadingDialog != null)
				loadingDialog.dismiss();

		}

	}

	class MyTabActivity3ImageBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The broadcast bitmap also replaces avatarBitmap, so the field tracks what is
			// displayed.
			Bitmap b = intent.getParcelableExtra("image");
			avatarBitmap = b;
			iv_hu_tab3_image_all
					.setImageBitmap(XiaoXiaoUtil.toRoundCorner(b, 100));
		}

	}

	class MyTabNanmeActivity3Na extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			nameVoid();
		}

	}

}
