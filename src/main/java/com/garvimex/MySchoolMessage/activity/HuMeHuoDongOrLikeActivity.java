/*
 * Shows a paged list of events for the current user, fetched from the userTer/list endpoint, with
 * the screen title and list type taken from the launching Intent. init sends the request for page
 * 1. onScroll and onScrollStateChanged request the next page when the user stops at the last row.
 * Both requests parse their reply through jsonInput on the callback and then post to the Handler
 * hd, which updates the ListView. The loadingMore flag is shared by all three. It decides whether
 * a reply replaces or extends join and whether the adapter is rebuilt or only refreshed.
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
import android.widget.TextView;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.adapter.HuSheTuanZhuYeHuoDongAdapter;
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

/**
 * 我参与的活动或者我关注的社团,都走这里
 * 
 */
public class HuMeHuoDongOrLikeActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {

	/**
	 * 活动还是关注
	 */
	private String type;
	/**
	 * Shown in init and dismissed in hd after every reply, success or error.
	 */
	private ProgressDialog pd;

	/**
	 * Rows shown by the list, one map per event; row position n in the ListView is join.get(n).
	 */
	public List<Map<String, String>> join;
	private HashMap<String, String> map;

	private ListView lv;
	private Intent intent;

	private HuSheTuanZhuYeHuoDongAdapter adapter;

	// 没有数据的时候,显示一下,不等了
	private TextView hu_meiyou_text;

