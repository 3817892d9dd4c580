/*
 * Decides on start whether to show a login form at all, then handles email login, registration and
 * guest entry. If the "wo" preferences hold an id other than "0" or a non-empty CampusId, it goes
 * straight to HuMainInterfaceActivity. Otherwise a valid form is sent with XiaoXiaoUtil.doPost,
 * with this activity as listener. onSuccess and onError turn the reply into a Message whose arg1
 * picks the branch in hd, and a successful login is saved by baoCunYongHu before moving on. The
 * register and guest links start the shared location client and store the mode in hu_text.
 * MyBroadcastReceiverJin receives the coordinates and forwards them with that mode to
 * HuSchoolActivity.
 */
package com.garvimex.MySchoolMessage.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.app.XiaoXiaoApplication;
import com.garvimex.MySchoolMessage.util.XiaoXiaoNote;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;
import com.garvimex.MySchoolMessage.util.Zhu_Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/** 登录(启动页): 已登录或已选校区的游客直接进主界面 */
public class Hu_LoginActivity extends Activity implements View.OnClickListener,
		XiaoXiaoUtil.RequestListener {

	/** 第三方登录的账号(退出时解除认证) */
	public interface SanFangZhangHao {
		void removeAccount();
	}

	/** 第三方登录在此不可用: 没有地方给它赋值, 调用处判空 */
	public static SanFangZhangHao sanFangZhangHao;

	private EditText hu_login_email, hu_login_password;
	private ProgressDialog pd;
	private LocationClient mLocClient;
	private MyBroadcastReceiverJin jinReceiver;
	private String hu_text; // 定位后去选学校: aa_zhuces 注册 / meiyou 游客

	/**
	 * Created in a field initializer, so it is bound to the main thread's looper; the request
	 * callbacks post here so all dialog, toast and navigation work runs on that thread. Every code
	 * first dismisses pd.
	 */
	Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd != null)
				pd.dismiss();
			switch (msg.arg1) {
			case 1:
				SharedPreferences sp = getSharedPreferences("wo",
						Context.MODE_PRIVATE);
				// Saved before starting the main interface, so the next screen reads the new
				// user's values.
				baoCunYongHu(sp, (JSONObject) msg.obj);
				startActivity(new Intent(Hu_LoginActivity.this,
						HuMainInterfaceActivity.class));
				// Finishing removes the login screen, so Back from the main interface does not
				// return here.
				finish();
				break;
			case 2:
				// msg.obj is the server's msg text, or the fallback that onSuccess set when the
				// reply had no msg.
				XiaoXiaoUtil.showToast(Hu_LoginActivity.this,
						msg.obj.toString(), 500);
				break;
			default:
				// Code 3 covers both a failed request (onError) and a reply that could not be
				// parsed as JSON.
				XiaoXiaoUtil.showToast(Hu_LoginActivity.this, "网络错误", 500);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sp = getSharedPreferences("wo", Context.MODE_PRIVATE);
		// "0" is also the default that baoCunYongHu writes when the reply lacks an id, so an
		// id-less user counts as not logged in unless a campus was chosen.
		if (!sp.getString("id", "0").equals("0")
				|| !sp.getString("CampusId", "").equals("")) {
			startActivity(new Intent(this, HuMainInterfaceActivity.class));
			finish();
			// Returning here skips registering jinReceiver, which stays null; onDestroy relies on
			// that.
			return;
		}
		setContentView(R.layout.hu_login);
		XiaoXiaoUtil.list_close.add(this);
		hu_login_email = (EditText) findViewById(R.id.hu_login_email);
		hu_login_password = (EditText) findViewById(R.id.hu_login_password);
		Button hu_login_denglu = (Button) findViewById(R.id.hu_login_denglu);
		hu_login_denglu.setOnClickListener(this);
		TextView hu_login_zhuce = (TextView) findViewById(R.id.hu_login_zhuce);
		hu_login_zhuce.setOnClickListener(this);
		TextView hu_login_youke = (TextView) findViewById(R.id.hu_login_youke);
		hu_login_youke.setOnClickListener(this);
		TextView hu_login_wangji = (TextView) findViewById(R.id.hu_login_wangji);
		hu_login_wangji.setOnClickListener(this);

		pd = new ProgressDialog(this);
		// Not cancelable, so it stays up until hd or the location receiver dismisses it.
		pd.setCancelable(false);
		mLocClient = ((XiaoXiaoApplication) getApplication()).mLocationClient;
		IntentFilter fil = new IntentFilter(
				"com.garvimex.HuMeInfoActivityJinW456");
		jinReceiver = new MyBroadcastReceiverJin();
		registerReceiver(jinReceiver, fil);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hu_login_denglu:
			denglu();
			break;
		case R.id.hu_login_zhuce:
			dingWei("aa_zhuces");
			break;
		case R.id.hu_login_youke:
			dingWei("meiyou");
			break;
		case R.id.hu_login_wangji:
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(XiaoXiaoNote.ZHU_FORGETPASSWORDACTIVITY)));
			break;
		}
	}

	private void denglu() {
		// Only the email is trimmed; spaces typed in the password stay and are checked by
		// isPassWord.
		String email = hu_login_email.getText().toString().trim();
		String password = hu_login_password.getText().toString();
		if (email.equals("")) {
			XiaoXiaoUtil.showToast(this, "请输入邮箱", 500);
		} else if (!Zhu_Util.isEmail(email)) {
			XiaoXiaoUtil.showToast(this, "邮箱格式不正确", 500);
		} else if (password.equals("")) {
			XiaoXiaoUtil.showToast(this, "请输入密码", 500);
		} else if (!Zhu_Util.isPassWord(password)) {
			XiaoXiaoUtil.showToast(this, "密码为6-12位字母或数字", 500);
		} else {
			pd.setTitle("登录中..");
			pd.show();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("sign", XiaoXiaoUtil
					.MD5_SHA("SIGN_SALTemail=" + email + "&password="
							+ password + "SIGN_SALT")));
			XiaoXiaoUtil.doPost(XiaoXiaoNote.ZHU_LOGINACTIVITY_URL, params, this);
		}
	}

	/** 取经纬度, 到了以后去选学校 */
	private void dingWei(String aa) {
		// A non-null hu_text marks a location request as pending; the receiver only acts while it
		// is set.
		hu_text = aa;
		pd.setTitle("获取经纬度中..");
		pd.show();
		mLocClient.start();
	}

	@Override
	public void onSuccess(String result) {
		Message msg = new Message();
		try {
			JSONObject json = new JSONObject(result);
			// A reply counts as success only when jsonInput yields "true"; a missing "object" then
			// throws and falls to code 3.
			if (XiaoXiaoUtil.jsonInput(result).equals("true")) {
				msg.arg1 = 1;
				msg.obj = json.getJSONObject("object");
			} else {
				msg.arg1 = 2;
				msg.obj = json.optString("msg", "登录失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			msg.arg1 = 3;
		}
		hd.sendMessage(msg);
	}

	@Override
	public void onError(String printMe) {
		Message msg = new Message();
		msg.arg1 = 3;
		hd.sendMessage(msg);
	}

	/** 登录或注册返回的用户写进 "wo" (各页面读的键) */
	public static void baoCunYongHu(SharedPreferences sp, JSONObject u) {
		SharedPreferences.Editor ed = sp.edit();
		// A missing id is stored as "0", which onCreate treats as logged out.
		ed.putString("id", u.optString("id", "0"));
		ed.putString("name", u.optString("nickname"));
		String avatar = u.optString("avatar");
		// Absolute URLs and empty values are kept as they are; a relative value such as
		// "img/a.png" becomes HTTPURL + "img/a.png".
		if (avatar.equals("") || avatar.contains("http")) {
			ed.putString("path", avatar);
		} else {
			ed.putString("path", XiaoXiaoNote.HTTPURL + avatar);
		}
		ed.putString("SchoolId", u.optString("schoolId"));
		ed.putString("SchoolName", u.optString("schoolName"));
		ed.putString("CampusId", u.optString("campusId"));
		ed.putString("xiaoqu_d", u.optString("campusName"));
		ed.putString("invitationCode", u.optString("invitationCode"));
		ed.putString("telephone", u.optString("telephone"));
		ed.putString("zName", u.optString("name"));
		// Without a remind value, tixing is stored as "2".
		ed.putString("tixing", u.optString("remind", "2"));
		ed.putString("homeTown", u.optString("homeTown"));
		ed.putString("microSignal", u.optString("microSignal"));
		ed.putString("interestsAndSpecialties",
				u.optString("interestsAndSpecialties"));
		ed.putString("age", u.optString("age"));
		ed.putString("grade", u.optString("grade"));
		ed.putString("scores", u.optString("scores"));
		// commit writes synchronously, so the values are in place before the caller starts the
		// next activity.
		ed.commit();
	}

	class MyBroadcastReceiverJin extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive when no register or guest request is pending are ignored.
			if (hu_text == null)
				return;
			String s = intent.getStringExtra("mData");
			// The longitude is taken between the first ':' and the '#', the latitude after the
			// last ':'; for "a:12.3#b:45.6" this gives j "12.3" and w "45.6".
			String j = s.substring(s.indexOf(":") + 1, s.indexOf("#")).trim();
			String w = s.substring(s.lastIndexOf(":") + 1).trim();
			mLocClient.stop();
			if (pd != null)
				pd.dismiss();
			Intent intent2 = new Intent(Hu_LoginActivity.this,
					HuSchoolActivity.class);
			intent2.putExtra("jin", j);
			intent2.putExtra("wei", w);
			intent2.putExtra("aa", hu_text);
			// Cleared before starting HuSchoolActivity, so further location broadcasts do not open
			// it again.
			hu_text = null;
			startActivity(intent2);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// jinReceiver is null when onCreate redirected early, and unregistering a receiver that
		// was never registered would throw.
		if (jinReceiver != null)
			unregisterReceiver(jinReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent sees each visible period of this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
