/*
 * Shows one comment, picked by the "cid" extra, with its header fields and a paged list of
 * replies, and lets the user post a new reply. Each network call goes through XiaoXiaoUtil.doPost.
 * Its callbacks only wrap the outcome in a Message whose arg1 picks a branch in hd, and hd does
 * all the view work. The ready flag decides whether a response rebuilds the header and list from
 * page 1 or appends a further page, and it also stops page requests from overlapping. totalPage
 * and pageNumber from the last response decide whether reaching the bottom of the list asks for
 * more.
 */
package com.garvimex.MySchoolMessage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.adapter.HuPingLunAdapter;
import com.garvimex.MySchoolMessage.refuse.ImageLoader;
import com.garvimex.MySchoolMessage.util.CommonJSONParser;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The activity is its own RequestListener for the detail and page requests. Posting a reply uses a
 * separate anonymous listener, so its result arrives as arg1 3 or 4 instead of 1.
 */
public class HuPingLunActivity2 extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, XiaoXiaoUtil.RequestListener, AbsListView.OnScrollListener {
    private ListView listView;

    private HuPingLunAdapter adapter;
    private EditText eText;
    /**
     * Paging state is copied from replyList of the latest detail response. Both stay 0 when a
     * response has no replies, so pageNumber + 1 <= totalPage fails and no further page is
     * requested.
     */
    private int totalPage;
    private int pageNumber;
    /**
     * lists holds only the page just parsed. list backs the adapter: on a full reload it is
     * replaced by lists, and on an appended page it is extended with it.
     */
    private List<Map<String, Object>> lists;
    private List<Map<String, Object>> list;
    /**
     * Index of the bottom-most visible row, updated by onScroll and compared with the row count
     * once scrolling stops.
     */
    private int lastVisibleItemIndex;
    /**
     * One progress dialog is shared by the first load, the reply post and the reload after a post;
     * hd dismisses it on every message.
     */
    private ProgressDialog pd;
    private ImageView hu_pinglun_show2__img;
    private TextView hu_pinglun_show2_name;
    private TextView hu_pinglun_show2_yue;
    private TextView hu_pinglun_show2_shi;
    private TextView hu_pinglun_show2e_tv;
    /**
     * Created during construction, so it binds to the activity's main-thread Looper. arg1 codes
     * are: 1 for detail or page JSON in obj, 2 for error text in obj, 3 when a post was accepted,
     * 4 when it was rejected.
     */
    Handler hd = new Handler() {
        @SuppressLint("ShowToast")
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed before any branch runs, so neither a failed request nor a
            // rejected post leaves it showing.
            if (pd != null) {
                pd.dismiss();
            }
            if (msg.arg1 == 1) {
                // The broadcast goes out for every type-1 message, before the status check, so it
                // is sent even when the server reports failure.
                sendBroadcast(new Intent("com.garvimex.genxin"));
                CommonJSONParser cp = new CommonJSONParser();
                Map<String, Object> map = cp.parse(msg.obj.toString());
                // Only a response whose status reads "true" touches the views or the lists. Any
                // other status leaves list and the paging state as they were.
                if (XiaoXiaoUtil.jsonInput(msg.obj.toString()).equals("true")) {
                    //评论详情
                    Map<String, Object> ma = (Map<String, Object>) map.get("object");
                    //评论列表
                    if (!ma.get("replyList").equals("")) {
                        // replyList comes back as an empty string, not an object, when there are
                        // no replies. The else branch then supplies an empty page instead of
                        // trying the cast.
                        Map<String, Object> m = (Map<String, Object>) ma.get("replyList");
                        totalPage = Integer.parseInt(m.get("totalPage").toString());
                        pageNumber = Integer.parseInt(m.get("pageNumber").toString());
                        lists = (List<Map<String, Object>>) m.get("list");
                    } else {
                        lists = new ArrayList<Map<String, Object>>();
                    }
                    // ready is true for the first load and for the reload after a post, so the
                    // header is redrawn and the adapter rebuilt. It is false only while a
                    // scroll-triggered page is in flight, and that page is appended instead.
                    if (ready) {
                        hu_pinglun_show2e_tv.setText(ma.get("content").toString());
                        hu_pinglun_show2_name.setText(ma.get("nickname").toString());
                        ImageLoader loader = new ImageLoader(HuPingLunActivity2.this);
                        if (ma.get("avatar") != null) {
                            // An avatar value without "http" is treated as a path relative to the
                            // server root and gets the host prefixed.
                            if (ma.get("avatar").toString().contains("http")) {
                                loader.DisplayImage(ma.get("avatar").toString(), hu_pinglun_show2__img, false, 4);
                            } else {
                                loader.DisplayImage("http://www.campus-app.example/" + ma.get("avatar").toString(),
                                        hu_pinglun_show2__img, false, 4);
                            }
                        }
                        // enterTime is cut at dash and colon positions. For a value shaped
                        // "yyyy-MM-dd HH:mm:ss", the first '-' is at 4 and the last at 7, so yue
                        // gets indices 5 to 10, "MM-dd". shi gets 10 up to the last ':' at 16,
                        // which is " HH:mm" with its leading space.
                        String ss = ma.get("enterTime").toString();
                        hu_pinglun_show2_yue.setText(ss.substring(ss.indexOf("-") + 1, ss.lastIndexOf("-") + 3));
                        hu_pinglun_show2_shi.setText(ss.substring(ss.lastIndexOf("-") + 3, ss.lastIndexOf(":")));
                        hu_pinglun_show2_huifu.setText("回复(" + ma.get("replyNum").toString() + ")");
                        // The adapter wraps the same list object that later pages are added to,
                        // which is why notifyDataSetChanged in the else branch is enough to show
                        // them.
                        list = lists;
                        adapter = new HuPingLunAdapter(list, HuPingLunActivity2.this);
                        listView.setAdapter(adapter);
                    } else {
                        list.addAll(lists);
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (msg.arg1 == 2) {
                Toast.makeText(HuPingLunActivity2.this, msg.obj.toString(), 500).show();
            } else if (msg.arg1 == 3) {
                // Hiding the keyboard is wrapped because getCurrentFocus can return null when no
                // view holds focus. Any failure is ignored and the reload still runs.
                try {
                    InputMethodManager imm = ((InputMethodManager) HuPingLunActivity2.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE));
                    imm.hideSoftInputFromWindow(HuPingLunActivity2.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {

                }
                eText.setText("");
                pd.setTitle("获取最新列表...");
                pd.setCancelable(false);
                pd.show();
                // Setting ready before the request makes its response take the rebuild branch, so
                // page 1 replaces the old reply list and the header's reply count is refreshed.
                ready = true;
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("pageSize", "10"));
                params.add(new BasicNameValuePair("pageNum", "1"));
                SharedPreferences sp = getSharedPreferences("wo", Context.MODE_PRIVATE);
                params.add(new BasicNameValuePair("userId", sp.getString("id", "0")));
                // The signed string joins the same values that are sent, in alphabetical key
                // order, between the salt markers.
                params.add(new BasicNameValuePair("sign", XiaoXiaoUtil.MD5_SHA("SIGN_SALTpageNum=1&pageSize=10&userId="
                        + sp.getString("id", "0") + "SIGN_SALT")));
                XiaoXiaoUtil.doPost(
                        "http://www.campus-app.example/commentsTer/" + getIntent().getStringExtra("cid"), params,
                        HuPingLunActivity2.this);
            } else if (msg.arg1 == 4) {
                Toast.makeText(HuPingLunActivity2.this, "评论失败，后台维护", 500).show();
            }
            // Every message, errors included, turns ready back on, so a failed page request can be
            // retried by scrolling to the bottom again.
            ready = true;
        }

    };
    /**
     * Declared after hd but still set to true before any message can arrive, because all field
     * initializers run during construction.
     */
    boolean ready = true;
    private TextView hu_pinglun_show2_huifu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hu_pinglun_show2);
        init();
    }

