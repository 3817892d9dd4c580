/*
 * Shows three feeds on one screen: academic notices, recruitment posts and popular organizations.
 * Each feed opens when its icon is tapped, and a popup offers a search over organizations. A tap
 * reads the user and campus ids from the "wo" preferences, posts a signed request for page 1 and
 * slides the tapped icon; when the slide ends, handler message 0 leads to 1, which spins an
 * indicator, and the end of the spin sends 2, which shows either the list or a no-data label.
 * Server replies come back as handler messages 88, 90, 92 and 211, are parsed into lists of string
 * maps that the adapters read directly, and first-page feed replies stamp afterTime, which with
 * beforTime sets the spin length. The field log (1, 2 or 3) picks the category that every later
 * step acts on, and scrolling to the last row fetches the next page, with the flags b, b1 and b2
 * marking that reply as an appended page.
 */
package com.garvimex.MySchoolMessage.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.adapter.HuBaseJiaoWuAdapter;
import com.garvimex.MySchoolMessage.adapter.HuSheTuanAdapter1;
import com.garvimex.MySchoolMessage.adapter.Zhu_ZhaoPinAdapter;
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
 * Acts as its own listener for clicks, animation ends, list row taps and search text edits, so
 * each callback tells its sources apart by view id or by comparing the Animation object with the
 * stored fields.
 */
