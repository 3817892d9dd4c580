/*
 * Form for editing the user's real name and phone number, prefilled from the "zName" and
 * "telephone" preferences. Confirming checks that both fields are filled and that the phone text
 * is 11 characters long, then shows a non-cancelable dialog and sends a signed POST. The activity
 * is its own request listener: its callbacks turn the reply into message 1 or 2 for
 * messageHandler. The handler closes the dialog, then either saves the fields and finishes, or
 * shows a failure toast. Tapping cancel or the background layout hides the soft keyboard.
 */
package com.garvimex.MySchoolMessage.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HuWanShanZiLiaoActivity extends Activity implements
		View.OnClickListener, XiaoXiaoUtil.RequestListener {
	private EditText hu_wanshan_name, hu_wanshan_phone;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hu_wanshan_ziliao);
		final Button b_no = (Button) findViewById(R.id.hu_wanshan_no);
		b_no.setOnClickListener(this);
		final Button b_ok = (Button) findViewById(R.id.hu_wanshan_ok);
		b_ok.setOnClickListener(this);
		hu_wanshan_name = (EditText) findViewById(R.id.hu_wanshan_name);
		hu_wanshan_phone = (EditText) findViewById(R.id.hu_wanshan_phone);
		SharedPreferences sp = getSharedPreferences("wo",
				Activity.MODE_PRIVATE);
		hu_wanshan_name.setText(sp.getString("zName", ""));
		hu_wanshan_phone.setText(sp.getString("telephone", ""));
		final View hu_wanshan_ll = findViewById(R.id.hu_wanshan_ll);
		hu_wanshan_ll.setOnClickListener(this);

		// Not cancelable, so it stays until messageHandler dismisses it after either outcome.
		pd = new ProgressDialog(HuWanShanZiLiaoActivity.this);
		pd.setTitle("更新中.");
		pd.setCancelable(false);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hu_wanshan_no:
			try {
				// getCurrentFocus can return null when nothing has focus. The catch swallows the
				// resulting exception, so finish below still runs.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
			}
			finish();
			break;
		case R.id.hu_wanshan_ok:
			if (hu_wanshan_name.getText().toString().equals("")
					|| hu_wanshan_phone.getText().toString().equals("")) {
				XiaoXiaoUtil.showToast(HuWanShanZiLiaoActivity.this, "请填写完全",
						500);
			} else {
				// Only the length is checked, not whether the characters are digits. For example,
				// a 10-character number is rejected, while any 11 characters pass.
				if (hu_wanshan_phone.getText().toString().length() != 11) {
					XiaoXiaoUtil.showToast(HuWanShanZiLiaoActivity.this,
							"手机号码格式不对", 500);
				} else {
					pd.show();
					SharedPreferences sp = getSharedPreferences("wo",
							Activity.MODE_PRIVATE);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("name",
							hu_wanshan_name.getText().toString()));
					params.add(new BasicNameValuePair("telephone",
							hu_wanshan_phone.getText().toString()));
					params.add(new BasicNameValuePair("userId", sp.getString(
							"id", "")));
					// The signed string is a constant, then "name=…&telephone=…&userId=…", then
					// the same constant again. It uses the same field text and id as the
					// parameters above, in the same key order.
					params.add(new BasicNameValuePair("sign", XiaoXiaoUtil
							.MD5_SHA("YOUR_SIGN_KEY" + "name="
									+ hu_wanshan_name.getText().toString()
									+ "&telephone="
									+ hu_wanshan_phone.getText().toString()
									+ "&userId" + "=" + sp.getString("id", "")
									+ "YOUR_SIGN_KEY")));
					// Passing this makes onSuccess or onError below receive the reply.
					XiaoXiaoUtil.doPost("http://www.campus-app.example/userTer/userinfo", params, this);
				}
			}
			break;

		case R.id.hu_wanshan_ll:
			try {
				// 获得InputMethodManager 的实例
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// 判断是否有软键盘,有的话就隐藏掉,没有的话...不做任何操作
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
			}
			break;
		}
	}

	@Override
	public void onSuccess(String result) {
		// Only a parsed reply of exactly "true" yields message 1. Any other reply yields message
		// 2, the same as a network error, so both show the same failure toast.
		String data = XiaoXiaoUtil.jsonInput(result);
		if (data.equals("true")) {
			Message ms = new Message();
			ms.arg1 = 1;
			messageHandler.sendMessage(ms);
		} else {
			Message ms = new Message();
			ms.arg1 = 2;
			messageHandler.sendMessage(ms);
		}
	}

	@Override
	public void onError(String printMe) {
		Message ms = new Message();
		ms.arg1 = 2;
		messageHandler.sendMessage(ms);
	}

	Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The dialog is dismissed first for both message kinds.
			if (pd != null)
				pd.dismiss();
			switch (msg.arg1) {
			case 1:
				SharedPreferences sp = getSharedPreferences("wo",
						Activity.MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				// Saves the text currently in the fields, then hides the keyboard, with the same
				// null-focus guard, before closing.
				ed.putString("zName", hu_wanshan_name.getText().toString());
				ed.putString("telephone", hu_wanshan_phone.getText().toString());
				ed.commit();
				XiaoXiaoUtil.showToast(HuWanShanZiLiaoActivity.this, "更新资料完成",
						500);
				try {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				}catch (Exception e) {
				}
				finish();
				break;
			case 2:
				XiaoXiaoUtil.showToast(HuWanShanZiLiaoActivity.this,
						"填写失败,网络故障喔", 500);
				break;
			}
		};
	};
}
