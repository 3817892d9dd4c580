/*
 * Shows the user's point total, level title and a paged list of point records fetched from the
 * server. getList posts a signed request for one page, and the reply comes back through the
 * handler hd. hd parses the reply with jsonInput, which appends the rows to the list behind the
 * SimpleAdapter. Scrolling to the last row while the list is idle requests the next page, and the
 * b_t flag stops a second request from starting while one is pending.
 */
package com.garvimex.MySchoolMessage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.util.XiaoXiaoNote;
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
 * 我的积分和积分明细, 滑到底部加载下一页
 */
@SuppressLint("HandlerLeak")
public class HuJiFenXiangQingActivity extends Activity implements
		View.OnClickListener, AbsListView.OnScrollListener {
	private TextView hu_jifen_xiangqing_jifen, hu_jifen_xiangqing_dengji,
			hu_jifen_xiangqing_meiyou;
	private ListView lv;
	private SimpleAdapter adapter;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private ProgressDialog pd;
	private int pageNumb;// 当前第几页
	private int totalPage;// 总页数
	/**
	 * Index of the last row on screen. onScroll keeps it current, and onScrollStateChanged checks
	 * it to tell when the bottom is reached.
	 */
	private int lastVisibleItemIndex;
	private boolean b_t = true; // 没有在加载

	Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The busy flag is cleared on success and on failure alike, so a page that failed can
			// be retried by scrolling again.
			b_t = true;
			if (pd != null)
				pd.dismiss();
			// arg1 is 1 for a server reply, with the body in obj, and 2 for a request error.
			if (msg.arg1 == 1) {
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					// A reply whose state is false shows its msg text and leaves the list
					// untouched.
					if (json.getBoolean("state")) {
						jsonInput(json.getJSONObject("object"));
					} else {
						XiaoXiaoUtil.showToast(HuJiFenXiangQingActivity.this,
								json.optString("msg"), 500);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				XiaoXiaoUtil.showToast(HuJiFenXiangQingActivity.this, "网络错误",
						500);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hu_jifen_xiangqing_show);
		XiaoXiaoUtil.list_close.add(this);
		ImageView hu_jifen_xiangqing_come_back = (ImageView) findViewById(R.id.hu_jifen_xiangqing_come_back);
		hu_jifen_xiangqing_come_back.setOnClickListener(this);
		hu_jifen_xiangqing_jifen = (TextView) findViewById(R.id.hu_jifen_xiangqing_jifen);
		hu_jifen_xiangqing_dengji = (TextView) findViewById(R.id.hu_jifen_xiangqing_dengji);
		hu_jifen_xiangqing_meiyou = (TextView) findViewById(R.id.hu_jifen_xiangqing_meiyou);
		lv = (ListView) findViewById(R.id.hu_jifen_xiangqing_listview);
		adapter = new SimpleAdapter(this, list,
				R.layout.hu_jifen_xiangqing_phone, new String[] { "content",
						"enterTime", "scores" }, new int[] {
						R.id.hu_jifen_xiangqing_phone_content,
						R.id.hu_jifen_xiangqing_phone_time,
						R.id.hu_jifen_xiangqing_phone_scores });
		lv.setAdapter(adapter);
		lv.setOnScrollListener(this);
		pd = new ProgressDialog(this);
		pd.setTitle("加载中..");
		pd.show();
		getList(1);
	}

	private void getList(int page) {
		// Marked busy before the request is sent, so onScrollStateChanged cannot ask for the same
		// page twice.
		b_t = false;
		SharedPreferences sp = getSharedPreferences("wo", Context.MODE_PRIVATE);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", sp.getString("id", "0")));
		params.add(new BasicNameValuePair("pageNum", page + ""));
		params.add(new BasicNameValuePair("pageSize", XiaoXiaoNote.PAGESIZE));
		// The signature hashes the three parameters as a query string in key order, with the same
		// constant on both sides. User id "0" is sent when none is stored.
		params.add(new BasicNameValuePair("sign", XiaoXiaoUtil
				.MD5_SHA("YOUR_SIGN_SALT" + "pageNum=" + page + "&pageSize="
						+ XiaoXiaoNote.PAGESIZE + "&userId="
						+ sp.getString("id", "0") + "YOUR_SIGN_SALT")));
		XiaoXiaoUtil.doPost(XiaoXiaoNote.HUJIFENMINGXI, params,
				new XiaoXiaoUtil.RequestListener() {

					@Override
					public void onSuccess(String result) {
						Message msg = new Message();
						msg.arg1 = 1;
						msg.obj = result;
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

	/** 我的积分, 等级, 再把这一页的明细加到列表 */
	private void jsonInput(JSONObject object) throws JSONException {
		hu_jifen_xiangqing_jifen.setText(object.getString("scores"));
		hu_jifen_xiangqing_dengji.setText(dengJi(object.getInt("level")));
		// pageNumb and totalPage are taken from the reply, so the next page asked for is the
		// server's current page plus one.
		pageNumb = object.getInt("pageNumber");
		totalPage = object.getInt("totalPage");
		JSONArray array = object.getJSONArray("list");
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			Map<String, String> m = new HashMap<String, String>();
			m.put("id", o.getString("id"));
			m.put("content", o.getString("content"));
			m.put("enterTime", o.getString("enterTime"));
			// Positive scores get a leading "+", so 3 shows as "+3". Zero and negative values
			// print unchanged, so -5 shows as "-5".
			m.put("scores", (o.getInt("scores") > 0 ? "+" : "")
					+ o.getInt("scores"));
			list.add(m);
		}
		adapter.notifyDataSetChanged();
		// The empty notice is shown only when no rows have been loaded at all.
		hu_jifen_xiangqing_meiyou.setVisibility(list.size() == 0 ? View.VISIBLE
				: View.GONE);
	}

	/**
	 * Levels 1 to 6 map to their own titles. Any other value, including 0 or 7, gets the last
	 * title.
	 */
	private String dengJi(int level) {
		switch (level) {
		case 1:
			return "童生";
		case 2:
			return "秀才";
		case 3:
			return "举人";
		case 4:
			return "探花";
		case 5:
			return "榜眼";
		case 6:
			return "状元";
		default:
			return "翰林学士";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hu_jifen_xiangqing_come_back:
			finish();
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, a first visible row of 10 with 8 rows on screen gives index 17.
		lastVisibleItemIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// More rows load only when scrolling has stopped, the last row is visible, another page
		// exists and no request is running. With pageNumb 2 and totalPage 2, nothing is loaded.
		if (scrollState == SCROLL_STATE_IDLE
				&& lastVisibleItemIndex == lv.getCount() - 1
				&& pageNumb + 1 <= totalPage && b_t) {
			getList(pageNumb + 1);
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