public class ZhuFoundActivity extends Activity implements OnClickListener,
		AnimationListener, OnItemClickListener, TextWatcher {
	/**
	 * Time the current feed request was started by a tap; together with afterTime it sets how long
	 * the indicator spins in handler message 1.
	 */
	long beforTime;
	/**
	 * Stamped when a feed reply or an error is handled; it starts at 0, so a spin that begins
	 * before any reply has ever arrived sees a very large gap and takes the 5 second cap.
	 */
	long afterTime;
	long raTime;
	RelativeLayout relative;
	TextView _jiaowu, zhaopin, shetuan;
	ImageView iv1, iv2, iv3;
	// 3个转动的view

	ImageView show_view_a, show_view_b, show_view_c;
	// 标题
	TextView mzhufound_title;
	TextView mtv;
	/**
	 * Translation offsets in pixels for the icon slide, parsed from string resources for each
	 * category.
	 */
	int x, y;
	ListView mListView;
	private ZhuBroadcastActivity zhuzhubb;
	private String _id, _pagesize, _pagenum, _total;
	private String _schoolid, _campusId;
	/**
	 * log selects the category (1 notices, 2 recruitment, 3 organizations) that handler messages 1
	 * and 2, row taps and paging act on.
	 */
	int log, log_result;
	/**
	 * Start Y offset, used only by the slide of the organization icon.
	 */
	int y_star;
	public static int ToActivity;
	public static ZhuFoundActivity myself = null;
	private ArrayList<Map<String, String>> data;
	/**
	 * Row count compared with the last visible index to send message 94; only organization replies
	 * update it, from list_shetuan or 0 when that is null.
	 */
	private int count;
	private int lastItem;
	/**
	 * Index of the last visible row for each category, refreshed by that list's onScroll; paging
	 * fires when it equals the list's last index.
	 */
	private int lastItemjiao;
	private int lastItemtuan;
	private int lastItemzhao;
	// 最后3个转动之后的view
	ImageView last_a, last_b, last_c;

	// 第一个动画
	TranslateAnimation ta, taa;
	// 第二个动画
	TranslateAnimation ta1;
	// 第三个动画
	TranslateAnimation ta2;

	// 用作旋转时的查询状态
	boolean b = false, b1 = false, b2 = false;

	/**
	 * Spin of the indicator, built in message 1; onAnimationEnd matches it by identity to send
	 * message 2.
	 */
	RotateAnimation ra;
	/**
	 * Entrance animation loaded in message 2 and played on the list or on the no-data label.
	 */
	Animation tta;

	// 教务
	Map<String, String> map;
	List<Map<String, String>> list;
	/**
	 * Notice adapter, kept so that later pages only call notifyDataSetChanged over the same
	 * backing list.
	 */
	HuBaseJiaoWuAdapter mm;
	/**
	 * Notice rows keyed jiaowuid, jiaowutitle, jiaowutime and jiaowuvisits; a tap on iv1 replaces
	 * it with a fresh list, and each page reply appends to it.
	 */
	List<Map<String, String>> jiaowulist1;

	// 组织招聘
	List<Map<String, String>> list_zhaopin_zhaozhao;
	Zhu_ZhaoPinAdapter zhupin_adapter;
	/**
	 * Organization rows keyed hotid, hotlogo, hotname and hotintro; they also supply the ids for
	 * row taps while log is 3.
	 */
	List<Map<String, String>> hotlist1;
	// 社团
	List<Map<String, String>> list_shetuan;
	/**
	 * Built in message 92 over hotlist1, but attached to the list only in message 2.
	 */
	private HuSheTuanAdapter1 shetuan_adapter;
	/**
	 * Cursor bounds captured in afterTextChanged to cut the text that pushed the search query over
	 * its limit.
	 */
	private int editstart;
	private int editend;
	TextView mno_info;
	TextView msorry_no_info;
	ImageButton mzhu_shetuan_search;
	EditText mshetuan_search_edit;
	/**
	 * Full-screen search popup, built once in inflaterViews and shown by the search button.
	 */
	PopupWindow mpop;
	private HuSheTuanAdapter1 search_adapter;
	/**
	 * Endpoints for the signed form posts; each body carries a sign field hashed from its own
	 * parameters.
	 */
	private String SEARCH_URL = "http://www.school-info.example/clubsTer/search";
	RelativeLayout msearch_1;
	Button cannal;
	ListView pop_listview;
	/**
	 * Search hits use the same keys as hotlist1, so HuSheTuanAdapter1 can render both; each reply
	 * whose state is not "false" clears and refills it.
	 */
	List<Map<String, String>> searchlist;
	private String SHETUAN_LIEBIAO_URL = "http://www.school-info.example/clubsTer/hot";
	private String ZHAOPIN_LIEBIAO_URL = "http://www.school-info.example/recuitmentTer/list";
	private String JIAOWU_RUI = "http://www.school-info.example/officesTer/list";

	private CharSequence temp;
	InputMethodManager imm;
	View view;
	LayoutInflater inflater;
	Button mzhufound_title_back;
	/**
	 * onCreate fills width1 and height1 with one third of the screen size in pixels, for example
	 * 360 on a display 1080 pixels wide.
	 */
	int width, width1;
	int height, height1;
	RelativeLayout mzhufound_title_line;
	/**
	 * Builds the icon screen and registers for the broadcast that resets it. It also adds this
	 * activity to XiaoXiaoUtil.list_close, so a double back press can finish it, and prepares the
	 * search popup before any tap can show it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhufound_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initViews();
		// Any broadcast with this action rebuilds the icon screen through ZhuBroadcastActivity;
		// onDestroy unregisters the receiver.
		IntentFilter zhufoundfinish = new IntentFilter();
		zhufoundfinish.addAction("com.tiananmen.xiaoxiao");
		zhuzhubb = new ZhuBroadcastActivity();
		registerReceiver(zhuzhubb, zhufoundfinish);
		XiaoXiaoUtil.list_close.add(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		width1 = width / 3;
		int height = dm.heightPixels;
		height1 = height / 3;
		inflater = LayoutInflater.from(this);
		inflaterViews();
		searchlist = new ArrayList<Map<String, String>>();
		// Keeps hotlist1 non-null from the start; each tap on iv3 replaces it with a new list
		// anyway.
		if (hotlist1 == null)
			hotlist1 = new ArrayList<Map<String, String>>();
	}

	/**
	 * Inflates the search layout once, wiring its edit box to this activity's TextWatcher and its
	 * cancel button to onClick; the same view is reused every time mpop is shown.
	 */
	private void inflaterViews() {
		view = inflater.inflate(R.layout.show_search_result, null);
		msearch_1 = (RelativeLayout) view.findViewById(R.id.search_1);
		cannal = (Button) view.findViewById(R.id.shetuan_search_cannal);
		mshetuan_search_edit = (EditText) view
				.findViewById(R.id.shetuan_search_edit);
		mshetuan_search_edit.addTextChangedListener(this);
		cannal.setOnClickListener(this);
		pop_listview = (ListView) view.findViewById(R.id.shetuan_search_listview);
		pop_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Row positions index searchlist, so a tap opens the organization page for the hit
				// shown in that row.
				Intent it12 = new Intent(ZhuFoundActivity.this,
						HuSheTuanZhuYeActivity.class);
				it12.putExtra("id",
						searchlist.get(arg2).get("hotid"));
				startActivity(it12);
			}
		});
		// The third argument makes the popup focusable, so its edit box can take keyboard input.
		mpop = new PopupWindow(view, android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, true);
		mpop.setOutsideTouchable(true);
	}

	/**
	 * Rebinds every view field from the current content view. It must run after each
	 * setContentView: the back button and the broadcast re-inflate the layout, and without it the
	 * fields would point at views no longer on screen.
	 */
	private void initViews() {
		iv1 = (ImageView) findViewById(R.id.iv1);
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv3 = (ImageView) findViewById(R.id.iv3);

		show_view_a = (ImageView) findViewById(R.id.show_bggg_a);
		show_view_b = (ImageView) findViewById(R.id.show_bggg_b);
		show_view_c = (ImageView) findViewById(R.id.show_bggg_c);
		iv1.setOnClickListener(this);
		iv2.setOnClickListener(this);
		iv3.setOnClickListener(this);

		relative = (RelativeLayout) findViewById(R.id.rla);

		last_c = (ImageView) findViewById(R.id.last_c);
		last_a = (ImageView) findViewById(R.id.last_a);
		last_b = (ImageView) findViewById(R.id.last_b);

		_jiaowu = (TextView) findViewById(R.id.tv1);
		zhaopin = (TextView) findViewById(R.id.tv2);
		shetuan = (TextView) findViewById(R.id.tv3);

		mListView = (ListView) findViewById(R.id.listview_jiaowu);

		mzhufound_title = (TextView) findViewById(R.id.zhufound_title);
		mzhufound_title_back = (Button) findViewById(R.id.zhufound_title_back);
		mzhufound_title_back.setOnClickListener(this);
		mzhu_shetuan_search = (ImageButton) findViewById(R.id.zhu_shetuan_search);
		mzhu_shetuan_search.setOnClickListener(this);

		mno_info = (TextView) findViewById(R.id.no_info);
		mzhufound_title_line = (RelativeLayout) findViewById(R.id.zhufound_title_line);
	}

	/**
	 * Posts for the first page of popular organizations, ten per page. The campus id is sent, and
	 * put into the signed string, only when the user id is "0", which is the default onClick uses
	 * when no id is stored. The sign string is the salt, then the parameters in alphabetical order
	 * as name=value joined by &, then the salt again, hashed by XiaoXiaoUtil.MD5_SHA.
	 */
	private void getshetuanjson() {
		List<NameValuePair> hot_list = new ArrayList<NameValuePair>();
		BasicNameValuePair pagesize_1 = new BasicNameValuePair("pageSize", "10");
		BasicNameValuePair campusidd = null;
		String ss2;

		hot_list.add(pagesize_1);
		if (_id.equals("0")) {
			campusidd = new BasicNameValuePair("campusId", _campusId);
			hot_list.add(campusidd);
		}
		BasicNameValuePair pagenum = new BasicNameValuePair("pageNum", "1");
		BasicNameValuePair userid = new BasicNameValuePair("userId", _id);
		hot_list.add(pagenum);
		hot_list.add(userid);

		if (_id.equals("0")) {
			ss2 = "SIGN_SALT" + "campusId=" + _campusId + "&pageNum=1"
					+ "&pageSize=10" + "&userId=" + _id + "SIGN_SALT";
		} else {
			ss2 = "SIGN_SALTpageNum=1" + "&pageSize=10" + "&userId=" + _id
					+ "SIGN_SALT";
		}

		hot_list.add(new BasicNameValuePair("sign", XiaoXiaoUtil
				.MD5_SHA(ss2)));
		// The reply goes through mHandler as message 92 and an error as 91, so parsing and view
		// changes happen on the main thread.
		XiaoXiaoUtil.doPost(SHETUAN_LIEBIAO_URL, hot_list,
				new XiaoXiaoUtil.RequestListener() {
					@Override
					public void onSuccess(String result) {
						Message hotshetuan = new Message();
						hotshetuan.what = 92;
						hotshetuan.obj = result;
						mHandler.sendMessage(hotshetuan);
					}

					@Override
					public void onError(String printMe) {
						Message hotshetuanfailurs = new Message();
						hotshetuanfailurs.what = 91;
						hotshetuanfailurs.obj = printMe;
						mHandler.sendMessage(hotshetuanfailurs);
					}

				});
	}

	/**
	 * Reloads the user id, campus id and paging values from the "wo" preferences on every click,
	 * so the requests below use the stored ids; _id falls back to "0" and the others to empty
	 * strings.
	 */
	@Override
	public void onClick(View v) {
		SharedPreferences sp = getSharedPreferences("wo", MODE_PRIVATE);
		_id = sp.getString("id", "0");
		_pagesize = sp.getString("pagesize", "");
		_pagenum = sp.getString("pagenumb", "");
		_total = sp.getString("pagetotal", "");
		_schoolid = sp.getString("schoolid", "");
		_campusId = sp.getString("CampusId", "");

		switch (v.getId()) {
		case R.id.shetuan_search_cannal:
			mpop.dismiss();
			break;
		// Goes back to the icon grid by re-inflating the layout, which drops the slid icons and
		// the list, and shows the host tab bar again.
		case R.id.zhufound_title_back:
			setContentView(R.layout.zhufound_layout);
			initViews();
			mno_info.setVisibility(View.GONE);
			if (!HuMainInterfaceActivity.mtabs.isShown())
				HuMainInterfaceActivity.mtabs.setVisibility(View.VISIBLE);
			break;
		case R.id.zhu_shetuan_search:

			popupInputMethodWindow();
			// Clears the old query before the popup is shown; setText("") runs afterTextChanged,
			// which on empty text empties searchlist instead of posting a search.
			mshetuan_search_edit.setText("");
			mpop.showAtLocation(relative, Gravity.CENTER, 0, 0);
			break;
		// Starts the notice feed. It resets the rows and the page counter, clears b so the reply
		// builds a new adapter, stamps beforTime, posts for page 1 and slides iv1 while the
		// request runs.
		case R.id.iv1:
			jiaowulist1 = new ArrayList<Map<String, String>>();
			pageNum = 1;
			b = false;
			beforTime = System.currentTimeMillis();
			List<NameValuePair> jiaowu = new ArrayList<NameValuePair>();

			BasicNameValuePair campusidd = new BasicNameValuePair("campusId",
					_campusId);
			jiaowu.add(campusidd);
			BasicNameValuePair pagesize_1 = new BasicNameValuePair("pageSize",
					"10");
			jiaowu.add(pagesize_1);
			BasicNameValuePair pagenum = new BasicNameValuePair("pageNum", "1");
			BasicNameValuePair userid = new BasicNameValuePair("userId", _id);
			jiaowu.add(pagenum);
			jiaowu.add(userid);
			// Same sign layout as in getshetuanjson: salt, parameters in alphabetical order, salt.
			// Here campusId is always included.
			String ss = "SIGN_SALT" + "campusId=" + _campusId + "&pageNum=1"
					+ "&pageSize=10" + "&userId=" + _id + "SIGN_SALT";
			jiaowu.add(new BasicNameValuePair("sign", XiaoXiaoUtil
					.MD5_SHA(ss)));
			XiaoXiaoUtil.doPost(JIAOWU_RUI, jiaowu,
					new XiaoXiaoUtil.RequestListener() {


						@Override
						public void onSuccess(String result) {
							System.out.println(result+"====教务返回");
							Message msg = Message.obtain();
							msg.what = 88;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}

						@Override
						public void onError(String printMe) {
							Message msg = Message.obtain();
							msg.what = 91;
							msg.obj = printMe;
							mHandler.sendMessage(msg);
						}

					});
			// log has to be set before the slide ends, because handler messages 1 and 2 pick their
			// views by it.
			log = 1;
			mzhufound_title.setText("教务");
			mzhufound_title
					.setTextColor(getResources().getColor(R.color.found_title));
			mzhufound_title_line
			.setBackgroundColor(getResources().getColor(R.color.jiaowu));
			mzhufound_title_back.setVisibility(View.VISIBLE);
			iv1.setImageResource(R.drawable.zhu_kong_c);
			iv1.setBackgroundResource(R.drawable.zhu_c);
			iv2.setVisibility(View.GONE);
			iv3.setVisibility(View.GONE);
			_jiaowu.setVisibility(View.GONE);
			zhaopin.setVisibility(View.GONE);
			shetuan.setVisibility(View.GONE);
			// The slide target comes from string resources, and parseInt throws
			// NumberFormatException if such a value is not a whole number.
			x = Integer.parseInt(getResources().getString(R.string.kuai_x));
			y = Integer.parseInt(getResources().getString(R.string.gao_y));
			// Fill-after keeps the icon at its end point; onAnimationEnd matches ta and goes on
			// with handler message 0.
			ta = new TranslateAnimation(0, x, 0, y);
			ta.setDuration(500);
			ta.setFillAfter(true);
			ta.setAnimationListener(this);
			iv1.startAnimation(ta);
			// Hides the host screen's tab bar while a feed is open; the back button shows it
			// again.
			if (HuMainInterfaceActivity.mtabs.isShown()) {
				HuMainInterfaceActivity.mtabs.setVisibility(View.GONE);
			}
			break;
		// Same flow for recruitment, using ta1, the page counter pageNum1 and the flag b1.
		case R.id.iv2:
			b1 = false;
			pageNum1 = 1;
			list_zhaopin_zhaozhao = new ArrayList<Map<String, String>>();
			beforTime = System.currentTimeMillis();
			List<NameValuePair> listparams_zhao = new ArrayList<NameValuePair>();
			BasicNameValuePair zhao_pagesize = new BasicNameValuePair(
					"pageSize", "10");
			BasicNameValuePair zhao_pagenum = new BasicNameValuePair("pageNum",
					"1");
			BasicNameValuePair zhao_campusId = new BasicNameValuePair(
					"campusId", _campusId);
			BasicNameValuePair zhao_userid = new BasicNameValuePair("userId",
					_id);

			listparams_zhao.add(zhao_campusId);
			listparams_zhao.add(zhao_pagesize);
			listparams_zhao.add(zhao_pagenum);
			listparams_zhao.add(zhao_userid);
			String ss2 = "SIGN_SALT" + "campusId=" + _campusId + "&pageNum=1"
					+ "&pageSize=10" + "&userId=" + _id + "SIGN_SALT";
			listparams_zhao.add(new BasicNameValuePair("sign", XiaoXiaoUtil
					.MD5_SHA(ss2)));
			XiaoXiaoUtil.doPost(ZHAOPIN_LIEBIAO_URL, listparams_zhao,
					new XiaoXiaoUtil.RequestListener() {
						@Override
						public void onSuccess(String result) {
							System.out.println("招聘返回"+result);
							Message msg = Message.obtain();
							msg.what = 90;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}

						@Override
						public void onError(String printMe) {
							Message msg = Message.obtain();
							msg.what = 91;
							msg.obj = printMe;
							mHandler.sendMessage(msg);
						}

					});
			log = 2;
			mzhufound_title_line.setBackgroundColor(getResources().getColor(
					R.color.zhaopin));
			mzhufound_title.setText("招聘");
			mzhufound_title
					.setTextColor(getResources().getColor(R.color.found_title));
			mzhufound_title_back.setVisibility(View.VISIBLE);
			iv2.setImageResource(R.drawable.zhu_kong_a);
			iv2.setBackgroundResource(R.drawable.zhu_a);
			iv1.setVisibility(View.GONE);
			iv3.setVisibility(View.GONE);
			_jiaowu.setVisibility(View.GONE);
			zhaopin.setVisibility(View.GONE);
			shetuan.setVisibility(View.GONE);
			x = Integer.parseInt(getResources().getString(R.string.kuai_x_2));
			y = Integer.parseInt(getResources().getString(R.string.gao_y_2));
			ta1 = new TranslateAnimation(0, x, 0, y);
			ta1.setDuration(500);
			ta1.setFillAfter(true);
			ta1.setAnimationListener(this);
			iv2.startAnimation(ta1);
			if (HuMainInterfaceActivity.mtabs.isShown()) {
				HuMainInterfaceActivity.mtabs.setVisibility(View.GONE);
			}
			break;
		// Same flow for organizations, except that getshetuanjson builds the request, the slide
		// starts at y_star and lasts 350 ms, and the search button is shown.
		case R.id.iv3:
			b2 = false;
			hotlist1 = new ArrayList<Map<String, String>>();
			pageNum2 = 1;
			beforTime = System.currentTimeMillis();
			getshetuanjson();
			log = 3;
			mzhufound_title_line.setBackgroundColor(getResources().getColor(
					R.color.shetuan));
			mzhufound_title.setText("热门组织");
			mzhufound_title
					.setTextColor(getResources().getColor(R.color.found_title));
			mzhufound_title_back.setVisibility(View.VISIBLE);
			mzhu_shetuan_search.setVisibility(View.VISIBLE);
			iv3.setImageResource(R.drawable.zhu_kong_b);
			iv3.setBackgroundResource(R.drawable.zhu_b);
			iv2.setVisibility(View.GONE);
			iv1.setVisibility(View.GONE);
			_jiaowu.setVisibility(View.GONE);
			zhaopin.setVisibility(View.GONE);
			shetuan.setVisibility(View.GONE);

			x = Integer.parseInt(getResources().getString(R.string.kuai_x_3));
			y = Integer.parseInt(getResources().getString(R.string.gao_y_3));
			y_star = Integer.parseInt(getResources().getString(
					R.string.gao_y_start));
			ta2 = new TranslateAnimation(0, x, y_star, y);
			ta2.setDuration(350);
			ta2.setFillAfter(true);
			ta2.setAnimationListener(this);
			iv3.startAnimation(ta2);
			if (HuMainInterfaceActivity.mtabs.isShown()) {
				HuMainInterfaceActivity.mtabs.setVisibility(View.GONE);
			}
			break;
		}
	}

	// 转完才答复: 已显示暂无信息, 再显示列表
	private void showAfterSpin() {
		// If the spin already ended with the list still empty, message 2 showed the no-data label.
		// A reply that arrives later hides it and sends 2 again, so the new rows get shown. If the
		// label is hidden, message 2 has either not run yet or has already shown rows, and nothing
		// is sent.
		if (mno_info.getVisibility() == View.VISIBLE) {
			mno_info.setVisibility(View.GONE);
			mHandler.sendEmptyMessage(2);
		}
	}

	// 打开软键盘
	private void popupInputMethodWindow() {
		// Posted with no delay, so the keyboard toggle runs after the current click handling
		// returns, by which time the popup shown just after this call is on screen.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 0);
	}

	/**
	 * Created on the main thread, so every message is handled there. Each message, whatever its
	 * code, first sets b_t back to true, which reopens paging.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			b_t = true;
			switch (msg.what) {
			// Message 0 comes after an icon's slide: it drops the layout's gravity and chains to
			// message 1.
			case 0:
				relative.setGravity(Gravity.NO_GRAVITY);
				mHandler.sendEmptyMessage(1);
				break;
			case 1:

				if (log == 1) {
					iv1.setBackgroundResource(0);
				} else if (log == 2) {
					iv2.setBackgroundResource(0);
				} else if (log == 3) {
					iv3.setBackgroundResource(0);
				}

				// Spin length follows the request's round trip: raSeconds is the whole seconds
				// elapsed plus one, capped above 5. For example 2300 ms gives 2300/1000+1 = 3, so
				// 1080 degrees over 3000 ms; 6000 ms gives 7, which is above 5, so 1800 degrees
				// over 5000 ms. Either way the rate is 360 degrees per second.
				raTime = Math.abs(afterTime - beforTime);
				long raSeconds = (raTime / 1000 + 1);
				float raquan;
				long raDuration;
				if (raSeconds > 5) {
					raquan = 1800f;
					raDuration = 5000;
				} else {
					raquan = raSeconds * 360f;
					raDuration = raSeconds * 1000;
				}

				// Rotates about the view's centre (0.5 of its own width and height), and the
				// linear interpolator keeps the speed even.
				ra = new RotateAnimation(0, raquan, TranslateAnimation.RELATIVE_TO_SELF,
						0.5f, TranslateAnimation.RELATIVE_TO_SELF,
						0.5f);
				ra.setDuration(raDuration);
				LinearInterpolator linear = new LinearInterpolator();
				ra.setInterpolator(linear);
				// Each category spins its own indicator: c for notices, a for recruitment, b for
				// organizations.
				if (log == 1) {
					show_view_c.setVisibility(View.VISIBLE);
					show_view_c.startAnimation(ra);
				} else if (log == 2) {
					show_view_a.setVisibility(View.VISIBLE);
					show_view_a.startAnimation(ra);
				} else if (log == 3) {
					show_view_b.setVisibility(View.VISIBLE);
					show_view_b.startAnimation(ra);
				}
				// The listener is attached after start but before the animation can end, so
				// onAnimationEnd still sees ra and sends message 2.
				ra.setAnimationListener(ZhuFoundActivity.this);
				break;
			// Message 2 arrives after the spin or from showAfterSpin. It hides the indicator,
			// shows either the no-data label or the list, and drops the matching last_ view by z
			// pixels over one second.
			case 2:
				tta = AnimationUtils
						.loadAnimation(ZhuFoundActivity.this, R.anim.zhufound_anim_aa);
				z = Integer.parseInt(getResources().getString(R.string.z));
				taa = new TranslateAnimation(0, 0, 0, z);
				taa.setDuration(1000);
				taa.setFillAfter(true);
				taa.setAnimationListener(ZhuFoundActivity.this);

				if (log == 1) {

					show_view_c.setVisibility(View.GONE);
					iv1.setImageResource(0);
					iv1.setBackgroundResource(0);
					if (jiaowulist1.size() == 0) {
						mno_info.setVisibility(View.VISIBLE);
						mno_info.startAnimation(tta);
					} else {

						// b is true only for the reply to a next-page request, whose rows were
						// appended to jiaowulist1, so the existing adapter is notified; otherwise
						// a new adapter is built over the list.
						if (b) {
							b = false;
							mm.notifyDataSetChanged();
						} else {
							mm = new HuBaseJiaoWuAdapter(
									ZhuFoundActivity.this, jiaowulist1);
							mListView.setAdapter(mm);
						}
						System.out.println(pageNum + "===" + totalPage);
						mListView.setVisibility(View.VISIBLE);
						// Each run sets a new scroll listener, which replaces the previous one.
						mListView
								.setOnScrollListener(new OnScrollListener() {

									@Override
									public void onScrollStateChanged(
											AbsListView view, int scrollState) {
										// When the last visible index equals count while scrolling
										// is idle, message 94 schedules a delayed reset of b_t.
										if (lastItemjiao == count
												&& scrollState == SCROLL_STATE_IDLE) {
											mHandler.sendEmptyMessage(94);
										}

										// Paging: when scrolling stops with the last row visible
										// and another page exists, the next page is requested; for
										// example pageNum 1 with totalPage 3 asks for page 2. b_t
										// then stays closed until some handler message arrives, so
										// repeated idle events do not send the same request twice.
										if (scrollState == SCROLL_STATE_IDLE
												&& lastItemjiao == mListView
														.getCount() - 1) {

											if (pageNum + 1 <= totalPage
													&& b_t) {
												b_t = false;
												List<NameValuePair> jiaow_listparams = new ArrayList<NameValuePair>();

												BasicNameValuePair jiaowu_campusidd = new BasicNameValuePair(
														"campusId", _campusId);
												jiaow_listparams
														.add(jiaowu_campusidd);
												BasicNameValuePair jiaowu_pagesize = new BasicNameValuePair(
														"pageSize", "10");

												BasicNameValuePair jiaowu_pagenum = new BasicNameValuePair(
														"pageNum", pageNum + 1
																+ "");
												BasicNameValuePair jiaowu_userid = new BasicNameValuePair(
														"userId", _id);

												jiaow_listparams
														.add(jiaowu_pagesize);
												jiaow_listparams
														.add(jiaowu_pagenum);

												// Sets log again so the reply and later row taps are
												// read as notices.
												log = 1;
												jiaow_listparams
														.add(jiaowu_userid);
												String ss = "SIGN_SALT"
														+ "campusId="
														+ _campusId
														+ "&pageNum="
														+ (pageNum + 1)
														+ "&pageSize=10"
														+ "&userId=" + _id
														+ "SIGN_SALT";
												jiaow_listparams	
														.add(new BasicNameValuePair(
																"sign",
																XiaoXiaoUtil
																		.MD5_SHA(ss)));
												XiaoXiaoUtil
														.doPost(JIAOWU_RUI,
																jiaow_listparams,
																new XiaoXiaoUtil.RequestListener() {
																	@Override
																	public void onSuccess(
																			String result) {
																		Message msg = Message
																				.obtain();
																		msg.what = 88;
																		msg.obj = result;
																		// b is set before the message is sent, so message 88
																		// treats the reply as an appended page.
																		b = true;
																		mHandler.sendMessage(msg);
																	}

																	@Override
																	public void onError(
																			String printMe) {
																		Message msg = Message
																				.obtain();
																		msg.what = 91;
																		msg.obj = printMe;
																		b = true;
																		mHandler.sendMessage(msg);
																	}
																});
											}
										}
									}

									@Override
									public void onScroll(AbsListView view,
											int firstVisibleItem,
											int visibleItemCount,
											int totalItemCount) {
										// Index of the last visible row; for example first row 5
										// with 6 rows visible gives 10.
										lastItemjiao = firstVisibleItem
												+ visibleItemCount - 1;
									}
								});
						mListView.startAnimation(tta);
						mListView.setOnItemClickListener(ZhuFoundActivity.this);

					}
					last_c.setVisibility(View.VISIBLE);
					last_c.startAnimation(taa);
				}

				// Recruitment branch, following the same pattern with b1, pageNum1, totalPage1 and
				// lastItemzhao.
				if (log == 2) {
					show_view_a.setVisibility(View.GONE);
					iv2.setImageResource(0);
					iv2.setBackgroundResource(0);
					if (list_zhaopin_zhaozhao.size() == 0) {
						mno_info.setVisibility(View.VISIBLE);
						mno_info.startAnimation(tta);
					} else {

						if (b1) {
							b1 = false;
							zhupin_adapter.notifyDataSetChanged();
						} else {

							zhupin_adapter = new Zhu_ZhaoPinAdapter(
									ZhuFoundActivity.this,
									list_zhaopin_zhaozhao);
							mListView.setAdapter(zhupin_adapter);
						}
						mListView.setVisibility(View.VISIBLE);
						mListView
								.setOnScrollListener(new OnScrollListener() {

									@Override
									public void onScrollStateChanged(
											AbsListView view, int scrollState) {
										if (lastItemzhao == count
												&& scrollState == SCROLL_STATE_IDLE) {
											mHandler.sendEmptyMessage(94);
										}
										if (scrollState == SCROLL_STATE_IDLE
												&& lastItemzhao == mListView
														.getCount() - 1) {

											if (pageNum1 + 1 <= totalPage1
													&& b_t) {
												b_t = false;
												List<NameValuePair> listparams_zhao = new ArrayList<NameValuePair>();

												BasicNameValuePair zhao_pagesize = new BasicNameValuePair(
														"pageSize", "10");

												BasicNameValuePair zhao_pagenum = new BasicNameValuePair(
														"pageNum", pageNum1 + 1
																+ "");
												BasicNameValuePair zhao_campusId = new BasicNameValuePair(
														"campusId", _campusId);
												BasicNameValuePair zhao_userid = new BasicNameValuePair(
														"userId", _id);

												listparams_zhao
														.add(zhao_campusId);
												listparams_zhao
														.add(zhao_pagesize);
												listparams_zhao
														.add(zhao_pagenum);
												log = 2;
												listparams_zhao
														.add(zhao_userid);
												String ss2 = "SIGN_SALT"
														+ "campusId="
														+ _campusId
														+ "&pageNum="
														+ (pageNum1 + 1)
														+ "&pageSize=10"
														+ "&userId=" + _id
														+ "SIGN_SALT";
												listparams_zhao
														.add(new BasicNameValuePair(
																"sign",
																XiaoXiaoUtil
																		.MD5_SHA(ss2)));
												XiaoXiaoUtil
														.doPost(ZHAOPIN_LIEBIAO_URL,
																listparams_zhao,
																new XiaoXiaoUtil.RequestListener() {
																	@Override
																	public void onSuccess(
																			String result) {

																		// b1 is set before sending, so message 90 only
																		// notifies the existing adapter.
																		b1 = true;
																		Message msg = Message
																				.obtain();
																		msg.what = 90;
																		msg.obj = result;

																		mHandler.sendMessage(msg);
																	}

																	@Override
																	public void onError(
																			String printMe) {
																		b1 = true;
																		Message msg = Message
																				.obtain();
																		msg.what = 91;
																		msg.obj = printMe;

																		mHandler.sendMessage(msg);
																	}
																});
											}
										}
									}

									@Override
									public void onScroll(AbsListView view,
											int firstVisibleItem,
											int visibleItemCount,
											int totalItemCount) {
										lastItemzhao = firstVisibleItem
												+ visibleItemCount - 1;
									}
								});
						mListView.startAnimation(tta);
						mListView.setOnItemClickListener(ZhuFoundActivity.this);
					}
					last_a.setVisibility(View.VISIBLE);
					last_a.startAnimation(taa);
				}

				// Organization branch: the list, its scroll listener and row taps are set up only
				// for the first page (b2 false); later pages just notify shetuan_adapter in
				// message 92.
				if (log == 3) {
					show_view_b.setVisibility(View.GONE);
					iv3.setImageResource(0);
					iv3.setBackgroundResource(0);
					if (hotlist1.size() == 0) {
						mno_info.setVisibility(View.VISIBLE);
						mno_info.startAnimation(tta);
					} else {
						if (!b2) {

							mListView.setVisibility(View.VISIBLE);
							mListView.setAdapter(shetuan_adapter);
							mListView
									.setOnScrollListener(new OnScrollListener() {

										@Override
										public void onScrollStateChanged(
												AbsListView view,
												int scrollState) {
											if (lastItemtuan == count
													&& scrollState == SCROLL_STATE_IDLE) {
												mHandler.sendEmptyMessage(94);
											}

											if (scrollState == SCROLL_STATE_IDLE
													&& lastItemtuan == mListView
															.getCount() - 1) {

												// Same paging gate as the other lists, plus a short
												// toast while the next page loads; campusId is again
												// sent and signed only when _id is "0".
												if (pageNum2 + 1 <= totalPage2
														&& b_t) {
													b_t = false;
													XiaoXiaoUtil
															.showToast(
																	ZhuFoundActivity.this,
																	"更多的组织获取中。。",
																	500);
													List<NameValuePair> hot_list = new ArrayList<NameValuePair>();
													BasicNameValuePair pagesize_1 = new BasicNameValuePair(
															"pageSize", "10");
													BasicNameValuePair userid = new BasicNameValuePair(
															"userId", _id);
													BasicNameValuePair campusidd = null;

													hot_list.add(pagesize_1);
													if (_id.equals("0")) {
														campusidd = new BasicNameValuePair(
																"campusId",
																_campusId);
														hot_list.add(campusidd);
													}
													hot_list.add(new BasicNameValuePair(
															"pageNum", pageNum2
																	+ 1 + ""));
													hot_list.add(userid);
													String ss2;
													if (_id.equals("0")) {
														ss2 = "SIGN_SALT"
														+ "campusId="
														+ _campusId
														+ "&pageNum="
														+ (pageNum2 + 1)
														+ "&pageSize=10"
														+ "&userId=" + _id
														+ "SIGN_SALT";	
													} else {
														ss2 = "SIGN_SALT"
														+ "pageNum="
														+  (pageNum2 + 1)
														+ "&pageSize=10"
														+ "&userId=" + _id
														+ "SIGN_SALT";
													};
													hot_list.add(new BasicNameValuePair(
															"sign",
															XiaoXiaoUtil
																	.MD5_SHA(ss2)));
													XiaoXiaoUtil
															.doPost(SHETUAN_LIEBIAO_URL,
																	hot_list,
																	new XiaoXiaoUtil.RequestListener() {
																		@Override
																		public void onSuccess(
																				String result) {
																			// b2 stays true after the first extra page, because
																			// only a tap on iv3 clears it, so every later
																			// message 92 only notifies the adapter.
																			b2 = true;
																			Message hotshetuan = new Message();
																			hotshetuan.what = 92;
																			hotshetuan.obj = result;
																			mHandler.sendMessage(hotshetuan);
																		}

																		@Override
																		public void onError(
																				String printMe) {
																			Message hotshetuanfailurs = new Message();
																			hotshetuanfailurs.what = 91;
																			hotshetuanfailurs.obj = printMe;
																			mHandler.sendMessage(hotshetuanfailurs);
																		}
																	});
												}
											}
										}

										@Override
										public void onScroll(AbsListView view,
												int firstVisibleItem,
												int visibleItemCount,
												int totalItemCount) {
											lastItemtuan = firstVisibleItem
													+ visibleItemCount - 1;
										}
									});
							mListView.setOnItemClickListener(ZhuFoundActivity.this);
							mListView.startAnimation(tta);
						}
					}
					last_b.setVisibility(View.VISIBLE);
					last_b.startAnimation(taa);
					taa.setAnimationListener(ZhuFoundActivity.this);
				}
				break;

			// Notice reply: a "false" state only stamps afterTime. Otherwise the server's pageNumb
			// and totalPage replace the counters, each object item becomes a row map appended to
			// jiaowulist1, and then either the adapter is notified for a next page or
			// showAfterSpin runs for page 1.
			case 88:
				// 教务

				String jiaowu_result_cg = (String) msg.obj;

				try {
					JSONObject jiaowu_re1 = new JSONObject(jiaowu_result_cg);
					String jiaowuwuwu = jiaowu_re1.getString("state");
					if ("false".equals(jiaowuwuwu)) {
						afterTime = System.currentTimeMillis();
					} else {
						pageNum = jiaowu_re1.getInt("pageNumb");
						totalPage = jiaowu_re1.getInt("totalPage");
						JSONArray jiaowu_arr2 = null;

						jiaowu_arr2 = jiaowu_re1.getJSONArray("object");

						for (int i = 0; i < jiaowu_arr2.length(); i++) {
							JSONObject jiaowu_item1 = (JSONObject) jiaowu_arr2
									.get(i);
							Map<String, String> jiaowumap2 = new HashMap<String, String>();
							jiaowumap2.put("jiaowuid",
									jiaowu_item1.getString("id"));
							jiaowumap2.put("jiaowutitle",
									jiaowu_item1.getString("title"));
							jiaowumap2.put("jiaowutime",
									jiaowu_item1.getString("releaseTime"));
							jiaowumap2.put("jiaowuvisits",
									jiaowu_item1.getString("visits"));
							jiaowulist1.add(jiaowumap2);
						}
						if (b) {
							mm.notifyDataSetChanged();
						} else {
							showAfterSpin();
						}
						afterTime = System.currentTimeMillis();
					}
				} catch (JSONException e1) {
					// A missing key or bad JSON is only printed; rows parsed before the failure
					// stay in the list, and afterTime keeps its old value.
					e1.printStackTrace();
				}
				break;

			// Recruitment reply, parsed the same way into keys content_1, id_1, title_1, name_1,
			// money_1 and releaseTime_1. For page 1 a new adapter is attached here, before message
			// 2 runs.
			case 90:
				// 招聘

				String res = (String) msg.obj;

				try {
					JSONObject liebiao_info = new JSONObject(res);
					String zhaopinpino = liebiao_info.getString("state");
					if ("false".equals(zhaopinpino)) {
						afterTime = System.currentTimeMillis();
					} else {
						pageNum1 = liebiao_info.getInt("pageNumb");
						totalPage1 = liebiao_info.getInt("totalPage");
						JSONArray liebiao_list = liebiao_info
								.getJSONArray("object");

						for (int i = 0; i < liebiao_list.length(); i++) {
							JSONObject zhaopinItem = (JSONObject) liebiao_list
									.get(i);
							Map<String, String> zhu = new HashMap<String, String>();
							zhu.put("content_1",
									zhaopinItem.getString("content"));
							zhu.put("id_1", zhaopinItem.getString("id"));
							zhu.put("title_1", zhaopinItem.getString("title"));
							zhu.put("name_1", zhaopinItem.getString("name"));
							zhu.put("money_1", zhaopinItem.getString("money"));
							zhu.put("releaseTime_1",
									zhaopinItem.getString("releaseTime"));
							list_zhaopin_zhaozhao.add(zhu);
						}

						if (b1) {
							zhupin_adapter.notifyDataSetChanged();
						} else {
							zhupin_adapter = new Zhu_ZhaoPinAdapter(
									ZhuFoundActivity.this,
									list_zhaopin_zhaozhao);
							mListView.setAdapter(zhupin_adapter);
							showAfterSpin();
						}
						afterTime = System.currentTimeMillis();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;

			// Organization reply; the adapter is only created here and gets attached in message 2.
			// The catch takes any Exception, so a failed cast of an array item is printed rather
			// than thrown.
			case 92:
				// 社团

				String hotString = (String) msg.obj;
				try {
					JSONObject hot1 = new JSONObject(hotString);
					System.out.println(hotString);
					String hotdede = hot1.getString("state");
					if ("false".equals(hotdede)) {
						afterTime = System.currentTimeMillis();
					} else {
						pageNum2 = hot1.getInt("pageNumb");
						totalPage2 = hot1.getInt("totalPage");
						System.out.println("totalPage"+totalPage2);
						JSONArray hotarray1 = null;

						hotarray1 = hot1.getJSONArray("object");

						for (int i = 0; i < hotarray1.length(); i++) {
							JSONObject hotitem1 = (JSONObject) hotarray1.get(i);

							Map<String, String> hotmap1 = new HashMap<String, String>();
							hotmap1.put("hotid", hotitem1.getString("id"));
							hotmap1.put("hotlogo", hotitem1.getString("logo"));
							hotmap1.put("hotname", hotitem1.getString("name"));
							hotmap1.put("hotintro",
									hotitem1.getString("introduce"));
							hotlist1.add(hotmap1);
						}
						if (b2) {
							shetuan_adapter.notifyDataSetChanged();
						} else {
							shetuan_adapter = new HuSheTuanAdapter1(
									ZhuFoundActivity.this, hotlist1);
							afterTime = System.currentTimeMillis();
							showAfterSpin();
						}
						// count comes from list_shetuan, or is 0 when that list is null.
						if (list_shetuan == null) {
							count = 0;
						} else {
							count = list_shetuan.size();
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
			// Waits three seconds off the main thread, then sends 95. No case handles 95, so its
			// only effect is the reset of b_t at the top of handleMessage.
			case 94:
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mHandler.sendEmptyMessage(95);
					}

				}).start();
				break;

			// A failed feed request clears b1 and stamps afterTime, which ends the time span a
			// later spin is measured over.
			case 91:
				if (b1) {
					b1 = false;
				}

				afterTime = System.currentTimeMillis();
				break;
			// Search reply: a "false" state shows a toast and keeps the old hits; otherwise
			// searchlist is refilled and a new adapter is set on the popup list.
			case 211:
				String search_result_1 = (String) msg.obj;
				System.out.println(search_result_1 + "搜索组织");
				try {
					JSONObject searchJson = new JSONObject(search_result_1);
					String searchState = searchJson.getString("state");
					if (searchState.equals("false")) {
						XiaoXiaoUtil.showToast(ZhuFoundActivity.this,
								"没有找到相关组织", 500);
					} else {
						searchlist.clear();
						JSONArray searcharray = searchJson.getJSONArray("object");
						for (int i = 0; i < searcharray.length(); i++) {
							JSONObject jobject = searcharray.getJSONObject(i);
							Map<String, String> searmap1 = new HashMap<String, String>();
							searmap1.put("hotid", jobject.getString("id"));
							searmap1.put("hotlogo", jobject.getString("logo"));
							searmap1.put("hotname", jobject.getString("name"));
							searmap1.put("hotintro",
									jobject.getString("introduce"));
							searchlist.add(searmap1);
						}
						search_adapter = new HuSheTuanAdapter1(
								ZhuFoundActivity.this, searchlist);
						pop_listview
								.setAdapter(search_adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};

	/**
	 * Dispatches by identity: the end of a slide swaps the icon's background and sends 0, and the
	 * end of the spin sends 2. taa also reports here but matches no branch.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == ta) {
			iv1.setBackgroundResource(R.drawable.zhu_cc);
			mHandler.sendEmptyMessage(0);
		} else if (animation == ta1) {
			iv2.setBackgroundResource(R.drawable.zhu_aa);
			mHandler.sendEmptyMessage(0);
		} else if (animation == ta2) {
			iv3.setBackgroundResource(R.drawable.zhu_bb);
			mHandler.sendEmptyMessage(0);

		} else if (animation == ra) {
			mHandler.sendEmptyMessage(2);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * Drop distance in pixels for taa, parsed from a string resource in message 2.
	 */
	int z;

	/**
	 * Reads the row from the current category's list, so position must index the same list the
	 * adapter shows; log decides which detail screen opens and which id extra it gets.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		if (log == 1) {
			Intent jiaowuintent = new Intent(this,
					Zhu_JiaoWuDetailedActivity.class);
			jiaowuintent.putExtra("jiaowuclubid", jiaowulist1.get(position)
					.get("jiaowuid"));
			jiaowuintent.putExtra("title",
					jiaowulist1.get(position).get("jiaowutitle"));
			startActivity(jiaowuintent);
		} else if (log == 2) {
			Intent intent = new Intent(this, Zhu_ZhaoPinDetailedActivity.class);
			intent.putExtra("zhaopinclubid", list_zhaopin_zhaozhao.get(position)
					.get("id_1"));
			startActivity(intent);
		} else if (log == 3) {
			Intent it = new Intent(this, HuSheTuanZhuYeActivity.class);
			it.putExtra("id",
					hotlist1.get(position).get("hotid"));
			startActivity(it);
		}
	}

	/**
	 * Caps the query at 13 characters. Past that, the text from one before the selection start
	 * through its end is cut, the text is set back and the cursor restored; setText runs this
	 * method again with the shortened text. Any non-empty text then posts a search signed from key
	 * and userId in alphabetical order, while empty text clears the hits.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		editstart = mshetuan_search_edit.getSelectionStart();
		editend = mshetuan_search_edit.getSelectionEnd();
		if (mshetuan_search_edit.length() > 13) {
			XiaoXiaoUtil.showToast(ZhuFoundActivity.this, "输入超出!!", 500);
			s.delete(editstart - 1, editend);
			int tempSelection = editstart;
			mshetuan_search_edit.setText(s);
			mshetuan_search_edit.setSelection(tempSelection);
		}
		
		String key_search = s.toString();
		if (key_search != null && !"".equals(key_search)) {
			List<NameValuePair> search_list = new ArrayList<NameValuePair>();
			search_list.add(new BasicNameValuePair("userId", _id));
			search_list.add(new BasicNameValuePair("key", key_search));
			search_list.add(new BasicNameValuePair("sign", XiaoXiaoUtil
					.MD5_SHA("SIGN_SALTkey=" + key_search + "&userId=" + _id
							+ "SIGN_SALT")));
			// A reply goes to message 211 and an error to message 212.
			XiaoXiaoUtil.doPost(SEARCH_URL, search_list,
					new XiaoXiaoUtil.RequestListener() {
						@Override
						public void onSuccess(String result) {
							Message search_result_cg = new Message();
							search_result_cg.what = 211;
							search_result_cg.obj = result;
							mHandler.sendMessage(search_result_cg);
						}

						@Override
						public void onError(String printMe) {
							Message search_result_cw = new Message();
							search_result_cw.what = 212;
							search_result_cw.obj = printMe;
							mHandler.sendMessage(search_result_cw);
						}
					});
		} else {
			// searchlist is non-empty only after message 211 has built search_adapter, so there is
			// an adapter to notify.
			if (searchlist.size() != 0) {
				searchlist.clear();
				search_adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Time of the last back press that showed the exit toast.
	 */
	private long exitTime = 0;

	/**
	 * Two back presses within 2000 ms finish every activity in XiaoXiaoUtil.list_close and then
	 * this one; a single press shows a toast and starts the window. The back event is consumed
	 * either way.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) <= 2000) {
				for (int i = 0; i < XiaoXiaoUtil.list_close.size(); i++) {
					if (XiaoXiaoUtil.list_close.get(i) != null)
						XiaoXiaoUtil.list_close.get(i).finish();

				}
				finish();
			} else {
				XiaoXiaoUtil.showToast(this, "再按一次退出程序", 500);
				exitTime = System.currentTimeMillis();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume and pause to the analytics library so session time is counted.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate, so it no longer holds this activity.
		super.onDestroy();
		if (zhuzhubb != null) {
			unregisterReceiver(zhuzhubb);
		}

	}

	/**
	 * A broadcast resets this screen to the icon grid by re-inflating the layout and rebinding the
	 * views, without touching the host tab bar.
	 */
	class ZhuBroadcastActivity extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			setContentView(R.layout.zhufound_layout);
			initViews();
		}
	}

	/**
	 * Gate for next-page requests: cleared when one is sent, and set again by every handler
	 * message.
	 */
	private boolean b_t = true;
	/**
	 * Page most recently reported by the server for notices, recruitment and organizations.
	 */
	int pageNum = 1, pageNum1 = 1, pageNum2 = 1;
	/**
	 * Starting at 1 means no extra page is requested until a reply reports a larger totalPage.
	 */
	int totalPage = 1, totalPage1 = 1, totalPage2 = 1;

}
