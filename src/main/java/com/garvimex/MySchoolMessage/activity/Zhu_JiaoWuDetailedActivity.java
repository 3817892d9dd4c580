/*
 * Shows the detail of one notice whose id comes from the "jiaowuclubid" intent extra. onCreate
 * posts a request with no body parameters to URI plus that id, binds the views and shows a loading
 * dialog. The request callbacks post what 555 with the response text, or 556 with the error text,
 * to mHandler. On 555 the handler parses the nested "object" JSON, stores its fields and fills the
 * text views through setEntries. Every path through the handler closes the dialog, and the title
 * shown comes from the "title" extra rather than from the response.
 */
package com.garvimex.MySchoolMessage.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Zhu_JiaoWuDetailedActivity extends Activity implements View.OnClickListener {
	/**
	 * The notice id is appended directly to this base, so it must end with a slash.
	 */
	private static final String URI="http://www.school.example/officesTer/";
	String jiaowuclubs;//详情内容id
	String id_1;
	String title_1;
	String abstract_1;
	String source_1;
	String visits_1;
	String releaseTime_1;
	String content_1;
	String foundTojiaowuxiangqingye;
	Thread thread;
	private ProgressDialog jiaowuxiangqingdialog;//对话框
	TextView  mjiaowu_info_shetuan,mjiaowu_info_content,mjiaowu_info_title,mjiaowu_info_time;
	ImageView mjiaowu_detailedinfo_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhu_jiaowu_detailed_layout);
		SharedPreferences foundFj = getSharedPreferences("wo", Context.MODE_PRIVATE);
		foundTojiaowuxiangqingye = foundFj.getString("id", "");
		//获取拼接数据
		jiaowuclubs = getIntent().getStringExtra("jiaowuclubid");
		//发送请求
		requestInfo();
		//初始化View
		initViews();
		//获取传递过来的消息内容头
		abstract_1 = getIntent().getStringExtra("title");
		//创建一个对话框并显示
		jiaowuxiangqingdialog = new ProgressDialog(this);
		jiaowuxiangqingdialog.setTitle("加载中..");
		jiaowuxiangqingdialog.show();
		//增加至activity容器
		XiaoXiaoUtil.list_close.add(Zhu_JiaoWuDetailedActivity.this);
	}
	private void initViews() {
		mjiaowu_detailedinfo_back = (ImageView) findViewById(R.id.jiaowu_detailedinfo_back);
		mjiaowu_detailedinfo_back.setOnClickListener(this);
		mjiaowu_info_time = (TextView) findViewById(R.id.jiaowu_info_time);
		mjiaowu_info_shetuan = (TextView) findViewById(R.id.jiaowu_info_shetuan);
		mjiaowu_info_content = (TextView) findViewById(R.id.jiaowu_info_content);
		mjiaowu_info_title = (TextView) findViewById(R.id.jiaowu_info_title);
	}
	/**
	 * Created with the looper of the thread that builds the activity, so handleMessage can update
	 * views even though the request callbacks may run elsewhere.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 555:
				String jiaowu_detailedinfo = (String) msg.obj;
				// A null or empty body skips parsing and shows a server-error toast instead.
				if(jiaowu_detailedinfo!=null && !"".equals(jiaowu_detailedinfo))
				{
					try
					{
						//第一次解析
						JSONObject json_info = new JSONObject(jiaowu_detailedinfo);
						// Reading "object" with getString and parsing it again works whether the
						// server sends a nested object or a string holding JSON.
						JSONObject json_info1 = new JSONObject(json_info.getString("object"));
						content_1=json_info1.getString("content");
						id_1=json_info1.getString("id");
						title_1=json_info1.getString("title");
						source_1=json_info1.getString("source");
						visits_1=json_info1.getString("visits");
						// A missing key among these throws JSONException; the catch below only
						// closes the dialog, leaving the views empty.
						releaseTime_1=json_info1.getString("releaseTime");
						//解散对话框
						jiaowuxiangqingdialog.dismiss();
						//设置其他Views
						setEntries();
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						jiaowuxiangqingdialog.dismiss();
					}
				}
				else
				{
					jiaowuxiangqingdialog.dismiss();
					XiaoXiaoUtil.showToast(Zhu_JiaoWuDetailedActivity.this, "没有返回数据，服务器出错",
							100);
				}
				break;
			case 556:
				//失败
				String jiaowuxiangqing_result_cuowu = (String) msg.obj;
				//解散对话框
				jiaowuxiangqingdialog.dismiss();
				// The toast shows whatever text onError received.
				XiaoXiaoUtil.showToast(Zhu_JiaoWuDetailedActivity.this, jiaowuxiangqing_result_cuowu,
						100);
			default:
				break;
			}
			
		}
		/**
		 * 设置其他Views
		 */
		private void setEntries()
		{
			// Keeps the first 11 characters of releaseTime, which therefore must be at least that
			// long.
			String sub = releaseTime_1.substring(0,11);
			mjiaowu_info_time.setText(sub);
			mjiaowu_info_shetuan.setText(source_1);
			mjiaowu_info_content.setText(content_1);
			// The title is the "title" extra saved in abstract_1, not the title field parsed from
			// the response.
			mjiaowu_info_title.setText(abstract_1);
		}
	};
	private void requestInfo() {
		List<NameValuePair> jiaowu_xiangqing_info = new ArrayList<NameValuePair>();
		// For example, an id of "42" requests URI + "42" with an empty parameter list.
		String url_plus = URI+jiaowuclubs;
		XiaoXiaoUtil.doPost(url_plus, jiaowu_xiangqing_info,
				new XiaoXiaoUtil.RequestListener(){

					@Override
					public void onSuccess(String result)
					{
						System.out.println(result+"===");
						// Message.obtain takes a message from the shared pool instead of
						// allocating a new one.
						Message success_jiaowuxiangqing = Message.obtain();
						success_jiaowuxiangqing.obj = result;
						success_jiaowuxiangqing.what = 555;
						//传递通知
						 mHandler.sendMessage(success_jiaowuxiangqing);
					}
					@Override
					public void onError(String printMe)
					{
						Message    failure_jiaowuxiangqing= Message.obtain();
						failure_jiaowuxiangqing.obj = printMe;
						failure_jiaowuxiangqing.what = 556;
						//传递通知
						 mHandler.sendMessage(failure_jiaowuxiangqing);
					}
				});
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jiaowu_detailedinfo_back:
			finish();
			break;
		default:
			break;
		}
	}
   //友盟统计
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call so the Umeng analytics agent can time each visit.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
