/*
 * Shows the user's invitation code inside a fixed sentence with the code coloured, and copies that
 * sentence when the link text is tapped.
 */
package com.garvimex.MySchoolMessage.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;

public class HuWoDeYaoQingMaActivity extends Activity implements
		View.OnClickListener {
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hu_yaoqingma_show);
		Button hu_yaoqingma_comeback = (Button) findViewById(R.id.hu_yaoqingma_comeback);
		hu_yaoqingma_comeback.setOnClickListener(this);
		TextView hu_yaoqingma_te = (TextView) findViewById(R.id.hu_yaoqingma_te);
		// The code comes from the "wo" preferences and defaults to an empty string.
		sp = getSharedPreferences("wo", MODE_PRIVATE);
		SpannableStringBuilder style = new SpannableStringBuilder(
				getResources().getString(R.string.yaoqingma)
						+ sp.getString("invitationCode", "")
						+ getResources().getString(R.string.yaoqingma2));
		// The colour runs from the prefix's length to the length of prefix plus code. A
		// 5-character prefix and 6-character code colour characters 5 through 10. With no stored
		// code the span is empty.
		style.setSpan(
				new ForegroundColorSpan(Color.parseColor("#1CA8E7")),
				getResources().getString(R.string.yaoqingma).length(),
				(getResources().getString(R.string.yaoqingma) + sp.getString(
						"invitationCode", "")).length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		hu_yaoqingma_te.setText(style);
		TextView hu_xiaoqu_school_wc = (TextView) findViewById(R.id.hu_xiaoqu_school_wc);
		hu_xiaoqu_school_wc.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hu_xiaoqu_school_wc:
			// Copies the same sentence the label shows, as plain text without the colour.
			XiaoXiaoUtil.copy(getResources().getString(R.string.yaoqingma)
					+ sp.getString("invitationCode", "")
					+ getResources().getString(R.string.yaoqingma2), this);
			XiaoXiaoUtil.showToast(this, "复制成功,可以粘贴给好友了喔。", 500);
			break;
		case R.id.hu_yaoqingma_comeback:
			finish();
			break;
		}
	}
}
