/*
 * Lets the user pick one or more campuses of one school from the list passed in the launching
 * intent, starting from the selection stored in the "wo" preferences. Taps in onItemClick keep two
 * parallel lists, selectedIds and selectedSchools, in step. onClick joins the ids found in both
 * lists into a comma-separated campusId and saves it. It then either opens the main screen
 * directly, when the stored "id" is missing or "0", or posts the choice to the server. The server
 * reply comes back through handler, which saves the choice again, sends broadcasts and finishes
 * this screen.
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
import com.garvimex.MySchoolMessage.adapter.HuXiaoQuAdapter;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** 选择校区(可多选) */
public class HuXiaoQuActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private TextView hu_xiaoqu_school_wc;
	private List<Map<String, String>> list;
	private ImageView hu_xiaoqu_show_phone_image;
	private TextView hu_xiaoqu_show_title;
	private ListView listView;
	private String hu_text; //判断是哪个页面跳过来的 zhuce
	private View hu_xiaoqu_show_r;
	private Button hu_xiaoqu_school_btn;
	private String schoolName;
	/**
	 * Set by init when a stored campus id matches an entry of list, and passed to the adapter.
	 */
	private boolean hasSelected=false; 
	ProgressDialog progressDialog;
	/**
	 * Holds the ids of list at first; init replaces it with the split stored CampusId when one
	 * exists.
	 */
	private String[] ids;
	/**
	 * Ticked ids, each as a map with an "id" key; their order decides the order of ids in
	 * campusId.
	 */
	List<Map<String, String>> selectedIds = new ArrayList<Map<String,String>>();
	/**
	 * onClick refuses to submit while this is empty, and an id in selectedIds reaches campusId
	 * only if it also appears here.
	 */
	List<Map<String, String>> selectedSchools = new ArrayList<Map<String,String>>();
	/**
	 * Comma-joined ids built by onClick; it keeps its earlier value, null at first, if no id is
	 * joined.
	 */
	String campusId;


	/**
	 * Handles the outcome of the call posted by onClick: arg1 1 means a reply whose parsed result
	 * is in obj, and any other value means a failure. The dialog is dismissed on every path.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				if (msg.obj.toString().equals("true")) {
					// From registration, the choice is saved and the main screen replaces every
					// screen in XiaoXiaoUtil.list_close; otherwise broadcasts tell other screens
					// to refresh and to take the new school name.
					if (hu_text.equals("zhuce")) {
						 SharedPreferences sp =getSharedPreferences("wo", MODE_PRIVATE);
						 SharedPreferences.Editor editor = sp.edit();
						 editor.putString("SchoolName",  schoolName);
						 editor.putString("CampusId",  campusId);
						 editor.commit();
						 
						Intent intent = new Intent(HuXiaoQuActivity.this,
								HuMainInterfaceActivity.class);
						startActivity(intent);
						sendBroadcast(new Intent(
								"com.garvimex.huSchoolActivityFinish"));
						finish();
						// Each registered activity is finished, including this one, which onCreate
						// added to the list.
						for (int i = 0; i < XiaoXiaoUtil.list_close.size(); i++) {
							if (XiaoXiaoUtil.list_close.get(i) != null) {
								XiaoXiaoUtil.list_close.get(i).finish();
							}

						}
					} else {
						sendBroadcast(new Intent(
								"com.garvimex.huTabActivity1_a"));
						sendBroadcast(new Intent(
								"com.garvimex.huSchoolActivityFinish"));
						Intent intent = new Intent(
								"com.mannyi_huMeInfoActivitySchoolName");
						intent.putExtra("name", schoolName);

						SharedPreferences sp =getSharedPreferences("wo", MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						 editor.putString("SchoolName",  schoolName);
						 editor.putString("CampusId",  campusId);
						 editor.commit();
						System.out.println("关闭学校广播准备发送中");
						sendBroadcast(intent);
						finish();
					}

				} else {
					XiaoXiaoUtil.showToast(HuXiaoQuActivity.this,  "亲,抱歉!后台维护中..", 500);
				}
			} else {

				XiaoXiaoUtil.showToast(HuXiaoQuActivity.this,  "网络错误!", 500);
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
		progressDialog=new ProgressDialog(this);
		progressDialog.setTitle("加载中..");
		progressDialog.setCancelable(false);
		Intent intent = getIntent();
		hu_xiaoqu_school_wc = (TextView) findViewById(R.id.hu_xiaoqu_school_wc);
		hu_xiaoqu_school_btn = (Button) findViewById(R.id.hu_xiaoqu_school_btn);
		hu_xiaoqu_school_wc.setOnClickListener(this);
		hu_xiaoqu_school_btn.setOnClickListener(this);
		hu_xiaoqu_show_phone_image = (ImageView) findViewById(R.id.hu_xiaoqu_show_phone_image);
		schoolName = intent.getStringExtra("name");
		hu_text = intent.getStringExtra("aa");

		hu_xiaoqu_show_title = (TextView) findViewById(R.id.hu_xiaoqu_show_title);
		// hu_text comes from the extra "aa" and is compared with equals, so that extra must be
		// present. Registration shows the button and other callers show the text link; both lead
		// to onClick.
		if (hu_text.equals("zhuce")) {
            hu_xiaoqu_school_wc.setVisibility(View.GONE);
            hu_xiaoqu_school_btn.setVisibility(View.VISIBLE);
		}else {
			hu_xiaoqu_school_btn.setVisibility(View.GONE);
            hu_xiaoqu_school_wc.setVisibility(View.VISIBLE);
		}
		list = (List<Map<String, String>>) intent.getSerializableExtra("data");
		hu_xiaoqu_show_title.setText(schoolName);
		ids=new String[list.size()];
		listView = (ListView) findViewById(R.id.hu_xiaoqu_show_listview);
		// Registering here lets a later completed choice finish this screen along with the others
		// in the list.
		XiaoXiaoUtil.list_close.add(this);
		listView.setDivider(null);
		ImageView hu_xiaoqu_show_back = (ImageView) findViewById(R.id.hu_xiaoqu_show_back);
		hu_xiaoqu_show_r = findViewById(R.id.hu_xiaoqu_show_r);
		if (hu_text.equals("meiyou") || hu_text.equals("aa_zhuces") || hu_text.equals("zhuce")) {

			hu_xiaoqu_show_r.setBackgroundColor(Color.rgb(43, 178, 217));
			hu_xiaoqu_show_back.setImageResource(R.drawable.hu_fanhui_baise);
		} else {

			hu_xiaoqu_show_r.setBackgroundColor(Color.parseColor("#FFFFFF"));
			hu_xiaoqu_show_back.setImageResource(R.drawable.hu_fanhui);
			hu_xiaoqu_show_title.setTextColor(Color.parseColor("#000000"));

		}
		init();
	}
	
	/**
	 * Builds the starting selection: every campus is first marked chosen, and the stored CampusId,
	 * if any, is appended. When any stored id matches a campus in list, the default entries are
	 * cut off so that only the stored ones remain.
	 */
	private void init(){
		SharedPreferences sp =getSharedPreferences("wo", MODE_PRIVATE);
		String string = sp.getString("CampusId","");
		for (int i = 0; i < list.size(); i++) {
			
			ids[i]=list.get(i).get("id");
			
			selectedSchools.add(list.get(i));
			
			Map<String, String> sids=new HashMap<String, String>();
			sids.put("id", ids[i]);
			selectedIds.add(sids);
		}
		
		
		if(!string.equals("")){
			
			// For example, list ids a, b, c and a stored "b,x" give selectedSchools a, b, c, b and
			// selectedIds a, b, c, b, x. After the cut below they become b, and b, x.
			ids=string.split(",");
			
			System.out.println("activity ss"+ids);
			
			for (int i = 0; i <ids.length; i++) {
				
				for (int j = 0; j <list.size(); j++) {
					
					if(ids[i].equals(list.get(j).get("id"))){
						
						selectedSchools.add(list.get(j));
						hasSelected=true;
					}
				}
				// Stored ids are kept even when no campus in list matches them.
				Map<String, String> sids=new HashMap<String, String>();
				sids.put("id", ids[i]);
				
				
				selectedIds.add(sids);
			}
			
			if (hasSelected) { // 这个学校里有我的校区: 只有它们开始时选中, 与列表显示的一样
				// Both lists start with exactly list.size() default entries, so this removes just
				// those.
				selectedIds.subList(0, list.size()).clear();
				selectedSchools.subList(0, list.size()).clear();
			}
		}
		
		
		// The adapter receives only hasSelected, not the chosen ids themselves.
		HuXiaoQuAdapter adapter = new HuXiaoQuAdapter(HuXiaoQuActivity.this,list, hasSelected);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	public void btn_conme_back(View view) {
		finish();
	}

	/**
	 * Toggles the tapped campus: a match in selectedIds deselects it, and otherwise it is added.
	 * The icon and the button background follow the change.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int arg2, long id) {
		
		
		boolean isSame=false;
		
		int position=-1;
		
		
		
		if(selectedIds.size()!=0){
			
			Map<String, String> sids=list.get(arg2);
			
			
			for (int i = 0; i < selectedIds.size(); i++) {
				
				// position ends at the last matching index, so only that one entry is removed
				// below even if the id is listed twice.
				if(selectedIds.get(i).get("id").equals(list.get(arg2).get("id"))){
					
					position=i;
					
					isSame=true;
					
				}
			}
			
			if(isSame){
				
				((ImageView)view.findViewById(R.id.hu_xiaoqu_show_phone_image)).setImageResource(R.drawable.hu_shcool_06);
				
				
				
				
				selectedIds.remove(position);
				
				
				// Walks backward so that removing an entry does not shift the ones still to be
				// checked; every copy of the id is dropped.
				for (int i = selectedSchools.size() - 1; i >= 0; i--) {
					
					if(selectedSchools.get(i).get("id").equals(list.get(arg2).get("id"))){
						
						selectedSchools.remove(i);
					}
				}
				
				
				// With nothing left ticked, the button switches to the other background.
				if(selectedIds.size()==0){
					
					hu_xiaoqu_school_btn.setBackgroundResource(R.drawable.hu_shape_school_se2);
				}
				
			}else{
				((ImageView)view.findViewById(R.id.hu_xiaoqu_show_phone_image)).setImageResource(R.drawable.hu_school_03);
				
				// The full campus map from list is added to both lists, not just an id map.
				selectedIds.add(sids);
				
				selectedSchools.add(sids);
			}
			
		}else{

			((ImageView)view.findViewById(R.id.hu_xiaoqu_show_phone_image)).setImageResource(R.drawable.hu_school_03);
			


			// With an empty selection, only a new map holding the id is stored.
			Map<String, String> sids=new HashMap<String,String>();
			sids.put("id", list.get(arg2).get("id"));
			
			System.out.println(list.get(arg2).get("id")+"====");


			selectedIds.add(sids);
			selectedSchools.add(sids);
			
			hu_xiaoqu_school_btn.setBackgroundResource(R.drawable.hu_shape_school_se);
			
			
		}
		
		
		System.out.println(selectedIds.size());
		
		
		


	}

	/**
	 * Submits the selection; with no entries in selectedSchools it only shows a toast.
	 */
	@Override
	public void onClick(View v) {
		
		if(selectedSchools.size()!=0){
			progressDialog.show();
			
			
			StringBuffer buffer=new StringBuffer();


			
			// An id is joined once for each matching entry in selectedSchools, in selectedIds
			// order. For selectedIds b, x and selectedSchools b, the buffer is "b,".
			for (int i = 0; i < selectedIds.size(); i++) {
				for (int j = 0; j < selectedSchools.size(); j++) {
					
					
				    if(selectedIds.get(i).get("id").equals(selectedSchools.get(j).get("id"))){
				    	
				    	buffer.append(selectedSchools.get(j).get("id"));
					    buffer.append(",");
				    	
				    }	
				}
			}
			
			// Cuts the trailing comma, so "b," becomes "b".
			if(buffer.toString().contains(",")){
				 campusId = buffer.toString().substring(0, buffer.toString().lastIndexOf(","));
			}


			System.out.println(campusId+"====");



			List<NameValuePair> params = new ArrayList<NameValuePair>();
			SharedPreferences sp =getSharedPreferences("wo", MODE_PRIVATE);
			// A missing or "0" "id" preference counts as no user, and only then is SchoolName also
			// saved here.
			if (sp.getString("id", "0").equals("0")) {
				 SharedPreferences.Editor editor = sp.edit();
				 editor.putString("CampusId",  campusId);
				 editor.putString("SchoolName",  schoolName);
				 editor.commit();
			}else{
				 SharedPreferences.Editor editor = sp.edit();
				 editor.putString("CampusId",  campusId);
				 editor.commit();
				
			}
			String userId = sp.getString("id", "0");

			
			// Without a user nothing is sent: the main screen opens and every screen in list_close
			// is finished.
			if (userId.equals("0")) {
				Intent intent = new Intent(HuXiaoQuActivity.this,
						HuMainInterfaceActivity.class);
				startActivity(intent);
				progressDialog.dismiss();
				finish();
				sendBroadcast(new Intent("com.garvimex.huSchoolActivityFinish"));
				for (int i = 0; i < XiaoXiaoUtil.list_close.size(); i++) {
					if (XiaoXiaoUtil.list_close.get(i) != null) {
						XiaoXiaoUtil.list_close.get(i).finish();
					}
				}
				
				
			} else {
				
				params.add(new BasicNameValuePair("userId", userId));
				params.add(new BasicNameValuePair("campusId", campusId));

				// The sign is XiaoXiaoUtil.MD5_SHA over both parameters, campusId before userId,
				// wrapped in the SIGN_SALT markers.
				String MD5 = XiaoXiaoUtil.MD5_SHA("SIGN_SALTcampusId=" + campusId
						+ "&" + "userId=" + userId + "SIGN_SALT");

				params.add(new BasicNameValuePair("sign", MD5));

				XiaoXiaoUtil.doPost("http://www.campus-service.example/schoolTer", params,
						new XiaoXiaoUtil.RequestListener() {

							@Override
							public void onSuccess(String result) {

								System.out.println(result+"学校返回");


								// Both callbacks hand their result to handler instead of touching
								// views, so the UI work runs on the handler's thread.
								String string = XiaoXiaoUtil.jsonInput(result);
								Message message = new Message();
								message.arg1 = 1;
								message.obj = string;
								handler.sendMessage(message);
							}

							@Override
							public void onError(String printMe) {

								Message message = new Message();
								message.arg1 = 2;
								handler.sendMessage(message);
							}
						});
			}

		}else{
			
			XiaoXiaoUtil.showToast(HuXiaoQuActivity.this, "至少选择一个", 500);
		}
		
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

}
