/*
 * Shows a paged, pull-to-refresh list of events with a rotating banner of featured entries above
 * it, plus a type filter, a distance filter and a keyword search popup. Each fetch is a POST with
 * a sign parameter. Its JSON reply is parsed in the request callback into the data and list
 * fields, and then handed to the handler hd under an arg1 code; the handler rebuilds headers and
 * adapters, appends pages or shows errors. Two static fields steer every request: b_zhoubian picks
 * the list endpoint and jsonInput when true, or the periphery endpoint and jsonInput2 when false,
 * and buffer holds the chosen type codes. A distance choice first starts the location client and
 * waits for a broadcast carrying coordinates before it queries. The raw list reply is cached on
 * external storage and read back when the network check fails or the first load errors.
 */
package com.garvimex.MySchoolMessage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.adapter.CustomAdapter;
import com.garvimex.MySchoolMessage.adapter.HuHuoDongSouSuoAdapter;
import com.garvimex.MySchoolMessage.app.XiaoXiaoApplication;
import com.garvimex.MySchoolMessage.util.CommonJSONParser;
import com.garvimex.MySchoolMessage.util.XiaoXiaoNote;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;
import com.garvimex.MySchoolMessage.view.XListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.taptwo.android.widget.ViewFlow;
import org.taptwo.android.widget.ViewFlowAdapter;

/**
 * Implements its own click, animation, item-click, checked-change, radio-group, banner-switch and
 * text listeners, so one onClick switch and one handler serve the screen and all popups.
 * zhoubian_leixing tells the checked-change and confirm paths which popup, type or distance, is
 * open.
 */
