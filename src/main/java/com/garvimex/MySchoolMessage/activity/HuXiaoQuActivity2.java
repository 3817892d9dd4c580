/*
 * Shows the campuses of one school, passed in the launching intent, and acts at once on a single
 * tap, with the action chosen by the "aa" extra. A first-time choice saves the campus and opens
 * the main screen. A profile change posts the campus to the server with this activity as the
 * listener. Any other caller goes on to registration with the campus id. Server callbacks post to
 * handler, which on success saves the campus name, broadcasts the new school name and finishes.
 */
package com.garvimex.MySchoolMessage.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.adapter.HuXiaoQuAdapter2;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** 选择校区(单选) */
public class HuXiaoQuActivity2 extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener, XiaoXiaoUtil.RequestListener {

	private TextView hu_xiaoqu_school_wc;
	private List<Map<String, String>> list;
	private ImageView hu_xiaoqu_show_phone_image;
	private TextView hu_xiaoqu_show_title;
	private ListView listView;
	private String hu_text; //判断是哪个页面跳过来的 zhuce
	private View hu_xiaoqu_show_r;
	private Button hu_xiaoqu_school_btn;
	private String schoolName;
	private ProgressDialog progressDialog;
	/**
	 * The tapped row, kept so that handler can read its campus name after the reply.
	 */
	private int position;
	private Intent intent;
	private String[] ids;


