/*
 * Shows a club's page: a header with the club's name, logo and a follow button, and a two-page
 * ViewPager holding the club's events and an about page. onCreate starts two requests to the same
 * URL, one with type "info" and one with type "events" for page 1. Both replies go through hd,
 * which waits until the target fragment has a view before handing its data over. The follow button
 * toggles the follow state on the server and redraws from the state the server returns. A line
 * under the tab titles slides to the selected page.
 */
package com.garvimex.MySchoolMessage.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.adapter.MyFragmentPagerAdapter;
import com.garvimex.MySchoolMessage.fragment.HuSheTuanZhuYeGuanYuFragment;
import com.garvimex.MySchoolMessage.fragment.HuSheTuanZhuYeHuoDongFragment;
import com.garvimex.MySchoolMessage.refuse.ImageLoader;
import com.garvimex.MySchoolMessage.util.XiaoXiaoNote;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;
import com.garvimex.MySchoolMessage.util.Zhu_Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

// 社团主页：社团的活动和关于，关注/取消关注
public class HuSheTuanZhuYeActivity extends FragmentActivity implements
		View.OnClickListener {
	private String clubId;
	private ImageView hu_shetuan_zhuye_logo;
	private TextView hu_shetuan_zhuye_name;
	private Button hu_shetuan_zhuye_guanzhu;
	private View tvTabHuoDong, tvTabGuanYu;
	private ImageView ivBottomLine;
	private ViewPager mPager;// 页卡内容
	private ArrayList<Fragment> fragmentsList;// Fragment容器
	private HuSheTuanZhuYeHuoDongFragment huodong_fragment;
	private HuSheTuanZhuYeGuanYuFragment guanyu_fragment;
	private int currIndex;// 当前页卡编号
	private int position_one;// 页卡1 -> 页卡2 偏移量
	private boolean attention;// 是否已关注
	private ProgressDialog pd;
	private ImageLoader loader;

	/**
	 * arg1 1 is the club info map, 2 a network error, 3 the raw events JSON, 4 a follow result
	 * with the new state in arg2, and 5 an error text in obj. Every case except a requeue ends by
	 * dismissing the progress dialog.
	 */
	Handler hd = new Handler() {
		public void handleMessage(Message msg) {
			// Once the activity is finishing, late replies are dropped, including requeued ones.
			if (isFinishing())
				return;
			switch (msg.arg1) {
			case 1:// 社团信息
				if (guanyu_fragment.getView() == null) {// 等关于页的视图建好
					// Message.obtain makes a copy because the Looper recycles msg after
					// handleMessage returns. The copy is retried every 100 ms until the fragment's
					// view exists.
					hd.sendMessageDelayed(Message.obtain(msg), 100);
					return;
				}
				Map<String, String> map = (Map<String, String>) msg.obj;
				hu_shetuan_zhuye_name.setText(map.get("name"));
				String logo = map.get("logo");
				// An empty logo leaves the default image. A logo without "http" is treated as a
				// path under the club logo base URL.
				if (!logo.equals(""))
					loader.DisplayImage(logo.contains("http") ? logo
							: XiaoXiaoNote.ZHU_REMENSHETUANLIEBIAO_LOGO + logo,
							hu_shetuan_zhuye_logo, false, 3);
				// huoQuXinXi stores attention as the text "true" or "false", so this turns it back
				// into a boolean.
				attention = map.get("attention").equals("true");
				setGuanZhu();
				guanyu_fragment.setDataToMap(map);
				break;
			case 3:// 社团活动第一页
				if (huodong_fragment.getView() == null) {// 等活动页注册好广播
					hd.sendMessageDelayed(Message.obtain(msg), 100);
					return;
				}
				// The static join list and totalPage on HuMeZhuYeActivity are reset before
				// jsonInput, so page 1 of this club starts from an empty list.
				HuMeZhuYeActivity.join = new ArrayList<Map<String, String>>();
				HuMeZhuYeActivity.totalPage = 0;
				huodong_fragment.jsonInput(msg.obj.toString(), "join");
				sendBroadcast(new Intent("com.garvimex.hushetuanyehuodong"));
				break;
			case 4:// 关注/取消关注
				// The button follows the state the server returned in arg2, rather than the old
				// value flipped.
				attention = msg.arg2 == 1;
				setGuanZhu();
				XiaoXiaoUtil.showToast(HuSheTuanZhuYeActivity.this,
						attention ? "关注成功" : "已取消关注", 500);
				break;
			case 2:
				XiaoXiaoUtil.showToast(HuSheTuanZhuYeActivity.this, "网络错误", 500);
				break;
			case 5:
				XiaoXiaoUtil.showToast(HuSheTuanZhuYeActivity.this, msg.obj.toString(), 500);
				break;
			}
			if (pd != null)
				pd.dismiss();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hu_shetuan_zhuye);
		XiaoXiaoUtil.list_close.add(this);
		clubId = getIntent().getStringExtra("id");
		loader = new ImageLoader(this);
		pd = new ProgressDialog(this);
		pd.setTitle("加载中..");
		pd.setCancelable(false);
		findViewById(R.id.hu_shetuan_zhuye_come_back).setOnClickListener(this);
		hu_shetuan_zhuye_logo = (ImageView) findViewById(R.id.hu_shetuan_zhuye_logo);
		hu_shetuan_zhuye_name = (TextView) findViewById(R.id.hu_shetuan_zhuye_name);
		hu_shetuan_zhuye_guanzhu = (Button) findViewById(R.id.hu_shetuan_zhuye_guanzhu);
		hu_shetuan_zhuye_guanzhu.setOnClickListener(this);
		InitWidth();
		InitTextView();
		InitViewPager();
		pd.show();
		// Both requests run at once, and their replies may arrive in either order. Each handler
		// case waits only for its own fragment.
		huoQuXinXi();
		huoQuHuoDong();
	}

	/**
	 * The id is read on every call, so a sign-in that happens after this screen opened is picked
	 * up. "0" is returned when no id is stored.
	 */
	private String userId() {
		SharedPreferences sp = getSharedPreferences("wo", MODE_PRIVATE);
		return sp.getString("id", "0");
	}

	/**
	 * 社团信息：头部、关于页、关注按钮
	 */
	private void huoQuXinXi() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("clubId", clubId));
		params.add(new BasicNameValuePair("type", "info"));
		params.add(new BasicNameValuePair("userId", userId()));
		XiaoXiaoUtil.doPost(XiaoXiaoNote.ZHU_FOUNDACTIVITY_SHETUAN_XIANGQING_LIEBIAO_URL,
				params, new XiaoXiaoUtil.RequestListener() {
					@Override
					public void onSuccess(String result) {
						Message msg = new Message();
						try {
							JSONObject object = new JSONObject(result).getJSONObject("object");
							Map<String, String> map = new HashMap<String, String>();
							map.put("name", object.getString("name"));
							// Optional fields default to empty text and attention defaults to
							// false. Only a missing object or a missing name reaches the error
							// case.
							map.put("logo", object.optString("logo", ""));
							map.put("attention", object.optBoolean("attention", false) + "");
							// 关于页读取的键
							map.put("shetuanschoolname", object.optString("schoolName", ""));
							map.put("shetuanleader", object.optString("leader", ""));
							map.put("shetuanphone", object.optString("phone", ""));
							map.put("shetuanintroduce", object.optString("introduce", ""));
							msg.arg1 = 1;
							msg.obj = map;
						} catch (JSONException e) {
							// A reply with no object or no name is reported as the club not
							// existing.
							msg.arg1 = 5;
							msg.obj = "没有该组织";
						}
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
	 * 社团活动第一页，由 HuSheTuanZhuYeHuoDongFragment 解析，之后的页也由它加载
	 */
	private void huoQuHuoDong() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("clubId", clubId));
		params.add(new BasicNameValuePair("type", "events"));
		params.add(new BasicNameValuePair("pageNum", "1"));
		params.add(new BasicNameValuePair("pageSize", XiaoXiaoNote.PAGESIZE));
		params.add(new BasicNameValuePair("userId", userId()));
		XiaoXiaoUtil.doPost(XiaoXiaoNote.ZHU_FOUNDACTIVITY_SHETUAN_XIANGQING_LIEBIAO_URL,
				params, new XiaoXiaoUtil.RequestListener() {
					@Override
					public void onSuccess(String result) {
						Message msg = new Message();
						msg.arg1 = 3;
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

	/**
	 * 关注或取消关注
	 */
	private void guanZhu() {
		pd.show();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId()));
		// When attention is true, the request carries cancel=true to unfollow. Otherwise it sends
		// only the user id and asks to follow.
		if (attention)
			params.add(new BasicNameValuePair("cancel", "true"));
		// The club id is appended to the URL instead of being sent as a parameter.
		XiaoXiaoUtil.doPost(XiaoXiaoNote.ZHU_FOUNDACTIVITY_SHETUAN_GUANZHU_URL + clubId,
				params, new XiaoXiaoUtil.RequestListener() {
					@Override
					public void onSuccess(String result) {
						Message msg = new Message();
						try {
							JSONObject obj = new JSONObject(result);
							if (XiaoXiaoUtil.jsonInput(result).equals("true")) {
								msg.arg1 = 4;
								// A true status with no object or no attention field falls into
								// the JSONException branch and shows a failure text.
								msg.arg2 = obj.getJSONObject("object").getBoolean("attention") ? 1 : 0;
							} else {
								msg.arg1 = 5;
								msg.obj = obj.optString("msg", "操作失败");
							}
						} catch (JSONException e) {
							msg.arg1 = 5;
							msg.obj = "操作失败";
						}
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

	private void setGuanZhu() {
		hu_shetuan_zhuye_guanzhu.setText(attention ? "已关注" : "+ 关注");
		hu_shetuan_zhuye_guanzhu.setSelected(attention);
	}

	/**
	 * 初始化下划线的位置，两个页卡各占一半宽度
	 */
	private void InitWidth() {
		ivBottomLine = (ImageView) findViewById(R.id.hu_shetuan_zhuye_dibu);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivBottomLine.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each tab takes half the screen width. On a 1080-pixel screen position_one is 540, and a
		// 100-pixel line gets a left margin of (540-100)/2 = 220, which centres it under the first
		// tab.
		position_one = dm.widthPixels / 2;
		lp.leftMargin = (position_one - lp.width) / 2;
		ivBottomLine.setLayoutParams(lp);
	}

	private void InitTextView() {
		tvTabHuoDong = findViewById(R.id.hu_shetuan_zhuye_tab_huodong);
		tvTabGuanYu = findViewById(R.id.hu_shetuan_zhuye_tab_guanyu);
		tvTabHuoDong.setOnClickListener(new MyOnClickListener(0));
		tvTabGuanYu.setOnClickListener(new MyOnClickListener(1));
		// The events title starts selected, to match page 0.
		tvTabHuoDong.setSelected(true);
	}

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.hu_shetuan_zhuye_pager);
		fragmentsList = new ArrayList<Fragment>();
		huodong_fragment = new HuSheTuanZhuYeHuoDongFragment();
		Bundle bundle = new Bundle();
		bundle.putString("clubId", clubId);
		// The events fragment receives the club id as an argument, while the about fragment gets
		// its data from hd.
		huodong_fragment.setArguments(bundle);
		guanyu_fragment = new HuSheTuanZhuYeGuanYuFragment();
		fragmentsList.add(huodong_fragment);
		fragmentsList.add(guanyu_fragment);
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),
				fragmentsList));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 头标点击监听
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}

	/**
	 * 页卡切换监听：下划线移到选中的页卡
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
			// Moves the line from the old page's offset to the new one. From page 0 to page 1 on a
			// 1080-pixel screen, that is from 0 to 540 pixels.
			Animation animation = new TranslateAnimation(currIndex * position_one,
					arg0 * position_one, 0, 0);
			// currIndex is updated only after the animation's start point has been read from it.
			currIndex = arg0;
			tvTabHuoDong.setSelected(arg0 == 0);
			tvTabGuanYu.setSelected(arg0 == 1);
			animation.setFillAfter(true);// 图片停在动画结束位置
			animation.setDuration(300);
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
		switch (v.getId()) {
		case R.id.hu_shetuan_zhuye_come_back:
			finish();
			break;
		case R.id.hu_shetuan_zhuye_guanzhu:
			// With no stored user id (empty or "0"), a sign-in prompt is shown instead of sending
			// the request.
			if (userId().equals("0") || userId().equals("")) {
				Zhu_Util.showAlertDailog(this);
			} else {
				guanZhu();
			}
			break;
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
