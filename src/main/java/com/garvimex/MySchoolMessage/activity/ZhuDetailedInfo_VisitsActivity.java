/*
 * Shows a paged list of users who recently acted on one event (joined, collected, liked or signed
 * in), loading ten rows per page from the server. initEntry shows a progress dialog and posts the
 * first page request. Each successful response is parsed by jsonInput, which also updates pageNum
 * and totalPage, and is handed to the handler with arg1 set to 1 for success or 2 for error. On
 * its first success the handler builds the adapter and installs a scroll listener; later pages are
 * appended to the same list. The scroll listener asks for the next page when scrolling stops on
 * the last row and pages remain, and canLoadMore blocks a second request until the handler has
 * run.
 */
package com.garvimex.MySchoolMessage.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Toast;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.adapter.Zhu_CanjiazheAdapter;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhuDetailedInfo_VisitsActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	Zhu_CanjiazheAdapter adapter;
	ListView listView;
	/**
	 * Index of the last visible row, kept current by onScroll and compared with getCount() - 1 to
	 * detect that the list is scrolled to the bottom.
	 */
	private int lastItemjiao;
	/**
	 * Only a next-page success sets this, so the first response replaces list and later ones
	 * append to it.
	 */
	private boolean hasLoaded = false;
	/**
	 * Cleared just before a next-page request is posted and set again at the top of every handler
	 * message, whether it reports success or error.
	 */
	private boolean canLoadMore = true;
	private ProgressDialog pd;
	/**
	 * pageNum and totalPage are overwritten by jsonInput from the response; for example, with
	 * pageNum 2 and totalPage 3 the next request asks for page 3, after which 4 > 3 stops paging.
	 */
	private int pageNum;
	private int totalPage;
	Map<String , Object> map;
	/**
	 * Backs the adapter and is indexed by onItemClick, so rows must stay in display order.
	 */
	List<Map<String , Object>> list;
	ImageView mlast_joined_back;
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			canLoadMore = true;
			// jsonInput returns null when parsing fails, so a bad response falls to the toast
			// branch just as a network error (arg1 2) does.
			if(1 == msg.arg1 && msg.obj != null){ // 解析失败时为 null
				if (hasLoaded) list.addAll((List<Map<String, Object>>) msg.obj);
				else list = (List<Map<String, Object>>) msg.obj;
				if (hasLoaded) {
					adapter.notifyDataSetChanged();
				} else {
					// The adapter holds this same list object, so later addAll calls only need
					// notifyDataSetChanged.
					adapter = new Zhu_CanjiazheAdapter(ZhuDetailedInfo_VisitsActivity.this, list);
					listView.setAdapter(adapter);
				}
				listView.setOnItemClickListener(ZhuDetailedInfo_VisitsActivity.this);
				if (!hasLoaded) {
					// Installed once, on the first success, so scrolling never stacks several
					// listeners.
					listView.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							// For example, with 10 rows loaded, an idle stop with lastItemjiao at
							// 9 triggers a request when pageNum + 1 is still within totalPage.
							if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemjiao == listView.getCount() - 1 && pageNum + 1 <= totalPage) {
								if(canLoadMore){
									// Cleared before posting so repeated idle events during a
									// request in flight do not send duplicate page requests.
									canLoadMore = false;
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									SharedPreferences sp = getSharedPreferences("wo", Context.MODE_PRIVATE);
									params.add(new BasicNameValuePair("userId", sp.getString("id", "0")));
									params.add(new BasicNameValuePair("eventId", getIntent().getStringExtra("id")));
									params.add(new BasicNameValuePair("pageNum",(pageNum + 1) + ""));
									params.add(new BasicNameValuePair("pageSize","10"));
									// The signed text lists the same values sent as parameters, in
									// key order eventId, pageNum, pageSize, userId, wrapped by the
									// same constant on both sides; the result of
									// XiaoXiaoUtil.MD5_SHA on it is sent as sign, so any change to
									// a parameter must be mirrored here.
									String s  = "SIGN_SALT" + "eventId=" + getIntent().getStringExtra("id") + "&pageNum=" + (pageNum + 1) + "&pageSize=10&userId=" + sp.getString("id", "0") + "SIGN_SALT";
									params.add(new BasicNameValuePair("sign",XiaoXiaoUtil.MD5_SHA(s)));
									XiaoXiaoUtil.doPost("http://www.school.example/eventsTer/recently", params, new XiaoXiaoUtil.RequestListener(){
										@Override
										public void onSuccess(String result) {
											// Set before the message is sent so the handler
											// appends this page instead of replacing the list.
											hasLoaded = true;
											System.out.println("ss" + result);
											Message msg = new Message();
											msg.arg1 = 1;
											msg.obj = jsonInput(result);
											handler.sendMessage(msg);
										}
										@Override
										public void onError(String printMe) {
											Message msg = new Message();
											// An error carries no rows; the handler still resets
											// canLoadMore, so the next scroll to the bottom
											// retries.
											msg.arg1 = 2;
											handler.sendMessage(msg);
										}
									});
								}									
							}
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							lastItemjiao = firstVisibleItem + visibleItemCount - 1;
						}
					});
				}

			}else{
				Toast.makeText(ZhuDetailedInfo_VisitsActivity.this, "网络错误", 500).show();
			}
			// Dismissed after every message; for later pages the dialog is already closed.
			if (pd != null) {
				pd.dismiss();
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhu_last_joined_layout);
		// Must run before any handler message arrives, since it finds listView and creates pd,
		// both of which the handler uses.
		initEntry();
		// 增加至activity容器
		XiaoXiaoUtil.list_close.add(this);
		initViews();
	}
	private void initViews() {
		mlast_joined_back = (ImageView)findViewById(R.id.last_joined_back);
		mlast_joined_back.setOnClickListener(this);
	}
	private void initEntry() {
			listView = (ListView)findViewById(R.id.canyuzhe);
			listView.setDivider(null);
			// Not cancelable, so it stays up until the first handler message dismisses it.
			pd = new ProgressDialog(this);
			pd.setTitle("加载中...");
			pd.setCancelable(false);
			pd.show();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The user id comes from the "wo" preferences, with "0" sent when none is stored.
			SharedPreferences sp = getSharedPreferences("wo", Context.MODE_PRIVATE);
			params.add(new BasicNameValuePair("userId", sp.getString("id", "0")));
			params.add(new BasicNameValuePair("eventId", getIntent().getStringExtra("id")));
			params.add(new BasicNameValuePair("pageNum", "1"));
			params.add(new BasicNameValuePair("pageSize","10"));
			String s  = "SIGN_SALT" + "eventId=" + getIntent().getStringExtra("id") + "&pageNum=1&pageSize=10&userId=" + sp.getString("id", "0") + "SIGN_SALT";
			params.add(new BasicNameValuePair("sign",XiaoXiaoUtil.MD5_SHA(s)));
			XiaoXiaoUtil.doPost("http://www.school.example/eventsTer/recently", params, new XiaoXiaoUtil.RequestListener(){
				@Override
				public void onSuccess(String result) {
					System.out.println("ss" + result);
					Message msg = new Message();
					msg.arg1 = 1;
					msg.obj = jsonInput(result);
					handler.sendMessage(msg);
				}
				@Override
				public void onError(String printMe) {
					Message msg = new Message();
					msg.arg1 = 2;
					handler.sendMessage(msg);
				}
			});
	}
	/**
	 * 监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.last_joined_back:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * json解析
	 * @param json json数据
	 * @return map集合
	 */
	public List<Map<String , String>> jsonInput(String json){
		List<Map<String , String>> list = new ArrayList<Map<String , String>>();
		try {
			JSONObject gradeListJSonob=new JSONObject(json);
			// A missing key anywhere throws JSONException, which discards every row and returns
			// null.
			pageNum = gradeListJSonob.getInt("pageNumb");
			totalPage = gradeListJSonob.getInt("totalPage");
			JSONArray gradeListJSAoob=gradeListJSonob.getJSONArray("object");
			for (int i = 0; i < gradeListJSAoob.length(); i++) {
				JSONObject gradeobject=gradeListJSAoob.getJSONObject(i);
				Map<String , String> map = new HashMap<String, String>();
				map.put("id", gradeobject.getString("id"));
				map.put("nickname", gradeobject.getString("nickname"));
				// The join, collect and prise actions get their own labels; any other value gets
				// the last label.
				if(gradeobject.getString("action")!=null){
					if (gradeobject.getString("action").equals("join")) {
						map.put("action", "参加");
					} else if (gradeobject.getString("action").equals("collect")) {
						map.put("action", "收藏");
					} else if (gradeobject.getString("action").equals("prise")) {
						map.put("action", "赞了");
					} else {
						map.put("action", "签到");
					}
				}
				map.put("enterTime", gradeobject.getString("enterTime"));
				// The avatar is stored under "image", the key the row map uses for it.
				map.put("image",gradeobject.getString("avatar"));
				list.add(map);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
			return null;
	}
	/**
	 * 点击查看用户主页
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    	Intent intent=new Intent(ZhuDetailedInfo_VisitsActivity.this,HuXinGeRenZhuYeActivity.class);
		// The position indexes list directly and the id is passed under the "tagetId" extra key as
		// spelled.
		intent.putExtra("tagetId", list.get(arg2).get("id").toString());
    	startActivity(intent);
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
