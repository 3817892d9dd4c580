/*
 * Feedback form that sends the typed text with the stored user id and a signature, then reports
 * the server's answer in a toast. A click on the send button validates the text, shows a progress
 * dialog and posts the request. The request callbacks pass a message to feedbackHandler, which
 * picks the toast and closes the dialog. The screen registers in XiaoXiaoUtil.list_close so that
 * logout in the settings screen can finish it.
 */
package com.garvimex.MySchoolMessage.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * wo 设置 反馈界面 actioncbar
 */
public class HuSheZhiFanKuiActivity extends Activity implements View.OnClickListener {
	private ImageView hu_me_info_come_back;
	private EditText hu_shezhi_fankui_edittext,hu_shezhi_fankui_edittext2;// 内容
	private TextView hu_shezhi_fankui_go;// 添加点击事件 确定
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View inflate = getLayoutInflater().inflate(R.layout.hu_shezhi_fankui, null);
		setContentView(inflate);
		// 加入集合 在某时进行关闭
		XiaoXiaoUtil.list_close.add(this);
		View view = inflate.findViewById(R.id.hu_shezhi_fankui_view);
		view.setOnClickListener(this);
		// 获取其控件 描述
		hu_me_info_come_back = (ImageView) findViewById(R.id.hu_me_info_come_back);
		hu_me_info_come_back.setOnClickListener(this);
		hu_shezhi_fankui_edittext = (EditText) findViewById(R.id.hu_shezhi_fankui_edittext);
		hu_shezhi_fankui_go = (TextView) findViewById(R.id.hu_shezhi_fankui_go);
		hu_shezhi_fankui_go.setOnClickListener(this);
		hu_shezhi_fankui_edittext.setOnClickListener(this);
		hu_shezhi_fankui_edittext2 = (EditText) findViewById(R.id.hu_shezhi_fankui_edittext2);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hu_shezhi_fankui_view:
			System.out.println("关闭了");
			break;
		case R.id.hu_me_info_come_back:
			finish();
			break;
		case R.id.hu_shezhi_fankui_go:
			System.out.println("发哦");
			// Rejects empty or whitespace-only text before any dialog or request; for example, "
			// " trims to "" and shows the toast.
			if(hu_shezhi_fankui_edittext.getText().toString().equals("")||hu_shezhi_fankui_edittext.getText().toString().trim().equals("")){
				Toast.makeText(this, "不能为空", 500).show();
				return;
			}
			List<NameValuePair> list=new ArrayList<NameValuePair>();
			progressDialog=new ProgressDialog(this);
			progressDialog.setTitle("发送中...");
			progressDialog.show();
			SharedPreferences getset = getSharedPreferences("wo", MODE_WORLD_READABLE);
			// A missing stored id is sent as "0", the same value the settings screen treats as
			// logged out.
			list.add(new BasicNameValuePair("userId", getset.getString("id", "0")));
			list.add(new BasicNameValuePair("content", hu_shezhi_fankui_edittext.getText().toString()));
			// Unlike the version check, the signed text has the fixed prefix on both sides and
			// lists content before userId; content "hi" with id "15" gives a middle part of
			// "content=hi&userId=15".
			list.add(new BasicNameValuePair("sign", XiaoXiaoUtil.MD5_SHA("YOUR_SIGN_SALT"+"content="+hu_shezhi_fankui_edittext.getText().toString()+"&userId="+getset.getString("id", "0")+"YOUR_SIGN_SALT")));
			String url="http://www.campus.example/feedBackTer";
			XiaoXiaoUtil.doPost(url, list, new XiaoXiaoUtil.RequestListener() {
				@Override
				public void onSuccess(String result) {
					// XiaoXiaoUtil.jsonInput reduces the reply to a string; the handler counts
					// only the exact text "true" as accepted.
					String jsonInput = XiaoXiaoUtil.jsonInput(result);
					Message message=new Message();
					System.out.println(result);
					message.arg1=1;
					message.obj=jsonInput;
					feedbackHandler.sendMessage(message);
				}
				@Override
				public void onError(String error) {
					//发消息给主线程,告诉次线程完成了
					Message message=new Message();
					message.arg1=2;
					feedbackHandler.sendMessage(message);
				}
			});
			break;
		}
	}
	
	/**
	 * Runs on the UI thread that created it. arg1 1 means a reply arrived, with the parsed string
	 * in obj; any other arg1 means the request failed. Dismissal comes after either toast, so the
	 * dialog closes whatever the outcome.
	 */
	Handler feedbackHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.arg1==1){
				if(msg.obj.equals("true")){
					Toast.makeText(HuSheZhiFanKuiActivity.this, "我们已收到!感谢您的反馈", 500).show();
				}else{
					Toast.makeText(HuSheZhiFanKuiActivity.this, "亲,不好意思,我们后台反馈维护中,请稍后发", 500).show();
				}
			}else{
			Toast.makeText(HuSheZhiFanKuiActivity.this, "网络错误", 500).show();
			}
			if(progressDialog!=null){
			progressDialog.dismiss();
			}
		};
	};
	protected void onResume() {
		// Paired with the onPause call so the analytics agent can bracket this screen's visible
		// time.
		super.onResume();
		/** 友盟统计 */
		MobclickAgent.onResume(HuSheZhiFanKuiActivity.this);
	}

	protected void onPause() {
		super.onPause();
		/** 友盟 */
		MobclickAgent.onPause(HuSheZhiFanKuiActivity.this);
	}
}
