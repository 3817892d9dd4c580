/*
 * Screen for choosing one of four reminder settings, numbered 0 to 3. The radio button matching
 * the stored "tixing" value is checked on entry. Picking another option sends a signed POST; the
 * request callback forwards the outcome to a Handler as a message. On a "true" reply the Handler
 * stores the choice, returns result code 200 with the value and closes the screen. Analytics page
 * tracking is tied to onResume and onPause.
 */
package com.garvimex.MySchoolMessage.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HuTiXinActivity extends Activity implements View.OnClickListener {
	
	private RadioGroup hu_tixin_rg;
	private ImageView hu_me_tixin_come_back;
	/**
	 * Last selected setting, -1 until the user picks one. The Handler reads it when saving, so it
	 * must be set before httpGo is called.
	 */
	int i=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hu_tixin_show);
	
		 hu_tixin_rg = (RadioGroup) findViewById(R.id.hu_tixin_rg);
		 hu_me_tixin_come_back=(ImageView) findViewById(R.id.hu_me_tixin_come_back);
		 hu_me_tixin_come_back.setOnClickListener(this);
		RadioButton button1=(RadioButton) findViewById(R.id.hu_tixin_rb1);
		RadioButton button2=(RadioButton) findViewById(R.id.hu_tixin_rb2);
		RadioButton button3=(RadioButton) findViewById(R.id.hu_tixin_rb3);
		RadioButton button4=(RadioButton) findViewById(R.id.hu_tixin_rb4);
		SharedPreferences sp =getSharedPreferences("wo", Activity.MODE_PRIVATE);
		// An unset preference defaults to "1", which checks the second button. Values outside "0"
		// to "3" leave every button unchecked.
		String tx=sp.getString("tixing", "1");
		if(tx.equals("0")){
			button1.setChecked(true);
		}else if(tx.equals("1")){
			button2.setChecked(true);
		}else if(tx.equals("2")){
			button3.setChecked(true);
		}else if(tx.equals("3")){
			button4.setChecked(true);
		}
		
		// Attached after the initial setChecked, so preselecting a button does not send a request.
		hu_tixin_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.hu_tixin_rb1:
					i=0;
					httpGo(i);
					break;
				case R.id.hu_tixin_rb2:
					i=1;
					httpGo(i);
					break;
				case R.id.hu_tixin_rb3:
					i=2;
					httpGo(i);
					break;
				case R.id.hu_tixin_rb4:
					i=3;
					httpGo(i);
					break;
				default:
					break;
				}
			}
		});
		
	}

	/**
	 * The sign is MD5_SHA of a constant, then "remind=<i>&userId=<id>", then the same constant
	 * again. For example, i=2 and id "15" give the middle part "remind=2&userId=15", with the keys
	 * in the same order as the other parameters.
	 */
	public void httpGo(int i) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SharedPreferences sp = getSharedPreferences("wo", Activity.MODE_PRIVATE);
		params.add(new BasicNameValuePair("userId", sp.getString("id", "0")));
		params.add(new BasicNameValuePair("remind",i+""));
		params.add(new BasicNameValuePair("sign", XiaoXiaoUtil
				.MD5_SHA("YOUR_SIGN_KEY" + "remind=" +i +"" + "&userId="
						+ sp.getString("id", "0") + "YOUR_SIGN_KEY")));
		XiaoXiaoUtil.doPost("http://www.campus-app.example/userTer/userinfo", params,
				new XiaoXiaoUtil.RequestListener() {

					@Override
					public void onSuccess(String result) {

						// Success carries arg1 1 with the parsed reply in obj; errors carry arg1 2
						// with no obj. The Handler tells them apart by arg1 alone.
						String s = XiaoXiaoUtil.jsonInput(result);
						Message msg = new Message();
						msg.arg1 = 1;
						msg.obj = s;
						messageHandler.sendMessage(msg);
					}

					@Override
					public void onError(String printMe) {
						Message msg = new Message();
						msg.arg1 = 2;
						messageHandler.sendMessage(msg);

					}
				});

	}

	/**
	 * Only arg1 1 together with a reply of exactly "true" saves the choice. Any other reply shows
	 * a maintenance toast, and arg1 2 shows a network-error toast.
	 */
	Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (msg.arg1 == 1) { // 设置成功
				if (msg.obj.toString().equals("true")) {
					
					SharedPreferences sp = getSharedPreferences("wo", Activity.MODE_PRIVATE);
					SharedPreferences.Editor ed=sp.edit();
					ed.putString("tixing", i+"");
					ed.commit();
					Intent intent =new Intent();
					intent.putExtra("tixing", i+"");
					// Result code 200 and the "tixing" extra let the calling screen update its
					// display without rereading the preferences.
					setResult(200,intent);
					finish();
					
				} else {
					Toast.makeText(HuTiXinActivity.this, "维护中..", 500).show();
				}
			} else { // 网络有问题
				Toast.makeText(HuTiXinActivity.this, "网络错误", 500).show();
			}

		}
	};

	@Override
	public void onClick(View v) {
		finish();
	}
	/** 页面统计 */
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
