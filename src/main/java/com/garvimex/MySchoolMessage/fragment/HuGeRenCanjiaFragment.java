/*
 * Shows a paged list of items the user has joined, stored in the shared static list
 * HuMeZhuYeActivity.join. The first page is bound in init, either at view creation if it already
 * exists or when the "com.garvimex.hushetuanyehuodong" broadcast arrives. When the list stops
 * scrolling at its last row and more pages remain, the next page is posted to the server. The
 * response is appended to the same shared list, and a message to handler hd refreshes the adapter
 * and clears the busy flag. Tapping a row opens ZhuDetailedInfoActivity with that row's id.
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

public class HuGeRenCanjiaFragment extends Fragment implements AdapterView.OnItemClickListener,AbsListView.OnScrollListener{
	private ListView lv;
	/**
	 * lastVisibleItemIndex is kept current by onScroll. totalPage starts from the activity and is
	 * then replaced by each page response.
	 */
	private int lastVisibleItemIndex,totalPage;
	private HuSheTuanZhuYeHuoDongAdapter adapter;
	/**
	 * Last page number loaded. It starts at 1 on the assumption that the activity already loaded
	 * page 1, and each response overwrites it.
	 */
	private int pageNumb=1;
	private MySheTuanZhuYeBroadcastReceiver mtz;
	
	/**
	 * True when no page request is in flight. It is cleared before posting and set back for every
	 * outcome in handleMessage, so only one load runs at a time.
	 */
	boolean b_t=true;
	Handler hd=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			b_t=true;
			// arg1 1 means rows were appended. Both 2 (network error) and 5 (server status not
			// "true") fall through to the failure toast.
			if (msg.arg1==1) {
				adapter.notifyDataSetChanged();
			}else if (getActivity() != null) { // 页面已关闭时不再提示
				Toast.makeText(getActivity(), "加载失败", 500).show();
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.hu_shetuan_zhuye_huodong, null);
		IntentFilter filter = new IntentFilter("com.garvimex.hushetuanyehuodong");
		mtz=new MySheTuanZhuYeBroadcastReceiver();
		// Registered once per view creation on the activity, and unregistered in onDestroyView.
		getActivity().registerReceiver(mtz, filter);

		lv = (ListView)v.findViewById(R.id.hu_shetuan_zhuye_huodong_listview);
		lv.setOnItemClickListener(this);
		lv.setDivider(null);
		lv.setOnScrollListener(this);
		// Read here so the scroll check has a page limit even before the broadcast calls init.
		totalPage=HuMeZhuYeActivity.totalPage;
		if (HuMeZhuYeActivity.join != null) // 第一页比页面先到, 广播已发过
			init();
		return v;
	}
	private void init(){
		
		// The adapter is given the shared join list, which jsonInput appends to before
		// notifyDataSetChanged is called.
		adapter=new HuSheTuanZhuYeHuoDongAdapter(getActivity(), HuMeZhuYeActivity.join);
		lv.setAdapter(adapter);
		totalPage=HuMeZhuYeActivity.totalPage;
		
	}
	@Override
	public void onDestroyView() { // 每次建视图都注册一次, 视图销毁时注销
		super.onDestroyView();
		getActivity().unregisterReceiver(mtz);
	}
	class MySheTuanZhuYeBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			init();
			System.out.println("广播");
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		Intent intent=new Intent(getActivity(), ZhuDetailedInfoActivity.class);
		
		// The tapped position indexes join directly, so list rows must stay in the same order as
		// join.
		intent.putExtra("id", HuMeZhuYeActivity.join.get(position).get("id"));
		startActivity(intent);
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Example: with first visible row 5 and 5 visible rows, the last visible index is 9. With
		// 10 rows that is the bottom. If pageNumb is 1 and totalPage is 3, then 2 <= 3 and page 2
		// is requested.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE  // 滑动停止
				   && lastVisibleItemIndex == lv.getCount() - 1  // 滑到了最底部
				   && pageNumb+1 <= totalPage&&b_t == true) { // 长度也够长，可以继续分页
				  b_t = false;
				  List<NameValuePair> params = new ArrayList<NameValuePair>();
					SharedPreferences sp=getActivity().getSharedPreferences("wo",Context.MODE_PRIVATE);
					// Missing preferences fall back to "0" for the user and school ids and to ""
					// for the campus id.
					BasicNameValuePair userId=new BasicNameValuePair("userId",sp.getString("id", "0"));
					BasicNameValuePair schoolId=new BasicNameValuePair("schoolId", sp.getString("SchoolId", "0"));

					BasicNameValuePair campusId=new BasicNameValuePair("campusId", sp.getString("CampusId", ""));
					BasicNameValuePair pageSize=new BasicNameValuePair("pageSize", "10");
					BasicNameValuePair pageNum=new BasicNameValuePair("pageNum", pageNumb+1+"");
					BasicNameValuePair type=new BasicNameValuePair("type", "join");
					// The target comes from the hosting activity's intent extra named "tagetId".
					BasicNameValuePair tagetId=new BasicNameValuePair("targetId", getActivity().getIntent().getStringExtra("tagetId"));
					params.add(userId);
					params.add(schoolId);
					params.add(campusId);
					params.add(pageSize);
					params.add(pageNum);
					params.add(type);
					params.add(tagetId);
					XiaoXiaoUtil.doPost("http://www.campusapp.example/userTer/list", 
							params,
							new XiaoXiaoUtil.RequestListener() {
								
								@Override
								public void onSuccess(String result) {
									System.out.println(result+" 返回");
									// Rows are appended only when the utility reports the status
									// string "true"; any other value sends arg1 5.
									if (XiaoXiaoUtil.jsonInput(result).equals("true")) {
										jsonInput(result,"join");
										Message msg=new Message();
										msg.arg1=1;
										hd.sendMessage(msg);
										
									
										
									}else {
										Message msg=new Message();
										msg.arg1=5;
										hd.sendMessage(msg);
									}
									
								}
								
								@Override
								public void onError(String printMe) {
									Message msg=new Message();
									msg.arg1=2;
									hd.sendMessage(msg);
								}
							});
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Gives -1 when nothing is visible, which can only match the bottom check when the list is
		// empty.
		lastVisibleItemIndex = firstVisibleItem + visibleItemCount - 1;
	}
	
	
	/**
	 * Reads pageNumb and totalPage, then walks object.page.list and maps each item to a string
	 * map. The server's priseNum is stored under "collectNum". On a JSONException, items parsed
	 * before the failure stay appended and the page fields may already be updated, yet the caller
	 * still sends arg1 1.
	 */
	public void jsonInput(String str,String leixing){
		try {
			JSONObject	grcanlistme1 = new JSONObject(str);
			// Taking the page number from the server keeps the next request aligned with what the
			// server actually returned.
			pageNumb=grcanlistme1.getInt("pageNumb");
			totalPage=grcanlistme1.getInt("totalPage");
			JSONObject grcanlistme2=grcanlistme1.getJSONObject("object");
			JSONArray grcanlistme3=grcanlistme2.getJSONObject("page").getJSONArray("list");
			for (int i = 0; i < grcanlistme3.length(); i++) {
				JSONObject grcanlistitem1=grcanlistme3.getJSONObject(i);
				Map<String, String> grcanlistmap1=new HashMap<String, String>();
				grcanlistmap1.put("id", grcanlistitem1.getString("id"));
				grcanlistmap1.put("imgth", grcanlistitem1.getString("imgth"));
				grcanlistmap1.put("title", grcanlistitem1.getString("title"));
				grcanlistmap1.put("volunteer", grcanlistitem1.getString("volunteer"));
				grcanlistmap1.put("towhere", grcanlistitem1.getString("towhere"));
				grcanlistmap1.put("collectNum", grcanlistitem1.getString("priseNum"));
				grcanlistmap1.put("type", grcanlistitem1.getString("type"));
				grcanlistmap1.put("commentNums", grcanlistitem1.getString("commentNums"));
				HuMeZhuYeActivity.join.add(grcanlistmap1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		
	}
	
	
	
}
