/*
 * Lists the cities of one province read from the local database and, when one is tapped, posts it
 * as the user's home town to the server. On a "true" reply it saves the town in the "wo"
 * preferences and returns "province + hu_kongge + city" to the caller as the "cityname" result.
 * onCreate fills citys, the click listener records the row in ph and sends the request, and the
 * XiaoXiaoUtil callbacks pass their outcome to handler, which finishes the activity or shows a
 * toast. A province with no cities returns just the province name.
 */
package com.garvimex.MySchoolMessage.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.sqlite.MyDatabase;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 家乡
 */

public class HuJiaXiangShiActivity extends Activity implements XiaoXiaoUtil.RequestListener, View.OnClickListener{
	private ProgressDialog pd;
	/**
	 * One row per city, holding the first two cursor columns; index 1 is the name shown in the
	 * list and sent as homeTown.
	 */
	String [][] citys;
	int cityCount = 0;
	private SharedPreferences sp;
	ListView lv;
	/**
	 * Row tapped last; handler reads it when the reply arrives to build the result.
	 */
	private int ph;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hu_jiaxiang_show);
		Intent intent = getIntent();
		String provinceid = intent.getStringExtra("provinceid");
		lv = (ListView) this.findViewById(R.id.hu_wode_pinglun_listview);

		TextView hu_activity_show_all_title = (TextView)this.findViewById(R.id.hu_activity_show_all_title);
		hu_activity_show_all_title.setText(getIntent().getStringExtra("provincename"));

		ImageView hu_jifen_jilv_comeback = (ImageView) this
				.findViewById(R.id.hu_jifen_jilv_comeback);
		hu_jifen_jilv_comeback.setOnClickListener(this);

		// 查询该省份下的所有城市
		MyDatabase myDB = new MyDatabase(this);
		Cursor cCity = myDB.getCities(provinceid);

		// 创建该省份下的二维数组，用于存放该城市的相关信息
		cityCount = cCity.getCount();
		// finish() does not leave onCreate, so the code below still runs with a zero-length array
		// and an empty list.
		if(cityCount == 0)
			returnResult(intent.getStringExtra("provincename"));
		citys = new String[cityCount][2];
		for (int j = 0; j < cityCount; j++) {
			citys[j][0] = cCity.getString(0);
			citys[j][1] = cCity.getString(1);
			cCity.moveToNext();
		}
		cCity.close();
		myDB.close();

		pd = new ProgressDialog(this);
		pd.setTitle("更新中...");
		sp = getSharedPreferences("wo", MODE_PRIVATE);
		lv.setDivider(null);
		lv.setAdapter(new ArrayAdapter(this, R.layout.hu_jiaxiang_phone, R.id.hu_jiaxiang_phone_t, getData()));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				pd.show();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userId", sp.getString("id", "")));
				params.add(new BasicNameValuePair("homeTown", citys[position][1]));
				// Saved before the post so handler can find the same city once the reply comes
				// back.
				ph = position;
				// Signed text uses the same two values as the params, with keys in alphabetical
				// order, wrapped in "SIGN_SALT" and hashed by MD5_SHA.
				params.add(new BasicNameValuePair("sign", XiaoXiaoUtil.MD5_SHA("SIGN_SALT" + 
						"homeTown=" + citys[position][1] + "&" +
						"userId=" + sp.getString("id", "") + "SIGN_SALT")));
				XiaoXiaoUtil.doPost("http://www.campus-app.example/userTer/userinfo", params, HuJiaXiangShiActivity.this);
			}
		});
	}
	void returnResult(String sdata)
	{
		Intent result = new Intent();
		result.putExtra("cityname", sdata);
		this.setResult(Activity.RESULT_OK, result);
		finish();
	}
	public List<String> getData(){
		return asList(citys);
	}

	public List<String> asList(String[][] cityRows) {
		List<String> list = new ArrayList<String>();
		// Bounded by cityCount rather than cityRows.length, so it fits only arrays built by
		// onCreate; rows with a null name are left out.
		for (int i=0, n=HuJiaXiangShiActivity.this.cityCount; i<n; i++){
			if(cityRows[i][1] != null){
				list.add(cityRows[i][1]);
			}
		}
		return list;

	}

	@Override
	public void onSuccess(String result) {
		System.out.println(result+"家乡返回");
		// arg1 1 marks a server reply and 2 a failure; the callbacks hand work to handler so views
		// are touched on the thread that created the activity.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.obj = result;
		handler.sendMessage(msg);
	}

	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				if (XiaoXiaoUtil.jsonInput(msg.obj.toString()).equals("true")) {
					// The result is set and finish requested before the preference write; finish
					// does not stop this block, so the home town is still stored.
					returnResult(getIntent().getStringExtra("provincename") + HuJiaXiangShiActivity.this.getResources().getString(R.string.hu_kongge) + citys[ph][1]);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("homeTown", citys[ph][1]);
					editor.commit();
				} else {
					XiaoXiaoUtil.showToast(HuJiaXiangShiActivity.this, "后台维护中.", 500);
				}
				break;
			case 2:
				XiaoXiaoUtil.showToast(HuJiaXiangShiActivity.this, msg.obj.toString(), 500);
				break;
			}
			// The dialog shown on each tap is closed after either outcome.
			if (pd != null) {
				pd.dismiss();
			}
		};
	};
	@Override
	public void onError(String printMe) {
		Message msg = new Message();
		msg.arg1 = 2;
		msg.obj = printMe;
		handler.sendMessage(msg);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hu_jifen_jilv_comeback:
			this.finish();
			break;
		}
	}

}
