/*
 * Shows a paged list of rows kept in the static list HuMeZhuYeActivity.like, and loads further
 * pages when the user scrolls to the bottom. The adapter is built when the view is created if that
 * list already exists, or later when a broadcast with action "com.garvimex.shetuan_huodonglike"
 * arrives. A scroll that stops on the last row sends a request for page pageNumb + 1. On success,
 * jsonInput appends the parsed rows to the shared list and updates the page counters, then a
 * message to the handler refreshes the adapter or shows an error toast. canLoadMore stays false
 * from the request until the handler runs, so only one page request is outstanding.
 */
package com.garvimex.MySchoolMessage.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.activity.HuMeZhuYeActivity;
import com.garvimex.MySchoolMessage.activity.ZhuDetailedInfoActivity;
import com.garvimex.MySchoolMessage.adapter.HuSheTuanZhuYeHuoDongAdapter;
import com.garvimex.MySchoolMessage.util.XiaoXiaoNote;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuSheTuanZhuYeHuoDongLikeFragment extends Fragment implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private ListView listView;
	private HuSheTuanZhuYeHuoDongAdapter adapter;
	private MySheTuanZhuYeBroadcastReceiver2 receiver;
	/**
	 * Set by onScroll and compared with listView.getCount() - 1 in onScrollStateChanged to tell
	 * whether the last row is on screen.
	 */
	private int lastVisibleItemIndex;
	private int totalPage; // 分页的总页数
	/**
	 * Cleared just before a request is sent and set back by the handler on every result, success
	 * or failure, so a failed page can be retried by scrolling again.
	 */
	private boolean canLoadMore = true; // 是否允许加载更多
	/**
	 * Last page loaded; requests ask for pageNumb + 1, and jsonInput overwrites it with the
	 * server's "pageNumb".
	 */
	private int pageNumb = 1;

	/**
	 * The handler runs on the thread that created the fragment. arg1 3 means rows were appended; 4
	 * (request error) and 5 (reply not "true") both fall to the toast branch.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			canLoadMore = true;
			if (msg.arg1 == 3) {
				adapter.notifyDataSetChanged();
			
			}
		
			else if (getActivity() != null) { // 离开页面后不再提示
				Toast.makeText(getActivity(), "网络错误", 500).show();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.hu_shetuan_zhuye_huodong, null);
		listView = (ListView) v
				.findViewById(R.id.hu_shetuan_zhuye_huodong_listview);
		IntentFilter filter = new IntentFilter(
				"com.garvimex.shetuan_huodonglike");
		receiver = new MySheTuanZhuYeBroadcastReceiver2();
		// Registered per created view and unregistered in onDestroyView, so each view has exactly
		// one live receiver.
		getActivity().registerReceiver(receiver, filter);
		listView.setDivider(null);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		// Copied from the static field, which jsonInput updates; onScrollStateChanged copies it
		// again before each check.
		totalPage=HuMeZhuYeActivity.totalPage2;
		if (HuMeZhuYeActivity.like != null) // 第一页比页面先到, 广播已发过
			init();
		return v;
	}

	/**
	 * The adapter is given the shared list that jsonInput appends to, and the handler later calls
	 * notifyDataSetChanged on it.
	 */
	private void init() {
		adapter = new HuSheTuanZhuYeHuoDongAdapter(getActivity(),
				HuMeZhuYeActivity.like);
		listView.setAdapter(adapter);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(receiver);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), ZhuDetailedInfoActivity.class);
		// position indexes the shared list directly; this code adds no header rows to the list.
		intent.putExtra("id", HuMeZhuYeActivity.like.get(position).get("id"));
		startActivity(intent);
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, with firstVisibleItem 5 and 6 rows visible, the last visible index is 10.
		lastVisibleItemIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		totalPage=HuMeZhuYeActivity.totalPage2;
		// Example: 10 rows loaded, pageNumb 1, totalPage 3; the scroll stops with index 9 == count
		// - 1 and 2 <= 3, so page 2 is requested.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleItemIndex == listView.getCount() - 1
				&& (pageNumb+1) <= totalPage && canLoadMore) {
			// 到底部后自动加载更多
			canLoadMore = false;
			
			List<NameValuePair> params2 = new ArrayList<NameValuePair>();
			SharedPreferences sp2 = getActivity().getSharedPreferences("wo",
					Context.MODE_PRIVATE);
			// Both ids default to "0" when no login data is stored under "wo".
			params2.add(new BasicNameValuePair("userId", sp2.getString("id",
					"0")));
			params2.add(new BasicNameValuePair("schoolId", sp2.getString(
					"SchoolId", "0")));
			params2.add(new BasicNameValuePair("pageSize", "10"));
			params2.add(new BasicNameValuePair("pageNum", (pageNumb + 1) + ""));
			params2.add(new BasicNameValuePair("type", "collect"));
			// The target id comes from the hosting activity's intent extra "tagetId".
			params2.add(new BasicNameValuePair("targetId", getActivity().getIntent().getStringExtra("tagetId")));

			XiaoXiaoUtil.doPost(XiaoXiaoNote.GERENZHUYE, params2,
					new XiaoXiaoUtil.RequestListener() {

						@Override
						public void onSuccess(String result) {

							if (XiaoXiaoUtil.jsonInput(result).equals("true")) {
								// Rows are appended before the message is sent, so the handler's
								// refresh sees them.
								jsonInput(result, "collect");
								Message msg = new Message();
								msg.arg1 = 3;
								handler.sendMessage(msg);

							} else {
								Message msg = new Message();
								msg.arg1 = 5;
								handler.sendMessage(msg);
							}
						}

						@Override
						public void onError(String printMe) {
							Message msg = new Message();
							msg.arg1 = 4;
							handler.sendMessage(msg);
						}
					});

		}
	
	}
	
	/**
	 * Expects {pageNumb, totalPage, object:{page:{list:[...]}}} and turns each list element into a
	 * map; the server's "priseNum" is stored under the key "collectNum". Both page counters are
	 * read before the list, so a JSONException in the list leaves them updated and keeps any rows
	 * appended before the failing element.
	 */
	public void jsonInput(String json, String leixing) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			pageNumb = jsonObject.getInt("pageNumb");
			HuMeZhuYeActivity.totalPage2 = jsonObject.getInt("totalPage");
			JSONArray jsonArray = jsonObject
					.getJSONObject("object")
					.getJSONObject("page").getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject o = jsonArray.getJSONObject(i);
				Map<String, String> m = new HashMap<String, String>();
				m.put("id", o.getString("id"));
				m.put("imgth", o.getString("imgth"));
				m.put("title", o.getString("title"));
				m.put("volunteer", o.getString("volunteer"));
				m.put("towhere", o.getString("towhere"));
				m.put("collectNum", o.getString("priseNum"));
				m.put("type", o.getString("type"));
				m.put("commentNums", o.getString("commentNums"));
				HuMeZhuYeActivity.like.add(m);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the adapter when the first page arrives after the view already exists.
	 */
	class MySheTuanZhuYeBroadcastReceiver2 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			init();
		}

	}

}