    /**
     * The first detail request goes out before the header views are looked up. Its response is
     * handled later on hd, after onCreate has returned, so those fields are assigned by then.
     */
    private void init() {
        listView = (ListView) findViewById(R.id.hu_pinglun_show_listview);
        pd = new ProgressDialog(this);
        pd.setTitle("加载中...");
        pd.setCancelable(false);
        pd.show();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("pageSize", "10"));
        params.add(new BasicNameValuePair("pageNum", "1"));
        SharedPreferences sp = getSharedPreferences("wo", Context.MODE_PRIVATE);
        params.add(new BasicNameValuePair("userId", sp.getString("id", "0")));
        params.add(new BasicNameValuePair("sign", XiaoXiaoUtil.MD5_SHA("SIGN_SALTpageNum=1&pageSize=10&userId="
                + sp.getString("id", "0") + "SIGN_SALT")));
        XiaoXiaoUtil.doPost("http://www.campus-app.example/commentsTer/" + getIntent().getStringExtra("cid"), params, this);
        Button b_come = (Button) findViewById(R.id.hu_pinglun_come_back);
        b_come.setOnClickListener(this);
        listView.setDivider(null);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        eText = (EditText) findViewById(R.id.hu_pinglun_show_edit);
        ImageView hu_pinglun_go = (ImageView) findViewById(R.id.hu_pinglun_go);
        hu_pinglun_go.setOnClickListener(this);

