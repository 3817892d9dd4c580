/*
 * Shows another user's home page with a header (avatar, nickname, sex icon, school, join and
 * collect counts) and two swipeable pages of activities. onCreate clears the static join and like
 * lists and starts two signed POSTs to the same list endpoint, one with type "join" and one with
 * type "collect", for the user id taken from the intent extra "tagetId". It then builds a two-page
 * ViewPager with a sliding bottom line. Each reply comes back as a Message to hd, which parses it
 * through jsonInput into the static lists and the shared map field, fills the header, and
 * broadcasts a fixed action.
 */
package com.garvimex.MySchoolMessage.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.adapter.MyFragmentPagerAdapter;
import com.garvimex.MySchoolMessage.fragment.HuGeRenCanjiaFragment;
import com.garvimex.MySchoolMessage.fragment.HuSheTuanZhuYeHuoDongLikeFragment;
import com.garvimex.MySchoolMessage.refuse.ImageLoader;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;
import com.garvimex.MySchoolMessage.view.CircularImage;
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

// 此Activity代表着用户进入到了人的主页
public class HuMeZhuYeActivity extends FragmentActivity implements
		View.OnClickListener {
	private View v;
	private CircularImage circularImage;// 头像
	private TextView hu_me_zhuye_name, hu_me_zhuye_school_name,
			hu_me_zhuye_huodong_join, hu_me_zhuye_huodong_c;
	private ImageView ivBottomLine, hu_me_zhuye_age;
	/**
	 * totalPage holds the "totalPage" value of the join reply and totalPage2 that of the collect
	 * reply; both are assigned only inside the item loop, so a reply with an empty list leaves the
	 * previous value.
	 */
	public static int totalPage, totalPage2 = 0;
	/**
	 * Items of the join reply, null until that reply is parsed; each entry holds id, imgth, title,
	 * volunteer, towhere, collectNum (copied from priseNum), type and commentNums.
	 */
	public static List<Map<String, String>> join;
	/**
	 * Items of the collect reply, with the same entry keys as join and null until that reply is
	 * parsed.
	 */
	public static List<Map<String, String>> like;
	private View tvTabActivity;
	private View tvTabGroups;

	private ViewPager mPager;// 页卡内容
	private ArrayList<Fragment> fragmentsList;// Fragment容器
	/**
	 * Page selected last, compared with the new page in onPageSelected to pick the animation's
	 * start and end x.
	 */
	private int currIndex; // 当前页卡编号
	private int bottomLineWidth; // 动画图片宽度
	private int offset;// 动画图片偏移量
	private int position_one;// 页卡1 -> 页卡2 偏移量
	private int position_two;// 页卡2 -> 页卡3 偏移量
	private int position_three;
	private CircularImage cover_user_photo;
	private ProgressDialog pd;
	private ImageLoader loader;
	/**
	 * Header fields of the most recently parsed reply; every jsonInput call replaces it, so the
	 * handler reads values from the reply it has just parsed.
	 */
	private HashMap<String, String> map;

	/**
	 * Message codes: 1 is a successful join reply, 3 a successful collect reply, 2 a failed join
	 * request, and 5 a reply from either request that XiaoXiaoUtil.jsonInput did not report as
	 * "true"; 4, sent on a failed collect request, matches no branch and only closes the dialog.
	 */
	Handler hd = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 == 1) {
				jsonInput(msg.obj.toString(), "join"); // 在主线程解析: 页面建好时列表要么还没有, 要么已完整
				sendBroadcast(new Intent("com.garvimex.hushetuanyehuodong"));
				loader.DisplayImage(map.get("avatar"), circularImage,
						false, 3);
				hu_me_zhuye_name.setText(map.get("nickname"));
				// "sex" holds the string form of the parsed boolean, so "true" selects me_zhuye_03
				// and anything else selects me_zhuye22_03.
				if (map.get("sex").equals("true")) {
					hu_me_zhuye_age.setImageResource(R.drawable.me_zhuye_03);
				} else {
					hu_me_zhuye_age.setImageResource(R.drawable.me_zhuye22_03);
				}
				hu_me_zhuye_school_name.setText(map.get("schoolName"));
				if (join != null)
					hu_me_zhuye_huodong_join.setText(map.get("jois"));
			} else if (msg.arg1 == 2) {
				XiaoXiaoUtil.showToast(HuMeZhuYeActivity.this, "网络错误", 500);
			} else if (msg.arg1 == 3) {
				jsonInput(msg.obj.toString(), "collect");
				if (like != null)
					hu_me_zhuye_huodong_c.setText(map.get("collectNum3"));
				sendBroadcast(new Intent("com.garvimex.shetuan_huodonglike"));
			} else if (msg.arg1 == 5) {
				XiaoXiaoUtil.showToast(HuMeZhuYeActivity.this, "没有该用户", 500);
			}
			// The dialog is dismissed on every code, so it closes when the first reply of either
			// request is handled.
			if (pd != null)
				pd.dismiss();
		};
	};

	/**
	 * hd belongs to the main thread, so its messages are handled only after onCreate returns;
	 * pd.show() can therefore come last without a dismiss racing ahead of it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		v = getLayoutInflater().inflate(R.layout.hu_me_zhuye, null);
		setContentView(v);
		XiaoXiaoUtil.list_close.add(this);
		join = like = null; // 不让页面先显示上一个主页(或社团页)留下的列表
		pd = new ProgressDialog(this);
		pd.setTitle("加载中..");
		pd.setCancelable(false);
		loader = new ImageLoader(this);
		circularImage = (CircularImage) v.findViewById(R.id.hu_me_zhuye_photo);
		hu_me_zhuye_name = (TextView) v.findViewById(R.id.hu_me_zhuye_name);
		hu_me_zhuye_age = (ImageView) v.findViewById(R.id.hu_me_zhuye_age);
		hu_me_zhuye_school_name = (TextView) v
				.findViewById(R.id.hu_me_zhuye_school_name);
		hu_me_zhuye_huodong_join = (TextView) v
				.findViewById(R.id.hu_me_zhuye_huodong_join);
		hu_me_zhuye_huodong_c = (TextView) v
				.findViewById(R.id.hu_me_zhuye_huodong_c);
		init();
		resources = getResources();
		InitWidth();
		InitTextView();
		InitViewPager();
		pd.show();
	}

	@SuppressLint("WorldReadableFiles")
	private void init() {
		ImageView tv_come = (ImageView) v
				.findViewById(R.id.hu_me_zhuye_come_back);
		tv_come.setOnClickListener(this);
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			SharedPreferences sp = getSharedPreferences("wo", MODE_PRIVATE);
			params.add(new BasicNameValuePair("userId", sp.getString("id", "0")));
			params.add(new BasicNameValuePair("schoolId", sp.getString(
					"SchoolId", "0")));
			params.add(new BasicNameValuePair("campusId", sp.getString(
					"CampusId", "")));
			params.add(new BasicNameValuePair("pageSize", "10"));
			params.add(new BasicNameValuePair("pageNum", "1"));
			params.add(new BasicNameValuePair("type", "join"));
			params.add(new BasicNameValuePair("targetId", this.getIntent()
					.getStringExtra("tagetId")));
			// The sign input wraps the parameters in name order, joined as key=value with &, for
			// example campusId=3&pageNum=1&pageSize=10&schoolId=2&targetId=9&type=join&userId=7.
			// Any change to a parameter must be copied here, or the sign no longer matches the
			// values sent.
			String s = "YOUR_SIGN_SALT" + "campusId=" + sp.getString("CampusId", "")
					+ "&pageNum=" + 1 + "&pageSize=" + 10 + "&schoolId="
					+ sp.getString("SchoolId", "0") + "&targetId="
					+ this.getIntent().getStringExtra("tagetId") + "&type="
					+ "join" + "&userId=" + sp.getString("id", "0") + "YOUR_SIGN_SALT";
			params.add(new BasicNameValuePair("sign", XiaoXiaoUtil
					.MD5_SHA(s)));
			XiaoXiaoUtil.doPost("http://www.school-app.example/userTer/list",
					params, new XiaoXiaoUtil.RequestListener() {
						@Override
						public void onSuccess(final String result) {
							System.out.println(result + " 返回");
							// Only a reply that XiaoXiaoUtil.jsonInput reports as "true" is passed
							// to the handler for parsing; any other reply becomes code 5.
							if (XiaoXiaoUtil.jsonInput(result).equals("true")) {
								android.os.Message msg = new android.os.Message();
								msg.arg1 = 1;
								msg.obj = result;
								hd.sendMessage(msg);
							} else {
								android.os.Message msg = new android.os.Message();
								msg.arg1 = 5; // 没有该用户
								hd.sendMessage(msg);
							}
						}

						@Override
						public void onError(final String printMe) {
							android.os.Message msg = new android.os.Message();
							msg.arg1 = 2; // 网络错误
							hd.sendMessage(msg);
						}
					});
		}
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			SharedPreferences sp = getSharedPreferences("wo", MODE_PRIVATE);
			params.add(new BasicNameValuePair("userId", sp.getString("id", "0")));
			params.add(new BasicNameValuePair("schoolId", sp.getString(
					"SchoolId", "0")));
			params.add(new BasicNameValuePair("campusId", sp.getString(
					"CampusId", "")));
			params.add(new BasicNameValuePair("pageSize", "10"));
			params.add(new BasicNameValuePair("pageNum", "1"));
			params.add(new BasicNameValuePair("type", "collect"));
			params.add(new BasicNameValuePair("targetId", this.getIntent()
					.getStringExtra("tagetId")));
			String s = "YOUR_SIGN_SALT" + "campusId=" + sp.getString("CampusId", "")
					+ "&pageNum=" + 1 + "&pageSize=" + 10 + "&schoolId="
					+ sp.getString("SchoolId", "0") + "&targetId="
					+ this.getIntent().getStringExtra("tagetId") + "&type="
					+ "collect" + "&userId=" + sp.getString("id", "0")
					+ "YOUR_SIGN_SALT";
			params.add(new BasicNameValuePair("sign", XiaoXiaoUtil
					.MD5_SHA(s)));
			XiaoXiaoUtil.doPost("http://www.school-app.example/userTer/list",
					params, new XiaoXiaoUtil.RequestListener() {
						@Override
						public void onSuccess(final String result) {
							if (XiaoXiaoUtil.jsonInput(result).equals("true")) {
								android.os.Message msg = new android.os.Message();
								msg.arg1 = 3;
								msg.obj = result;
								hd.sendMessage(msg);
							} else {
								android.os.Message msg = new android.os.Message();
								msg.arg1 = 5; // 没有该用户
								hd.sendMessage(msg);
							}
						}

						@Override
						public void onError(final String printMe) {
							android.os.Message msg = new android.os.Message();
							// Code 4 has no branch in hd, so a failed collect request closes the
							// dialog without a toast.
							msg.arg1 = 4;
							hd.sendMessage(msg);
						}
					});
		}

	}

	/**
	 * 初始化动画，这个就是页面跳转时候的那个动画
	 */
	private void InitWidth() {
		// Computes the bottom line's x positions from the screen width, split into quarters. With
		// screenW 1080 and a 100 px line, offset is (270 - 100) / 2 = 85, position_one is 270,
		// position_two is 540 and position_three is 810.
		ivBottomLine = (ImageView) v.findViewById(R.id.hu_me_zhuye_img_dibu1);
		bottomLineWidth = ivBottomLine.getLayoutParams().width;
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		offset = (int) ((screenW / 4.0 - bottomLineWidth) / 2);
		Log.i("MainActivity", "offset=" + offset);

		position_one = (int) (screenW / 4.0);
		position_two = position_one * 2;
		position_three = position_one * 3;
	}

	private Resources resources;

	/**
	 * 初始化头标
	 */
	private void InitTextView() {
		// Tab 0 selects the join page and tab 1 the like page; a click only moves the pager, and
		// the pager's listener then runs the line animation.
		tvTabActivity = findViewById(R.id.hu_me_zhuye_layout_huodong);
		tvTabGroups = findViewById(R.id.hu_me_zhuye_layout_like);

		tvTabActivity.setOnClickListener(new MyOnClickListener(0));
		tvTabGroups.setOnClickListener(new MyOnClickListener(1));
	}

	/**
	 * 初始化ViewPager
	 */

	private void InitViewPager() {
		// The fragment order must match the tab indexes: index 0 is HuGeRenCanjiaFragment and
		// index 1 is the like fragment.
		mPager = (ViewPager) v.findViewById(R.id.hu_me_zhuye_pager);
		fragmentsList = new ArrayList<Fragment>();
		Fragment canjia_fragment = new HuGeRenCanjiaFragment();
		Fragment like_fragment = new HuSheTuanZhuYeHuoDongLikeFragment();
		fragmentsList.add(canjia_fragment);
		fragmentsList.add(like_fragment);
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),
				fragmentsList));// 给ViewPager设置适配器
		mPager.setCurrentItem(0); // 设置当前显示标签页为第一页
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());// 设置页面更改监听器
	}

	/**
	 * 头标点击监听
	 * 
	 */
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Pager page this tab selects, fixed at construction.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			switch (arg0) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_two, 0, 0, 0);
					System.out.println(position_one + "");
					System.out.println("currIndex == 1");
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, 0, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(position_three, 0, 0, 0);
				}
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, position_two, 0,
							0);// 平移动画
					System.out.println(offset + "===" + position_one);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, offset, 0,
							0);
					System.out.println("currIndex == 2");
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(position_three,
							position_one, 0, 0);
				}
				break;

			}
			currIndex = arg0;
			// Without fill-after the line would snap back to its layout position once the 500 ms
			// animation ends.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(500);
			ivBottomLine.startAnimation(animation);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view registered with this listener, so it is the only id
		// handled.
		switch (v.getId()) {
		case R.id.hu_me_zhuye_come_back:
			finish();
			break;
		}
	}

	/**
	 * Starts a new empty list for the given type: join for "join", and like for any other type. It
	 * also replaces map before reading totalPage, the header object and object.page.list. A
	 * JSONException skips the remaining steps and leaves the list and map filled only up to that
	 * point.
	 */
	public void jsonInput(String str, String type) {
		System.out.println(type + "str" + str);
		if (type.equals("join"))
		join = new ArrayList<Map<String, String>>();
		else
		like = new ArrayList<Map<String, String>>();
		map = new HashMap<String, String>();
		try {
			JSONObject obj = new JSONObject(str);
			int totalpage = obj.getInt("totalPage");
			JSONObject object = obj.getJSONObject("object");
			map.put("id", object.getString("id"));
			map.put("sex", object.getBoolean("sex") + "");
			map.put("schoolName", object.getString("schoolName"));
			JSONObject page = object.getJSONObject("page");
			JSONArray list = page.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject object2 = list.getJSONObject(i);
				// This per-item map shadows the field, so list entries never touch the header map.
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", object2.getString("id"));
				map.put("imgth", object2.getString("imgth"));
				map.put("title", object2.getString("title"));
				map.put("volunteer", object2.getString("volunteer"));
				map.put("towhere", object2.getString("towhere"));
				map.put("collectNum", object2.getString("priseNum"));
				map.put("type", object2.getString("type"));
				map.put("commentNums", object2.getString("commentNums"));
				// totalPage or totalPage2 is re-set on every item to the same reply-wide value.
				if (type.equals("join")) {
					join.add(map);
					totalPage = totalpage;
				} else if (type.equals("collect")) {
					like.add(map);
					totalPage2 = totalpage;
				}
			}
			map.put("nickname", object.getString("nickname"));
			if (object.get("join") != null)
				map.put("jois", object.getString("join"));
			if (object.get("collectNum") != null)
				map.put("collectNum3", object.getString("collectNum"));
			// The reply's avatar path is appended to the site root, and the handler passes the
			// result to the image loader.
			map.put("avatar", "http://www.school-app.example/" + object.getString("avatar"));
			// The integer counts are stored under "join" or "like", while the header views read
			// the string copies under "jois" and "collectNum3".
			if (type.equals("join"))
				map.put("join", object.getInt("join") + "");
			else
				map.put("like", object.getInt("collectNum") + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so the Umeng analytics session covers the time
		// this page is visible.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