@SuppressLint("WorldReadableFiles")
public class HuTabActivity1 extends Activity implements View.OnClickListener,
		Animation.AnimationListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,
		RadioGroup.OnCheckedChangeListener, ViewFlow.ViewSwitchListener, TextWatcher {
	/**
	 * v is the root that the search popup is shown over, and vv is the bar both filter popups drop
	 * below. The two rela views swap visibility while a filter popup is open, and guanbi swaps
	 * them back.
	 */
	private View v, hu_activity_show_all_rela, vv, vi, hu_activity_show_all_rela3;
	private View v3;
	/**
	 * v2 and vv2 are the banner header and its caption header, and v3 is the search header;
	 * message 1 removes and re-inflates all of them on every full reload.
	 */
	private View v2, vv2;
	/**
	 * Rows the list adapter was last built over; onItemClick indexes it after subtracting the
	 * header rows.
	 */
	private ArrayList<Map<String, Object>> lts;
	private boolean isShowing = true;
	
	/**
	 * Only disappear is checked, in onAnimationEnd, where it hides vv.
	 */
	Animation appear, disappear;
	boolean flag = true;
	/**
	 * Sliding panel of whichever filter menu was built last; guanbi animates it out, so it must be
	 * set before guanbi runs.
	 */
	LinearLayout ll_pop;
	private PopupWindow window;
	/**
	 * The six type boxes of the last built type menu, type codes 1 to 6 in this order; the confirm
	 * case reads them to rebuild buffer.
	 */
	private CheckBox hu_xiaoxiao_huodong_c1, hu_xiaoxiao_huodong_c2,
			hu_xiaoxiao_huodong_c3, hu_xiaoxiao_huodong_c4,
			hu_xiaoxiao_huodong_c5, hu_xiaoxiao_huodong_c6;
	/**
	 * Rows of the main list. A fresh parse (j==2) replaces it and a page parse (j==1) appends to
	 * it, which is why message 6 only has to notify the adapter.
	 */
	public ArrayList<Map<String, Object>> data;
	/**
	 * Chosen type codes, each followed by a comma, for example "1,3,"; null means all types.
	 * Readers strip the trailing comma with substring up to lastIndexOf(","), giving "1,3".
	 * Static, so the choice outlives this activity instance within the process.
	 */
	private static StringBuffer buffer;
	/**
	 * Guards pull-to-refresh: onRefresh clears it, and only message 1 or 4 sets it again, so a
	 * second pull before the reply is ignored.
	 */
	private boolean b_x = true;
	/**
	 * Set to 1 when a pull-refresh or load-more starts, and back to 0 when a page append or a
	 * failure completes.
	 */
	private int xiala = 0;
	private XListView lv;
	private CustomAdapter adapter;
	private TextView hu_tab1_quxiao, hu_activity_show_all_go;
	TextView tv_hu_activity_show_all_title;
	public ImageView hu_activity_show_all_pop, iv;
	private ImageView hu_tab1_fenlei;
	/**
	 * Rows collected only when a parser is called with j==3; both parsers reset it on every call.
	 */
	List<Map<String, Object>> ll;
	/**
	 * Receives what jsonInput and jsonInput2 return, which is the banner list rather than the
	 * rows; message 5 appends it to data.
	 */
	private List<Map<String, Object>> lt;
	/**
	 * "类型" while the type menu is open and "周边" for the distance menu; the confirm and cancel
	 * cases and onCheckedChanged branch on it.
	 */
	private String zhoubian_leixing = "";

	private MyBro mb;
	private MyBroadcastReceiverJin5 mbrjb;
	/**
	 * Taken from the application object. start() is called for a distance search, and the
	 * coordinates come back through mbrjb, which stops it again.
	 */
	private LocationClient mLocClient;
	/**
	 * Pending load-more runnable, kept so that a newer pull or any completion can cancel it with
	 * removeCallbacks.
	 */
	private Runnable rb;
	private Handler mHandler;
	private View hu_tab1_tv_no;
	/**
	 * Shared progress dialog. The handler dismisses it after every message, and the location
	 * receiver replaces it with a new one.
	 */
	private ProgressDialog pd;
	private TextView hu_tan1_ceshi;
	private Thread tt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		v = getLayoutInflater().inflate(R.layout.hu_tab1, null);
		setContentView(v);
		// A "zhuce" extra opens HuJiFenImageActivity on top, with image "50", before this screen
		// finishes setting up.
		if(getIntent().getStringExtra("zhuce") != null){
			Intent intent2 = new Intent(this, HuJiFenImageActivity.class);
			intent2.putExtra("image", "50");
			this.startActivity(intent2);
		}
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Added to the shared list_close so a double back press can finish every screen; onDestroy
		// removes it again.
		XiaoXiaoUtil.list_close.add(this);

		pd = new ProgressDialog(this);
		pd.setTitle("加载中..");
		pd.setMessage("请稍后");
		pd.setCancelable(false);

		hu_tab1_tv_no = findViewById(R.id.hu_tab1_tv_no);
		hu_tab1_quxiao = (TextView) findViewById(R.id.hu_tab1_quxiao);
		hu_tab1_quxiao.setOnClickListener(this);
		hu_activity_show_all_go = (TextView) findViewById(R.id.hu_activity_show_all_go);
		hu_activity_show_all_go.setOnClickListener(this);
		hu_tab1_fenlei = (ImageView) findViewById(R.id.hu_tab1_fenlei);
		hu_tab1_fenlei.setOnClickListener(this);
		hu_tan1_ceshi = (TextView) findViewById(R.id.hu_tan1_ceshi);
		vv = findViewById(R.id.hu_activity_show_all_rela2);
		hu_activity_show_all_rela = findViewById(R.id.hu_activity_show_all_rela);
		hu_activity_show_all_rela3 = findViewById(R.id.hu_activity_show_all_rela3);
		hu_activity_show_all_pop = (ImageView) findViewById(R.id.hu_activity_show_all_pop);
		hu_activity_show_all_pop.setOnClickListener(this);
		lv = (XListView) findViewById(R.id.hu_tab1_listview);
		lv.setDivider(null);
		// Pulling down calls onRefresh and reaching the end calls onLoadMore of xListViewListener.
		lv.setXListViewListener(xListViewListener);
		lv.setPullLoadEnable(true);
		lv.setScrollbarFadingEnabled(false);
		lv.setOnItemClickListener(this);
		vi = View.inflate(this, R.layout.hu_xiaoxiao_huodong, null);
		iv = (ImageView) findViewById(R.id.hu_tab1_xuanzhu_img);
		tv_hu_activity_show_all_title = (TextView) findViewById(R.id.hu_activity_show_all_title);
		tv_hu_activity_show_all_title.setOnClickListener(this);
		iv.setOnClickListener(this);
		// Popup over the inflated vi layout. While it is showing, a list tap only dismisses it
		// instead of opening a row.
		window = new PopupWindow(vi, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Starts the first load in list mode with distance 6, before either receiver is
		// registered.
		init();
		// MyBro listens on this action and reloads from scratch, clearing the type filter.
		IntentFilter filter = new IntentFilter(
				"com.garvimex.huTabActivity1_a");
		 mb = new MyBro();
		this.registerReceiver(mb, filter);
		 mLocClient = ((XiaoXiaoApplication)this.getApplication()).mLocationClient2;
		 // MyBroadcastReceiverJin5 receives the coordinates that follow each mLocClient.start().
		 IntentFilter fil = new IntentFilter(
					"com.garvimex.HuMeInfoActivityJinW4567");
			mbrjb = new MyBroadcastReceiverJin5();
			this.registerReceiver(mbrjb, fil);
			// souSuo starts empty, so afterTextChanged skips its clearing path until a search
			// reply has created adapter2.
			souSuo = new ArrayList<Map<String,Object>>();
			// Builds the search popup once; both search entry points in onClick reuse it.
			inflaterViews();
			mHandler = new Handler();
			View hu_tab1_sousuo_2 = findViewById(R.id.hu_tab1_sousuo_2);
			hu_tab1_sousuo_2.setOnClickListener(this);
	}
	/**
	 * Callbacks for the pull header and the load-more footer of the list view.
	 */
	private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {

		@Override
		public void onLoadMore() {
			// Any earlier pending load-more is dropped first, so several quick scrolls to the end
			// give one attempt, one second after the last.
			if(rb != null)
			mHandler.removeCallbacks(rb);
			 rb = new Runnable() {
				 
				public void run() {
					xiala = 1;
					// No next page: with pageNumb 2 and totalPage 2, 3 > 2 posts message 7, which
					// toasts and stops the footer without sending a request.
					if (pageNumb + 1 > totalPage) {
						System.out.println(pageNumb+"===");
						Message msg = new Message();
						msg.arg1 = 7;
						hd.sendMessage(msg);
						params = null;
						b_t = true;
					} else {
						getmoreList();
					}
				}
			};
		mHandler.postDelayed(rb, 1000);
		}

		@Override
		public void onRefresh() {
			xiala = 1;
			// b_x blocks overlapping refreshes. The banner timer stops here and runs again once
			// message 1 has rebuilt the banner.
			if (b_x) {
				b_x = false;
				if(viewFlow != null)
				viewFlow.stopAutoFlowTimer();
				refreshList();
			}
		}
	};
	/**
	 * Page number reported by the last reply, and the reply's total page count. Load-more asks for
	 * pageNumb + 1 and stops once that exceeds totalPage.
	 */
	private int pageNumb;
	private int totalPage;

	/**
	 * Stream for the banner image jsonInput is currently saving; its finally block flushes and
	 * closes it.
	 */
	private FileOutputStream file;

	/**
	 * Ends both the refresh header and the load-more footer and stamps the refresh time; the
	 * handler calls it after every message.
	 */
	private void onLoad() {
		lv.stopLoadMore();
		lv.stopRefresh();
		lv.setRefreshTime(new Date().toLocaleString());
	}

	/**
	 * Reloads page 1 with the current mode, distance, coordinates and type filter. The reply is
	 * parsed with j==2 and posted as message 1, and a failure as message 4.
	 */
	private void refreshList() {
		// List mode: userId is always sent, while campusId is sent, and signed, only for the id
		// "0" user.
		if (b_zhoubian) {
			// This local params shadows the field of the same name, which belongs to load-more.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			SharedPreferences sp = getSharedPreferences("wo",
					Context.MODE_PRIVATE);
			params.add(new BasicNameValuePair("userId", sp.getString("id", "0")));
			if (sp.getString("id", "0").equals("0")) {
				params.add(new BasicNameValuePair("campusId", sp.getString(
						"CampusId", "0")));
			}
			params.add(new BasicNameValuePair("pageNum", "1"));
			params.add(new BasicNameValuePair("pageSize", "10"));
			params.add(new BasicNameValuePair("distance", Distance + ""));
			params.add(new BasicNameValuePair("coordinate", jin + "," + wei));
			// The sign is MD5_SHA of the parameters written as name=value pairs joined by &, with
			// names in alphabetical order and SIGN_SALT on both ends. Each value repeats the one
			// put in params, so a change to one must be made in the other as well.
			String ss = "";
			if (sp.getString("id", "0").equals("0")) {
				if (buffer == null) {
					// With no filter chosen, all six type codes are requested.
					params.add(new BasicNameValuePair("type", "1,2,3,4,5,6"));
					ss = "SIGN_SALTcampusId=" + sp.getString("CampusId", "0")
							+ "&coordinate=" + jin + "," + wei + "&distance="
							+ Distance + "&pageNum=" + 1 + "&pageSize=" + 10
							+ "&type=1,2,3,4,5,6&userId="
							+ sp.getString("id", "0") + "SIGN_SALT";
				} else {
					params.add(new BasicNameValuePair("type", buffer.toString()
							.substring(0, buffer.toString().lastIndexOf(","))));
					ss = "SIGN_SALTcampusId=" + sp.getString("CampusId", "0")
							+ "&coordinate=" + jin + "," + wei + "&distance="
							+ Distance + "&pageNum=" + 1 + "&pageSize=" + 10
							+ "&type="
							+ buffer.toString().substring(0,
									buffer.toString().lastIndexOf(","))
							+ "&userId=" + sp.getString("id", "0") + "SIGN_SALT";
				}
			} else {
				if (buffer == null) {
					params.add(new BasicNameValuePair("type", "1,2,3,4,5,6"));
					ss = "SIGN_SALT" + "coordinate=" + jin + "," + wei
							+ "&distance=" + Distance + "&pageNum=" + 1
							+ "&pageSize=" + 10 + "&type=1,2,3,4,5,6&userId="
							+ sp.getString("id", "0") + "SIGN_SALT";
				} else {
					params.add(new BasicNameValuePair("type", buffer.toString()
							.substring(0, buffer.toString().lastIndexOf(","))));
					ss = "SIGN_SALT" + "coordinate=" + jin + "," + wei
							+ "&distance=" + Distance + "&pageNum=" + 1
							+ "&pageSize=" + 10
							+ "&type="
							+ buffer.toString().substring(0,
									buffer.toString().lastIndexOf(","))
							+ "&userId=" + sp.getString("id", "0") + "SIGN_SALT";
				}
			}

			params.add(new BasicNameValuePair("sign", XiaoXiaoUtil.MD5_SHA(ss)));
			XiaoXiaoUtil.doPost("http://www.campus-events.example/eventsTer/list",
					params, new XiaoXiaoUtil.RequestListener() {

						@Override
						public void onSuccess(String result) {
							if (b_zhoubian) {
								// Only list-mode refresh replies are cached, and they are written
								// before parsing.
								huanCun(result);
								lt = jsonInput(result, 2,
										XiaoXiaoUtil.checkNet(HuTabActivity1.this));
							} else {
								lt = jsonInput2(result, 2);
							}
							Message msg = new Message();
							msg.arg1 = 1;
							hd.sendMessage(msg);
						}

						@Override
						public void onError(String printMe) {
							Message msg = new Message();
							msg.arg1 = 4;
							hd.sendMessage(msg);
						}
					});
		} else {
			// Distance mode: the periphery endpoint gets no user or campus id, and the coordinates
			// come from jin and wei, the last ones the location receiver stored.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.add(new BasicNameValuePair("distance", Distance + ""));
			params.add(new BasicNameValuePair("coordinate", jin + "," + wei));
			params.add(new BasicNameValuePair("pageNum", 1 + ""));
			params.add(new BasicNameValuePair("pageSize", 10 + ""));
			String ss = "";
			if (buffer == null) {
				ss = "1,2,3,4,5,6";
				params.add(new BasicNameValuePair("type", ss));
			} else {
				ss = buffer.toString().substring(0, buffer.toString().lastIndexOf(","));
				params.add(new BasicNameValuePair("type", ss));
			}

			// Signs the same values, for example
			// coordinate=a,b&distance=2&pageNum=1&pageSize=10&type=1,3 between the two SIGN_SALT
			// markers.
			params.add(new BasicNameValuePair("sign", XiaoXiaoUtil
					.MD5_SHA("SIGN_SALT" + "coordinate=" + jin + "," + wei
							+ "&distance=" + Distance + "&pageNum=" + 1
							+ "&pageSize=" + 10 + "&type="
							+ ss + "SIGN_SALT")));
			XiaoXiaoUtil.doPost("http://www.campus-events.example/eventsTer/periphery",
					params, new XiaoXiaoUtil.RequestListener() {

						@Override
						public void onSuccess(String result) {
							// b_zhoubian is read when the reply arrives, not when the request was
							// made, so a mode change in between picks the other parser.
							if (b_zhoubian) {
								lt = jsonInput(result, 2,
										XiaoXiaoUtil.checkNet(HuTabActivity1.this));
							} else {
								lt = jsonInput2(result, 2);
							}
							Message msg = new Message();
							msg.arg1 = 1;
							hd.sendMessage(msg);
						}

						@Override
						public void onError(String printMe) {
							Message msg = new Message();
							msg.arg1 = 4;
							hd.sendMessage(msg);
						}
					});
		}
	}

	/**
	 * Requests page pageNumb + 1 with the same filters and signing rules as refreshList. The reply
	 * is parsed with j==1, which appends rows to data, and posted as message 6; a failure is
	 * message 4.
	 */
	private void getmoreList() {
		if (b_zhoubian) {
			SharedPreferences sp = getSharedPreferences("wo",
					Context.MODE_PRIVATE);
			// Stored in the params field, which message 4 or 6 sets back to null when the load
			// ends.
			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userId", sp.getString("id", "0")));
			if (sp.getString("id", "0").equals("0")) {
				params.add(new BasicNameValuePair("campusId", sp.getString(
						"CampusId", "0")));
			}
			params.add(new BasicNameValuePair("pageNum", (pageNumb + 1) + ""));
			params.add(new BasicNameValuePair("pageSize", 10 + ""));
			params.add(new BasicNameValuePair("distance", Distance + ""));
			params.add(new BasicNameValuePair("coordinate", jin + "," + wei));
			String ss = "";
			// Same campusId rule as refreshList with the branches in the opposite order: a real id
			// signs without campusId.
			if (!sp.getString("id", "0").equals("0")) {
				if (buffer == null) {
					params.add(new BasicNameValuePair("type", "1,2,3,4,5,6"));
					ss = "SIGN_SALT" + "coordinate=" + jin + "," + wei
							+ "&distance=" + Distance + "&pageNum="
							+ (pageNumb + 1) + "&pageSize=" + 10
							+ "&type=1,2,3,4,5,6&userId="
							+ sp.getString("id", "0") + "SIGN_SALT";
					params.add(new BasicNameValuePair("sign", XiaoXiaoUtil
							.MD5_SHA(ss)));
				} else {
					params.add(new BasicNameValuePair("type", buffer.toString()
							.substring(0, buffer.toString().lastIndexOf(","))));
					ss = "SIGN_SALT" + "coordinate=" + jin + "," + wei
							+ "&distance=" + Distance + "&pageNum="
							+ (pageNumb + 1) + "&pageSize=" + 10 + "&type="
							+ buffer.toString().substring(0,
									buffer.toString().lastIndexOf(","))
							+ "&userId=" + sp.getString("id", "0") + "SIGN_SALT";
					params.add(new BasicNameValuePair("sign", XiaoXiaoUtil
							.MD5_SHA(ss)));
				}
			} else {

				if (buffer == null) {
					params.add(new BasicNameValuePair("type", "1,2,3,4,5,6"));
					ss = "SIGN_SALT" + "campusId="
							+ sp.getString("CampusId", "0") + "&coordinate="
							+ jin + "," + wei + "&distance=" + Distance
							+ "&pageNum=" + (pageNumb + 1) + "&pageSize=" + 10
							+ "&type=1,2,3,4,5,6&userId="
							+ sp.getString("id", "0") + "SIGN_SALT";
					params.add(new BasicNameValuePair("sign", XiaoXiaoUtil
							.MD5_SHA(ss)));
				} else {
					params.add(new BasicNameValuePair("type", buffer.toString()
							.substring(0, buffer.toString().lastIndexOf(","))));
					ss = "SIGN_SALT" + "campusId="
							+ sp.getString("CampusId", "0") + "&coordinate="
							+ jin + "," + wei + "&distance=" + Distance
							+ "&pageNum=" + (pageNumb + 1) + "&pageSize=" + 10
							+ "&type="
							+ buffer.toString().substring(0,
									buffer.toString().lastIndexOf(","))
							+ "&userId=" + sp.getString("id", "0") + "SIGN_SALT";
					params.add(new BasicNameValuePair("sign", XiaoXiaoUtil
							.MD5_SHA(ss)));
				}
			}

			// List mode does not check totalPage here; the load-more runnable checked it before
			// calling.
			XiaoXiaoUtil.doPost("http://www.campus-events.example/eventsTer/list",
					params, new XiaoXiaoUtil.RequestListener() {

						@Override
						public void onSuccess(String result) {
							if (b_zhoubian) {
								lt = jsonInput(result, 1,
										XiaoXiaoUtil.checkNet(HuTabActivity1.this));
							} else {
								lt = jsonInput2(result, 1);
							}
							Message msg = new Message();
							msg.arg1 = 6;
							hd.sendMessage(msg);
						}

						@Override
						public void onError(String printMe) {
							Message msg = new Message();
							msg.arg1 = 4;
							hd.sendMessage(msg);
						}
					});
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.add(new BasicNameValuePair("distance", Distance + ""));
			params.add(new BasicNameValuePair("coordinate", jin + "," + wei));
			params.add(new BasicNameValuePair("pageNum", (pageNumb + 1) + ""));
			params.add(new BasicNameValuePair("pageSize", 10 + ""));
			String ss = "";
			if (buffer == null) {
				ss = "1,2,3,4,5,6";
				params.add(new BasicNameValuePair("type", ss));
			} else {
				ss = buffer.toString().substring(0, buffer.toString().lastIndexOf(","));
				params.add(new BasicNameValuePair("type", ss));
			}

			params.add(new BasicNameValuePair("sign", XiaoXiaoUtil
					.MD5_SHA("SIGN_SALT" + "coordinate=" + jin + "," + wei
							+ "&distance=" + Distance + "&pageNum="
							+ (pageNumb + 1) + "&pageSize=" + 10 + "&type="
							+ ss + "SIGN_SALT")));
			// Distance mode checks the last page again and posts message 7 instead of requesting;
			// for example, pageNumb 1 and totalPage 1 end here.
			if ((pageNumb + 1) > totalPage) {
				System.out.println(pageNumb+"===");
				Message msg = new Message();
				msg.arg1 = 7;
				hd.sendMessage(msg);
			} else {
				XiaoXiaoUtil.doPost(
						"http://www.campus-events.example/eventsTer/periphery", params,
						new XiaoXiaoUtil.RequestListener() {

							@Override
							public void onSuccess(String result) {
								if (b_zhoubian) {
									lt = jsonInput(result, 1, 
											XiaoXiaoUtil.checkNet(HuTabActivity1.this));
								} else {
									lt = jsonInput2(result, 1);
								}
								Message msg = new Message();
								msg.arg1 = 6;
								hd.sendMessage(msg);
							}

							@Override
							public void onError(String printMe) {
								Message msg = new Message();
								msg.arg1 = 4;
								hd.sendMessage(msg);
							}
						});
			}
		}
	}

	/**
	 * Resets to list mode with distance 6 and loads page 1 of every type. With no network it reads
	 * the cached reply instead.
	 */
	@SuppressLint("WorldReadableFiles")
	private void init() {
		b_zhoubian = true;

		Distance = 6;
		
		// Online: starts a fresh data list and requests type codes 1 to 7, one more than refresh
		// and load-more ask for.
		if (XiaoXiaoUtil.checkNet(this)) {
			data = new ArrayList<Map<String, Object>>();
			SharedPreferences sp = getSharedPreferences("wo",
					Context.MODE_PRIVATE);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userId", sp.getString("id", "0")));
			if (sp.getString("id", "0").equals("0")) {
				params.add(new BasicNameValuePair("campusId", sp.getString(
						"CampusId", "0")));
			}
			params.add(new BasicNameValuePair("pageNum", "1"));
			params.add(new BasicNameValuePair("pageSize", "10"));
			params.add(new BasicNameValuePair("type", "1,2,3,4,5,6,7"));
			String ss = "";
			if (sp.getString("id", "0").equals("0")) {
				ss = "SIGN_SALT" + "campusId=" + sp.getString("CampusId", "0")
						+ "&pageNum=1&pageSize=10&type=1,2,3,4,5,6,7&userId="
						+ sp.getString("id", "0") + "SIGN_SALT";
			} else {
				ss = "SIGN_SALT" + "pageNum=1&pageSize=10&type=1,2,3,4,5,6,7&userId="
						+ sp.getString("id", "0") + "SIGN_SALT";
			}

			params.add(new BasicNameValuePair("sign", XiaoXiaoUtil.MD5_SHA(ss)));
			XiaoXiaoUtil.doPost("http://www.campus-events.example/eventsTer/list",
					params, new XiaoXiaoUtil.RequestListener() {

						@Override
						public void onSuccess(String result) {
							System.out.println(result + "=====");
							if (b_zhoubian) {
								lt = jsonInput(result, 2,
										XiaoXiaoUtil.checkNet(HuTabActivity1.this));
							} else {
								lt = jsonInput2(result, 2);
							}
							Message msg = new Message();
							msg.arg1 = 1;
							hd.sendMessage(msg);
							
							// Caches the raw reply after parsing and after message 1 is queued, so
							// the file holds exactly what the list endpoint returned.
							huanCun(result);
						}

						@Override
						public void onError(String printMe) {
							// Message 3 toasts a network error and then falls back to the cache
							// file.
							Message msg = new Message();
							msg.arg1 = 3;
							hd.sendMessage(msg);
						}
					});
		} else {
			// 判断sd卡的缓存
			
			if (XiaoXiaoUtil.SdCaredF()) {
				// Offline: the whole cached reply is read in one buffer sized by available(),
				// decoded as UTF-8 and parsed with j==2. If no file exists, nothing is posted and
				// the list stays as it was.
				File file = XiaoXiaoNote.HUANCUN;
				if (file.exists()) {
					try {
						//开启文件输入流
						fis = new FileInputStream(file);
						//获取长度
						int len = fis.available();
						//缓存
						byte [] buffer = new byte[len];
						//读取到buffer中
						fis.read(buffer);
						String res = EncodingUtils.getString(buffer, "UTF-8");
						lt = jsonInput(res, 2, XiaoXiaoUtil.checkNet(this));
						Message msg = new Message();
						msg.arg1 = 1;
						hd.sendMessage(msg);
					}catch (Exception e) {
						e.printStackTrace();
					}finally {
						if(fis!=null) {
							try {
								fis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}

			}
		}

	}
	
	/**
	 * Stream used by init and by message 3 to read the cache; each reader closes it in its own
	 * finally block.
	 */
	private FileInputStream fis;
	/**
	 * Overwrites the cache file with the reply's bytes when external storage is available. If the
	 * file is missing it first creates the xiaoxiao folder on external storage and then the file;
	 * without storage nothing is written.
	 */
	private void huanCun(String str) {
		//判断手机SD卡是否可用
		if (XiaoXiaoUtil.SdCaredF()) {  
			
			// 以下就可以通过IO流写入文件
	        File file = XiaoXiaoNote.HUANCUN;  
	        //判断文件是否存在
            if (!file.exists()) {  
            	//创建一个根目录的文件对象
                File f = new File(  
                        Environment.getExternalStorageDirectory(),  
                        "/xiaoxiao");  
                //进行创建
                f.mkdirs();  
                try {//创建文件
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}  
            } 
			// FileOutputStream truncates the file on open, so only the most recent reply is kept.
			OutputStream fos = null;
			try {
				//开启的流
				 fos = new FileOutputStream(file);  
				 //写入内容
				 fos.write(str.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(fos!=null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (data != null) {
			data.clear();
			data = null;
		}
		if(mb!=null)
		this.unregisterReceiver(mb);
		if(mbrjb!=null)
			this.unregisterReceiver(mbrjb);
		XiaoXiaoUtil.list_close.remove(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if(window != null && window.isShowing()){
			window.dismiss();
		}else{
			// Ends any running refresh or load-more animation before the detail screen opens.
			onLoad();
			
			Intent intent = new Intent(this, ZhuDetailedInfoActivity.class);
			if(arg2-lv.getHeaderViewsCount()>-1){
			intent.putExtra("id", lts.get(arg2 - lv.getHeaderViewsCount()).get("id").toString());
			startActivity(intent);
			}else{
				
				intent.putExtra("id", lts.get(0).get("id").toString());
				System.out.println(lts.get(0).get("id").toString()+"==");
				startActivity(intent);
			}
		}

	}

	@SuppressLint("WorldReadableFiles")
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Opens the search popup over the root view with an empty field, and raises the keyboard
		// just after.
		case R.id.hu_shouye_sousuo2:
			popupInputMethodWindow();
			mshetuan_search_edit.setText("");
			mpop.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		case R.id.hu_tab1_fenlei:
			// Marks the type menu as open, so the checked-change and confirm paths use type
			// behaviour; the top bar swaps to its popup state.
			zhoubian_leixing = "类型";
			if (isShowing) {
				showPopMenu();
				isShowing = true;
				hu_activity_show_all_rela.setVisibility(View.GONE);
				hu_activity_show_all_rela3.setVisibility(View.VISIBLE);
			}else{
				mpopupWindow.dismiss();
				if(viewFlow != null)
				viewFlow.startAutoFlowTimer();
				isShowing = true;
				hu_activity_show_all_rela.setVisibility(View.VISIBLE);
				hu_activity_show_all_rela3.setVisibility(View.GONE);
			}
			break;
		case R.id.hu_activity_show_all_pop:
			// Distance menu: showPopMenu2 saves the current distance and mode before any radio can
			// change them.
			zhoubian_leixing = "周边";
			if (isShowing) {
				showPopMenu2();
				isShowing = true;
				hu_activity_show_all_rela.setVisibility(View.GONE);
				hu_activity_show_all_rela3.setVisibility(View.VISIBLE);
			}else{
				mpopupWindow.dismiss();
				if(viewFlow != null)
				viewFlow.startAutoFlowTimer();
				isShowing = true;
				hu_activity_show_all_rela.setVisibility(View.VISIBLE);
				hu_activity_show_all_rela3.setVisibility(View.GONE);
			}
			break;
		// Plays the rotate animation on the icon and opens HuSchoolDialogActivity.
		case R.id.hu_tab1_xuanzhu_img:
			Animation animation2 = AnimationUtils.loadAnimation(this,
					R.anim.hu_rotate);
			iv.startAnimation(animation2);
			Intent intent = new Intent(this, HuSchoolDialogActivity.class);
			startActivity(intent);
			break;
		// Only the distance menu restores its snapshot, because its radio callbacks change
		// Distance and b_zhoubian while it is open; the type menu changes nothing until confirm.
		case R.id.fade2:
		case R.id.hu_tab1_quxiao:
			if (zhoubian_leixing.equals("周边")) {
				Distance = distanceShown;
				b_zhoubian = zhoubianShown;
			}
			guanbi();
			break;
		case R.id.hu_activity_show_all_go:
			// Type confirm: with all six boxes clear it only toasts. Otherwise it rebuilds buffer
			// from the boxes in order, so boxes 1 and 3 give "1,3,".
			if (zhoubian_leixing.equals("类型")) {

				if(hu_xiaoxiao_huodong_c1.isChecked() || hu_xiaoxiao_huodong_c2.isChecked() || hu_xiaoxiao_huodong_c3.isChecked() || hu_xiaoxiao_huodong_c4.isChecked() || hu_xiaoxiao_huodong_c5.isChecked() || hu_xiaoxiao_huodong_c6.isChecked()){
					pd.show();
				}else{
					XiaoXiaoUtil.showToast(this, "请选择一个类型", 500);
					break;
				}
				// reset the selection only once at least one type is checked
				buffer = new StringBuffer();
				if (hu_xiaoxiao_huodong_c1.isChecked()) {
					buffer.append("1,");
				}

				if (hu_xiaoxiao_huodong_c2.isChecked()) {
					buffer.append("2,");

				}

				if (hu_xiaoxiao_huodong_c3.isChecked()) {
					buffer.append("3,");
				}

				if (hu_xiaoxiao_huodong_c4.isChecked()) {
					buffer.append("4,");
				}

				if (hu_xiaoxiao_huodong_c5.isChecked()) {
					buffer.append("5,");
				}

				if (hu_xiaoxiao_huodong_c6.isChecked()) {
					buffer.append("6,");
				}
				guanbi();

				SharedPreferences sp = getSharedPreferences("wo",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				if (sp.getString("id", "0").equals("0")) {
					params.add(new BasicNameValuePair("campusId", sp.getString(
							"CampusId", "0")));
				}

				params.add(new BasicNameValuePair("pageNum", "1"));
				params.add(new BasicNameValuePair("pageSize", "10"));
				// Distance 6 sends no coordinates; any other distance adds coordinate and distance
				// from the last location. Both cases use the list endpoint, and b_zhoubian still
				// picks the parser.
				if (Distance != 6) {
					params.add(new BasicNameValuePair("coordinate", jin + ","
							+ wei));
					params.add(new BasicNameValuePair("distance", Distance + ""));
					params.add(new BasicNameValuePair("type", buffer.toString()
							.substring(0, buffer.toString().lastIndexOf(","))));
					String ss = "";
					// For the id "0" user both params and signed text carry campusId and no
					// userId; otherwise userId is added to both.
					if (sp.getString("id", "0").equals("0")) {
						ss = "SIGN_SALT" + "campusId="
								+ sp.getString("CampusId", "0")
								+ "&coordinate=" + jin + "," + wei
								+ "&distance=" + Distance + "&pageNum=" + 1
								+ "&pageSize=" + 10
								+ "&type="
								+ buffer.toString().substring(0,
										buffer.toString().lastIndexOf(","))
								+ "SIGN_SALT";
					} else {
						params.add(new BasicNameValuePair("userId", sp
								.getString("id", "0")));
						ss = "SIGN_SALT" + "coordinate=" + jin + "," + wei
								+ "&distance=" + Distance + "&pageNum=" + 1
								+ "&pageSize=" + 10
								+ "&type="
								+ buffer.toString().substring(0,
										buffer.toString().lastIndexOf(","))
								+ "&userId=" + sp.getString("id", "0")
								+ "SIGN_SALT";
					}
					params.add(new BasicNameValuePair("sign", XiaoXiaoUtil
							.MD5_SHA(ss)));
				} else {
					// Without a distance, the request has no coordinates and always sends userId,
					// while campusId appears only for the id "0" user.
					params.add(new BasicNameValuePair("userId", sp.getString(
							"id", "0")));
					params.add(new BasicNameValuePair("type", buffer.toString()
							.substring(0, buffer.toString().lastIndexOf(","))));
					String ss = "";
					if (sp.getString("id", "0").equals("0")) {
						ss = "SIGN_SALT" + "campusId="
								+ sp.getString("CampusId", "0")
								+ "&pageNum=1&pageSize=10&type="
								+ buffer.toString().substring(0,
										buffer.toString().lastIndexOf(","))
								+ "&userId=" + sp.getString("id", "0") + "SIGN_SALT";
					} else {
						ss = "SIGN_SALT" + "pageNum=1&pageSize=10&type="
								+ buffer.toString().substring(0,
										buffer.toString().lastIndexOf(","))
								+ "&userId=" + sp.getString("id", "0") + "SIGN_SALT";
					}

					params.add(new BasicNameValuePair("sign", XiaoXiaoUtil
							.MD5_SHA(ss)));
				}

				guanbi();
				XiaoXiaoUtil.doPost(
						"http://www.campus-events.example/eventsTer/list", params,
						new XiaoXiaoUtil.RequestListener() {

							@Override
							public void onSuccess(String result) {
								System.out.println(result + "===");
								if (b_zhoubian) {
									lt = jsonInput(result, 2,
											XiaoXiaoUtil.checkNet(HuTabActivity1.this));
								} else {
									lt = jsonInput2(result, 2);
								}
								Message msg = new Message();
								msg.arg1 = 1;
								hd.sendMessage(msg);
							}
							@Override
							public void onError(String printMe) {
								Message msg = new Message();
								msg.arg1 = 4;
								hd.sendMessage(msg);
							}
						});
			} else {
				// Distance confirm: a real distance starts the location client, and the search
				// continues in MyBroadcastReceiverJin5. Distance 6 calls init, which also resets
				// the mode to list mode.
				if (Distance != 6) {
					guanbi();
					pd.setTitle("获取经纬度中..");
					pd.show();
					System.out.println("周边开始+"+Distance+"==="+rb1.isChecked()+"rb2"+rb2.isChecked());
					mLocClient.start();
				} else {
					guanbi();
					pd.setTitle("更新中..");
					pd.show();
					init();
				}
			}
			break;
		case R.id.hu_tab1_sousuo_2:
			popupInputMethodWindow();
			mshetuan_search_edit.setText("");
			mpop.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		/**
		 * 类型菜单的按钮
		 */
		case R.id.hu_xiaoxiao_huodong_yanchu:
			// Each type row and its own box toggle the same checkbox, switching its drawable
			// between shouye_selt when clear and shouye_selt2 when checked.
			if (hu_xiaoxiao_huodong_c1.isChecked()) {
				hu_xiaoxiao_huodong_c1.setChecked(false);
				hu_xiaoxiao_huodong_c1.setButtonDrawable(R.drawable.shouye_selt);
			} else {
				hu_xiaoxiao_huodong_c1.setChecked(true);
				hu_xiaoxiao_huodong_c1
						.setButtonDrawable(R.drawable.shouye_selt2);
			}
			break;
		case R.id.hu_xiaoxiao_huodong_c1:
			if (hu_xiaoxiao_huodong_c1.isChecked()) {
				hu_xiaoxiao_huodong_c1.setChecked(false);
				hu_xiaoxiao_huodong_c1.setButtonDrawable(R.drawable.shouye_selt);
			} else {
				hu_xiaoxiao_huodong_c1.setChecked(true);
				hu_xiaoxiao_huodong_c1
						.setButtonDrawable(R.drawable.shouye_selt2);
			}
			break;
		case R.id.hu_xiaoxiao_huodong_xuanjiang:
			if (hu_xiaoxiao_huodong_c2.isChecked()) {
				hu_xiaoxiao_huodong_c2.setChecked(false);
				hu_xiaoxiao_huodong_c2.setButtonDrawable(R.drawable.shouye_selt);
			} else {
				hu_xiaoxiao_huodong_c2.setChecked(true);
				hu_xiaoxiao_huodong_c2
						.setButtonDrawable(R.drawable.shouye_selt2);
			}
			break;
		case R.id.hu_xiaoxiao_huodong_c2:
			if (hu_xiaoxiao_huodong_c2.isChecked()) {
				hu_xiaoxiao_huodong_c2.setChecked(false);
				hu_xiaoxiao_huodong_c2.setButtonDrawable(R.drawable.shouye_selt);
			} else {
				hu_xiaoxiao_huodong_c2.setChecked(true);
				hu_xiaoxiao_huodong_c2
						.setButtonDrawable(R.drawable.shouye_selt2);
			}
			break;
		case R.id.hu_xiaoxiao_huodong_saishi:
			if (hu_xiaoxiao_huodong_c3.isChecked()) {
				hu_xiaoxiao_huodong_c3.setChecked(false);
				hu_xiaoxiao_huodong_c3.setButtonDrawable(R.drawable.shouye_selt);
			} else {
				hu_xiaoxiao_huodong_c3.setChecked(true);
				hu_xiaoxiao_huodong_c3
						.setButtonDrawable(R.drawable.shouye_selt2);
			}
			break;
		case R.id.hu_xiaoxiao_huodong_c3:
			if (hu_xiaoxiao_huodong_c3.isChecked()) {
				hu_xiaoxiao_huodong_c3.setChecked(false);
				hu_xiaoxiao_huodong_c3.setButtonDrawable(R.drawable.shouye_selt);
			} else {
				hu_xiaoxiao_huodong_c3.setChecked(true);
				hu_xiaoxiao_huodong_c3
						.setButtonDrawable(R.drawable.shouye_selt2);
			}
			break;
		case R.id.hu_xiaoxiao_huodong_juhui:
			if (hu_xiaoxiao_huodong_c4.isChecked()) {
				hu_xiaoxiao_huodong_c4.setChecked(false);
				hu_xiaoxiao_huodong_c4.setButtonDrawable(R.drawable.shouye_selt);
			} else {
				hu_xiaoxiao_huodong_c4.setChecked(true);
				hu_xiaoxiao_huodong_c4
						.setButtonDrawable(R.drawable.shouye_selt2);
			}
			break;
		case R.id.hu_xiaoxiao_huodong_c4:
			if (hu_xiaoxiao_huodong_c4.isChecked()) {
				hu_xiaoxiao_huodong_c4.setChecked(false);
				hu_xiaoxiao_huodong_c4.setButtonDrawable(R.drawable.shouye_selt);
			} else {
				hu_xiaoxiao_huodong_c4.setChecked(true);
				hu_xiaoxiao_huodong_c4
						.setButtonDrawable(R.drawable.shouye_selt2);
			}
			break;
		case R.id.hu_xiaoxiao_huodong_jiangzuo:
			if (hu_xiaoxiao_huodong_c5.isChecked()) {
				hu_xiaoxiao_huodong_c5.setChecked(false);
				hu_xiaoxiao_huodong_c5.setButtonDrawable(R.drawable.shouye_selt);
			} else {
				hu_xiaoxiao_huodong_c5.setChecked(true);
				hu_xiaoxiao_huodong_c5
						.setButtonDrawable(R.drawable.shouye_selt2);
			}
			break;
		case R.id.hu_xiaoxiao_huodong_c5:
			if (hu_xiaoxiao_huodong_c5.isChecked()) {
				hu_xiaoxiao_huodong_c5.setChecked(false);
				hu_xiaoxiao_huodong_c5.setButtonDrawable(R.drawable.shouye_selt);
			} else {
				hu_xiaoxiao_huodong_c5.setChecked(true);
				hu_xiaoxiao_huodong_c5
						.setButtonDrawable(R.drawable.shouye_selt2);
			}
			break;
		case R.id.hu_xiaoxiao_huodong_qita:
			if (hu_xiaoxiao_huodong_c6.isChecked()) {
				hu_xiaoxiao_huodong_c6.setChecked(false);
				hu_xiaoxiao_huodong_c6.setButtonDrawable(R.drawable.shouye_selt);
			} else {
				hu_xiaoxiao_huodong_c6.setChecked(true);
				hu_xiaoxiao_huodong_c6
						.setButtonDrawable(R.drawable.shouye_selt2);
			}
			break;
		case R.id.hu_xiaoxiao_huodong_c6:
			if (hu_xiaoxiao_huodong_c6.isChecked()) {
				hu_xiaoxiao_huodong_c6.setChecked(false);
				hu_xiaoxiao_huodong_c6.setButtonDrawable(R.drawable.shouye_selt);
			} else {
				hu_xiaoxiao_huodong_c6.setChecked(true);
				hu_xiaoxiao_huodong_c6
						.setButtonDrawable(R.drawable.shouye_selt2);
			}
			break;
		// The dimmed area of the type menu closes it without applying the boxes; buffer keeps its
		// old value.
		case R.id.fade:
			guanbi();
			break;
		/**
		 * 周边的按钮
		 */
		case R.id.hu_xiaoxiao_zhoubian_yanchu:
			// Distance rows map to 1, 2, 3, 4, 0 and 6 in order; the first five switch to distance
			// mode and the last back to list mode. Each row checks its radio and paints it
			// quan_03, and paints the others hu_shcool_06.
			Distance = 1;
			b_zhoubian = false;
			rb1.setChecked(true);
			rb1.setButtonDrawable(R.drawable.quan_03);
			rb2.setButtonDrawable(R.drawable.hu_shcool_06);
			rb3.setButtonDrawable(R.drawable.hu_shcool_06);
			rb4.setButtonDrawable(R.drawable.hu_shcool_06);
			rb5.setButtonDrawable(R.drawable.hu_shcool_06);
			rb6.setButtonDrawable(R.drawable.hu_shcool_06);
			break;
		case R.id.hu_xiaoxiao_zhoubian_xuanjiang:
			b_zhoubian = false;
			Distance = 2;
			rb2.setChecked(true);
			rb1.setButtonDrawable(R.drawable.hu_shcool_06);
			rb2.setButtonDrawable(R.drawable.quan_03);
			rb3.setButtonDrawable(R.drawable.hu_shcool_06);
			rb4.setButtonDrawable(R.drawable.hu_shcool_06);
			rb5.setButtonDrawable(R.drawable.hu_shcool_06);
			rb6.setButtonDrawable(R.drawable.hu_shcool_06);
			break;
		case R.id.hu_xiaoxiao_zhoubian_saishi:
			Distance = 3;
			b_zhoubian = false;
			rb3.setChecked(true);
			rb1.setButtonDrawable(R.drawable.hu_shcool_06);
			rb2.setButtonDrawable(R.drawable.hu_shcool_06);
			rb3.setButtonDrawable(R.drawable.quan_03);
			rb4.setButtonDrawable(R.drawable.hu_shcool_06);
			rb5.setButtonDrawable(R.drawable.hu_shcool_06);
			rb6.setButtonDrawable(R.drawable.hu_shcool_06);
			break;
		case R.id.hu_xiaoxiao_zhoubian_juhui:
			b_zhoubian = false;
			Distance = 4;
			rb4.setChecked(true);
			rb1.setButtonDrawable(R.drawable.hu_shcool_06);
			rb2.setButtonDrawable(R.drawable.hu_shcool_06);
			rb3.setButtonDrawable(R.drawable.hu_shcool_06);
			rb4.setButtonDrawable(R.drawable.quan_03);
			rb5.setButtonDrawable(R.drawable.hu_shcool_06);
			rb6.setButtonDrawable(R.drawable.hu_shcool_06);
			break;
		case R.id.hu_xiaoxiao_zhoubian_jiangzuo:
			b_zhoubian = false;
			Distance = 0;
			rb5.setChecked(true);
			rb1.setButtonDrawable(R.drawable.hu_shcool_06);
			rb2.setButtonDrawable(R.drawable.hu_shcool_06);
			rb3.setButtonDrawable(R.drawable.hu_shcool_06);
			rb4.setButtonDrawable(R.drawable.hu_shcool_06);
			rb5.setButtonDrawable(R.drawable.quan_03);
			rb6.setButtonDrawable(R.drawable.hu_shcool_06);
			break;
		case R.id.hu_xiaoxiao_zhoubian_qita:
			Distance = 6;
			b_zhoubian = true;
			rb6.setChecked(true);
			rb1.setButtonDrawable(R.drawable.hu_shcool_06);
			rb2.setButtonDrawable(R.drawable.hu_shcool_06);
			rb3.setButtonDrawable(R.drawable.hu_shcool_06);
			rb4.setButtonDrawable(R.drawable.hu_shcool_06);
			rb5.setButtonDrawable(R.drawable.hu_shcool_06);
			rb6.setButtonDrawable(R.drawable.quan_03);
			break;
			
//页面工具按钮
			case R.id.shetuan_search_cannal:
			// Cancel button of the search popup.
			mpop.dismiss();
			break;
		}
	}
	/**
	 * Toggles the soft keyboard from a message on hd rather than at once, so it runs after the
	 * current click handler has shown the search popup.
	 */
	private void popupInputMethodWindow() {
		hd.postDelayed(new Runnable() {
			@Override
			public void run() {
				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 0);
	}
	/**
	 * Closes whichever filter menu is open: it animates ll_pop out and the dim layer, dismisses
	 * mpopupWindow, restarts the banner and restores the top bar. showPopMenu or showPopMenu2 must
	 * have run first to set ll_pop, fade and mpopupWindow.
	 */
	private void guanbi() {
		// 弹出窗体动画
		Animation translate_out = AnimationUtils.loadAnimation(
				getApplicationContext(),
				R.anim.zhu_activity_title_animation_push_bottom_out);
		translate_out.setFillAfter(true);
		ll_pop.startAnimation(translate_out);
		Animation anim_fade_in = AnimationUtils.loadAnimation(
				getApplicationContext(),
				R.anim.zhu_activity_title_animation_fade_in);
		anim_fade_in.setFillAfter(true);
		fade.startAnimation(anim_fade_in);
		mpopupWindow.dismiss();
		if(viewFlow != null)
		viewFlow.startAutoFlowTimer();
		hu_activity_show_all_rela.setVisibility(View.VISIBLE);
		hu_activity_show_all_rela3.setVisibility(View.GONE);
	}

	/**
	 * The banner timer stops while the screen is hidden, and onStart starts it again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("onStop");
		if(viewFlow != null)
		viewFlow.stopAutoFlowTimer();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Dim layer of the current menu; each menu build replaces it.
	 */
	public ImageView fade;
	/**
	 * One popup shared by both menus; after creation only its content view changes.
	 */
	private PopupWindow mpopupWindow;

	/**
	 * Builds the type menu anew each time, wires every row and box to this activity, and plays the
	 * dim and slide-in animations. It pre-checks boxes from buffer: all six when buffer is null,
	 * otherwise only the listed codes, so "2,5," checks boxes 2 and 5. Then it shows the menu
	 * below vv.
	 */
	private void showPopMenu() {
		if(viewFlow != null)
		viewFlow.stopAutoFlowTimer();

		View view = LayoutInflater.from(this).inflate(
				R.layout.hu_xiaoxiao_huodong, null);
		fade = (ImageView) view.findViewById(R.id.fade);
		ll_pop = (LinearLayout) view.findViewById(R.id.ll_ll);

		LinearLayout yanchu = (LinearLayout) view
				.findViewById(R.id.hu_xiaoxiao_huodong_yanchu);
		LinearLayout xuanjiang = (LinearLayout) view
				.findViewById(R.id.hu_xiaoxiao_huodong_xuanjiang);
		LinearLayout saishi = (LinearLayout) view
				.findViewById(R.id.hu_xiaoxiao_huodong_saishi);
		LinearLayout juhui = (LinearLayout) view
				.findViewById(R.id.hu_xiaoxiao_huodong_juhui);
		LinearLayout jiangzuo = (LinearLayout) view
				.findViewById(R.id.hu_xiaoxiao_huodong_jiangzuo);
		LinearLayout qita = (LinearLayout) view
				.findViewById(R.id.hu_xiaoxiao_huodong_qita);
		fade.setOnClickListener(this);
		qita.setOnClickListener(this);
		yanchu.setOnClickListener(this);
		xuanjiang.setOnClickListener(this);
		saishi.setOnClickListener(this);
		juhui.setOnClickListener(this);
		jiangzuo.setOnClickListener(this);
		// 蒙版动画
		Animation anim_fade_out = AnimationUtils.loadAnimation(this,
				R.anim.zhu_activity_title_animation_fade_out);
		anim_fade_out.setFillAfter(true);
		fade.startAnimation(anim_fade_out);
		// 弹出窗体动画
		Animation translate_up = AnimationUtils.loadAnimation(
				getApplicationContext(),
				R.anim.zhu_activity_title_animation_push_bottom_in);
		anim_fade_out.setFillAfter(true);
		// The dim layer becomes visible only when the panel has finished sliding in.
		translate_up.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation arg0) {
			}

			public void onAnimationRepeat(Animation arg0) {
			}

			public void onAnimationEnd(Animation arg0) {
				fade.setVisibility(View.VISIBLE);
			}
		});
		ll_pop.startAnimation(translate_up);

		hu_xiaoxiao_huodong_c1 = (CheckBox) view
				.findViewById(R.id.hu_xiaoxiao_huodong_c1);
		hu_xiaoxiao_huodong_c2 = (CheckBox) view
				.findViewById(R.id.hu_xiaoxiao_huodong_c2);
		hu_xiaoxiao_huodong_c3 = (CheckBox) view
				.findViewById(R.id.hu_xiaoxiao_huodong_c3);
		hu_xiaoxiao_huodong_c4 = (CheckBox) view
				.findViewById(R.id.hu_xiaoxiao_huodong_c4);
		hu_xiaoxiao_huodong_c5 = (CheckBox) view
				.findViewById(R.id.hu_xiaoxiao_huodong_c5);
		hu_xiaoxiao_huodong_c6 = (CheckBox) view
				.findViewById(R.id.hu_xiaoxiao_huodong_c6);
		// Listeners are attached before the pre-check below, so any box it changes also passes
		// through onCheckedChanged, which in type mode sets b_zhoubian to true.
		hu_xiaoxiao_huodong_c1.setOnCheckedChangeListener(this);
		hu_xiaoxiao_huodong_c2.setOnCheckedChangeListener(this);
		hu_xiaoxiao_huodong_c3.setOnCheckedChangeListener(this);
		hu_xiaoxiao_huodong_c4.setOnCheckedChangeListener(this);
		hu_xiaoxiao_huodong_c5.setOnCheckedChangeListener(this);
		hu_xiaoxiao_huodong_c6.setOnCheckedChangeListener(this);
		if(buffer==null){
			hu_xiaoxiao_huodong_c1.setChecked(true);
			hu_xiaoxiao_huodong_c1.setButtonDrawable(R.drawable.shouye_selt2);
			hu_xiaoxiao_huodong_c2.setChecked(true);
			hu_xiaoxiao_huodong_c2.setButtonDrawable(R.drawable.shouye_selt2);
			hu_xiaoxiao_huodong_c3.setChecked(true);
			hu_xiaoxiao_huodong_c3.setButtonDrawable(R.drawable.shouye_selt2);
			hu_xiaoxiao_huodong_c4.setChecked(true);
			hu_xiaoxiao_huodong_c4.setButtonDrawable(R.drawable.shouye_selt2);
			hu_xiaoxiao_huodong_c5.setChecked(true);
			hu_xiaoxiao_huodong_c5.setButtonDrawable(R.drawable.shouye_selt2);
			hu_xiaoxiao_huodong_c6.setChecked(true);
			hu_xiaoxiao_huodong_c6.setButtonDrawable(R.drawable.shouye_selt2);
		}else{
			// Strips the trailing comma and splits, so "2,5," becomes "2" and "5".
			String[] sbuffer = buffer.toString().subSequence(0, buffer.toString().lastIndexOf(",")).toString().split(",");
			for(int i = 0;i<sbuffer.length;i++){
				if(sbuffer[i].equals("1")){
					hu_xiaoxiao_huodong_c1.setChecked(true);
					hu_xiaoxiao_huodong_c1.setButtonDrawable(R.drawable.shouye_selt2);
				}else if(sbuffer[i].equals("2")){
					hu_xiaoxiao_huodong_c2.setChecked(true);
					hu_xiaoxiao_huodong_c2.setButtonDrawable(R.drawable.shouye_selt2);
				}else if(sbuffer[i].equals("3")){
					hu_xiaoxiao_huodong_c3.setChecked(true);
					hu_xiaoxiao_huodong_c3.setButtonDrawable(R.drawable.shouye_selt2);
				}else if(sbuffer[i].equals("4")){
					hu_xiaoxiao_huodong_c4.setChecked(true);
					hu_xiaoxiao_huodong_c4.setButtonDrawable(R.drawable.shouye_selt2);
				}else if(sbuffer[i].equals("5")){
					hu_xiaoxiao_huodong_c5.setChecked(true);
					hu_xiaoxiao_huodong_c5.setButtonDrawable(R.drawable.shouye_selt2);
				}else if(sbuffer[i].equals("6")){
					hu_xiaoxiao_huodong_c6.setChecked(true);
					hu_xiaoxiao_huodong_c6.setButtonDrawable(R.drawable.shouye_selt2);
				}
			}
		}
		// Created on first use and kept; later calls only swap its content.
		if (mpopupWindow == null) {
			mpopupWindow = new PopupWindow(this);
			mpopupWindow.setWidth(LayoutParams.FILL_PARENT);
			mpopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mpopupWindow.setFocusable(false);
			mpopupWindow.setOutsideTouchable(false);
		}
		mpopupWindow.setContentView(view);
		mpopupWindow.showAsDropDown(vv);
		mpopupWindow.update();
	}

	/**
	 * Group of the distance menu. Its listener applies a selection at once, closes the menu and
	 * starts location.
	 */
	private RadioGroup hu_xiaoxiao_zhoubian_rg;

	/**
	 * Radios of the distance menu, assigned only in showPopMenu2; onCheckedChanged uses them while
	 * zhoubian_leixing is "周边".
	 */
	private RadioButton rb1, rb2, rb3, rb4, rb5, rb6;

	/**
	 * Builds the distance menu, saves Distance and b_zhoubian for a cancel, and marks the radio
	 * matching Distance. It then forces b_zhoubian to false while the menu is open and shows the
	 * menu below vv.
	 */
	private void showPopMenu2() {
		if(viewFlow != null)
		viewFlow.stopAutoFlowTimer();

		distanceShown = Distance;
		zhoubianShown = b_zhoubian;
		View view = LayoutInflater.from(this).inflate(
				R.layout.hu_xiaoxiao_zhoubian, null);
		hu_xiaoxiao_zhoubian_rg = (RadioGroup) view
				.findViewById(R.id.hu_xiaoxiao_zhoubian_rg);

		fade = (ImageView) view.findViewById(R.id.fade2);

		ll_pop = (LinearLayout)view.findViewById(R.id.ll_ll2);
		
		LinearLayout yanchu = (LinearLayout) view
				.findViewById(R.id.hu_xiaoxiao_zhoubian_yanchu);
		LinearLayout xuanjiang = (LinearLayout) view
				.findViewById(R.id.hu_xiaoxiao_zhoubian_xuanjiang);
		LinearLayout saishi = (LinearLayout) view
				.findViewById(R.id.hu_xiaoxiao_zhoubian_saishi);
		LinearLayout juhui = (LinearLayout) view
				.findViewById(R.id.hu_xiaoxiao_zhoubian_juhui);
		LinearLayout jiangzuo = (LinearLayout) view
				.findViewById(R.id.hu_xiaoxiao_zhoubian_jiangzuo);
		LinearLayout qita = (LinearLayout) view
				.findViewById(R.id.hu_xiaoxiao_zhoubian_qita);
		fade.setOnClickListener(this);
		qita.setOnClickListener(this);
		yanchu.setOnClickListener(this);
		xuanjiang.setOnClickListener(this);
		saishi.setOnClickListener(this);
		juhui.setOnClickListener(this);
		jiangzuo.setOnClickListener(this);
		
		// 蒙版动画
		Animation anim_fade_out = AnimationUtils.loadAnimation(this,
				R.anim.zhu_activity_title_animation_fade_out);
		anim_fade_out.setFillAfter(true);
		fade.startAnimation(anim_fade_out);
		// 弹出窗体动画
		Animation translate_up = AnimationUtils.loadAnimation(
				getApplicationContext(),
				R.anim.zhu_activity_title_animation_push_bottom_in);
		anim_fade_out.setFillAfter(true);
		translate_up.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation arg0) {
			}

			public void onAnimationRepeat(Animation arg0) {
			}

			public void onAnimationEnd(Animation arg0) {
				fade.setVisibility(View.VISIBLE);
			}
		});
		ll_pop.startAnimation(translate_up);

		rb1 = (RadioButton) view.findViewById(R.id.hu_xiaoxiao_zhoubian_c1);
		rb1.setOnCheckedChangeListener(this);
		rb2 = (RadioButton) view.findViewById(R.id.hu_xiaoxiao_zhoubian_c2);
		rb3 = (RadioButton) view.findViewById(R.id.hu_xiaoxiao_zhoubian_c3);
		rb4 = (RadioButton) view.findViewById(R.id.hu_xiaoxiao_zhoubian_c4);
		rb5 = (RadioButton) view.findViewById(R.id.hu_xiaoxiao_zhoubian_c5);
		rb6 = (RadioButton) view.findViewById(R.id.hu_xiaoxiao_zhoubian_c6);
		rb2.setOnCheckedChangeListener(this);
		rb3.setOnCheckedChangeListener(this);
		rb4.setOnCheckedChangeListener(this);
		rb5.setOnCheckedChangeListener(this);
		rb6.setOnCheckedChangeListener(this);
		hu_xiaoxiao_zhoubian_rg.setOnCheckedChangeListener(this);
		
		// Menu order is 1, 2, 3, 4, 0 and 6, so rb5 stands for distance 0 and rb6 for distance 6.
		if (Distance == 1) {
			rb1.setChecked(true);
			rb1.setButtonDrawable(R.drawable.quan_03);
		} else if (Distance == 2) {
			rb2.setChecked(true);
			rb2.setButtonDrawable(R.drawable.quan_03);
		} else if (Distance == 3) {
			rb3.setChecked(true);
			rb3.setButtonDrawable(R.drawable.quan_03);
		} else if (Distance == 4) {
			rb4.setChecked(true);
			rb4.setButtonDrawable(R.drawable.quan_03);
		} else if (Distance == 0) {
			rb5.setChecked(true);
			rb5.setButtonDrawable(R.drawable.quan_03);
		} else if (Distance == 6) {
			rb6.setChecked(true);
			rb6.setButtonDrawable(R.drawable.quan_03);
		}
		// Distance mode is forced while the menu is open; picking the last row sets it back, and
		// cancel restores the saved value.
		b_zhoubian = false;
		if (mpopupWindow == null) {
			mpopupWindow = new PopupWindow(this);
			mpopupWindow.setWidth(LayoutParams.FILL_PARENT);
			mpopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mpopupWindow.setFocusable(false);
			mpopupWindow.setOutsideTouchable(false);
		}
		// 设置显示的内容
		mpopupWindow.setContentView(view);
		// 设置显示的位置
		mpopupWindow.showAsDropDown(vv);
		// 刷新窗体
		mpopupWindow.update();
	}

	/**
	 * Hides vv once the disappear animation has ended.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == disappear) {
			vv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Parses a list-endpoint reply: pageNumb and totalPage at the top level, object.timeSort into
	 * rows and, for j==2 only, object.popSort into the banner list. j picks the target: 2 starts
	 * fresh data and list, 1 appends rows to data, and 3 collects rows into ll. Returns the banner
	 * list, not the rows; a JSONException leaves whatever was filled so far.
	 */
	private List<Map<String, Object>> jsonInput(String str, int j, boolean loadImages) {
		ll = new ArrayList<Map<String, Object>>();
		// Created on first use, so a j==1 or j==3 call can run before any fresh parse.
		if(list==null){
			list = new ArrayList<Map<String,Object>>();
		}
		if(j==2){
		data = new ArrayList<Map<String, Object>>();
		list = new ArrayList<Map<String,Object>>();
		}

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(str);

			// Both page fields arrive as strings. Only JSONException is caught below, so a
			// non-numeric value leaves as NumberFormatException.
			pageNumb = Integer.parseInt(jsonObject.getString("pageNumb"));
			totalPage = Integer.parseInt(jsonObject.getString("totalPage"));

			// An explicit JSON null for object satisfies equals(null), so the lists stay empty; a
			// missing key makes get throw into the catch.
			if (jsonObject.get("object") != null
					&& !jsonObject.get("object").equals(null)) {
				JSONObject oo = jsonObject.getJSONObject("object");
				JSONArray timeSort = oo.getJSONArray("timeSort");

				JSONArray jsonArray = oo.getJSONArray("popSort");

				if(j==2){
					for (int i = 0; i < jsonArray.length(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						JSONObject obj = jsonArray.getJSONObject(i);
						map.put("id", obj.getString("id"));
						map.put("title", obj.getString("title"));
						
						// With a network, each banner image is fetched into the map and saved as
						// b_<index>.png under XiaoXiaoNote.BAO. Exceptions are caught, so the
						// entry is still added without a saved file.
						if(loadImages){
							try {
								Bitmap b;
								b = XiaoXiaoUtil.getHttpBitmap("http://www.campus-events.example/"
										+ obj.getString("img"));
								map.put("bitmap", b);
								
								File f = new File(XiaoXiaoNote.BAO, "b_" + i +".png");
								file = new FileOutputStream(f);
								b.compress(Bitmap.CompressFormat.PNG, 100, file);
							} catch (Exception e) {
								e.printStackTrace();
								
							} finally {
								if(file!=null){
									try {
										file.flush();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								if(file!=null){
									try {
										file.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								
								
							}
							
							
						}

						map.put("type", obj.getString("type"));
						if(j==2){
						list.add(map);
						}
					}
				}
				// Each row carries id, title, thumbnail uri, priseNum as join, startTime, type,
				// commentNums and a day label i.
				for (int i = 0; i < timeSort.length(); i++) {
					JSONObject jso = timeSort.getJSONObject(i);
					Map<String, Object> m = new HashMap<String, Object>();
					m.put("id", jso.getString("id"));
					m.put("title", jso.getString("title"));
					m.put("uri", "http://www.campus-events.example/"
							+ jso.getString("imgth"));
					m.put("join", jso.getString("priseNum"));
					m.put("startTime", jso.getString("startTime"));
					m.put("type", jso.getString("type"));
					m.put("commentNums", jso.getString("commentNums"));
					String st = XiaoXiaoUtil.returDateSize(jso
							.getString("startTime"));

					// Day label: DataSize2 results 1 and 2 both give 今天. For 0, the label is 明天
					// when the date equals returnDate(1), and otherwise the weekday, the hu_kongge
					// string and the date text after 年. Any other result leaves i unset.
					int ij = XiaoXiaoUtil.DataSize2(
							XiaoXiaoUtil.returDateSize3(jso
									.getString("startTime")), XiaoXiaoUtil
									.returnDate(0));
					if (ij == 1) {

						m.put("i", "今天");
					} else if (ij == 2) {
						m.put("i", "今天");
					} else if (ij == 0) {
						if (st.equals(XiaoXiaoUtil.returnDate(1))) {
							System.out.println("明天");
							m.put("i", "明天");
						} else {
							m.put("i",
									XiaoXiaoUtil.RetunZhou(jso.getString("startTime"))
											+ getResources().getString(R.string.hu_kongge)
											+ st.substring(st.indexOf("年") + 1));
							
							System.out.println(st.substring(st.indexOf("年") + 1));
						}
					}

					if (j == 1 || j == 2) {
						data.add(m);
					}
					if(j==3){
						ll.add(m);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Parses a periphery reply. When XiaoXiaoUtil.jsonInput reports "true", it reads
	 * object.pageNumber and totalPage and turns object.list into rows as jsonInput does. It never
	 * fills the banner list, so a fresh j==2 parse leaves list empty, and message 1 then hides the
	 * banner.
	 */
	private List<Map<String, Object>> jsonInput2(String str, int j) {
		ll = new ArrayList<Map<String, Object>>();
		if(j==2){
		data = new ArrayList<Map<String, Object>>();
		list = new ArrayList<Map<String,Object>>();
		}
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(str);
			System.out.println(str + "======");
			if (XiaoXiaoUtil.jsonInput(str).equals("true")) {
				JSONObject jsonObject2 = jsonObject.getJSONObject("object");
				// org.json get throws on a missing key, so this check either passes or throws into
				// the catch.
				if (jsonObject2.get("pageNumber") != null) {

					pageNumb = Integer.parseInt(jsonObject2
							.getString("pageNumber"));
					totalPage = Integer.parseInt(jsonObject2
							.getString("totalPage"));
					JSONArray timeSort = jsonObject2.getJSONArray("list");

					for (int i = 0; i < timeSort.length(); i++) {
						JSONObject jso = timeSort.getJSONObject(i);
						Map<String, Object> m = new HashMap<String, Object>();
						m.put("id", jso.getString("id"));
						m.put("title", jso.getString("title"));
						m.put("uri", "http://www.campus-events.example/"
								+ jso.getString("imgth"));
						m.put("join", jso.getString("priseNum"));
						m.put("startTime", jso.getString("startTime"));
						m.put("type", jso.getString("type"));
						m.put("commentNums", jso.getString("commentNums"));
						String st = XiaoXiaoUtil.returDateSize(jso.getString("startTime"));

						int ij = XiaoXiaoUtil.DataSize2(XiaoXiaoUtil.returDateSize3(jso.getString("startTime")),
										XiaoXiaoUtil.returnDate(0));
						if (ij == 1) {

							m.put("i", "今天");
						} else if (ij == 2) {
							m.put("i", "今天");
						} else if (ij == 0) {
							if (st.equals(XiaoXiaoUtil.returnDate(1))) {
								System.out.println("明天");
								m.put("i", "明天");
							} else {
								m.put("i",
										XiaoXiaoUtil.RetunZhou(jso.getString("startTime"))
												+ getResources().getString(R.string.hu_kongge)
												+ st.substring(st.indexOf("年") + 1));
								System.out.println(st.substring(st
										.indexOf("年") + 1));
							}
						}

						if (j == 1 || j == 2) {
							data.add(m);
						}
						if(j==3){
							ll.add(m);
						}
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	protected void onStart() {
		super.onStart();

		if(viewFlow != null)
		viewFlow.startAutoFlowTimer();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			// 判断是否在两秒之内连续点击返回键，是则退出，否则不退出
			if (System.currentTimeMillis() - exitTime <= 2000) {
				for (int i = 0; i < XiaoXiaoUtil.list_close.size(); i++) {
					if (XiaoXiaoUtil.list_close.get(i) != null) {
						XiaoXiaoUtil.list_close.get(i).finish();
					}
				}
				finish();
			} else {
				XiaoXiaoUtil.showToast(getApplicationContext(), "再按一次退出程序", 500);
				exitTime = System.currentTimeMillis();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sent as the distance parameter. The menu rows map to 1, 2, 3, 4, 0 and 6, and every menu
	 * handler pairs 6 with b_zhoubian true.
	 */
	private int Distance = 6;

	private long exitTime = 0;

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		if (zhoubian_leixing.equals("周边")) {
			b_zhoubian = false;
			rb1.setButtonDrawable(R.drawable.hu_shcool_06);
			rb2.setButtonDrawable(R.drawable.hu_shcool_06);
			rb3.setButtonDrawable(R.drawable.hu_shcool_06);
			rb4.setButtonDrawable(R.drawable.hu_shcool_06);
			rb5.setButtonDrawable(R.drawable.hu_shcool_06);
			rb6.setButtonDrawable(R.drawable.hu_shcool_06);
			if (arg0.getId() == R.id.hu_xiaoxiao_zhoubian_c1) {
				Distance = 1;
			} else if (arg0.getId() == R.id.hu_xiaoxiao_zhoubian_c2) {
				Distance = 2;
			} else if (arg0.getId() == R.id.hu_xiaoxiao_zhoubian_c3) {
				Distance = 3;
			} else if (arg0.getId() == R.id.hu_xiaoxiao_zhoubian_c4) {
				Distance = 4;
			} else if (arg0.getId() == R.id.hu_xiaoxiao_zhoubian_c5) {
				Distance = 0;
			} else if (arg0.getId() == R.id.hu_xiaoxiao_zhoubian_c6) {
				b_zhoubian = true;
				Distance = 6;
			}

			// CompoundButton ignores a setChecked to the state it already has, so this does not
			// fire the listener again.
			arg0.setChecked(arg1);
			if (arg1) {
				arg0.setButtonDrawable(R.drawable.quan_03);

			} else {
				arg0.setButtonDrawable(R.drawable.hu_shcool_06);
			}

		} else {

			b_zhoubian = true;

			arg0.setChecked(arg1);
			if (arg1) {
				arg0.setButtonDrawable(R.drawable.shouye_selt2);
			} else {
				arg0.setButtonDrawable(R.drawable.shouye_selt);
			}

		}

	}

	/**
	 * True selects the list endpoint and jsonInput, false the periphery endpoint and jsonInput2.
	 * Static, so every instance shares it, and reply callbacks read it only when the reply
	 * arrives.
	 */
	private static boolean b_zhoubian = true;
	// the list shown before the distance popup opened, back again on 取消 or the dimmed area
	private int distanceShown;
	private boolean zhoubianShown;

	@Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {
		b_zhoubian = false;

		if (arg1 == rb1.getId()) {
			Distance = 1;
		} else if (arg1 == rb2.getId()) {
			Distance = 2;
		} else if (arg1 == rb3.getId()) {
			Distance = 3;
		} else if (arg1 == rb4.getId()) {
			Distance = 4;
		} else if (arg1 == rb5.getId()) {
			Distance = 0;
		} else if (arg1 == rb6.getId()) {
			Distance = 6;
			b_zhoubian = true;
		}
		guanbi();
		mLocClient.start();
	}
	
	
	@Override
	public void onSwitched(View view, int position) {
		if (list.size() == 1) {
			title_image.setImageResource(R.drawable.shouye10_14);
			if (list.get(0) != null) {
				title_name.setText(list.get(0).get("title").toString());
			}
		}else if (list.size() == 2) {
			if(position%2==0){
				title_image.setImageResource(R.drawable.shouye102_14);
				if (list.get(0) != null) {
					title_name.setText(list.get(0).get("title").toString());
				}
			}else if(position%2==1||position%2==-1){
				title_image.setImageResource(R.drawable.shouye103_14);
				if (list.size() > 1) {
					title_name.setText(list.get(1).get("title").toString());
				}
			}
		}else if (list.size() == 3) {
			if(position%3==0){
				title_image.setImageResource(R.drawable.sj);
				if (list.get(0) != null) {
					title_name.setText(list.get(0).get("title").toString());
				}
			}else if(position%3==1||position%3==-1){
				title_image.setImageResource(R.drawable.shouye2_03);
				if (list.size() > 1) {
					title_name.setText(list.get(1).get("title").toString());
				}
			}else if(position%3==2||position%3==-2){
				title_image.setImageResource(R.drawable.shouye3_03);
				if (list.size() > 2) {
					title_name.setText(list.get(2).get("title").toString());
				}
			}
		}else if (list.size() == 4) {
			if (position % 4 == 0) {
				title_image.setImageResource(R.drawable.shouye_39);
				if (list.get(0) != null) {
					title_name.setText(list.get(0).get("title").toString());
				}
			} else if (position % 4 == 1 || position % 4 == -1) {
				title_image.setImageResource(R.drawable.shouye_38);
				if (list.size() > 1) {
					title_name.setText(list.get(1).get("title").toString());
				}
			} else if (position % 4 == 2 || position % 4 == -2) {
				title_image.setImageResource(R.drawable.shouye_37);
				if (list.size() > 2) {
					title_name.setText(list.get(2).get("title").toString());
				}
			} else if (position % 4 == 3 || position % 4 == -3) {
				title_image.setImageResource(R.drawable.shouye_36);
				if (list.size() > 3) {
					title_name.setText(list.get(3).get("title").toString());
				}
			}
		}else if (list.size() == 5) {
			if (position % 5 == 0) {
				title_image.setImageResource(R.drawable.shouye_21);
				if (list.get(0) != null) {
					title_name.setText(list.get(0).get("title").toString());
				}
			} else if (position % 5 == 1 || position % 5 == -1) {
				title_image.setImageResource(R.drawable.shouye_23);
				if (list.size() > 1) {
					title_name.setText(list.get(1).get("title").toString());
				}
			} else if (position % 5 == 2 || position % 5 == -2) {
				title_image.setImageResource(R.drawable.shouye_25);
				if (list.size() > 2) {
					title_name.setText(list.get(2).get("title").toString());
				}
			} else if (position % 5 == 3 || position % 5 == -3) {
				title_image.setImageResource(R.drawable.shouye4_031);
				if (list.size() > 3) {
					title_name.setText(list.get(3).get("title").toString());
				}
			} else if (position % 5 == 4 || position % 5 == -4) {
				title_image.setImageResource(R.drawable.shouye5_031);
				if (list.size() > 4) {
					title_name.setText(list.get(4).get("title").toString());
				}
			}
		}
	}

	
	/**
	 * Set back to true whenever a load-more ends, fails or is skipped.
	 */
	private boolean b_t = true;
	/**
	 * All reply handling goes through here by arg1. 1 rebuilds headers and the adapter, 2 and 3
	 * report a network error (3 also reloads the cache), 4 a failed load, 5 appends lt to data, 6
	 * shows an appended page, 7 the end of pages, and 211 and 212 search results. Created with the
	 * activity, so these view changes run on the thread that built it.
	 */
	Handler hd = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {

			if (msg.arg1 == 1) {
				// Old headers are removed before new ones are added, otherwise each reload would
				// stack another copy.
				if(v2 != null){
					lv.removeHeaderView(v2);
					lv.removeHeaderView(vv2);
				}

				if (v3 != null) {
					lv.removeHeaderView(v3);
				}
				v2 = getLayoutInflater().inflate(R.layout.hu_linearlayout, null);
				vv2 = getLayoutInflater()
						.inflate(R.layout.hu_tabactivity1_title, null);
				title_image = (ImageView) vv2
						.findViewById(R.id.hu_tabactivity1_title_img);
				title_name = (TextView) vv2
						.findViewById(R.id.hu_tabactivity1_title_name);
				
				// The search header always comes first; the banner and its caption follow only
				// when the banner list has entries.
				v3 = getLayoutInflater().inflate(R.layout.hu_shouye_sousuo, null);
				v3.setOnClickListener(HuTabActivity1.this);
				lv.addHeaderView(v3);
				
				// An empty banner list hides both banner views and clears viewFlow, which every
				// timer call checks for null.
				if(list.size() == 0){
					v2.setVisibility(View.GONE);
					vv2.setVisibility(View.GONE);
					viewFlow = null;
				}else{
					viewFlowAdapter = new ViewFlowAdapter(HuTabActivity1.this, list);
					v2.setVisibility(View.VISIBLE);
					vv2.setVisibility(View.VISIBLE);
					lv.addHeaderView(v2);
					lv.addHeaderView(vv2);
					viewFlow = (ViewFlow) v2
							.findViewById(R.id.viewflow);
					viewFlow.setAdapter(viewFlowAdapter);
					// The side buffer equals the banner count, the time span is 2000, and the
					// banner starts from the first entry.
					viewFlow.setmSideBuffer(list.size());
					viewFlow.setTimeSpan(2000);
					viewFlow.setSelection(0);
					viewFlow.stopAutoFlowTimer();
					viewFlow.startAutoFlowTimer();
					viewFlow.setOnViewSwitchListener(HuTabActivity1.this);
					viewFlow.setSelection(0);
				}
				onLoad();
				lts = data;
				lv.setVisibility(View.VISIBLE);
				hu_tan1_ceshi.setVisibility(View.GONE);
				// A new adapter on each full load, set after the headers; older ListView versions
				// reject addHeaderView once an adapter is set.
				adapter = new CustomAdapter(HuTabActivity1.this, lts);
				lv.setAdapter(adapter);
				lv.setOnScrollListener(adapter);
				// With no rows the list hides and the hu_tab1_tv_no view shows instead.
				if(lts.size()==0){
					lv.setVisibility(View.GONE);
					hu_tab1_tv_no.setVisibility(View.VISIBLE);
				}else {
					lv.setVisibility(View.VISIBLE);
					hu_tab1_tv_no.setVisibility(View.GONE);
				}
				// Re-enables pull-to-refresh.
				b_x = true;
			} else if (msg.arg1 == 2) {
				XiaoXiaoUtil.showToast(HuTabActivity1.this, "网络错误", 500);
				if(viewFlow != null)
				viewFlow.startAutoFlowTimer();
			} else if (msg.arg1 == 3) {
				XiaoXiaoUtil.showToast(HuTabActivity1.this, "网络错误", 500);
				// First load failed: falls back to the cached reply, parsed without images, and
				// comes back here as message 1. Without storage or a cache file only the toast
				// appears.
				if (XiaoXiaoUtil.SdCaredF()) {  
		            
					File file = XiaoXiaoNote.HUANCUN;  
					//判断文件是否存在
		            if (file.exists()) {  
		            	try {
							//开启文件输入流
		            		fis = new FileInputStream(file);
							//获取长度
							int len = fis.available();
							//缓存
							byte [] buffer = new byte[len];
							//读取到buffer中
							fis.read(buffer);
							String res = EncodingUtils.getString(buffer, "UTF-8");
							lt = jsonInput(res, 2, false);
							Message msg2 = new Message();
							msg2.arg1 = 1;
							hd.sendMessage(msg2);
						}catch (Exception e) {
							e.printStackTrace();
						}finally {
							if(fis!=null) {
								try {
									fis.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}

		            }

		        }

			}

			// Failure: re-enables refresh, clears the load-more params and cancels any queued
			// load-more.
			if (msg.arg1 == 4) {
				b_x = true;
				XiaoXiaoUtil.showToast(HuTabActivity1.this, "加载失败", 500);
				xiala = 0;
				onLoad();
				params = null;
				b_t = true;
				if(rb != null)
				mHandler.removeCallbacks(rb);
			}
			if (msg.arg1 == 5) {
				data.addAll(lt);
			}

			// The page was appended into the same data list handed to the adapter in message 1, so
			// notifying is enough.
			if (msg.arg1 == 6) {
				lts = data;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});

				if(rb != null)
				mHandler.removeCallbacks(rb);
				onLoad();
				xiala = 0;
				params = null;
				b_t = true;
			} else if (msg.arg1 == 211) {
				// Search reply: state true swaps souSuo for object and gives the result list a new
				// adapter; otherwise the server's msg is toasted.
				CommonJSONParser cp = new CommonJSONParser();
				Map<String, Object> map = cp.parse((msg.obj.toString()));
				if (map.get("state").equals(true)) {
					souSuo = (List<Map<String, Object>>) map.get("object");
					adapter2 = new HuHuoDongSouSuoAdapter(HuTabActivity1.this,
							souSuo, 1);
					pop_listview.setAdapter(adapter2);
				} else {
					XiaoXiaoUtil.showToast(HuTabActivity1.this, "" + map.get("msg"),
							500);
				}

			} else if (msg.arg1 == 212) {
				XiaoXiaoUtil.showToast(HuTabActivity1.this, "搜索失败", 500);
			}
			// Runs for every message, so any reply ends the pull animations; the progress dialog
			// is dismissed the same way at the end.
			onLoad();
			if(msg.arg1 == 7){
				XiaoXiaoUtil.showToast(HuTabActivity1.this, "下面没有啦!", 500);
				if(rb != null)
				mHandler.removeCallbacks(rb);
			}
			
			if(pd!=null){
				pd.dismiss();
			}
		}
	};
	/**
	 * Load-more request of list mode; set to null when that load ends or fails.
	 */
	private ArrayList<NameValuePair> params;

	/**
	 * Coordinates from the last location broadcast, reused by refresh, load-more and the type
	 * confirm.
	 */
	private String jin, wei;

	private ViewFlowAdapter viewFlowAdapter;

	/**
	 * Reloads from scratch through init and then clears the type filter. init sends fixed type
	 * codes, so clearing afterwards still affects only later requests.
	 */
	class MyBro extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			init();
			buffer = null;
			
		}
	}
	private ViewFlow viewFlow;
	private ImageView title_image;
	private TextView title_name;
	EditText mshetuan_search_edit;
	private ListView pop_listview;
	private Button cannal;
	/**
	 * Current search results; both the result adapter and the result click read it.
	 */
	private List<Map<String, Object>> souSuo;
	private HuHuoDongSouSuoAdapter adapter2;
	private PopupWindow mpop;
	private RelativeLayout hu_sousuo_msearch_1;
	private InputMethodManager imm;
	private View hu_sousuo_view;
	/**
	 * Cursor range read on each edit for the length limit.
	 */
	private int editstart;
	private int editend;
	/**
	 * Banner entries from popSort with id, title, an optional bitmap and type; the banner adapter
	 * and onSwitched read it.
	 */
	private ArrayList<Map<String, Object>> list;
	class MyBroadcastReceiverJin5 extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
            // mData holds two values: j is the text between the first : and the #, and w is the
            // text after the last :. For "a: 12.5 # b: 7.25", j is 12.5 and w is 7.25. Without a #
            // the first substring call throws.
            String s = intent.getStringExtra("mData");
            String j = s.substring(s.indexOf(":") + 1,s.indexOf("#")).trim();
            String w = s.substring(s.lastIndexOf(":") + 1).trim();
            
            // Location is one-shot: the client stops as soon as coordinates arrive, and a new
            // progress dialog replaces the location one.
            mLocClient.stop();
            if(pd!=null){
            	pd.dismiss();
            }
			pd = new ProgressDialog(HuTabActivity1.this);   
			pd.setCancelable(false);
			pd.setTitle("获取活动中..");
			pd.show();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("distance", Distance + ""));
			params.add(new BasicNameValuePair("coordinate", j+","+w));
			params.add(new BasicNameValuePair("pageNum", 1 + ""));
			params.add(new BasicNameValuePair("pageSize", 10 + ""));
			String ss = "";
			if (buffer == null) {
				ss = "1,2,3,4,5,6";
				params.add(new BasicNameValuePair("type", ss));
			} else {
				ss = buffer.toString().substring(0, buffer.toString().lastIndexOf(","));
				params.add(new BasicNameValuePair("type", ss));
			}

			params.add(new BasicNameValuePair("sign", XiaoXiaoUtil
					.MD5_SHA("SIGN_SALT" + "coordinate=" + j+","+w
							+ "&distance=" + Distance + "&pageNum=" + 1
							+ "&pageSize=" + 10 + "&type="
							+ ss + "SIGN_SALT")));
			// Always queries the periphery endpoint for page 1 with the current Distance and type
			// filter; a failure posts message 2.
			XiaoXiaoUtil.doPost(
					"http://www.campus-events.example/eventsTer/periphery", params,
					new XiaoXiaoUtil.RequestListener() {
						@Override
						public void onSuccess(String result) {
							System.out.println(result+"=====");
							if (b_zhoubian) {
								lt = jsonInput(result, 2,
										XiaoXiaoUtil.checkNet(HuTabActivity1.this));
							} else {
								lt = jsonInput2(result, 2);
							}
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
            // Stored only after the request is sent; that request used the local values, and later
            // refreshes use these.
            jin = j;
            wei = w;
		}
		
	}
	/**
	 * 初始化view
	 */
	private void inflaterViews() {
		// Builds the full-screen search popup once. Typing drives afterTextChanged, and tapping a
		// result opens its detail screen.
		hu_sousuo_view = getLayoutInflater().inflate(
				R.layout.show_search_result, null);
		hu_sousuo_msearch_1 = (RelativeLayout) hu_sousuo_view
				.findViewById(R.id.search_1);
		cannal = (Button) hu_sousuo_view.findViewById(R.id.shetuan_search_cannal);
		mshetuan_search_edit = (EditText) hu_sousuo_view
				.findViewById(R.id.shetuan_search_edit);
		mshetuan_search_edit.addTextChangedListener(this);
		cannal.setOnClickListener(this);
		pop_listview = (ListView) hu_sousuo_view
				.findViewById(R.id.shetuan_search_listview);
		// The result list has no headers, so the position indexes souSuo directly.
		pop_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				 onLoad();
				 
				 Intent it12 = new Intent(HuTabActivity1.this, ZhuDetailedInfoActivity.class);
					
					it12.putExtra("id", souSuo.get(arg2).get("id").toString());
					startActivity(it12);
				
			}});
		pop_listview.setDivider(null);
		// Focusable, so the search field inside it can take keyboard input.
		mpop = new PopupWindow(hu_sousuo_view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		mpop.setOutsideTouchable(true);
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		SharedPreferences sp = getSharedPreferences("wo",
				Context.MODE_PRIVATE);
		editstart = mshetuan_search_edit.getSelectionStart();
		editend = mshetuan_search_edit.getSelectionEnd();

		if (mshetuan_search_edit.length() > 13) {
			XiaoXiaoUtil.showToast(HuTabActivity1.this, "输入超出!!", 500);
			s.delete(editstart - 1, editend);
			int tempSelection = editstart;
			// setText runs this watcher again with the shortened text before the outer call goes
			// on.
			mshetuan_search_edit.setText(s);
			mshetuan_search_edit.setSelection(tempSelection);
		}
		String key_search = s.toString();
		if (key_search != null && !"".equals(key_search)) {
			 List<NameValuePair> search_list = new ArrayList<NameValuePair>();
			 search_list.add(new BasicNameValuePair("userId", sp.getString("id", "0")));
			 search_list.add(new BasicNameValuePair("key", key_search));
			 search_list.add(new BasicNameValuePair("sign", XiaoXiaoUtil
						.MD5_SHA("SIGN_SALT" + "key="
								+ key_search + "&userId="
								+ sp.getString("id", "0") + "SIGN_SALT")));
			 XiaoXiaoUtil.doPost("http://www.campus-events.example/eventsTer/search", search_list, new XiaoXiaoUtil.RequestListener() {

					@Override
					public void onSuccess(String result) {
						Message search_result_cg = new Message();
						search_result_cg.arg1 = 211;
						search_result_cg.obj = result;
						hd.sendMessage(search_result_cg);
						System.out.println(result+"搜索返回");
					}

					@Override
					public void onError(String printMe) {
						Message search_result_cw = new Message();
						search_result_cw.arg1 = 212;
						hd.sendMessage(search_result_cw);
					}
				});
		}else {//如果搜索词为空的时候
			// souSuo is only non-empty after a search reply has created adapter2, so the notify
			// always has an adapter.
			if(souSuo.size()!=0) {
				souSuo.clear();
				adapter2.notifyDataSetChanged();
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
}