        TextView hu_pinglun2_title = (TextView) findViewById(R.id.hu_pinglun2_title);
        hu_pinglun2_title.setText(getIntent().getStringExtra("title"));
        hu_pinglun_show2__img = (ImageView) findViewById(R.id.hu_pinglun_show2__img);
        hu_pinglun_show2_name = (TextView) findViewById(R.id.hu_pinglun_show2_name);
        hu_pinglun_show2_yue = (TextView) findViewById(R.id.hu_pinglun_show2_yue);
        hu_pinglun_show2_shi = (TextView) findViewById(R.id.hu_pinglun_show2_shi);
        hu_pinglun_show2_huifu = (TextView) findViewById(R.id.hu_pinglun_show2_huifu);
        hu_pinglun_show2e_tv = (TextView) findViewById(R.id.hu_pinglun_show2e_tv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hu_pinglun_come_back:
                finish();
                break;
            case R.id.hu_pinglun_go:
                // Blank or whitespace-only text is refused with a toast. Otherwise the untrimmed
                // text is both sent and signed.
                if (!eText.getText().toString().trim().equals("")) {
                    pd.setTitle("评论中...");
                    pd.setCancelable(false);
                    pd.show();
                    SharedPreferences sp = getSharedPreferences("wo", Context.MODE_PRIVATE);
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("typeId", getIntent().getStringExtra("cid")));
                    params.add(new BasicNameValuePair("userId", sp.getString("id", "0")));
                    params.add(new BasicNameValuePair("content", eText.getText().toString()));
                    params.add(new BasicNameValuePair("type", "COMMENTS"));
                    params.add(new BasicNameValuePair("sign", XiaoXiaoUtil.MD5_SHA("SIGN_SALTcontent="
                            + eText.getText().toString() + "&type=COMMENTS&typeId="
                            + getIntent().getStringExtra("cid") + "&userId=" + sp.getString("id", "0") + "SIGN_SALT")));
                    // Only the response status decides between arg1 3, which reloads page 1, and
                    // arg1 4, which shows the failure toast.
                    XiaoXiaoUtil.doPost("http://www.campus-app.example/commentsTer/comment", params,
                            new XiaoXiaoUtil.RequestListener() {
                                @Override
                                public void onSuccess(String result) {
                                    System.out.println(result + "评论活动返回。。。。。。");
                                    if (XiaoXiaoUtil.jsonInput(result).equals("true")) {
                                        Message msg = new Message();
                                        msg.arg1 = 3;
                                        hd.sendMessage(msg);
                                    } else {
                                        Message msg = new Message();
                                        msg.arg1 = 4;
                                        hd.sendMessage(msg);
                                    }

                                }

                                @Override
                                public void onError(String printMe) {
                                    Message msg = new Message();
                                    msg.arg1 = 2;
                                    msg.obj = printMe;
                                    hd.sendMessage(msg);
                                }
                            });
                } else {
                    XiaoXiaoUtil.showToast(this, "评论不能为空", 500);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }

    @Override
    public void onSuccess(String result) {
        System.out.println(result + "评论详情返回");
        Message msg = new Message();
        msg.arg1 = 1;
        msg.obj = result;
        hd.sendMessage(msg);
    }

    @Override
    public void onError(String printMe) {
        Message msg = new Message();
        msg.arg1 = 2;
        msg.obj = printMe;
        hd.sendMessage(msg);
    }

    @Override
    public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, firstVisibleItem 5 with 6 rows on screen gives 10, the index of the bottom
        // row.
        lastVisibleItemIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // With pageNumber 2 and totalPage 3, reaching the last row requests page 3. Once that
            // page arrives, pageNumber is 3 and 4 <= 3 fails, so no more requests go out.
            if (lastVisibleItemIndex == listView.getCount() - 1) {
                if (pageNumber + 1 <= totalPage) {
                    if (ready) {
                        // ready is cleared before sending, so further idle events at the bottom
                        // don't issue duplicate requests, and hd appends the response instead of
                        // rebuilding.
                        ready = false;
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("pageSize", "10"));
                        params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNumber + 1)));
                        // Unlike the page-1 requests, this one carries no userId, and its sign
                        // covers only pageNum and pageSize.
                        params.add(new BasicNameValuePair("sign", XiaoXiaoUtil.MD5_SHA("SIGN_SALTpageNum="
                                + (pageNumber + 1) + "&pageSize=10SIGN_SALT")));
                        XiaoXiaoUtil.doPost(
                                "http://www.campus-app.example/commentsTer/" + getIntent().getStringExtra("cid"), params, this);
                    }
                }
            }
        }
    }
}
