/*
 * Shows the user's "attention" entries for a target, fetched from the server ten per page, and
 * opens HuSheTuanZhuYeActivity for a tapped entry. init requests page 1; stopping on the last row
 * requests the next page while pageNumb + 1 does not pass totalPage and canLoadMore is set. Both
 * requests report to one handler, which reads object.page from the JSON, updates the page
 * counters, and either builds a new adapter or appends to list. canLoadMore is cleared while a
 * next-page request is outstanding and set again when handler hears back, so only one runs at a
 * time.
 */
package com.garvimex.MySchoolMessage.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.adapter.HuLookDingYueAdapter;
import com.garvimex.MySchoolMessage.util.CommonJSONParser;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 查看定阅
 */
public class HuLookDingYueActivity extends Activity implements AbsListView.OnScrollListener, View.OnClickListener, AdapterView.OnItemClickListener{
	private ListView lv;
	private Intent intent;
	private ProgressDialog pd;
	/**
	 * Rows from the server's page.list; the first reply replaces it, later pages are appended, and
	 * list positions index it directly.
	 */
	private List<Map<String, Object>> list;

	private int pageNumb;  // 当前页  
	private int totalPage;   //总页数  
	/**
	 * Index of the last row on screen, kept by onScroll for the idle check in
	 * onScrollStateChanged.
	 */
	private int lastVisibleItemIndex;  
	/**
	 * Set true by the first next-page success and never cleared, so after that every successful
	 * reply appends.
	 */
	private boolean loadingMore = false;  
	/**
	 * Cleared before a next-page request is sent and restored by handler on success or failure.
	 */
	private boolean canLoadMore = true;  
	private TextView hu_meiyou_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hu_me_huodong_or_like);
		this.intent = getIntent();
		XiaoXiaoUtil.list_close.add(this);
		hu_meiyou_text = (TextView) this.findViewById(R.id.hu_meiyou_text);
		init();
	}

	/** 初始化 */
	private void init() {
		lv = (ListView) findViewById(R.id.hu_me_huodong_or_like_listview);
		lv.setDivider(null);
		lv.setOnScrollListener(this);
		lv.setOnItemClickListener(this);

		ImageView iv_come_back = (ImageView) findViewById(R.id.hu_me_huodong_or_like_come_back);
		iv_come_back.setOnClickListener(this);

		TextView tv_title = (TextView) findViewById(R.id.hu_me_huodong_or_like_title);
		tv_title.setText(intent.getStringExtra("title"));

		pd = new ProgressDialog(this);
		pd.setTitle("加载中..");
		pd.show();
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();  
		SharedPreferences sp = getSharedPreferences("wo", MODE_PRIVATE);
		// Defaults to "0" when no user id is stored; the same default goes into the signed text so
		// both stay equal.
		params.add(new BasicNameValuePair("userId", sp.getString("id", "0")));
		params.add(new BasicNameValuePair("campusId", sp.getString("CampusId", "")));
		params.add(new BasicNameValuePair("pageSize", "10"));
		params.add(new BasicNameValuePair("pageNum", "1"));
		params.add(new BasicNameValuePair("type", "attention"));
		// Extra key is "tagetId"; a caller using any other key sends and signs null.
		params.add(new BasicNameValuePair("targetId", getIntent().getStringExtra("tagetId")));

		// Every parameter as key=value joined by "&", keys in alphabetical order, wrapped in
		// "SIGN_SALT"; a parameter changed above must change here too or the sign will not match.
		String s = "SIGN_SALT" + 
   			"campusId=" + sp.getString("CampusId", "") + "&" +
   			"pageNum=" + 1 + "&" +
   			"pageSize=" + 10 + "&" +
   			"targetId=" + getIntent().getStringExtra("tagetId") + "&" +
   			"type=attention" + "&" +
   			"userId=" + sp.getString("id", "0") +
   			"SIGN_SALT";
   s = XiaoXiaoUtil.MD5_SHA(s);
		params.add(new BasicNameValuePair("sign", s));
		
		XiaoXiaoUtil.doPost("http://www.campus-app.example/userTer/list", params, new XiaoXiaoUtil.RequestListener() {

			@Override
			public void onSuccess(String result) {
				System.out.println(result + " 返回");
				// A reply whose status is not "true" is treated like a network failure.
				if (XiaoXiaoUtil.jsonInput(result).equals("true")) {
					Message msg = new Message();
					msg.arg1 = 1;
					msg.obj = result;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = 2;
					handler.sendMessage(msg);
				}

			}

			@Override
			public void onError(String printMe) {
				Message msg = new Message();
				msg.arg1 = 2;
				handler.sendMessage(msg);
			}
		});

	}

	Handler handler = new Handler() {
		// Built on the first page and reused through notifyDataSetChanged when later pages are
		// appended.
		private HuLookDingYueAdapter adapter2;
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 1:
				CommonJSONParser j = new CommonJSONParser();
				Map<String, Object> m = j.parse(msg.obj.toString());//解析json串  

				// 获取第一层map
				Map<String, Object> map1 = (Map<String, Object>) m.get("object");
				// 获取第二层map
				Map<String, Object> page = (Map<String, Object>) map1.get("page");

				// 判断当前页数
				HuLookDingYueActivity.this.pageNumb = Integer.parseInt(page.get("pageNumber").toString());
				// Example: pageNumber 1 and totalPage 3 allow two more requests, for pages 2 and
				// 3.
				HuLookDingYueActivity.this.totalPage = Integer.parseInt(page.get("totalPage").toString());
				
				
				if(HuLookDingYueActivity.this.loadingMore){// 加载更多时追加数据
					HuLookDingYueActivity.this.canLoadMore = true;
					// The adapter holds this same list, so appending and notifying is enough to
					// show the new rows.
					HuLookDingYueActivity.this.list.addAll((List<Map<String, Object>>) page.get("list"));//获取list的值      
					adapter2.notifyDataSetChanged();
				}else{
					HuLookDingYueActivity.this.list = (List<Map<String, Object>>) page.get("list");//获取list的值      
					adapter2 = new HuLookDingYueAdapter(HuLookDingYueActivity.this, list);
					lv.setAdapter(adapter2);
					lv.setDivider(null);
				}
				break;
			case 2:
				// Re-enables loading so the next idle stop at the bottom retries the same page.
				HuLookDingYueActivity.this.canLoadMore = true; // 失败后还可再加载
				XiaoXiaoUtil.showToast(HuLookDingYueActivity.this, "网络错误", 500);
				break;
			}
			if (pd != null) {
				pd.dismiss();
			}
		};
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible row 5 and 6 visible rows give 10; in an 11-row list that is the
		// last row.
		this.lastVisibleItemIndex = firstVisibleItem + visibleItemCount - 1;  

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires once the list has stopped on its last row, not on every scroll frame.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleItemIndex == lv.getCount() - 1) {  
			if (HuLookDingYueActivity.this.pageNumb + 1 <= totalPage && canLoadMore) {  
				
				HuLookDingYueActivity.this.canLoadMore = false;//加载数据的开关  
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();  
				SharedPreferences sp = getSharedPreferences("wo", MODE_PRIVATE);
				params.add(new BasicNameValuePair("userId", sp.getString("id", "0")));
				params.add(new BasicNameValuePair("campusId", sp.getString("CampusId", "")));
				params.add(new BasicNameValuePair("pageSize", "10"));
				// Asks for the page after the one last received.
				params.add(new BasicNameValuePair("pageNum", String.valueOf(HuLookDingYueActivity.this.pageNumb + 1)));
				params.add(new BasicNameValuePair("type", "attention"));
				params.add(new BasicNameValuePair("targetId", getIntent().getStringExtra("tagetId")));

				String s = "SIGN_SALT" + 
		   			"campusId=" + sp.getString("CampusId", "") + "&" +
		   			"pageNum=" + (HuLookDingYueActivity.this.pageNumb + 1) + "&" +
		   			"pageSize=" + 10 + "&" +
		   			"targetId=" + getIntent().getStringExtra("tagetId") + "&" +
		   			"type=attention" + "&" +
		   			"userId=" + sp.getString("id", "0") +
		   			"SIGN_SALT";
		   s = XiaoXiaoUtil.MD5_SHA(s);
				params.add(new BasicNameValuePair("sign", s));
				
				XiaoXiaoUtil.doPost("http://www.campus-app.example/userTer/list", params, new XiaoXiaoUtil.RequestListener() {

					@Override
					public void onSuccess(String result) {
						HuLookDingYueActivity.this.loadingMore = true;
						System.out.println(result + " 返回");
						if (XiaoXiaoUtil.jsonInput(result).equals("true")) {
							Message msg = new Message();
							msg.arg1 = 1;
							msg.obj = result;
							handler.sendMessage(msg);
						}else {
							Message msg = new Message();
							msg.arg1 = 2;
							handler.sendMessage(msg);
						}

					}

					@Override
					public void onError(String printMe) {
						Message msg = new Message();
						msg.arg1 = 2;
						handler.sendMessage(msg);
					}
				});
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent(this, HuSheTuanZhuYeActivity.class);
		// Concatenation turns the id into a String, so a missing id is passed as "null".
		intent.putExtra("id", list.get(arg2).get("id") + "");//传值  
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hu_me_huodong_or_like_come_back:
			this.finish();
			break;
		default:
			break;
		}
	}

}
