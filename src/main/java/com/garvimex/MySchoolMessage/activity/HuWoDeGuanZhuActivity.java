/*
 * Shows the signed-in user's followed clubs as a paged list with unread markers. onCreate sends a
 * signed request for page 1, and scroll events near the last row send the next one. Both reply
 * callbacks parse into the shared hotlist1 through jsonInput, then message the Handler with arg1 1
 * on success or 2 on failure. The Handler builds the adapter for the first page and refreshes it
 * after later pages. Tapping a row clears its unread count and opens the club page.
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
import android.widget.Toast;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.adapter.HuSheTuanAdapter;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class HuWoDeGuanZhuActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener ,AbsListView.OnScrollListener{
	private ListView lv;
	private ProgressDialog pd;
	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity. All
	 * list and dialog updates run there, whatever thread the request callbacks use.
	 */
	Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Reopened on every reply, success or failure, so a failed next-page request does not
			// block later loads.
			canLoadMore = true;
			if (pd != null) {
				pd.dismiss();
			}
			if (msg.arg1 == 1) {
				if (hotlist1.size() == 0) {
					hu_meiyou_text.setVisibility(View.VISIBLE);
					lv.setVisibility(View.GONE);
				} else {
					hu_meiyou_text.setVisibility(View.GONE);
					if(loadedMore){
						shetuan_adapter.notifyDataSetChanged();
					}else{
						shetuan_adapter = new HuSheTuanAdapter(
								HuWoDeGuanZhuActivity.this, hotlist1);
						lv.setAdapter(shetuan_adapter);
					}
					lv.setOnItemClickListener(HuWoDeGuanZhuActivity.this);
				}

			} else {
				// Any failure lands here, including a reply that jsonInput could not parse. The
				// empty-state text is shown, but the list keeps its rows.
				Toast.makeText(HuWoDeGuanZhuActivity.this, "网络错误", 500).show();
				hu_meiyou_text.setVisibility(View.VISIBLE);
			}
		}
	};
	private HuSheTuanAdapter shetuan_adapter;
	private TextView hu_meiyou_text;
	private int pageNumb;
	private int totalPage;
	private int lastVisibleItemIndex;
	private ArrayList<Map<String, String>> hotlist1;
	/**
	 * Set true when the first next-page reply arrives and never cleared. From then on jsonInput
	 * appends instead of starting a new list, and the Handler refreshes instead of replacing the
	 * adapter.
	 */
	boolean loadedMore=false;
	private boolean canLoadMore = true; // 下一页未答复前不再请求
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hu_wodeguanzhu_show);
		lv = (ListView) findViewById(R.id.hu_wodeguanzhu_show_listview);
		lv.setDivider(null);
		lv.setOnScrollListener(this);
		ImageView iv = (ImageView) findViewById(R.id.hu_me_wode_like_come_back);
		hu_meiyou_text = (TextView) findViewById(R.id.hu_meiyou_text);
		hu_meiyou_text.setVisibility(View.GONE);
		iv.setOnClickListener(this);
		pd = new ProgressDialog(this);
		pd.setTitle("加载中..");
		pd.show();
		// 网络请求
		List<NameValuePair> ls = new ArrayList<NameValuePair>();
		SharedPreferences sp = getSharedPreferences("wo",
				Activity.MODE_PRIVATE);
		ls.add(new BasicNameValuePair("userId", sp.getString("id", "0")));
		ls.add(new BasicNameValuePair("pageNum", "1"));
		ls.add(new BasicNameValuePair("pageSize", "10"));
		// The sign covers the same three parameters in alphabetical key order, wrapped in a fixed
		// prefix and suffix. Without a stored "id" the user id is "0".
		String s = "SIGN_SALTpageNum=1&pageSize=10&userId="
				+ sp.getString("id", "0") + "SIGN_SALT";
		ls.add(new BasicNameValuePair("sign", XiaoXiaoUtil.MD5_SHA(s)));
		XiaoXiaoUtil.doPost("http://www.campus.example/clubsTer/Attention", ls, new XiaoXiaoUtil.RequestListener() {
			@Override
			public void onSuccess(String result) {
				System.out.println(result + "====我的订阅");
				boolean parsed = jsonInput(result);
				Message msg = new Message();
				msg.arg1 = parsed ? 1 : 2;
				hd.sendMessage(msg);
			}

			@Override
			public void onError(String printMe) {
				Message msg = new Message();
				msg.arg1 = 2;
				hd.sendMessage(msg);
			}
		});

	}

	/**
	 * Returns false on any exception, such as a missing key or a non-array "object", and rows
	 * added before the failure stay in hotlist1. pageNumb and totalPage drive the next-page check.
	 * "dingyueshu" holds each club's unread-event count.
	 */
	public boolean jsonInput(String hotString) {
		JSONObject hot1;
		try {
			hot1 = new JSONObject(hotString);
			pageNumb = hot1.getInt("pageNumb");
			totalPage = hot1.getInt("totalPage");
			JSONArray hotarray1 = (JSONArray) hot1.get("object");
			if(!loadedMore){
				hotlist1 = new ArrayList<Map<String, String>>();
			}
			for (int i = 0; i < hotarray1.length(); i++) {
				JSONObject hotitem1 = (JSONObject) hotarray1.get(i);
				Map<String, String> hotmap1 = new HashMap<String, String>();
				hotmap1.put("hotid", hotitem1.getString("id"));
				hotmap1.put("hotlogo", hotitem1.getString("logo"));
				hotmap1.put("hotname", hotitem1.getString("name"));
				hotmap1.put("hotintro", hotitem1.getString("introduce"));
				hotmap1.put("dingyueshu", hotitem1.getString("unReaderEvents"));
				hotlist1.add(hotmap1);
			}
			return true;
		} catch (Exception e) {
		}
		return false;

	}

	

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		ImageView iv = (ImageView) arg1.findViewById(R.id.hu_sousuo_show_dian);
		// A count other than "0" means unread events. The dot is hidden, the row and stored
		// "dingyueshu" are set to "0", and the "com.garvimex.pinlunshu" broadcast announces the
		// change.
		if (!hotlist1.get(arg2).get("dingyueshu").equals("0")) {
			SharedPreferences sp = getSharedPreferences("wo",
					Activity.MODE_PRIVATE);
			iv.setVisibility(View.GONE);
			hotlist1.get(arg2).put("dingyueshu", "0");
			SharedPreferences.Editor or = sp.edit();
			or.putString("dingyueshu", "0");
			or.commit();
			Intent in = new Intent("com.garvimex.pinlunshu");
			in.putExtra("a", "b");
			sendBroadcast(in);
		}
		Intent intent = new Intent(this, HuSheTuanZhuYeActivity.class);
		intent.putExtra("id", hotlist1.get(arg2).get("hotid"));
		startActivity(intent);

	}

	@Override
	public void onClick(View v) {
		finish();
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

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last row on screen. First visible 5 with 6 visible gives 10, which equals
		// getCount() - 1 when the list holds 11 rows.
		lastVisibleItemIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Runs on every scroll state change, not only when scrolling stops, so canLoadMore is what
		// prevents duplicate page requests.
		if (lastVisibleItemIndex == lv.getCount() - 1) {
			// With pageNumb 2 and totalPage 3, page 3 is requested; once pageNumb reaches 3,
			// loading stops.
			if ((pageNumb + 1) <= totalPage && canLoadMore) {
				canLoadMore = false;
				List<NameValuePair> ls = new ArrayList<NameValuePair>();
				SharedPreferences sp = getSharedPreferences("wo",
						Activity.MODE_PRIVATE);
				ls.add(new BasicNameValuePair("userId", sp.getString("id", "0")));
				ls.add(new BasicNameValuePair("pageNum", pageNumb + 1 + ""));
				ls.add(new BasicNameValuePair("pageSize", "10"));
				String s = "SIGN_SALTpageNum=" + (pageNumb + 1)
						+ "&pageSize=10&userId=" + sp.getString("id", "0")
						+ "SIGN_SALT";
				ls.add(new BasicNameValuePair("sign", XiaoXiaoUtil.MD5_SHA(s)));
				XiaoXiaoUtil.doPost("http://www.campus.example/clubsTer/Attention", ls,
						new XiaoXiaoUtil.RequestListener() {

							@Override
							public void onSuccess(String result) {
								// Set before parsing so that jsonInput appends this page to the
								// existing list.
								loadedMore=true;
								System.out.println(result + "====");
								boolean parsed = jsonInput(result);
								Message msg = new Message();
								msg.arg1 = parsed ? 1 : 2;
								hd.sendMessage(msg);
							}

							@Override
							public void onError(String printMe) {
								Message msg = new Message();
								msg.arg1 = 2;
								hd.sendMessage(msg);
							}
						});
			}

		}
	
	}
}