	/**
	 * Created on the thread that builds the activity, so handleMessage runs on the UI thread; arg1
	 * of 1 means a reply was parsed, any other value means a network error.
	 */
	Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				// If no rows exist after a reply, the placeholder text replaces the list.
				if (join.size() == 0) {
					hu_meiyou_text.setVisibility(View.VISIBLE);
					lv.setVisibility(View.GONE);
				} else {
					// During a next-page load the adapter already holds join, which jsonInput
					// extended in place, so a refresh is enough; the first load builds the
					// adapter.
					if (loadingMore) {
						adapter.notifyDataSetChanged();
					} else {
						adapter = new HuSheTuanZhuYeHuoDongAdapter(
								HuMeHuoDongOrLikeActivity.this, join);
						lv.setAdapter(adapter);
					}
					// Row clicks are enabled only once join has rows, because onItemClick indexes
					// into it.
					lv.setOnItemClickListener(HuMeHuoDongOrLikeActivity.this);
				}
			} else {
				XiaoXiaoUtil.showToast(HuMeHuoDongOrLikeActivity.this, "网络错误",
						500);
			}
			pd.dismiss();
			// Cleared after errors too, so a failed page can be requested again by the next
			// scroll.
			loadingMore = false; // 下一页的请求已结束, 可以再加载
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.hu_me_huodong_or_like);
		intent = this.getIntent();
		XiaoXiaoUtil.list_close.add(this);
		hu_meiyou_text = (TextView) findViewById(R.id.hu_meiyou_text);
		init();
	}

	/************************** 初始化 ************************************/
	private void init() {
		lv = (ListView) findViewById(R.id.hu_me_huodong_or_like_listview);
		lv.setDivider(null);
		lv.setOnScrollListener(this);
		ImageView iv_come_back = (ImageView) findViewById(R.id.hu_me_huodong_or_like_come_back);
		iv_come_back.setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.hu_me_huodong_or_like_title);
		tv_title.setText(intent.getStringExtra("title"));
		// Sent unchanged both as the type parameter and inside the signed string, so the two must
		// match.
		type = intent.getStringExtra("type");
		pd = new ProgressDialog(this);
		pd.setTitle("加载中..");
		pd.show();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SharedPreferences sp = this.getSharedPreferences("wo",
				Context.MODE_PRIVATE);
		params.add(new BasicNameValuePair("userId", sp.getString(
				"id", "0")));
		params.add(new BasicNameValuePair("schoolId", sp.getString(
				"SchoolId", "0")));
		params.add(new BasicNameValuePair("campusId", sp.getString(
				"CampusId", "")));
		// pageSize 10 appears again in the signed string below; changing one without the other
		// changes the sign.
		params.add(new BasicNameValuePair("pageSize", "10"));
		params.add(new BasicNameValuePair("pageNum", "1"));
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("targetId", sp.getString(
				"id", "0")));
		// 签名: 参数按名称排序拼接, 前后加盐
		String s = "YOUR_SIGN_SALT" + "campusId" + "="
				+ sp.getString("CampusId", "") + "&"
				+ "pageNum" + "=" + 1 + "&" + "pageSize"
				+ "=" + 10 + "&" + "schoolId" + "="
				+ sp.getString("SchoolId", "0") + "&"
				+ "targetId" + "="
				+ sp.getString("id", "0") + "&" + "type"
				+ "=" + type + "&" + "userId" + "="
				+ sp.getString("id", "0") + "YOUR_SIGN_SALT";
		// The string above joins every parameter as name=value in alphabetical order of names
		// (campusId, pageNum, pageSize, schoolId, targetId, type, userId), with & between pairs
		// and the salt on both ends; it is then hashed by XiaoXiaoUtil.MD5_SHA.
		params.add(new BasicNameValuePair("sign", XiaoXiaoUtil
				.MD5_SHA(s)));
		XiaoXiaoUtil.doPost("http://www.campus-app.example/userTer/list", params,
				new XiaoXiaoUtil.RequestListener() {

					@Override
					public void onSuccess(String result) {
						System.out.println(result);
						// Parses the reply on the callback's thread; only the Message hand-off
						// touches the views.
						jsonInput(result, "");
						Message msg = new Message();
						msg.arg1 = 1;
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

	private int pageNumb;// 当前第几页
	private int totalPage;// 总页数

	/**
	 * The leixing argument is only printed.
	 */
	public void jsonInput(String json, String leixing) {
		System.out.println(leixing + "str" + json);
		// A first load starts a fresh list, and a next-page load (loadingMore true) appends to the
		// existing one.
		if (!loadingMore)
			join = new ArrayList<Map<String, String>>();
		map = new HashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			// These two values gate the paging check in onScrollStateChanged. A parse failure is
			// only printed, and onSuccess still posts arg1 1, so any rows added before the failure
			// are shown.
			pageNumb = jsonObject.getInt("pageNumb");
			totalPage = jsonObject.getInt("totalPage");
			JSONObject object = jsonObject.getJSONObject("object");
			map.put("id", object.getString("id"));
			JSONArray jsonArray = object.getJSONObject("page")
					.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject o1 = jsonArray.getJSONObject(i);
				Map<String, String> m = new HashMap<String, String>();
				m.put("id", o1.getString("id"));
				m.put("imgth", o1.getString("imgth"));
				m.put("title", o1.getString("title"));
				m.put("volunteer",
						o1.getString("volunteer"));
				m.put("towhere", o1.getString("towhere"));
				// The reply's priseNum is stored under the key collectNum, so readers of these
				// maps must use that key.
				m.put("collectNum",
						o1.getString("priseNum"));
				m.put("type", o1.getString("type"));
				m.put("commentNums",
						o1.getString("commentNums"));
				join.add(m);
			}
			map.put("nickname", object.getString("nickname"));
			map.put(
					"avatar",
					"http://www.campus-app.example/"
							+ object.getString("avatar"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent(HuMeHuoDongOrLikeActivity.this,
				ZhuDetailedInfoActivity.class);
		// arg2 is the clicked row position, which indexes join directly.
		intent.putExtra("id", join.get(arg2).get("id"));
		this.startActivity(intent);
	}

	@Override
	protected void onResume() {// 统计友盟
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {// 统计友盟
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * True from the moment a next-page request starts until hd handles its reply; it blocks a
	 * second concurrent page request.
	 */
	boolean loadingMore = false;
	private int lastVisibleItemIndex;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last row on screen. For example, first visible 5 with 5 rows visible gives
		// 9.
		lastVisibleItemIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when scrolling stops with the last row visible, a further page exists,
		// and no load is running. For example, with 10 rows, lastVisibleItemIndex 9 equals
		// getCount() - 1. With pageNumb 1 and totalPage 3 it asks for page 2; with pageNumb 3 the
		// check 4 <= 3 fails and paging stops.
		if ((scrollState == SCROLL_STATE_IDLE
				&& lastVisibleItemIndex == lv.getCount() - 1)
				&& pageNumb + 1 <= totalPage && !loadingMore) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			SharedPreferences sp = this.getSharedPreferences(
					"wo", Context.MODE_PRIVATE);
			params.add(new BasicNameValuePair("userId", sp.getString(
					"id", "0")));
			params.add(new BasicNameValuePair("schoolId", sp
					.getString("SchoolId", "0")));
			params.add(new BasicNameValuePair("campusId", sp
					.getString("CampusId", "")));
			params.add(new BasicNameValuePair("pageSize", "10"));
			// The next page is derived from the pageNumb of the last reply, not from a local
			// counter.
			params.add(new BasicNameValuePair("pageNum",
					String.valueOf(pageNumb + 1)));
			params.add(new BasicNameValuePair("type", type));
			params.add(new BasicNameValuePair("targetId", sp
					.getString("id", "0")));
			// Set before the request is sent, so jsonInput appends and hd refreshes instead of
			// rebuilding.
			loadingMore = true;
			String s = "YOUR_SIGN_SALT" + "campusId" + "="
					+ sp.getString("CampusId", "") + "&"
					+ "pageNum" + "=" + (pageNumb + 1) + "&"
					+ "pageSize" + "=" + 10 + "&"
					+ "schoolId" + "="
					+ sp.getString("SchoolId", "0") + "&"
					+ "targetId" + "="
					+ sp.getString("id", "0") + "&"
					+ "type" + "=" + type + "&" + "userId"
					+ "=" + sp.getString("id", "0") + "YOUR_SIGN_SALT";
			params.add(new BasicNameValuePair("sign", XiaoXiaoUtil
					.MD5_SHA(s)));
			XiaoXiaoUtil.doPost("http://www.campus-app.example/userTer/list", params,
					new XiaoXiaoUtil.RequestListener() {

						@Override
						public void onSuccess(String result) {
							System.out.println(result);
							jsonInput(result, "");
							Message msg = new Message();
							msg.arg1 = 1;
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