	/**
	 * arg1 1 carries the parsed reply in obj and 2 marks a failure; the dialog is dismissed in
	 * every case, including any other arg1.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			SharedPreferences sp =	getSharedPreferences("wo", MODE_PRIVATE);
			if(msg.arg1==1){
				if(msg.obj.toString().equals("true")){
					sendBroadcast(new Intent("com.garvimex.huSchoolActivityFinish"));
					Intent intent=new Intent("com.mannyi_huMeInfoActivitySchoolName");
					intent.putExtra("name", schoolName);
					SharedPreferences.Editor edit = sp.edit();
					// The school name is saved under "SchoolId", and the campus name of the tapped
					// row under "xiaoqu_d".
					edit.putString("SchoolId", schoolName);
					edit.putString("xiaoqu_d", list.get(position).get("campusName"));
					edit.commit();
					System.out.println("关闭学校广播准备发送中");
					sendBroadcast(intent);
					finish();
				}else{
					XiaoXiaoUtil.showToast(HuXiaoQuActivity2.this, "亲,抱歉!后台维护中..", 500);
				}
			}else if(msg.arg1==2){
				XiaoXiaoUtil.showToast(HuXiaoQuActivity2.this, "网络错误!", 500);
			}
			if(progressDialog!=null){
				progressDialog.dismiss();
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hu_xiaoqu_show);
		intent = getIntent();
		hu_xiaoqu_school_wc = (TextView) findViewById(R.id.hu_xiaoqu_school_wc);
		hu_xiaoqu_school_btn = (Button) findViewById(R.id.hu_xiaoqu_school_btn);
		hu_xiaoqu_school_wc.setOnClickListener(this);
		hu_xiaoqu_school_btn.setOnClickListener(this);
		hu_xiaoqu_show_phone_image = (ImageView) findViewById(R.id.hu_xiaoqu_show_phone_image);
		schoolName = intent.getStringExtra("name");
		hu_text = intent.getStringExtra("aa");

		// Both confirm controls stay hidden, since each tap is acted on immediately.
		hu_xiaoqu_school_btn.setVisibility(View.GONE);
		hu_xiaoqu_school_wc.setVisibility(View.GONE);
		list = (List<Map<String,String>>) intent.getSerializableExtra("data");
		hu_xiaoqu_show_title = (TextView) findViewById(R.id.hu_xiaoqu_show_title);
		hu_xiaoqu_show_title.setText(schoolName);
		ids=new String[list.size()];
		listView = (ListView) findViewById(R.id.hu_xiaoqu_show_listview);
		// Registered so that the "meiyou" path can finish this screen along with the others.
		XiaoXiaoUtil.list_close.add(this);
		listView.setDivider(null);
		ImageView hu_xiaoqu_show_back = (ImageView)findViewById(R.id.hu_xiaoqu_show_back);
		hu_xiaoqu_show_r = findViewById(R.id.hu_xiaoqu_show_r);
		if(hu_text.equals("meiyou") || hu_text.equals("aa_zhuces") || hu_text.equals("zhuce")) {

			hu_xiaoqu_show_r.setBackgroundColor(Color.rgb(43, 178, 217));
			hu_xiaoqu_show_back.setImageResource(R.drawable.hu_fanhui_baise);
		}else { 

			hu_xiaoqu_show_r.setBackgroundColor(Color.parseColor("#FFFFFF"));
			hu_xiaoqu_show_title.setTextColor(Color.parseColor("#000000"));
			hu_xiaoqu_show_back.setImageResource(R.drawable.hu_fanhui);
		}
		progressDialog=new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setTitle("请稍后..");
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The adapter is rebuilt from list on every start, not only on creation.
		init();
	}

	private void init() {

		HuXiaoQuAdapter2 adapter = new HuXiaoQuAdapter2(HuXiaoQuActivity2.this,list,hu_text);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	public void btn_conme_back(View view) {
		finish();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		position=arg2;
		SharedPreferences sp =	getSharedPreferences("wo", MODE_PRIVATE);
		// First-time choice: the id and school name are saved, and every screen in list_close,
		// this one included, is finished behind the main screen.
		if(hu_text.equals("meiyou")){
			ImageView assent = (ImageView) view.findViewById(R.id.hu_xiaoqu_show_phone_image);
			assent.setImageResource(R.drawable.quan_03);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("CampusId", list.get(arg2).get("id"));  
			edit.putString("SchoolName", schoolName);
			edit.commit();
			Intent intent = new Intent(this,HuMainInterfaceActivity.class);
			startActivity(intent);
			for (int i = 0; i < XiaoXiaoUtil.list_close.size(); i++) {
				if(XiaoXiaoUtil.list_close.get(i)!=null){
					XiaoXiaoUtil.list_close.get(i).finish();
				}
			}
		}else if(hu_text.equals("gerenshuxing")){
			progressDialog.show();
			ImageView assent = (ImageView) view.findViewById(R.id.hu_xiaoqu_show_phone_image);
			assent.setImageResource(R.drawable.quan_03);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userId", sp.getString("id","0")));
			params.add(new BasicNameValuePair("campusId", list.get(arg2).get("id")));
			params.add(new BasicNameValuePair("change", "true"));
			String MD5 = XiaoXiaoUtil.MD5_SHA("SIGN_SALTcampusId=" + list.get(arg2).get("id") +"&change=true&"+ "userId=" + sp.getString("id","0") + "SIGN_SALT");
			params.add(new BasicNameValuePair("sign", MD5));
			XiaoXiaoUtil.doPost("http://www.campus-service.example/schoolTer", params, this);
		}
		else{
			ImageView assent = (ImageView) view.findViewById(R.id.hu_xiaoqu_show_phone_image);
			assent.setImageResource(R.drawable.quan_03);

			Intent intent = new Intent(this,Zhu_RegisterActivity.class);
			intent.putExtra("campusId",  list.get(arg2).get("id"));
			intent.putExtra("name", schoolName);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("xiaoqu_d", list.get(arg2).get("id"));
			edit.commit();
			startActivity(intent);
		}

		System.out.println(list.get(arg2).get("id")+"campuseId");


	}

	@Override
	public void onClick(View view) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 用来SDK自动生成页面采集的时长
	}

	@Override
	protected void onPause() {
		super.onPause(); 
		MobclickAgent.onPause(this); // 用来SDK自动统计页面采集的时长
	}

	@Override
	public void onSuccess(String result) {
		System.out.println(result+"选学校返回");

		String string=XiaoXiaoUtil.jsonInput(result);
		Message message=new Message();
		message.arg1=1;
		message.obj=string;
		handler.sendMessage(message);
	}

	@Override
	public void onError(String printMe) {
		// printMe is passed along, but handler shows the same network message whatever it holds.
		Message message=new Message();
		message.arg1=2;
		message.obj=printMe;
		handler.sendMessage(message);
	}


}
