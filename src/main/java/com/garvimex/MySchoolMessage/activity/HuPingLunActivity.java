/*
 * Shows the comment list for one event, identified by the "tid" intent extra, and lets the user
 * post a new comment. It fetches page 1 at start unless a ready-made "list" extra is passed, and
 * loads later pages when the list is scrolled to its end. Network callbacks only build a Message,
 * and handler then does all the work: parsing, swapping or appending the list, toggling the
 * empty-view text and, after a comment is posted, fetching page 1 again. The refreshing and
 * canLoadMore flags are shared between the scroll listener and handler to pick replace versus
 * append and to block overlapping page requests.
 */
package com.garvimex.MySchoolMessage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.adapter.HuPingLunAdapter;
import com.garvimex.MySchoolMessage.util.CommonJSONParser;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("WorldReadableFiles")
public class HuPingLunActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,XiaoXiaoUtil.RequestListener,AbsListView.OnScrollListener
{
	private ListView listView;
	private EditText eText;
	/**
	 * Last page number the server returned; the next scroll load asks for pageNumber+1.
	 */
	private int pageNumber;
	/**
	 * Page count from the server; paging stops once pageNumber+1 would exceed it.
	 */
	private int totalPage;
	/**
	 * Set by onScroll and read by onScrollStateChanged to tell whether the last row is on screen.
	 */
	private int lastVisibleItemIndex; 

