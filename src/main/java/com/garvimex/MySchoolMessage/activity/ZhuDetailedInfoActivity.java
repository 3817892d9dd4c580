/*
 * Shows one event, with its details, counters, images and recent participants, and lets the user
 * like, collect, join, sign in, share, comment and list participants. onCreate shows a loading
 * dialog and starts two requests at once: the event detail and the first page of participant
 * avatars. All network callbacks report through Messages to handler, whose arg1 selects the UI
 * update. Like, collect, join and sign-in replies go through JieGuo and carry the new flags and
 * counts. handler merges them into the isPrise/priseNum style fields, which setZhuangTai renders.
 * Joining requires a logged-in user with a real name and telephone; if either is missing,
 * HuWanShanZiLiaoActivity is opened first and the join is retried in onActivityResult.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.adapter.HuXiangQingAdapter;
import com.garvimex.MySchoolMessage.adapter.ZhuDetailedInfoCampusImagesAdatper;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情页：详情、点赞、收藏、参加、签到、分享、图片、参与人员、评论
 */
public class ZhuDetailedInfoActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Request code for HuWanShanZiLiaoActivity; onActivityResult only retries a join for this
	 * code.
	 */
	private static final int WANSHAN = 1;// 参加前填写真实姓名和手机号
	private String eventId;
	private ProgressDialog pd;
	private TextView zhu_detailed_info_title, zhu_detailed_info_type,
			zhu_detailed_info_time, zhu_detailed_info_place,
			zhu_detailed_info_sponsor, zhu_detailed_info_content,
			zhu_detailed_info_zan, zhu_detailed_info_shoucang,
			zhu_detailed_info_canjia, zhu_detailed_info_qiandao,
			zhu_detailed_info_pinglun, zhu_detailed_info_fenxiang,
			zhu_detailed_info_canyu;
	private GridView zhu_detailed_info_images, zhu_detailed_info_touxiang;
	/**
	 * Starts empty and is replaced by setData; the image click listener indexes this same array,
	 * so positions match the grid adapter built from it.
	 */
	private String[] images = new String[0];
	/**
	 * Current user's state and the counters on the action buttons, filled by setData and updated
	 * by handler code 4.
	 */
	private boolean isPrise, isCollect, isJoin, isSign;
	private int priseNum, collectNum, volunteer, signNum, commentNums;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:// 活动详情
				setData((Map<String, Object>) msg.obj);
				break;
			case 2:
				XiaoXiaoUtil.showToast(ZhuDetailedInfoActivity.this, "网络错误", 500);
				break;
			case 3:// 近期参与人员头像
				zhu_detailed_info_touxiang.setAdapter(new HuXiangQingAdapter(
						ZhuDetailedInfoActivity.this,
						(List<Map<String, String>>) msg.obj));
				break;
			case 4:// 赞、收藏、参加、签到的结果
				JSONObject object = (JSONObject) msg.obj;
				// Each value uses the current field as default, so a reply without a key keeps the
				// old value; e.g. {"isPrise":true,"priseNum":5} changes only the like state and
				// count.
				isPrise = object.optBoolean("isPrise", isPrise);
				isCollect = object.optBoolean("isCollect", isCollect);
				isJoin = object.optBoolean("isJoin", isJoin);
				isSign = object.optBoolean("isSign", isSign);
				priseNum = object.optInt("priseNum", priseNum);
				collectNum = object.optInt("collectNum", collectNum);
				volunteer = object.optInt("volunteer", volunteer);
				signNum = object.optInt("signNum", signNum);
				setZhuangTai();
				// Code 4 carries the server's message in the Message's data Bundle, not in obj, so
				// it can travel with the JSON object.
				if (!msg.getData().getString("msg", "").equals(""))
					XiaoXiaoUtil.showToast(ZhuDetailedInfoActivity.this,
							msg.getData().getString("msg"), 500);
				// Refreshes the avatar grid, because joining or signing in may change who appears
				// among recent participants.
				huoQuCanYu();
				break;
			case 5:// 分享
				Intent it = new Intent(Intent.ACTION_SEND);
				it.setType("text/plain");
				it.putExtra(Intent.EXTRA_SUBJECT, zhu_detailed_info_title.getText().toString());
				it.putExtra(Intent.EXTRA_TEXT, msg.obj.toString());
				startActivity(Intent.createChooser(it, "分享到"));
				break;
			case 6:// 服务器返回失败
				XiaoXiaoUtil.showToast(ZhuDetailedInfoActivity.this,
						msg.obj.toString(), 500);
				break;
			}
			// Code 3 leaves the dialog alone because the avatar request runs alongside the detail
			// request in onCreate and after each action; dismissing on it could hide the dialog
			// before the main result arrives.
			if (pd != null && msg.arg1 != 3)
				pd.dismiss();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhu_detailed_info);
		XiaoXiaoUtil.list_close.add(this);
		// Appended to the detail and action URLs and sent as eventId in the other requests.
		eventId = getIntent().getStringExtra("id");
		initViews();
		pd = new ProgressDialog(this);
		pd.setTitle("加载中...");
		pd.setCancelable(false);
		pd.show();
		huoQuXiangQing();
		huoQuCanYu();
	}

	private void initViews() {
		findViewById(R.id.zhu_detailed_info_back).setOnClickListener(this);
		zhu_detailed_info_title = (TextView) findViewById(R.id.zhu_detailed_info_title);
		zhu_detailed_info_type = (TextView) findViewById(R.id.zhu_detailed_info_type);
		zhu_detailed_info_time = (TextView) findViewById(R.id.zhu_detailed_info_time);
		zhu_detailed_info_place = (TextView) findViewById(R.id.zhu_detailed_info_place);
		zhu_detailed_info_sponsor = (TextView) findViewById(R.id.zhu_detailed_info_sponsor);
		zhu_detailed_info_content = (TextView) findViewById(R.id.zhu_detailed_info_content);
		zhu_detailed_info_zan = (TextView) findViewById(R.id.zhu_detailed_info_zan);
		zhu_detailed_info_shoucang = (TextView) findViewById(R.id.zhu_detailed_info_shoucang);
		zhu_detailed_info_canjia = (TextView) findViewById(R.id.zhu_detailed_info_canjia);
		zhu_detailed_info_qiandao = (TextView) findViewById(R.id.zhu_detailed_info_qiandao);
		zhu_detailed_info_pinglun = (TextView) findViewById(R.id.zhu_detailed_info_pinglun);
		zhu_detailed_info_fenxiang = (TextView) findViewById(R.id.zhu_detailed_info_fenxiang);
		zhu_detailed_info_canyu = (TextView) findViewById(R.id.zhu_detailed_info_canyu);
		zhu_detailed_info_images = (GridView) findViewById(R.id.zhu_detailed_info_images);
		zhu_detailed_info_touxiang = (GridView) findViewById(R.id.zhu_detailed_info_touxiang);
		zhu_detailed_info_zan.setOnClickListener(this);
		zhu_detailed_info_shoucang.setOnClickListener(this);
		zhu_detailed_info_canjia.setOnClickListener(this);
		zhu_detailed_info_qiandao.setOnClickListener(this);
		zhu_detailed_info_pinglun.setOnClickListener(this);
		zhu_detailed_info_fenxiang.setOnClickListener(this);
		zhu_detailed_info_canyu.setOnClickListener(this);
		// 点击图片查看大图
		zhu_detailed_info_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(ZhuDetailedInfoActivity.this, ImageViewShowActivity.class);
				intent.putExtra("path", images[arg2]);
				startActivity(intent);
			}
		});
		// 点击头像查看参与人员
		zhu_detailed_info_touxiang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				onClick(zhu_detailed_info_canyu);
			}
		});
	}

	private String userId() {
		SharedPreferences sp = getSharedPreferences("wo", MODE_PRIVATE);
		// "0" is the default when no one has logged in; weiDengLu also treats an empty id as
		// logged out.
		return sp.getString("id", "0");
	}

	private boolean weiDengLu() {
		return userId().equals("0") || userId().equals("");
	}

	/**
	 * 获取活动详情
	 */
	private void huoQuXiangQing() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId()));
		// The event id is part of the URL; a reply whose object lacks a required field makes
		// jsonInput return null, shown as code 6.
		XiaoXiaoUtil.doPost(XiaoXiaoNote.HUODONGXIANGQING + eventId, params,
				new XiaoXiaoUtil.RequestListener() {
					@Override
					public void onSuccess(String result) {
						Message msg = new Message();
						Map<String, Object> map = jsonInput(result);
						if (map != null) {
							msg.arg1 = 1;
							msg.obj = map;
						} else {
							msg.arg1 = 6;
							msg.obj = "没有该活动";
						}
						handler.sendMessage(msg);
					}

					@Override
					public void onError(String printMe) {
						Message msg = new Message();
						msg.arg1 = 2;
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * 获取近期参与人员的头像
	 */
	private void huoQuCanYu() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId()));
		params.add(new BasicNameValuePair("eventId", eventId));
		// Page 1 with size 6 asks for only the first six participants for the preview grid.
		params.add(new BasicNameValuePair("pageNum", "1"));
		params.add(new BasicNameValuePair("pageSize", "6"));
		XiaoXiaoUtil.doPost(XiaoXiaoNote.CANYURENYUAN, params,
				new XiaoXiaoUtil.RequestListener() {
					@Override
					public void onSuccess(String result) {
						List<Map<String, String>> list = new ArrayList<Map<String, String>>();
						try {
							JSONArray array = new JSONObject(result).getJSONArray("object");
							for (int i = 0; i < array.length(); i++) {
								Map<String, String> map = new HashMap<String, String>();
								String avatar = array.getJSONObject(i).getString("avatar");
								// Absolute avatar URLs are kept; a relative one such as "u/1.png"
								// gets the logo base prefixed.
								map.put("avatar", avatar.contains("http") ? avatar
										: XiaoXiaoNote.ZHU_REMENSHETUANLIEBIAO_LOGO + avatar);
								list.add(map);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Message msg = new Message();
						msg.arg1 = 3;
						msg.obj = list;
						handler.sendMessage(msg);
					}

					@Override
					public void onError(String printMe) {
					}
				});
	}

	/**
	 * 赞(prise)、收藏(collect)、参加(join)，已做过的再点一次为取消
	 */
	private void dongZuo(String action, boolean cancel) {
		// cancel comes from the current flag in onClick, so pressing like on an already liked
		// event sends action=prise with cancel=true.
		pd.show();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId()));
		params.add(new BasicNameValuePair("action", action));
		if (cancel)
			params.add(new BasicNameValuePair("cancel", "true"));
		XiaoXiaoUtil.doPost(XiaoXiaoNote.ZAN + eventId, params, new JieGuo());
	}

	/**
	 * 签到
	 */
	private void qianDao() {
		// Unlike dongZuo there is no cancel parameter; the reply still goes through JieGuo and
		// handler code 4.
		pd.show();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId()));
		params.add(new BasicNameValuePair("eventId", eventId));
		XiaoXiaoUtil.doPost(XiaoXiaoNote.QIANDAO, params, new JieGuo());
	}

	/**
	 * 分享：服务器给出分享的文字
	 */
	private void fenXiang() {
		pd.show();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId()));
		params.add(new BasicNameValuePair("eventId", eventId));
		// Not gated by weiDengLu, so a logged-out user shares with userId "0".
		XiaoXiaoUtil.doPost(XiaoXiaoNote.HUHUODONGFENXIANG, params,
				new XiaoXiaoUtil.RequestListener() {
					@Override
					public void onSuccess(String result) {
						Message msg = new Message();
						try {
							JSONObject object = new JSONObject(result).getJSONObject("object");
							msg.arg1 = 5;
							// The shared text is the server's content and url joined by one space;
							// a missing field falls to code 6.
							msg.obj = object.getString("content") + " " + object.getString("url");
						} catch (JSONException e) {
							msg.arg1 = 6;
							msg.obj = "分享失败";
						}
						handler.sendMessage(msg);
					}

					@Override
					public void onError(String printMe) {
						Message msg = new Message();
						msg.arg1 = 2;
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * actionTer 和 签到 的返回：object 里是新的状态和数目
	 */
	class JieGuo implements XiaoXiaoUtil.RequestListener {
		@Override
		public void onSuccess(String result) {
			Message msg = new Message();
			try {
				JSONObject json = new JSONObject(result);
				// A reply counts as successful only when it has an "object"; otherwise its msg, or
				// the fallback text, is shown through code 6.
				if (json.optJSONObject("object") != null) {
					msg.arg1 = 4;
					msg.obj = json.getJSONObject("object");
					msg.getData().putString("msg", json.optString("msg", ""));
				} else {
					msg.arg1 = 6;
					msg.obj = json.optString("msg", "操作失败");
				}
			} catch (JSONException e) {
				msg.arg1 = 6;
				msg.obj = "操作失败";
			}
			handler.sendMessage(msg);
		}

		@Override
		public void onError(String printMe) {
			Message msg = new Message();
			msg.arg1 = 2;
			handler.sendMessage(msg);
		}
	}

	/**
	 * json解析
	 * @return 活动的map，失败为null
	 */
	public Map<String, Object> jsonInput(String json) {
		try {
			// Any required field that is missing or of the wrong type (title, type, startTime,
			// towhere and the four counts read with get*) throws and makes the result null; the
			// other fields fall back to "", 0 or false.
			JSONObject object = new JSONObject(json).getJSONObject("object");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", object.getString("title"));
			map.put("type", object.getString("type"));
			map.put("startTime", object.getString("startTime"));
			map.put("endTime", object.optString("endTime", ""));
			map.put("towhere", object.getString("towhere"));
			map.put("sponsor", object.optString("sponsor", ""));
			map.put("content", object.optString("content", ""));
			JSONArray array = object.optJSONArray("images");
			// A missing images array gives an empty array, so setData can always read its length.
			String[] images = new String[array == null ? 0 : array.length()];
			for (int i = 0; i < images.length; i++) {
				images[i] = array.getString(i);
			}
			map.put("images", images);
			map.put("priseNum", object.getInt("priseNum"));
			map.put("collectNum", object.getInt("collectNum"));
			map.put("volunteer", object.getInt("volunteer"));
			map.put("signNum", object.optInt("signNum", 0));
			map.put("commentNums", object.getInt("commentNums"));
			map.put("isPrise", object.optBoolean("isPrise", false));
			map.put("isCollect", object.optBoolean("isCollect", false));
			map.put("isJoin", object.optBoolean("isJoin", false));
			map.put("isSign", object.optBoolean("isSign", false));
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The casts depend on jsonInput having stored Strings, a String[], Integers and Booleans under
	 * these keys.
	 */
	private void setData(Map<String, Object> map) {
		zhu_detailed_info_title.setText(map.get("title").toString());
		zhu_detailed_info_type.setText(leiXing(map.get("type").toString()));
		String endTime = map.get("endTime").toString();
		zhu_detailed_info_time.setText(shiJian(map.get("startTime").toString())
				+ (endTime.equals("") ? "" : " ~ " + shiJian(endTime)));
		zhu_detailed_info_place.setText(map.get("towhere").toString());
		zhu_detailed_info_sponsor.setText(map.get("sponsor").toString());
		zhu_detailed_info_content.setText(map.get("content").toString());
		images = (String[]) map.get("images");
		zhu_detailed_info_images.setAdapter(new ZhuDetailedInfoCampusImagesAdatper(this, images));
		// The image grid is hidden when the event has no images.
		zhu_detailed_info_images.setVisibility(images.length == 0 ? View.GONE : View.VISIBLE);
		priseNum = (Integer) map.get("priseNum");
		collectNum = (Integer) map.get("collectNum");
		volunteer = (Integer) map.get("volunteer");
		signNum = (Integer) map.get("signNum");
		commentNums = (Integer) map.get("commentNums");
		isPrise = (Boolean) map.get("isPrise");
		isCollect = (Boolean) map.get("isCollect");
		isJoin = (Boolean) map.get("isJoin");
		isSign = (Boolean) map.get("isSign");
		setZhuangTai();
	}

	/**
	 * 数目和我是否赞过、收藏过、参加过、签到过
	 */
	private void setZhuangTai() {
		// Text shows the state word and the count; e.g. isPrise true and priseNum 3 gives "已赞 3",
		// and setSelected lets the button's drawable reflect the same state.
		zhu_detailed_info_zan.setText((isPrise ? "已赞 " : "赞 ") + priseNum);
		zhu_detailed_info_zan.setSelected(isPrise);
		zhu_detailed_info_shoucang.setText((isCollect ? "已收藏 " : "收藏 ") + collectNum);
		zhu_detailed_info_shoucang.setSelected(isCollect);
		zhu_detailed_info_canjia.setText((isJoin ? "已参加 " : "参加 ") + volunteer);
		zhu_detailed_info_canjia.setSelected(isJoin);
		zhu_detailed_info_qiandao.setText((isSign ? "已签到 " : "签到 ") + signNum);
		zhu_detailed_info_qiandao.setSelected(isSign);
		zhu_detailed_info_pinglun.setText("评论 " + commentNums);
	}

	private String leiXing(String type) {
		String[] names = { "讲座", "聚会", "演出", "赛事", "公益", "其他" };
		try {
			// Types "1" to "6" map to indexes 0 to 5; "0", "7" or non-numeric text throw and are
			// caught, giving the last label.
			return names[Integer.parseInt(type) - 1];
		} catch (Exception e) {
			return "其他";
		}
	}

	// "yyyy-MM-dd HH:mm:ss" 去掉秒
	private String shiJian(String time) {
		// Keeps the first 16 characters, so a 19-character "yyyy-MM-dd HH:mm:ss" value loses
		// ":ss"; shorter strings are returned unchanged.
		return time.length() >= 16 ? time.substring(0, 16) : time;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhu_detailed_info_back:
			finish();
			break;
		case R.id.zhu_detailed_info_zan:
			if (weiDengLu())
				Zhu_Util.showAlertDailog(this);
			else
				dongZuo("prise", isPrise);
			break;
		case R.id.zhu_detailed_info_shoucang:
			if (weiDengLu())
				Zhu_Util.showAlertDailog(this);
			else
				dongZuo("collect", isCollect);
			break;
		case R.id.zhu_detailed_info_canjia:
			// Checks run in order: logged out shows the login prompt, already joined cancels
			// without checking the profile, missing profile opens the form, and only then a plain
			// join is sent.
			if (weiDengLu()) {
				Zhu_Util.showAlertDailog(this);
			} else if (isJoin) {
				dongZuo("join", true);
			} else if (meiYouZiLiao()) {
				// 参加活动前需要真实姓名和手机号
				startActivityForResult(new Intent(this, HuWanShanZiLiaoActivity.class), WANSHAN);
			} else {
				dongZuo("join", false);
			}
			break;
		case R.id.zhu_detailed_info_qiandao:
			if (weiDengLu())
				Zhu_Util.showAlertDailog(this);
			else
				qianDao();
			break;
		case R.id.zhu_detailed_info_fenxiang:
			fenXiang();
			break;
		case R.id.zhu_detailed_info_pinglun:
			Intent intent = new Intent(this, HuPingLunActivity.class);
			intent.putExtra("tid", eventId);
			startActivity(intent);
			break;
		case R.id.zhu_detailed_info_canyu:
			Intent intent2 = new Intent(this, ZhuDetailedInfo_VisitsActivity.class);
			intent2.putExtra("id", eventId);
			startActivity(intent2);
			break;
		}
	}

	private boolean meiYouZiLiao() {
		SharedPreferences sp = getSharedPreferences("wo", MODE_PRIVATE);
		// Either an empty real name or an empty telephone in "wo" counts as missing profile data.
		return sp.getString("zName", "").equals("") || sp.getString("telephone", "").equals("");
	}

	/**
	 * HuWanShanZiLiaoActivity 保存成功时写入 "wo" 的 zName 和 telephone 后关闭
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked; the preferences are read again, so the join is sent only if
		// both fields are now filled, and backing out of the form sends nothing.
		if (requestCode == WANSHAN && !meiYouZiLiao()) {
			dongZuo("join", false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent records each visible period of this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
