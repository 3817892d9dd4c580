/*
 * Hosts the home, discover and me tabs, and keeps two badge counts current for a signed-in user.
 * jiaoBiaos asks the server for the unread-reply count and the unread club-event count. Each
 * answer goes through hd, which stores it in the "wo" preferences and broadcasts
 * "com.garvimex.pinlunshu" with a tag saying which count changed. The genxin receiver repeats the
 * fetch whenever "com.garvimex.genxin" arrives, and it is unregistered in onDestroy.
 */
package com.garvimex.MySchoolMessage.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TabHost;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.util.XiaoXiaoNote;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/** 主界面: 首页、发现、我 三个标签 */
public class HuMainInterfaceActivity extends TabActivity {

	/** 标签栏(发现页进入列表时隐藏) */
	public static View mtabs;

	Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SharedPreferences sp = getSharedPreferences("wo",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = sp.edit();
			Intent in = new Intent("com.garvimex.pinlunshu");
			// arg1 1 stores the reply count under "pinglunshu" and tags the broadcast "a". Any
			// other value stores the subscription count under "dingyueshu" and tags it "b".
			if (msg.arg1 == 1) {
				ed.putString("pinglunshu", msg.obj.toString());
				in.putExtra("a", "a");
			} else {
				ed.putString("dingyueshu", msg.obj.toString());
				in.putExtra("a", "b");
			}
			// The value is committed before the broadcast is sent, so a receiver that reads "wo"
			// already sees the new count.
			ed.commit();
			sendBroadcast(in);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hu_main_interface);
		XiaoXiaoUtil.list_close.add(this);
		TabHost tabHost = getTabHost();
		// Because mtabs is static, it holds the tab bar of the most recently created instance of
		// this activity.
		mtabs = getTabWidget();

		Intent intent1 = new Intent(this, HuTabActivity1.class);
		// A "zhuce" extra on the launch intent is passed on to the first tab only.
		if (getIntent().getStringExtra("zhuce") != null) {
			intent1.putExtra("zhuce", getIntent().getStringExtra("zhuce"));
		}
		tabHost.addTab(tabHost.newTabSpec("shouye").setIndicator("首页")
				.setContent(intent1));
		tabHost.addTab(tabHost.newTabSpec("faxian").setIndicator("发现")
				.setContent(new Intent(this, ZhuFoundActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("wo").setIndicator("我")
				.setContent(new Intent(this, HuTabActivity3.class)));
		tabHost.setCurrentTab(0);

		jiaoBiaos();
		registerReceiver(genxin, new IntentFilter("com.garvimex.genxin"));
	}

	/** 看过回复后(HuPingLunActivity2)再取一次角标 */
	private BroadcastReceiver genxin = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			jiaoBiaos();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(genxin);
	}

	/** 登录了就取两个角标 */
	private void jiaoBiaos() {
		SharedPreferences sp = getSharedPreferences("wo", Context.MODE_PRIVATE);
		String userId = sp.getString("id", "0");
		// User id "0" means no one is signed in, so no request is made.
		if (!userId.equals("0")) {
			jiaoBiao(XiaoXiaoNote.HUPINGLUNSHUZU, userId, "numUnReader", 1);
			jiaoBiao(XiaoXiaoNote.HUDINGYUESHUZI, userId, "unReaderEvents", 2);
		}
	}

	/** 取角标数字: 未读回复(1)、订阅社团未读活动(2) */
	private void jiaoBiao(String url, String userId, final String key,
			final int what) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		// The signature hashes "userId=" plus the id, with a constant on both sides.
		params.add(new BasicNameValuePair("sign", XiaoXiaoUtil
				.MD5_SHA("SIGN_SALTuserId=" + userId + "SIGN_SALT")));
		XiaoXiaoUtil.doPost(url, params, new XiaoXiaoUtil.RequestListener() {

			@Override
			public void onSuccess(String result) {
				try {
					// Only replies whose status reads "true" reach hd. A failed status, a request
					// error or a missing key leaves the stored counts as they were.
					if (XiaoXiaoUtil.jsonInput(result).equals("true")) {
						Message msg = new Message();
						msg.arg1 = what;
						msg.obj = new JSONObject(result).getJSONObject("object")
								.getString(key);
						hd.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String printMe) {
			}
		});
	}

}
