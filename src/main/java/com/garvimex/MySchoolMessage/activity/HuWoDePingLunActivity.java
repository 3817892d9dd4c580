/*
 * Shows the user's commented items as a paged list and opens their comment threads. init requests
 * page 1, and reaching the last row while idle requests the next. The activity is its own request
 * listener, and onSuccess and onError forward replies to the Handler as arg1 1 or 3. The Handler
 * parses with CommonJSONParser, replaces or extends souSuo, and dismisses the dialog. firstPage is
 * shared: it blocks a second next-page request and tells the Handler whether to append.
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
import com.garvimex.MySchoolMessage.adapter.HuHuoDongSouSuoAdapter;
import com.garvimex.MySchoolMessage.util.CommonJSONParser;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HuWoDePingLunActivity extends Activity implements View.OnClickListener,
		XiaoXiaoUtil.RequestListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private int pageNumber;
	private int lastVisibleItemIndex;
	private int totalPage;
	private ListView hu_wode_pinglun_listview;
	private HuHuoDongSouSuoAdapter adapter2;
	private List<Map<String, Object>> souSuo;
	private TextView hu_wode_pinglun_tv;
	Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				CommonJSONParser cp = new CommonJSONParser();
				Map<String, Object> map = cp.parse(msg.obj.toString());
				// A reply whose "state" is true carries an "object" map with "pageNumber",
				// "totalPage" and that page's "list".
				if (map.get("state").equals(true)) {
					Map<String, Object> ma = (Map<String, Object>) map
							.get("object");
					pageNumber = Integer.parseInt(ma.get("pageNumber")
							.toString());
					totalPage = Integer.parseInt(ma.get("totalPage").toString());
					// True for the first reply; false only while a next-page request from
					// onScrollStateChanged is pending, so false means append.
					if (firstPage) {
						souSuo = (List<Map<String, Object>>) ma.get("list");
						adapter2 = new HuHuoDongSouSuoAdapter(
								HuWoDePingLunActivity.this, souSuo, 2);
						hu_wode_pinglun_listview.setAdapter(adapter2);
						// With no items the list is hidden and the empty-state text is shown
						// instead.
						if (souSuo.size() == 0) {
							hu_wode_pinglun_listview.setVisibility(View.GONE);
							hu_wode_pinglun_tv.setVisibility(View.VISIBLE);
						}
					} else {
						souSuo.addAll((List<Map<String, Object>>) ma.get("list"));
						adapter2.notifyDataSetChanged();
					}
					firstPage = true;
				} else {
					// When "state" is not true, the server's "msg" is shown, and on the first page
					// the empty-state text replaces the list.
					XiaoXiaoUtil.showToast(HuWoDePingLunActivity.this,
							map.get("msg") + "", 500);
					if (firstPage) {
						hu_wode_pinglun_listview.setVisibility(View.GONE);
						hu_wode_pinglun_tv.setVisibility(View.VISIBLE);
					}

				}
				break;
			// Request errors only show the error text, and the list keeps its contents.
			case 3:
				XiaoXiaoUtil.showToast(HuWoDePingLunActivity.this,
						msg.obj.toString(), 500);
				break;
			}
			firstPage = true; // 下一页失败后仍可再加载
			if (pd != null) {
				pd.dismiss();
			}

		}
	};

	private ProgressDialog pd;

	/**
	 * Stays true except while a next-page request is pending.
	 */
	private boolean firstPage = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hu_wode_pinglun);
		init();
	}

	private void init() {
		ImageView hu_jifen_jilv_comeback = (ImageView) findViewById(R.id.hu_jifen_jilv_comeback);
		hu_jifen_jilv_comeback.setOnClickListener(this);
		hu_wode_pinglun_listview = (ListView) findViewById(R.id.hu_wode_pinglun_listview);
		hu_wode_pinglun_listview.setOnScrollListener(this);
		hu_wode_pinglun_listview.setOnItemClickListener(this);
		hu_wode_pinglun_listview.setDivider(null);
		pd = new ProgressDialog(this);
		// Not cancelable, so the dialog stays up until the Handler dismisses it after the first
		// reply.
		pd.setCancelable(false);
		pd.setTitle("加载中...");
		pd.show();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SharedPreferences ap = getSharedPreferences("wo", MODE_PRIVATE);
		params.add(new BasicNameValuePair("userId", ap.getString("id", "0")));
		params.add(new BasicNameValuePair("pageNum", "1"));
		params.add(new BasicNameValuePair("pageSize", "10"));
		params.add(new BasicNameValuePair("sign", XiaoXiaoUtil
				.MD5_SHA("SIGN_SALTpageNum=1&pageSize=10&userId="
						+ ap.getString("id", "0") + "SIGN_SALT")));
		XiaoXiaoUtil.doPost("http://www.campus.example/commentsTer/mycomments", params, this);
		// Looked up after the request is sent but still ready for the Handler, because queued
		// messages run only after init returns on this thread.
		hu_wode_pinglun_tv = (TextView) findViewById(R.id.hu_wode_pinglun_tv);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.hu_jifen_jilv_comeback:
			finish();
			break;
		}
	}

	@Override
	public void onSuccess(String result) {
		System.out.println(result + "我的评论返回");
		Message msg = new Message();
		msg.arg1 = 1;
		msg.obj = result;
		hd.sendMessage(msg);
	}

	@Override
	public void onError(String printMe) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.obj = printMe;
		hd.sendMessage(msg);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleItemIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Needs the list idle, its last row visible and a page left. pageNumber 1 with totalPage 2
		// allows page 2; pageNumber 2 does not.
		if (scrollState == SCROLL_STATE_IDLE
				&& lastVisibleItemIndex == (hu_wode_pinglun_listview.getCount() - 1)
				&& (pageNumber + 1) <= totalPage) {
			if (firstPage) {
				// Cleared before sending, so further idle stops do nothing until the Handler sets
				// it back.
				firstPage = false;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				SharedPreferences ap = getSharedPreferences("wo",
						MODE_PRIVATE);
				params.add(new BasicNameValuePair("userId", ap.getString("id",
						"0")));
				params.add(new BasicNameValuePair("pageNum", (pageNumber + 1)
						+ ""));
				params.add(new BasicNameValuePair("pageSize", "10"));
				params.add(new BasicNameValuePair("sign", XiaoXiaoUtil
						.MD5_SHA("SIGN_SALTpageNum=" + (pageNumber + 1)
								+ "&pageSize=10&userId="
								+ ap.getString("id", "0") + "SIGN_SALT")));
				XiaoXiaoUtil.doPost("http://www.campus.example/commentsTer/mycomments", params, this);

			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		ImageView iv = (ImageView) arg1.findViewById(R.id.hu_sousuo_show_dian);
		// The dot is hidden on every tap. The row count, the stored "pinglunshu" value and the
		// broadcast change only when the count is not "0".
		iv.setVisibility(View.GONE);
		if (!souSuo.get(arg2).get("numUnReader").toString().equals("0")) {
			souSuo.get(arg2).put("numUnReader", "0");
			SharedPreferences sp = getSharedPreferences("wo",
					MODE_PRIVATE);
			SharedPreferences.Editor ed = sp.edit();
			ed.putString("pinglunshu", "0");
			ed.commit();

			Intent in = new Intent("com.garvimex.pinlunshu");
			in.putExtra("a", "a");
			sendBroadcast(in);
		}
		List<Map<String, Object>> l = (List<Map<String, Object>>) souSuo.get(
				arg2).get("comments");
		// A single comment opens directly by its "id", with a title built from the commenter's
		// nickname. Otherwise the whole comment list and the item's "id" go to the list screen.
		if (l.size() == 1) {
			Intent intent = new Intent(this, HuPingLunActivity2.class);
			intent.putExtra("title",
					l.get(0).get("nickname").toString() + "的评论");
			intent.putExtra("cid", l.get(0).get("id").toString());
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, HuPingLunActivity.class);
			intent.putExtra("list",
					(Serializable) souSuo.get(arg2).get("comments"));
			intent.putExtra("tid", souSuo.get(arg2).get("id").toString());
			startActivity(intent);
		}
	}
}