	private HuPingLunAdapter adapter;
	private ProgressDialog pd;
	private List<Map<String, Object>> list;
	private TextView hu_pinlun_show_tv;
	/**
	 * arg1 codes: 1 list response, 2 network error, 3 comment accepted, 4 comment rejected.
	 * Callbacks post here so the UI is only touched on the thread that created the handler.
	 */
	Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			SharedPreferences sp=getSharedPreferences("wo", MODE_PRIVATE);
			CommonJSONParser cp = new CommonJSONParser();
			if(pd!=null)
			{
				pd.dismiss();
			}
			// Reset on every message, including errors and comment results, so a failed page load
			// does not block later scroll loads.
			canLoadMore=true;
			if(msg.arg1==1)
			{// 成功返回解析数据
				Map<String, Object> map = cp.parse(msg.obj.toString());
				// When the status is not "true", the current list is kept and only the empty-view
				// visibility is refreshed.
				if (XiaoXiaoUtil.jsonInput(msg.obj.toString()).equals("true")) {
					Map<String, Object> ma = (Map<String, Object>) map.get("object");
					// pageNumber and totalPage come from the nested "object" map and feed the
					// paging check in onScrollStateChanged.
					pageNumber = Integer.parseInt(ma.get("pageNumber").toString());
					totalPage = Integer.parseInt(ma.get("totalPage").toString());
					if(refreshing)
					{// 为true则重新加载列表，否则追加下一页
						list = (List<Map<String, Object>>) ma
								.get("list");
						System.out.println(list.size()+"===size");
						adapter = new HuPingLunAdapter(list, HuPingLunActivity.this);
						listView.setAdapter(adapter);
						if(list.size()==0)
						{
							listView.setVisibility(View.GONE);
							hu_pinlun_show_tv.setVisibility(View.VISIBLE);
						}
						else
						{
							hu_pinlun_show_tv.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						// Append path: the existing adapter still holds the same list instance, so
						// notifyDataSetChanged is enough.
						list.addAll((List<Map<String, Object>>) ma.get("list"));
						if(list.size()==0)
						{
							listView.setVisibility(View.GONE);
							hu_pinlun_show_tv.setVisibility(View.VISIBLE);
						}
						else
						{
							hu_pinlun_show_tv.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					
					if(list.size()==0)
					{
						listView.setVisibility(View.GONE);
						hu_pinlun_show_tv.setVisibility(View.VISIBLE);
					}
					else
					{
						hu_pinlun_show_tv.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
				}
			}
			else if(msg.arg1==2)
			{// 失败 网络失败提示
				// Errors from both the list request and the comment request end up here.
				Toast.makeText(HuPingLunActivity.this, msg.obj.toString(), 500).show();

				if(list.size()==0)
				{
					listView.setVisibility(View.GONE);
					hu_pinlun_show_tv.setVisibility(View.VISIBLE);
				}
				else
				{
					hu_pinlun_show_tv.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
			}
			else if(msg.arg1==3)
			{// 评论成功，重新获取列表
				// getCurrentFocus can be null, and the exception is swallowed so that clearing the
				// input and refreshing still happen.
				try {InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);}catch (Exception e) {
						}
				eText.setText("");
				System.out.println(msg.obj.toString());
				Map<String, Object> map = cp.parse(msg.obj.toString());
				
				if(map.get("object")!=null)
				{
					Map<String, Object> m3 = (Map<String, Object>) map.get("object");
					// A "-1" success_scores stores the new scores under "scores" in the "wo" prefs
					// and opens HuJiFenImageActivity with image "3".
					if(m3.get("success_scores").toString().equals("-1"))
					{
						SharedPreferences.Editor ed=sp.edit();
						ed.putString("scores", m3.get("scores").toString());
						ed.commit();
						Intent in=new Intent(HuPingLunActivity.this,HuJiFenImageActivity.class);
						in.putExtra("image", "3");
						startActivity(in);
						
					}
				}
				pd.setTitle("获取最新列表...");
				pd.setCancelable(false);
				pd.show();
				// Forces the coming list response to replace the list rather than append to it.
				refreshing=true;
			
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("eventId", getIntent()
						.getStringExtra("tid")));
				params.add(new BasicNameValuePair("pageSize", "10"));
				params.add(new BasicNameValuePair("pageNum", "1"));
				// The signed text lists the same keys and values as params, in alphabetical key
				// order, joined with & and wrapped in the salt; a changed parameter should change
				// here too.
				params.add(new BasicNameValuePair(
						"sign",
						XiaoXiaoUtil.MD5_SHA("YOUR_SIGN_SALTeventId="+getIntent()
						.getStringExtra("tid")
						+"&pageNum=1&pageSize=10YOUR_SIGN_SALT")));
				XiaoXiaoUtil.doPost("http://www.school-app.example/commentsTer/list", params,HuPingLunActivity.this);
			}
			else if(msg.arg1==4)
			{
				Toast.makeText(HuPingLunActivity.this, "评论失败，后台维护", 500).show();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hu_pinglun_show);
		// Starts empty so the size checks in handler work before the first response arrives.
		list=new ArrayList<Map<String,Object>>();
		
		init();
	}
	private void init()
	{
		
		
		Button b_come=(Button) findViewById(R.id.hu_pinglun_come_back);
		b_come.setOnClickListener(this);

		listView=(ListView) findViewById(R.id.hu_pinglun_show_listview);
		hu_pinlun_show_tv=(TextView) findViewById(R.id.hu_pinlun_show_tv);
		pd=new ProgressDialog(HuPingLunActivity.this);
		pd.setTitle("加载中...");
		pd.setCancelable(false);
		
		// With a passed "list" extra no request is made and no scroll listener is set, so that
		// list is shown as is and never paged.
		if(getIntent().getSerializableExtra("list")==null)
		{
			pd.show();
			SharedPreferences sp=getSharedPreferences("wo", MODE_PRIVATE);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("eventId", getIntent()
					.getStringExtra("tid")));
			params.add(new BasicNameValuePair("pageSize", "10"));
			// Falls back to "0" when no user id is saved in the "wo" prefs.
			params.add(new BasicNameValuePair("userId", sp.getString("id", "0")));
			params.add(new BasicNameValuePair("pageNum", "1"));
			params.add(new BasicNameValuePair(
					"sign",
					XiaoXiaoUtil.MD5_SHA("YOUR_SIGN_SALTeventId="+getIntent()
					.getStringExtra("tid")
					+"&pageNum=1&pageSize=10&userId="+sp.getString("id", "0")+"YOUR_SIGN_SALT")));
			XiaoXiaoUtil.doPost("http://www.school-app.example/commentsTer/list", params,this);
			// Paging is only wired up for lists loaded from the server.
			listView.setOnScrollListener(this);  
		}
		else
		{
			// Same empty-view toggle as in handler.
			list=(List<Map<String, Object>>) getIntent().getSerializableExtra("list");
			adapter = new HuPingLunAdapter(list, HuPingLunActivity.this);
			listView.setAdapter(adapter);
			if(list.size()==0)
			{
				listView.setVisibility(View.GONE);
				hu_pinlun_show_tv.setVisibility(View.VISIBLE);
			}
			else
			{
				hu_pinlun_show_tv.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}
		listView.setDivider(null);
		listView.setOnItemClickListener(this);
		eText=(EditText) findViewById(R.id.hu_pinglun_show_edit);
		ImageView hu_pinglun_go=(ImageView) findViewById(R.id.hu_pinglun_go);
		hu_pinglun_go.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hu_pinglun_come_back:
			HuPingLunActivity.this.finish();
			break;
		case R.id.hu_pinglun_go:
			// Whitespace-only input is rejected, but the untrimmed text is what gets sent.
			if(eText.getText().toString().trim().equals(""))
				{
					XiaoXiaoUtil.showToast(HuPingLunActivity.this, "评论不能为空", 500);
				}
			else
			{
				pd.setTitle("评论中...");
				pd.setCancelable(false);		
				pd.show();
				SharedPreferences sp=getSharedPreferences("wo", MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("typeId", getIntent().getStringExtra("tid")));
				params.add(new BasicNameValuePair("userId", sp.getString("id", "0")));
				params.add(new BasicNameValuePair("content", eText.getText().toString()));
				params.add(new BasicNameValuePair("type", "EVENTS"));
				// Signed text: content, type, typeId, userId in alphabetical order, matching the
				// params above.
				params.add(new BasicNameValuePair("sign", XiaoXiaoUtil.MD5_SHA("YOUR_SIGN_SALTcontent="+eText.getText().toString()+"&type=EVENTS&typeId="+getIntent().getStringExtra("tid")+"&userId="+sp.getString("id", "0")+"YOUR_SIGN_SALT")));
				XiaoXiaoUtil.doPost("http://www.school-app.example/commentsTer/comment", params,new XiaoXiaoUtil.RequestListener() {

					@Override
					public void onSuccess(String printMe) {
						System.out.println(printMe+"评论活动返回。。。。。。");
						// The comment reply is checked here, so handler only gets code 3 for an
						// accepted comment and code 4 otherwise.
						if(XiaoXiaoUtil.jsonInput(printMe).equals("true"))
						{
							Message msg=new Message();
							msg.arg1=3;
							msg.obj=printMe;
							handler.sendMessage(msg);
						}
						else
						{
							Message msg=new Message();
							msg.arg1=4;
							handler.sendMessage(msg);
							
						}
					}

					@Override
					public void onError(String printMe) {
						Message msg = new Message();
						msg.arg1 = 2;
						msg.obj = printMe;
						handler.sendMessage(msg);
					}});
			}
			break;

		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
		Intent intent = new Intent(HuPingLunActivity.this,HuPingLunActivity2.class);
		// arg2 is the row position, which indexes straight into list because the adapter is built
		// on that same list.
		intent.putExtra("title", list.get(arg2).get("nickname").toString()+"的评论");
		intent.putExtra("cid", list.get(arg2).get("id").toString());
		startActivity(intent);
	}
	/**
	 * True makes handler replace the list and adapter with the response; false makes it append to
	 * the current list.
	 */
	boolean refreshing=true;
	boolean canLoadMore=true; // 下一页未答复前不再请求
	@Override
	public void onSuccess(String printMe) {
		System.out.println(printMe+"评论返回");
		Message msg = new Message();
		msg.arg1 = 1;
		msg.obj = printMe;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(String printMe) {
		Message msg = new Message();
		msg.arg1 = 2;
		msg.obj = printMe;
		handler.sendMessage(msg);
		
	}



	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) 
	{//第一个可见item的下标值+可见item的个数-1=最后一个显示的item下标值
		// Example: first visible 5 with 6 rows visible gives last index 10.
		lastVisibleItemIndex = firstVisibleItem + visibleItemCount - 1;
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		// Loads only when scrolling has stopped, the last row is visible, another page exists and
		// no page request is pending. Example: pageNumber 2, totalPage 3 loads page 3; at
		// pageNumber 3, 4 > 3 stops it.
		if (scrollState==SCROLL_STATE_IDLE&&lastVisibleItemIndex==listView.getCount() - 1&&(pageNumber+1)<=totalPage&&canLoadMore)
		{
			canLoadMore=false;
			// refreshing ends up false, so handler appends the next page.
			refreshing=true;
			refreshing=false;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("eventId", getIntent()
					.getStringExtra("tid")));
			params.add(new BasicNameValuePair("pageSize", "10"));
			// Built from pageNumber as last reported by the server, not from how many rows are
			// shown.
			params.add(new BasicNameValuePair("pageNum", (pageNumber+1)+""));
			params.add(new BasicNameValuePair(
					"sign",
					XiaoXiaoUtil.MD5_SHA("YOUR_SIGN_SALTeventId="+getIntent()
					.getStringExtra("tid")
					+"&pageNum="+(pageNumber+1)+"&pageSize=10YOUR_SIGN_SALT")));
			XiaoXiaoUtil.doPost("http://www.school-app.example/commentsTer/list", params,this);
		}
	}

	
}
