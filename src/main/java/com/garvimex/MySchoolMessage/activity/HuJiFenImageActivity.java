/*
 * Pops up a points notice that shows "+" followed by the "image" string extra, and closes on a
 * tap.
 */
package com.garvimex.MySchoolMessage.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvimex.MySchoolMessage.R;

/** 获得积分的提示(注册 +50, 评论 +3), 点一下关闭 */
public class HuJiFenImageActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hu_jifen_image);
		TextView hu_jifen_image_text = (TextView) findViewById(R.id.hu_jifen_image_text);
		hu_jifen_image_text.setText("+" + getIntent().getStringExtra("image"));
		findViewById(R.id.hu_jifen_image_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every click that reaches this listener closes the screen, and only the layout root is
		// registered with it.
		finish();
	}

}
