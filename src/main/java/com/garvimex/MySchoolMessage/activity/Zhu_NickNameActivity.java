/*
 * Lets the user edit one profile field, chosen by the "name2" extra, and saves it to the server
 * and to local preferences. onCreate reads that field kind, sets the prompt text and input type,
 * and shows the current value from the "name" extra. The save button checks the input and posts it
 * with a signature. The reply comes back through the RequestListener callbacks and is handed to
 * the handler on the UI thread. On success, the handler writes the value to the "wo" preferences,
 * returns it to the caller with a result code, and closes the screen.
 */
package com.garvimex.MySchoolMessage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("HandlerLeak")
public class Zhu_NickNameActivity extends Activity implements View.OnClickListener,
		XiaoXiaoUtil.RequestListener {

	ImageView quxiao;
	private Button btn;
	private EditText nickname;
	/**
	 * Field label from the "name2" extra; it selects the prompt, the request parameter, the
	 * preference key and the result code.
	 */
	private String kind;
	/**
	 * Built only when a save is submitted, so it stays null until the user first saves.
	 */
	private ProgressDialog dialog;

	/**
	 * Runs on the thread that created the activity, so the network callbacks can touch dialogs and
	 * views safely from here; arg1 1 means a reply arrived, anything else means a network error.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The null check covers a message that arrives when no save dialog was ever built.
			if (dialog != null) {
				dialog.dismiss();
			}
			switch (msg.arg1) {
			case 1:
				// The parsed reply counts as success only when its string form is exactly "true".
				if (msg.obj.toString().equals("true")) {
					Toast.makeText(Zhu_NickNameActivity.this, "修改成功", 500)
							.show();
					Intent data = new Intent();
					SharedPreferences sp = getSharedPreferences("wo",
							Context.MODE_PRIVATE);
					Editor ed;
					// Each kind stores the edited text under its own preference key and returns it
					// under its own extra name and result code; for example, the nickname kind
					// stores it under "name", returns "userName" with code 202, and also
					// broadcasts "com.garvimex.hutab3Name".
					if (kind.equals("昵称")) {
						ed = sp.edit();
						data.putExtra("userName", nickname.getText().toString());
						ed.putString("name", nickname.getText().toString());
						ed.commit();
						setResult(202, data);
						Intent broadIntent = new Intent("com.garvimex.hutab3Name");
						sendBroadcast(broadIntent);
					} else if (kind.equals("手机号码")) {
						data.putExtra("photo", nickname.getText().toString());
						ed = sp.edit();
						ed.putString("telephone", nickname.getText().toString());
						ed.commit();
						setResult(203, data);
					} else if (kind.equals("微信")) {
						data.putExtra("weixin", nickname.getText().toString());
						ed = sp.edit();
						ed.putString("microSignal", nickname.getText()
								.toString());
						ed.commit();
						setResult(204, data);
					} else if (kind.equals("真实姓名")) {
						data.putExtra("zName", nickname.getText().toString());
						ed = sp.edit();
						ed.putString("zName", nickname.getText()
								.toString());
						ed.commit();
						setResult(205, data);
					} else if (kind.equals("兴趣爱好")) {
						data.putExtra("Xingqu", nickname.getText().toString());
						ed = sp.edit();
						ed.putString("interestsAndSpecialties", nickname.getText()
								.toString());
						ed.commit();
						setResult(206, data);
					} else if (kind.equals("年龄")) {
						data.putExtra("nianling", nickname.getText().toString());
						ed = sp.edit();
						ed.putString("age", nickname.getText()
								.toString());
						ed.commit();
						setResult(206, data);
					} else if(kind.equals("年级")){
						data.putExtra("nianji", nickname.getText().toString());
						ed = sp.edit();
						ed.putString("grade", nickname.getText()
								.toString());
						ed.commit();
						setResult(207, data);
					}
					// The screen closes only on success; on failure the user stays here and can
					// retry.
					finish();
					overridePendingTransition(R.anim.zhu_show_in,
							R.anim.zhu_out_bottom);
				} else {
					Toast.makeText(Zhu_NickNameActivity.this, "失败", 500).show();
				}
				break;
			// Reached for arg1 2, which onError sends.
			default:
				Toast.makeText(Zhu_NickNameActivity.this, "网络错误", 500).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.zhu_nichname_layout);
		quxiao = (ImageView) this.findViewById(R.id.quxiao);
		quxiao.setOnClickListener(this);
		nickname = (EditText) this.findViewById(R.id.nickname);
		nickname.setText(this.getIntent().getStringExtra("name"));
		btn = (Button) this.findViewById(R.id.baocun);
		btn.setOnClickListener(this);

		// Adds this activity to the shared XiaoXiaoUtil.list_close list.
		XiaoXiaoUtil.list_close.add(this);

		TextView hu_nick_title = (TextView) findViewById(R.id.hu_nick_title);
		TextView hu_nick_context = (TextView) findViewById(R.id.hu_nick_context);
		kind = this.getIntent().getStringExtra("name2");

		// A kind that matches no branch leaves the layout's default title and hint text, with
		// normal text input.
		if (kind.equals("昵称")) {
			hu_nick_title.setText("昵称");
			hu_nick_context.setText("好名字可以让你的朋友更容易记住你");
		} else if (kind.equals("真实姓名")) {
			hu_nick_title.setText("真实姓名");
			hu_nick_context.setText("真实姓名或手机号仅用报名参加活动，不对外公开");
		} else if (kind.equals("手机号码")) {
			nickname.setInputType(InputType.TYPE_CLASS_NUMBER);
			hu_nick_context.setText("真实姓名或手机号仅用报名参加活动，不对外公开");
			hu_nick_title.setText("手机号码");
		} else if (kind.equals("微信")) {
			hu_nick_title.setText("微信");
		} else if (kind.equals("兴趣爱好")) {
			hu_nick_title.setText("兴趣爱好");
			hu_nick_context.setText("多个兴趣，请用空格键隔开喔~");
		} else if(kind.equals("年龄")){
			hu_nick_title.setText("年龄");
			hu_nick_context.setText("请正确的填写年龄喔。");
			nickname.setInputType(InputType.TYPE_CLASS_NUMBER);
		}else if(kind.equals("年级")){
			hu_nick_title.setText("年级");
			hu_nick_context.setText("填写年级，能够让小伙伴找到你");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quxiao:
			this.finish();
			overridePendingTransition(R.anim.zhu_show_in,
					R.anim.zhu_out_bottom);
			break;
		case R.id.baocun:
			// The trimmed test also rejects input made only of spaces.
			if (nickname.getText().toString().equals("")
					|| nickname.getText().toString().trim().equals("")) {
				Toast.makeText(this, "亲.不能为空", 500).show();
				break;
			}
			// The dialog is built here but shown only after the phone-length check passes, so an
			// early return leaves no spinner on screen.
			dialog = new ProgressDialog(this);
			dialog.setTitle("提交数据中...");
			dialog.setCancelable(false);
			String path = "";

			List<NameValuePair> list = new ArrayList<NameValuePair>();
			SharedPreferences sp = getSharedPreferences("wo",
					Context.MODE_PRIVATE);
			// The stored user id, or an empty string if none has been saved yet.
			list.add(new BasicNameValuePair("userId", sp.getString("id", "")));

			// The request parameter name and path are the same string, and that string is signed
			// below; if kind matches no branch, only userId is sent and path stays empty.
			if (kind.equals("昵称")) {
				list.add(new BasicNameValuePair("userName", nickname.getText()
						.toString()));
				path = "userName";
			} else if (kind.equals("手机号码")) {
				list.add(new BasicNameValuePair("telephone", nickname.getText()
						.toString()));
				path = "telephone";
			} else if (kind.equals("微信")) {
				list.add(new BasicNameValuePair("microSignal", nickname
						.getText().toString()));
				path = "microSignal";
			} else if (kind.equals("真实姓名")) {
				list.add(new BasicNameValuePair("name", nickname
						.getText().toString()));
				path = "name";
			} else if (kind.equals("兴趣爱好")) {
				list.add(new BasicNameValuePair("interestsAndSpecialties", nickname
						.getText().toString()));
				path = "interestsAndSpecialties";
			} else if(kind.equals("年龄")){
				list.add(new BasicNameValuePair("age", nickname
						.getText().toString()));
				path = "age";
			}else if(kind.equals("年级")){
				list.add(new BasicNameValuePair("grade", nickname
						.getText().toString()));
				path = "grade";
			}
			// A phone number must be exactly 11 characters; for example, "1380013800" (10 digits)
			// is rejected with a toast and nothing is posted.
			if (kind.equals("手机号码")) {
				if (nickname.getText().toString().length() != 11) {
					XiaoXiaoUtil.showToast(this, "号码长度不够", 500);
					return;
				}
			}

			dialog.show();
			// The signature hashes the user id and the edited field in query form, wrapped in the
			// fixed strings shown; for example, with id 42, the nickname kind and the text Tom,
			// the inner part is "userId=42&userName=Tom".
			list.add(new BasicNameValuePair("sign", XiaoXiaoUtil.MD5_SHA(
					"<SIGN_SALT>userId=" + sp.getString("id", "") + "&" + path + "="
							+ nickname.getText().toString() + "<SIGN_SALT>")));
			// This activity is the listener, so the reply arrives in onSuccess or onError below.
			XiaoXiaoUtil.doPost("http://www.school-app.example/userTer/userinfo", list, this);
			break;
		default:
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

	@Override
	public void onSuccess(String result) {
		// Wraps the parsed reply in a message so that it is handled on the UI thread.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.obj = XiaoXiaoUtil.jsonInput(result);
		handler.sendMessage(msg);
	}

	@Override
	public void onError(String printMe) {
		// The error text is not forwarded; the handler shows a generic network-error toast
		// instead.
		Message msg = new Message();
		msg.arg1 = 2;
		handler.sendMessage(msg);
	}
}
