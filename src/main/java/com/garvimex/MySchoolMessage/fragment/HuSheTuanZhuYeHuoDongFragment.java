/*
 * Shows a club's event list, paged into the shared static list HuMeZhuYeActivity.join. The adapter
 * is bound only when the "com.garvimex.hushetuanyehuodong" broadcast arrives. Scrolling to the
 * last row while idle posts a signed request for the next page of this club's events. The response
 * is parsed into string maps and appended to join, its page counters are stored, and a message to
 * handler hd refreshes the adapter or shows a failure toast. The busy flag b_t limits loading to
 * one page request at a time.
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

public class HuSheTuanZhuYeHuoDongFragment extends Fragment implements AdapterView.OnItemClickListener,AbsListView.OnScrollListener{
	private ListView lv;
	private int lastVisibleItemIndex,totalPage;
	private HuSheTuanZhuYeHuoDongAdapter adapter;
	private int pageNumb=1;
	private MySheTuanZhuYeBroadcastReceiver mtz;
	/**
	 * Club whose events are requested; it is parsed once from the fragment arguments.
	 */
	private int clubId;
	/**
	 * Cleared before each post and set back in handleMessage for every outcome.
	 */
	private boolean b_t=true;
	
	Handler hd=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			b_t=true;
			if (msg.arg1==1) {
				// Only arg1 1 refreshes the list; 2 (network error) and 5 (bad status) both show
				// the failure toast.
				adapter.notifyDataSetChanged();
			}else if (getActivity() != null) { // 离开页面后不再提示
				XiaoXiaoUtil.showToast(getActivity(), "加载失败", 500);
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.hu_shetuan_zhuye_huodong, null);
		IntentFilter filter = new IntentFilter("com.garvimex.hushetuanyehuodong");
		mtz=new MySheTuanZhuYeBroadcastReceiver();
		// Registered on every view creation and unregistered in onDestroyView, so registrations
		// stay balanced.
		getActivity().registerReceiver(mtz, filter);

		lv = (ListView)v.findViewById(R.id.hu_shetuan_zhuye_huodong_listview);
		lv.setOnItemClickListener(this);
		lv.setDivider(null);
		lv.setOnScrollListener(this);
		// The arguments must hold "clubId" as a decimal integer string; otherwise Integer.parseInt
		// throws and view creation fails.
		clubId=Integer.parseInt(getArguments().getString("clubId"));
		return v;
	}
	/**
	 * Called only from the broadcast. Until then the list has no adapter, getCount is 0 and no
	 * rows can be tapped.
	 */
	private void init(){
		
		adapter=new HuSheTuanZhuYeHuoDongAdapter(getActivity(), HuMeZhuYeActivity.join);
		lv.setAdapter(adapter);
		
	}
	@Override
	public void onDestroyView() {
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
		
		// Position maps straight into join, so rows must stay in join's order.
		intent.putExtra("id", HuMeZhuYeActivity.join.get(position).get("id"));
		startActivity(intent);
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Re-read on every scroll-state change because jsonInput stores the page total in the
		// activity's static field, not in this fragment.
		totalPage=HuMeZhuYeActivity.totalPage;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE  // 滑动停止
				   && lastVisibleItemIndex == lv.getCount() - 1  // 滑到了最底部
				   && pageNumb+1 <= totalPage&&b_t == true) { // 长度也够长，可以继续分页
				  b_t = false;
				  List<NameValuePair> shetuan_listparams = new ArrayList<NameValuePair>();	
				  BasicNameValuePair shetuanclubid=new BasicNameValuePair("clubId", clubId+"");
				  BasicNameValuePair shetuanevents=new BasicNameValuePair("type", "events"); 
				  BasicNameValuePair shetuanpagenum=new BasicNameValuePair("pageNum", pageNumb+1+"");
				  BasicNameValuePair shetuanpagesize=new BasicNameValuePair("pageSize", "10"); 
				  SharedPreferences sp=getActivity().getSharedPreferences("wo", Context.MODE_PRIVATE);
				  // A missing stored user id becomes "", and the same value goes into the
				  // signature.
				  BasicNameValuePair shetuanuserid=new BasicNameValuePair("userId", sp.getString("id", ""));
				  
				  shetuan_listparams.add(shetuanclubid);
				  shetuan_listparams.add(shetuanevents);
				  shetuan_listparams.add(shetuanpagenum);
				  shetuan_listparams.add(shetuanpagesize);
				  shetuan_listparams.add(shetuanuserid);
					
					// 签名：参数按名称排序后前后加盐
					String shetuan_token="YOUR_SIGN_SALT"
										 +"clubId"+"="+clubId+"&"
										 +"pageNum"+"="+(pageNumb+1)+"&"
										 +"pageSize"+"="+"10"+"&"
							             +"type"+"="+"events"+"&"
										 +"userId"+"="+sp.getString("id", "")
										 +"YOUR_SIGN_SALT";
					
					// The signed text must repeat every parameter value in alphabetical key order
					// between the two salts. For example, club 7, page 2 and user 42 give
					// salt+"clubId=7&pageNum=2&pageSize=10&type=events&userId=42"+salt. Adding a
					// parameter means adding it to both the list and this string.
					BasicNameValuePair sign=new BasicNameValuePair("sign",XiaoXiaoUtil.MD5_SHA(shetuan_token) );
					shetuan_listparams.add(sign);
		 
					
					XiaoXiaoUtil.doPost("http://www.campusapp.example/clubsTer", 
							shetuan_listparams,
							new XiaoXiaoUtil.RequestListener() {
								
								@Override
								public void onSuccess(String result) {
									System.out.println(result+" 返回");
									// Only the status string "true" leads to parsing and
									// appending.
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
		lastVisibleItemIndex = firstVisibleItem + visibleItemCount - 1;
	}
	/**
	 * Page counters arrive as strings and are parsed to ints, and "object" holds the event array.
	 * Only JSONException is caught. Rows parsed before a failure stay in join.
	 */
	public void jsonInput(String str,String leixing){
		try {
			JSONObject shetuanlistme1 = new JSONObject(str);
			HuMeZhuYeActivity.totalPage=Integer.parseInt(shetuanlistme1.getString("totalPage"));
			pageNumb=Integer.parseInt(shetuanlistme1.getString("pageNumb"));
			// getString returns the array's JSON text, which is then parsed again as an array.
			JSONArray shetuanlistme2 = new JSONArray(shetuanlistme1.getString("object"));
			for (int i = 0; i < shetuanlistme2.length(); i++) {
				// Every element must be a JSON object, or the cast fails.
				JSONObject shetuanlistitem1=(JSONObject) shetuanlistme2.get(i);
				Map<String, String> shetuanlistmap1=new HashMap<String, String>();
				// startTime is stored under "shetuanliststarttime", and priseNum is stored under
				// "collectNum" as in the other list.
				shetuanlistmap1.put("shetuanliststarttime", shetuanlistitem1.getString("startTime"));
				shetuanlistmap1.put("id", shetuanlistitem1.getString("id"));
				shetuanlistmap1.put("imgth", shetuanlistitem1.getString("imgth"));
				shetuanlistmap1.put("title", shetuanlistitem1.getString("title"));
				shetuanlistmap1.put("collectNum", shetuanlistitem1.getString("priseNum"));
				shetuanlistmap1.put("type", shetuanlistitem1.getString("type"));
				shetuanlistmap1.put("commentNums", shetuanlistitem1.getString("commentNums"));

				// Appending to the shared list is what makes the new rows appear after
				// notifyDataSetChanged.
				HuMeZhuYeActivity.join.add(shetuanlistmap1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
