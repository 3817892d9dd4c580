/*
 * Shows the details of one recruitment posting, fetched from the server by the id in the
 * "zhaopinclubid" intent extra. onCreate shows a blocking progress dialog and starts the request.
 * The listener's callbacks forward the reply or the error to mHandler as messages 557 or 558. On
 * the UI thread, the handler parses the reply's "object" into the String fields, dismisses the
 * dialog, and calls setEntries to fill the views. The call button dials the posting's phone number
 * directly.
 */
package com.garvimex.MySchoolMessage.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Zhu_ZhaoPinDetailedActivity extends Activity implements View.OnClickListener {

	ImageView mjianzhi_detailedinfo_back;
	ImageButton mImageButton;
	TextView myuan;
	TextView mzhaopin_info_time;
	TextView mzhopin_info_shetuan;
	TextView mzhupin_info_title;
	TextView mzhaopin_content;
	/**
	 * The posting id is appended to this base to form the request URL.
	 */
	private static final String ZHAOPIN_URL = "http://www.school-app.example/recuitmentTer/";
	String foundTozhaopinxiangqingye;
	String zhaopinclubss;
	ProgressDialog zhaopinxiangqingdialog;
	Thread thread;
	String id_1;
	String content_1;
	String title_1;
	String phone_1;
	String name_1;
	String clubId_1;
	String money_1;
	String releaseTime_1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhu_zhaopin_layout);
		initViews();
		SharedPreferences preferences = getSharedPreferences("wo", MODE_PRIVATE);
		foundTozhaopinxiangqingye = preferences.getString("id", "");
		// Posting id, appended to ZHAOPIN_URL in requestInfo.
		zhaopinclubss = getIntent().getStringExtra("zhaopinclubid");
		zhaopinxiangqingdialog = new ProgressDialog(this);
		zhaopinxiangqingdialog.setTitle("加载中..");
		zhaopinxiangqingdialog.setCancelable(false);
		// The dialog cannot be cancelled, so it stays until the handler dismisses it on success,
		// JSON failure, empty reply or error.
		zhaopinxiangqingdialog.show();
		requestInfo();
		XiaoXiaoUtil.list_close.add(this);
	}
	boolean flag = false;
	
	/**
	 * Posts to ZHAOPIN_URL plus the posting id with no form parameters.
	 */
	private void requestInfo() {
		final List<NameValuePair> zhaopin_xiangqing_info = new ArrayList<NameValuePair>();
		String zhaopin_xiangqingye_plus=ZHAOPIN_URL+zhaopinclubss;
		XiaoXiaoUtil.doPost(zhaopin_xiangqingye_plus, zhaopin_xiangqing_info, new XiaoXiaoUtil.RequestListener() {
			
			@Override
			public void onSuccess(String result) {
				System.out.println(result+"===");
				// Code 557 carries the raw reply and 558 carries the error text, which mHandler
				// shows as a toast.
				Message success_zhaopinxiangqing=Message.obtain();
				success_zhaopinxiangqing.obj=result;
				success_zhaopinxiangqing.what=557;
				mHandler.sendMessage(success_zhaopinxiangqing);	
			}
			
			@Override
			public void onError(String printMe) {
				Message failure_zhaopinxiangqing=Message.obtain();
				failure_zhaopinxiangqing.obj=printMe;
				failure_zhaopinxiangqing.what=558;
				mHandler.sendMessage(failure_zhaopinxiangqing);
			}
		});
	}
	
	/**
	 * Runs on the UI thread, where the dialog and views may be touched.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String zhaopin_xiangqingye_cuowu;
			String zhaopin_detailedinfo;
			switch (msg.what) {
			case 557:
				zhaopin_detailedinfo = (String) msg.obj;
				// A null or empty reply is treated as a server fault.
				if (zhaopin_detailedinfo != null
						&& !"".equals(zhaopin_detailedinfo)) {
					try {
						JSONObject json_info = new JSONObject(
								zhaopin_detailedinfo);
						// The "object" value is read as a string and parsed again, which works for
						// both a nested object and a JSON-encoded string.
						JSONObject json_info1=new JSONObject(json_info.getString("object"));
						content_1=json_info1.getString("content");
						id_1=json_info1.getString("id");
						phone_1=json_info1.getString("phone");
						title_1=json_info1.getString("title");
						name_1=json_info1.getString("name");
						money_1=json_info1.getString("money");
						releaseTime_1=json_info1.getString("releaseTime");
						// The dialog is dismissed before the views are filled; a missing key
						// throws, so the catch dismisses it too and the views stay blank.
						zhaopinxiangqingdialog.dismiss();
						setEntries();
					} catch (JSONException e) {
						e.printStackTrace();
						zhaopinxiangqingdialog.dismiss();
					}
				} else {
					zhaopinxiangqingdialog.dismiss();
					Toast.makeText(Zhu_ZhaoPinDetailedActivity.this, "没有返回数据，服务器出错", Toast.LENGTH_SHORT).show();
				}
				break;
			case 558:
				zhaopin_xiangqingye_cuowu = (String) msg.obj;
				zhaopinxiangqingdialog.dismiss();
				XiaoXiaoUtil.showToast(Zhu_ZhaoPinDetailedActivity.this,zhaopin_xiangqingye_cuowu, 500);
				break;
			default:
				break;
			}
		};
	};
	
	private void setEntries(){
		
		mzhaopin_content.setText(content_1);
		// Keeps the first 11 characters of the release time and throws
		// StringIndexOutOfBoundsException if the value is shorter.
		String sub=releaseTime_1.substring(0, 11);
		mzhaopin_info_time.setText(sub);
		mzhopin_info_shetuan.setText(name_1);
		mzhupin_info_title.setText(title_1);
		myuan.setText(money_1);
		// org.json's getString returns the text "null" for a JSON null, so the call button is
		// hidden when the posting has no phone number.
		if(phone_1.equals("null")){
			mImageButton.setVisibility(View.GONE);
		}else{
			mImageButton.setVisibility(View.VISIBLE);
		}
	}

	private void initViews() {
		mImageButton = (ImageButton) findViewById(R.id.call_phone);
		mImageButton.setOnClickListener(this);
		mjianzhi_detailedinfo_back = (ImageView) findViewById(R.id.jianzhi_detailedinfo_back);
		mjianzhi_detailedinfo_back.setOnClickListener(this);
		mzhaopin_info_time = (TextView) findViewById(R.id.zhaopin_info_time);
		mzhopin_info_shetuan = (TextView) findViewById(R.id.zhopin_info_shetuan);
		mzhupin_info_title = (TextView) findViewById(R.id.zhupin_info_title);
		myuan = (TextView) findViewById(R.id.yuan);
		mzhaopin_content = (TextView) findViewById(R.id.zhaopin_content);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jianzhi_detailedinfo_back:
			finish();
			break;
		case R.id.call_phone:
			// Dials the number read from the last reply.
			callPhone(phone_1);
			if(isChild()){
				XiaoXiaoUtil.showToast(this, "权限被拒绝了", 500);
			}else{
				isFinishing();
			}
			break;

		default:
			break;
		}
	}

	private void callPhone(String num) {
		try {
			// ACTION_CALL places the call without the dialer step; any exception, such as a
			// SecurityException when the call permission is missing, is caught and shown as a
			// toast.
			Intent intent_call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num));
			startActivity(intent_call);
		} catch (Exception e) {
			XiaoXiaoUtil.showToast(this, "电话权限被禁止", 500);
			e.printStackTrace();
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
