/*
 * Lists the schools returned for the coordinates in the "jin" and "wei" extras and opens a campus
 * picker for the one chosen. init sends the request, the callback parses the JSON into school maps
 * with jsonInput, and hd removes the user's saved school ("SchoolName" in the "wo" preferences)
 * from the list so it shows only in the pinned row above it. The "aa" extra, kept in hu_text, sets
 * the title styling and picks which of two campus activities a tap opens. The activity closes on a
 * "com.garvimex.huSchoolActivityFinish" broadcast and sits in XiaoXiaoUtil.list_close while alive.
 */
package com.garvimex.MySchoolMessage.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.adapter.HuSchoolNameAdapter;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuSchoolActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * jsonInput sets this to the same list object that hd hands to the adapter, so row positions
     * index into it directly.
     */
    private List<Map<String, Object>> data;
    private ListView lv;
    /**
     * Coordinate strings from the intent, joined with a comma to form the coordinate parameter.
     */
    private String jin;
    private String wei;
    private ProgressDialog pd;
    /**
     * The "aa" extra. It is compared with equals and no null check, so the launching intent must
     * supply it.
     */
    private String hu_text;
    private IntentFilter filter;
    private MySchoolActivityBroadcastReceiver msabr;
    private TextView hu_school_show_a_textview;
    View hu_school_show_lin;
    /**
     * The saved school's entry from the latest response, or null when it was not among the
     * results. Only the pinned row uses it.
     */
    Map<String, Object> selectedSchool;

    Handler hd = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // ll is the list returned by jsonInput, which is also data. Removing the saved school
            // here therefore removes it from data too, keeping onItemClick positions in line with
            // the rows given to the adapter.
            if (msg.arg1 == 1) {
                List<Map<String, Object>> ll = (List<Map<String, Object>>) msg.obj;
                SharedPreferences sp = getSharedPreferences("wo",
                        Context.MODE_PRIVATE);
                // When no school name is saved, nothing is removed and the pinned row stays hidden
                // from onCreate.
                if (!sp.getString("SchoolName", "").equals("")) {
                    for (int i = 0; i < ll.size(); i++) {
                        if (ll.get(i).get("schoolName")
                                .equals(sp.getString("SchoolName", ""))) {
                            selectedSchool = ll.get(i);
                            ll.remove(i);
                        }
                    }
                }
                HuSchoolNameAdapter adapter = new HuSchoolNameAdapter(ll,
                        HuSchoolActivity.this);
                lv.setAdapter(adapter);
                lv.setOnItemClickListener(HuSchoolActivity.this);
            } else {
                XiaoXiaoUtil.showToast(HuSchoolActivity.this, "网络错误", 500);
            }
            // Dismissed on both branches, so the dialog closes on success or failure.
            pd.dismiss();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        XiaoXiaoUtil.list_close.add(this);
        setContentView(R.layout.hu_school_show);
        ImageView hu_school_show_btn = (ImageView) findViewById(R.id.hu_school_show_btn);
        View hu_school_show_layout_title = findViewById(R.id.hu_school_show_layout_title);
        TextView hu_school_show_textview_title = (TextView) findViewById(R.id.hu_school_show_textview_title);
        lv = (ListView) findViewById(R.id.hu_school_show_listview);
        lv.setDivider(null);
        SharedPreferences sp = getSharedPreferences("wo",
                Context.MODE_PRIVATE);
        hu_school_show_lin = findViewById(R.id.hu_school_show_lin);
        hu_school_show_a_textview = (TextView) findViewById(R.id.hu_school_show_a_textview);
        // The pinned row appears only when a school name was saved earlier. Its click opens the
        // same destinations as onItemClick, but uses selectedSchool instead of a row of data.
        if (sp.getString("SchoolName", "").equals("")) {
            hu_school_show_lin.setVisibility(View.GONE);

        } else {
            hu_school_show_lin.setVisibility(View.VISIBLE);
            hu_school_show_a_textview.setText(sp.getString("SchoolName", ""));
            hu_school_show_lin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (selectedSchool == null) { // 我的学校不在这次返回的列表里, 没有校区可选
                        return;
                    }
                    SharedPreferences sp = getSharedPreferences("wo",
                            Context.MODE_PRIVATE);
                    // These three values choose HuXiaoQuActivity2 here and in onItemClick alike,
                    // so both checks have to stay in step.
                    if (hu_text.equals("aa_zhuces") || hu_text.equals("meiyou")
                            || hu_text.equals("gerenshuxing")) {
                        Intent intent = new Intent(HuSchoolActivity.this,
                                HuXiaoQuActivity2.class);
                        intent.putExtra("data",
                                (Serializable) selectedSchool.get("data"));
                        intent.putExtra("name",
                                selectedSchool.get("schoolName").toString());
                        intent.putExtra("aa", hu_text);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(HuSchoolActivity.this,
                                HuXiaoQuActivity.class);
                        intent.putExtra("data",
                                (Serializable) selectedSchool.get("data"));
                        intent.putExtra("name",
                                selectedSchool.get("schoolName").toString());
                        intent.putExtra("aa", hu_text);
                        startActivity(intent);
                    }

                }
            });
        }
        Intent intent = getIntent();
        XiaoXiaoUtil.list_close.add(this);
        jin = intent.getStringExtra("jin");
        wei = intent.getStringExtra("wei");
        hu_text = intent.getStringExtra("aa");
        // These three values get the blue bar with white title and white back icon; every other
        // value gets a white bar with black title.
        if (hu_text.equals("meiyou") || hu_text.equals("aa_zhuces") || hu_text.equals("zhuce")) {
            hu_school_show_layout_title.setBackgroundColor(Color.rgb(43, 178,
                    217));
            hu_school_show_textview_title.setTextColor(Color
                    .parseColor("#FFFFFF"));
            hu_school_show_btn.setVisibility(View.VISIBLE);
            hu_school_show_btn.setImageResource(R.drawable.hu_fanhui_baise);
        } else {
            hu_school_show_layout_title.setBackgroundColor(Color
                    .parseColor("#FFFFFF"));
            hu_school_show_btn.setVisibility(View.VISIBLE);
            hu_school_show_btn.setImageResource(R.drawable.hu_fanhui);
            hu_school_show_textview_title.setTextColor(Color
                    .parseColor("#000000"));
        }
        if (hu_text.equals("bb")) {
            hu_school_show_textview_title.setText("查看学校");
        }
        filter = new IntentFilter("com.garvimex.huSchoolActivityFinish");
        msabr = new MySchoolActivityBroadcastReceiver();
        // Registered here and unregistered in onDestroy. The two calls must stay paired, since
        // unregisterReceiver throws for a receiver that isn't registered.
        registerReceiver(msabr, filter);
        init();
    }

    private void init() {
        pd = new ProgressDialog(this);
        pd.setTitle("获取学校中...");
        pd.setCancelable(false);
        pd.show();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        SharedPreferences sp = getSharedPreferences("wo",
                Context.MODE_PRIVATE);
        params.add(new BasicNameValuePair("userId", sp.getString("id", "0")));
        // Built by string concatenation: jin "113.3" and wei "23.1" give "113.3,23.1", and a
        // missing extra puts the text "null" into both the parameter and the sign.
        params.add(new BasicNameValuePair("coordinate", jin + "," + wei));
        params.add(new BasicNameValuePair("sign", XiaoXiaoUtil.MD5_SHA(""
                + "SIGN_SALTcoordinate=" + jin + "," + wei + "&userId="
                + sp.getString("id", "0") + "SIGN_SALT")));
        XiaoXiaoUtil.doPost("http://www.campus-app.example/schoolTer", params,
                new XiaoXiaoUtil.RequestListener() {

                    @Override
                    public void onSuccess(String result) {
                        System.out.println(result + "学校返回");
                        // Parsing happens inside the callback, and only the finished list is
                        // passed to hd. jsonInput also sets data as a side effect.
                        List<Map<String, Object>> list = jsonInput(result);
                        Message msg = new Message();
                        msg.arg1 = 1;
                        msg.obj = list;
                        hd.sendMessage(msg);
                    }

                    @Override
                    public void onError(String printMe) {
                        Message msg = new Message();
                        msg.arg1 = 2;
                        // No error text is attached; hd shows a fixed network-error toast for any
                        // arg1 other than 1.
                        hd.sendMessage(msg);
                    }
                });
        return;
    }

    public void btn_conme_back(View v) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        if (hu_text.equals("aa_zhuces") || hu_text.equals("meiyou")
                || hu_text.equals("gerenshuxing")) {
            Intent intent = new Intent(HuSchoolActivity.this,
                    HuXiaoQuActivity2.class);
            // arg2 is the tapped row's position, read from data, which matches the adapter rows
            // because hd removed the saved school from that same list.
            intent.putExtra("data", (Serializable) data.get(arg2).get("data"));
            intent.putExtra("name", data.get(arg2).get("schoolName").toString());
            intent.putExtra("aa", hu_text);
            startActivity(intent);
        } else {
            Intent intent = new Intent(HuSchoolActivity.this,
                    HuXiaoQuActivity.class);
            intent.putExtra("data", (Serializable) data.get(arg2).get("data"));
            intent.putExtra("name", data.get(arg2).get("schoolName").toString());
            intent.putExtra("aa", hu_text);
            startActivity(intent);
        }
    }

    /**
     * Turns the response's object array into one map per school, holding id, schoolName and data.
     * data is a list of campus maps with id and campusName, and it becomes the "data" extra. A
     * school is added only after its whole campus list parses, so if the third school lacks
     * schoolName the first two are kept and parsing stops there. A response without an object
     * array gives an empty list.
     */
    public List<Map<String, Object>> jsonInput(String str) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
            JSONObject json = new JSONObject(str);
            JSONArray jsonArray = json.getJSONArray("object");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject j = jsonArray.getJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("id", j.getString("id"));
                JSONArray jso = j.getJSONArray("campusList");
                List<Map<String, String>> ll = new ArrayList<Map<String, String>>();
                for (int i1 = 0; i1 < jso.length(); i1++) {
                    JSONObject jss = jso.getJSONObject(i1);
                    Map<String, String> map2 = new HashMap<String, String>();
                    map2.put("id", jss.getString("id"));
                    map2.put("campusName", jss.getString("campusName"));
                    ll.add(map2);
                }
                map.put("data", ll);
                map.put("schoolName", j.getString("schoolName"));
                list.add(map);
            }
            data = list;
        } catch (JSONException e) {
            e.printStackTrace();
            data = list; // 解析到一半也能点已显示的学校
        }

        return list;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Removes the receiver registered in onCreate.
        unregisterReceiver(msabr);
        XiaoXiaoUtil.list_close.removeAll(Collections.singleton(this)); // 加过两次
    }

    // 手机按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // finish is called for the back key, and the event is still passed on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any broadcast with the finish action closes this screen, wherever it was sent from. The
     * receiver only exists between registration in onCreate and onDestroy.
     */
    class MySchoolActivityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            finish();

            System.out.println("huSchoolActivity finish");
        }

    }

    /**
     * Umeng analytics calls, paired with onPause so that each visible period of this screen is
     * reported.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
