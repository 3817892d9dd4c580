/*
 * Settings screen that routes taps on its rows to logout, about, feedback, version check, cache
 * clearing, reminder setting and back. Login state is read from the "wo" preferences, where an
 * "id" of "0" counts as logged out. The version check posts signed parameters and parses the reply
 * with jsonInput inside the callback. It then hands the map to versionHandler, which shows a toast
 * or an update dialog whose confirm button opens the stored "uri". The activity registers itself
 * in XiaoXiaoUtil.list_close on creation and removes itself on destroy, so logout can finish every
 * open screen.
 */
package com.garvimex.MySchoolMessage.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.util.XiaoXiaoNote;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面 actionBar
 */
public class HuSheZhiActivity extends Activity implements View.OnClickListener {
	private TextView hu_tab3_tixing;
	private ProgressDialog progressDialog;
	private View hu_shezhi_tuichu;
	private SharedPreferences sharedPreferences;
	/**
	 * Builder for the update dialog; versionInfo below is set in versionHandler before that dialog
	 * is shown, so myOnClick reads the uri that was just offered.
	 */
	private AlertDialog.Builder dialogBuilder;
	// 版本更新信息
	Map<String, String> versionInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hu_shezhi);
		hu_shezhi_tuichu = findViewById(R.id.hu_shezhi_tuichu);
		// 初始化
		init();
		// 进度条
		progressDialog = new ProgressDialog(this);
		// This title belongs to the cache-clearing confirm; the version check replaces
		// progressDialog with its own instance.
		progressDialog.setTitle("清除缓存中...");
		progressDialog.setCancelable(false);
		// 加入集合
		XiaoXiaoUtil.list_close.add(this);
	}

	// 初始化
	private void init() {
		ImageView my_actionimage = (ImageView) findViewById(R.id.hu_me_info_come_back);
		View shezhixitong = findViewById(R.id.hu_shezhi_layout2);
		View qingchuhuancun = findViewById(R.id.hu_shezhi_layout3);
		View jianchabanben = findViewById(R.id.hu_shezhi_layout4);
		View gunyu = findViewById(R.id.hu_shezhi_layout5);
		gunyu.setOnClickListener(this);
		Button tuichu = (Button) findViewById(R.id.hu_zhezhi_tuichu);
		sharedPreferences = getSharedPreferences("wo", MODE_WORLD_READABLE);
		// An id of "0", which is also the default when none is stored, means no login, so the
		// logout button and its divider view are hidden.
		String id = sharedPreferences.getString("id", "0");
		if (id.equals("0")) {
			tuichu.setVisibility(View.GONE);
			hu_shezhi_tuichu.setVisibility(View.GONE);
		}
		hu_tab3_tixing = (TextView) findViewById(R.id.hu_tab3_tixing);
		tuichu.setOnClickListener(this);
		shezhixitong.setOnClickListener(this);
		qingchuhuancun.setOnClickListener(this);
		jianchabanben.setOnClickListener(this);
		my_actionimage.setOnClickListener(this);
		View huoqutixingtime = findViewById(R.id.hu_shezhi_layout1);
		huoqutixingtime.setOnClickListener(this);
		SharedPreferences sharedPreferences2 = getSharedPreferences(
				"wo", MODE_WORLD_READABLE);
		// The reminder choice defaults to "2", one hour early, when nothing has been stored.
		String tixing = sharedPreferences2.getString("tixing", "2");
		showTixing(tixing);

	}

	// 设置提醒的ui更新
	private void showTixing(String tx) {
		// Codes "0" to "3" map to labels; any other value leaves the current label unchanged.
		if (tx.equals("0")) {
			hu_tab3_tixing.setText("不提醒");
		} else if (tx.equals("1")) {
			hu_tab3_tixing.setText("提前30分钟");
		} else if (tx.equals("2")) {
			hu_tab3_tixing.setText("提前一小时");
		} else if (tx.equals("3")) {
			hu_tab3_tixing.setText("提前两小时");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hu_zhezhi_tuichu:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示:");
			builder.setMessage("您将退出登录!");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 根据存储id 完成退出 同时 关闭所有界面
					for (int i = 0; i < XiaoXiaoUtil.list_close.size(); i++) {
						if (XiaoXiaoUtil.list_close.get(i) != null) {
							XiaoXiaoUtil.list_close.get(i).finish();
						}
					}
					// 解除认证
					if (Hu_LoginActivity.sanFangZhangHao != null) {
						Hu_LoginActivity.sanFangZhangHao.removeAccount();
					}
					SharedPreferences ssharedPreferences = getSharedPreferences(
							"wo", MODE_WORLD_READABLE);
					SharedPreferences.Editor edit = ssharedPreferences.edit();
					// Clearing the whole "wo" file drops the id along with the reminder choice, so
					// later screens read "0" and treat the user as logged out.
					edit.clear();
					edit.commit();
					startActivity(new Intent(HuSheZhiActivity.this,
							Hu_LoginActivity.class));
					finish();
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
			break;
		case R.id.hu_shezhi_layout2:
			startActivity(new Intent(HuSheZhiActivity.this,
					HuGuanYuWoMenActivity.class));
			break;
		case R.id.hu_shezhi_layout3:
			startActivity(new Intent(HuSheZhiActivity.this,
					HuSheZhiFanKuiActivity.class));
			break;
		case R.id.hu_shezhi_layout4:
			// Stays empty if the package lookup fails, and is then sent and signed as an empty
			// version.
			String versionName = "";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			PackageManager packageManager = getPackageManager();
			try {
				PackageInfo packageInfo = packageManager.getPackageInfo(
						getPackageName(), 0);
				versionName = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			params.add(new BasicNameValuePair("version", versionName));
			SharedPreferences getset2 = getSharedPreferences("wo",
					MODE_WORLD_READABLE);
			params.add(new BasicNameValuePair("userId", getset2.getString("id",
					"0")));
			params.add(new BasicNameValuePair("client", "android"));
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("检测版本中...");
			progressDialog.show();
			// The sign is a hash of the fixed prefix followed by the same values as query text;
			// for example, id "15" and version "1.2" give the suffix
			// "userId=15&client=android&version=1.2".
			params.add(new BasicNameValuePair("sign", XiaoXiaoUtil
					.MD5_SHA("YOUR_SIGN_SALT" + "userId="
							+ getset2.getString("id", "0") + "&client="
							+ "android" + "&version=" + versionName)));
			String url = "http://www.campus.example/versionTer";
			XiaoXiaoUtil.doPost(url, params, new XiaoXiaoUtil.RequestListener() {
				@Override
				public void onSuccess(String result) {
					// jsonInput returns null for an up-to-date reply, an empty map for an
					// unparsable one, and a filled map when an update exists; the callback only
					// forwards it and leaves UI work to versionHandler.
					Map<String, String> jsonInput = jsonInput(result);
					// 发消息给主线程,告诉次线程完成了
					Message message = new Message();
					message.arg1 = 1;
					message.obj = jsonInput;
					versionHandler.sendMessage(message);
				}

				@Override
				public void onError(String error) {
					// 发消息给主线程,告诉次线程完成了
					Message message = new Message();
					// arg1 2 tells the handler the request itself failed; no obj is attached.
					message.arg1 = 2;
					versionHandler.sendMessage(message);
				}
			});

			break;
		case R.id.hu_shezhi_layout5:
			// 获取缓存大小
			long size = 0;
			try {
				size = XiaoXiaoUtil.getFileSize(XiaoXiaoNote.BAO);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (size == 0) {
				new AlertDialog.Builder(HuSheZhiActivity.this).setTitle("暂时没有缓存")
						.setPositiveButton("确定", null).show();
			} else
				new AlertDialog.Builder(HuSheZhiActivity.this).setTitle(
						"清除缓存    " + "(" + size + "MB)").setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {// 清除文件
								progressDialog.show();
								XiaoXiaoUtil.DeleteFile(XiaoXiaoNote.BAO);
								progressDialog.dismiss();
								XiaoXiaoUtil
										.showToast(
												HuSheZhiActivity.this,
												"清除成功", 500);

							}
						}).setNegativeButton("取消", null).show();

			break;
		case R.id.hu_shezhi_layout1:
			String id = getSharedPreferences("wo", MODE_WORLD_READABLE).getString(
					"id", "0");
			if (id.equals("0")) {
				// Reminder settings need a login, judged by the same "0" id that hides logout.
				Toast.makeText(HuSheZhiActivity.this, "请去登录", 500).show();
			} else {
				Intent intent = new Intent(this, HuTiXinActivity.class);
				// Request code 20 is not checked on return; onActivityResult looks only at the
				// result code.
				startActivityForResult(intent, 20);
			}

			break;
		case R.id.hu_me_info_come_back:
			finish();
			break;
		}
	}

	
	// 版本检测结果 arg1为1表示成功
	Handler versionHandler = new Handler() {
		// Created as a field on the UI thread, so messages sent from the request callbacks are
		// handled here on that thread. With arg1 1, a null obj means up to date, an empty map a
		// parse failure, and anything else an update offer; any other arg1 is a network error.
		// Each branch dismisses the progress dialog first.
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 == 1) {
				progressDialog.dismiss();
				if (msg.obj == null) {
					Toast.makeText(HuSheZhiActivity.this, "已是最新版本", 500).show();
				} else if (((Map<String, String>) msg.obj).isEmpty()) {
					Toast.makeText(HuSheZhiActivity.this, "网络错误", 500).show();
				} else {
					dialogBuilder = new AlertDialog.Builder(HuSheZhiActivity.this);
					dialogBuilder.setTitle("发现新版本.");
					versionInfo = (Map<String, String>) msg.obj;
					dialogBuilder.setMessage(((Map<String, String>) msg.obj).get("cite"));
					dialogBuilder.setPositiveButton("确定", new myOnClick());
					dialogBuilder.setNegativeButton("取消", new myOnclick2());
					dialogBuilder.show();
				}
			}
			// 网络错误
			else {
				progressDialog.dismiss();
				Toast.makeText(HuSheZhiActivity.this, "网络错误", 500).show();
			}
		};
	};

	/**
	 * Opens the offered uri in whatever app handles ACTION_VIEW for it; jsonInput built it by
	 * appending the server's relative "uri" to the site root.
	 */
	class myOnClick implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Uri uri = Uri.parse(versionInfo.get("uri"));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}

	/**
	 * Cancel needs no action here; the dialog closes itself.
	 */
	class myOnclick2 implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {

		}
	}


	
	//解析
	public Map<String, String> jsonInput(String json) {
		JSONObject jsonObject;
		Map<String, String> map = null;
		try {
			jsonObject = new JSONObject(json);
			// A false "state" leaves map null, which the handler reads as already latest; a
			// missing "state" or "object" field throws and falls to the empty map. For example,
			// {"state":true,"object":{"cite":"x","uri":"a.apk"}} yields cite "x" and a uri ending
			// in "a.apk".
			if (jsonObject.getBoolean("state")) {
				map = new HashMap<String, String>();
				 JSONObject object = jsonObject.getJSONObject("object");
				map.put("cite", object.getString("cite"));
				map.put("uri","http://www.campus.example/"+object.getString("uri"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			map = new HashMap<String, String>(); // 解析失败: 空表, 不当作已是最新版本
		}
		return map;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 200 carries a "tixing" extra to redisplay; any other result, such as a
		// back press, leaves the label as it was.
		if (resultCode == 200) {
			showTixing(data.getStringExtra("tixing"));
		}
	}
	
	protected void onResume() {
		// Paired with the call in onPause, so the analytics agent records this screen's visible
		// periods between them.
		super.onResume();
		/** 友盟统计 */
		MobclickAgent.onResume(HuSheZhiActivity.this);
	}

	protected void onPause() {
		super.onPause();
		/** 友盟 */
		MobclickAgent.onPause(HuSheZhiActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the entry keeps list_close from holding this finished activity.
		XiaoXiaoUtil.list_close.remove(this);
	}
}
