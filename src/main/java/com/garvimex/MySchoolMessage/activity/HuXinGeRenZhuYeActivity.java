/*
 * Shows another user's profile page. init binds the views and sends one signed POST for the user
 * named by the "tagetId" intent extra. The network callback turns the outcome into a Message with
 * an arg1 code. The handler parses the JSON on the thread that created the activity, fills the
 * header, the first subscribed organization and the first joined event, and stores the values that
 * the click and touch listeners later pass to other screens. The progress dialog shown in init
 * blocks the page until the handler has processed one message.
 */
package com.garvimex.MySchoolMessage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.adapter.CustomAdapter;
import com.garvimex.MySchoolMessage.refuse.ImageLoader;
import com.garvimex.MySchoolMessage.util.CommonJSONParser;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;
import com.garvimex.MySchoolMessage.view.CircularImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("WorldReadableFiles")
public class HuXinGeRenZhuYeActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	private ImageView avatarImage; 
	private TextView hu_geren_title1_name;
	private ImageView hu_geren_title1_sex;
	private TextView hu_geren_title_jifen;
	private TextView hu_geren_title_name_dengji;

	private ImageView hu_geren_title1_ziliao; // 个人资料
	private TextView hu_geren_title1_canjia;

	private ImageView hu_phone_show_image;
	private TextView hu_phone_show_title, hu_phone_show_join,
			hu_phone_show_pinlun;
	private ImageView hu_phone_list_leixing;
	private TextView hu_geren_title1_dingyue, hu_remen_phone_name,
			hu_remen_phone_text;
	private TextView hu_geren_t1_dn, hu_geren_t1_dn2;
	private View hu_geren_title1_dingyue_show, hu_geren_gengduo1, hu_geren_gengduo2, hu_canjia_view;
	private ArrayList<Map<String, Object>> list;
	private CustomAdapter adapter;
	private CircularImage hu_geren_dingyue_img;
	/**
	 * loader draws only the avatar; imageLoader draws the organization logo and the event
	 * thumbnail.
	 */
	private ImageLoader loader;
	private ImageLoader imageLoader;
	private ProgressDialog progressDialog;
	/**
	 * Filled by the handler from the profile response and forwarded as extras by onTouch; they
	 * stay null until a successful response has been handled.
	 */
	private String sex,nickName,grade,age,schoolName,relationship,sexuality,interestsAndSpecialties,homeTown;
	/**
	 * id holds the first joined event's id and ids the first subscribed organization's id; onClick
	 * ignores taps on those rows while the matching field is still null.
	 */
	private String id,ids;
	private int lastVisibleItemIndex;
	private int pageNumber;// 页码
	private int totalPages;// 总页数

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hu_geren_title1);
		init();
	}

	private void init() {
		loader = new ImageLoader(this);
		avatarImage = (ImageView) findViewById(R.id.hu_geren_title1_logo);
		hu_geren_title1_name = (TextView) findViewById(R.id.hu_geren_title1_name);
		hu_geren_title1_sex = (ImageView) findViewById(R.id.hu_geren_title1_sex);
		hu_geren_title_jifen = (TextView) findViewById(R.id.hu_geren_title_jifen);
		hu_geren_title_name_dengji = (TextView) findViewById(R.id.hu_geren_title_name_dengji);

		View hu_geren_title1_gerenziliao = findViewById(R.id.hu_geren_title1_gerenziliao);
		hu_geren_title1_gerenziliao.setOnTouchListener(this);

		ImageView hu_geren_title1_come_back = (ImageView) findViewById(R.id.hu_geren_title1_come_back);
		hu_geren_title1_come_back.setOnClickListener(this);

		hu_geren_title1_ziliao = (ImageView) findViewById(R.id.hu_geren_title1_ziliao);

		hu_geren_title1_canjia = (TextView) findViewById(R.id.hu_geren_title1_canjia);
		hu_phone_show_image = (ImageView) findViewById(R.id.hu_phone_show_image);
		hu_phone_show_title = (TextView) findViewById(R.id.hu_phone_show_title);
		hu_phone_show_join = (TextView) findViewById(R.id.hu_phone_show_join);
		hu_phone_show_pinlun = (TextView) findViewById(R.id.hu_phone_show_pinlun);

		hu_phone_list_leixing = (ImageView) findViewById(R.id.hu_phone_list_leixing);

		hu_geren_gengduo1 = findViewById(R.id.hu_geren_gengduo1);
		hu_geren_gengduo1.setOnClickListener(this);
		
		hu_canjia_view = findViewById(R.id.hu_canjia_view);
		hu_canjia_view.setOnClickListener(this);

		hu_geren_title1_dingyue = (TextView) findViewById(R.id.hu_geren_title1_dingyue);

		hu_geren_dingyue_img = (CircularImage) findViewById(R.id.hu_geren_dingyue_img);
		hu_remen_phone_name = (TextView) findViewById(R.id.hu_remen_phone_name);
		hu_remen_phone_text = (TextView) findViewById(R.id.hu_remen_phone_text);

		hu_geren_gengduo2 = findViewById(R.id.hu_geren_gengduo2);
		hu_geren_gengduo2.setOnClickListener(this);

		hu_geren_title1_dingyue_show = findViewById(R.id.hu_geren_title1_dingyue_show);

		hu_geren_t1_dn = (TextView) findViewById(R.id.hu_geren_t1_dn);
		hu_geren_title1_dingyue_show.setOnClickListener(this);

		// Not cancelable, so the page stays blocked until the handler dismisses the dialog after
		// the request's first message, whether it reports success or failure.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setTitle("获取数据中.请稍后..");
		progressDialog.show();

		hu_geren_t1_dn2 = (TextView) findViewById(R.id.hu_geren_t1_dn2);

		imageLoader = new ImageLoader(HuXinGeRenZhuYeActivity.this);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Caller identity comes from the "wo" preferences, with defaults of "0" for user and
		// school and empty for campus; signSource reads the same keys with the same defaults, so
		// the signature matches the values actually sent.
		SharedPreferences sp = getSharedPreferences("wo", MODE_PRIVATE);
		params.add(new BasicNameValuePair("userId", sp.getString("id", "0")));
		params.add(new BasicNameValuePair("schoolId", sp.getString("SchoolId","0")));
		params.add(new BasicNameValuePair("campusId", sp.getString("CampusId", "")));
		// pageSize and pageNum are repeated as literals inside signSource; changing one here
		// without the other makes the signature disagree with the request.
		params.add(new BasicNameValuePair("pageSize", "10"));
		params.add(new BasicNameValuePair("pageNum", 1 + ""));
		params.add(new BasicNameValuePair("targetId", getIntent().getStringExtra("tagetId")));
		// 请求签名：参数按名称排序后首尾加盐
		String signSource = "<SIGN_SALT>campusId="
				+ sp.getString("CampusId", "")
				+ "&pageNum=1&pageSize=10&schoolId="
				+ sp.getString("SchoolId", "0")
				+ "&targetId="+getIntent().getStringExtra("tagetId")+"&userId="
				+ sp.getString("id", "0") + "<SIGN_SALT>";
		// Example: with CampusId "3", SchoolId "7", id "42" and target "9", the hashed text is the
		// salt, then campusId=3&pageNum=1&pageSize=10&schoolId=7&targetId=9&userId=42, then the
		// salt again; the sign parameter itself is not part of the hashed text.
		params.add(new BasicNameValuePair("sign", XiaoXiaoUtil.MD5_SHA(signSource)));
		// The listener only posts Messages to handler and never touches views, so all UI work runs
		// on the thread that created the activity, whichever thread calls back.
		XiaoXiaoUtil.doPost("http://www.campus-app.example/userTer/list", params,
				new XiaoXiaoUtil.RequestListener() {
					@Override
					public void onSuccess(String result) {
						System.out.println(result + " 返回");
						String str = XiaoXiaoUtil.jsonInput(result);
						// jsonInput's result selects code 1, which carries the raw JSON in obj for
						// parsing, or code 5, which reports that the user was not found.
						if (str.equals("true")) {
							Message msg = new Message();
							msg.arg1 = 1;
							msg.obj = result;
							handler.sendMessage(msg);
						}else {
							Message msg = new Message();
							msg.arg1 =5;
							handler.sendMessage(msg);
						}

					}

					@Override
					public void onError(String printMe) {
						// Code 2 produces a network error toast; printMe is not passed on.
						Message msg = new Message();
						msg.arg1 = 2;
						handler.sendMessage(msg);
					}

				});
	}

	@SuppressWarnings("unchecked")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				Map<String, Object> ma;
				CommonJSONParser cp = new CommonJSONParser();
				Map<String, Object> map = cp.parse(msg.obj.toString());
				// Every profile value below comes from the nested "object" map, and each key read
				// through toString needs to be present and non-null.
				ma = (Map<String, Object>) map.get("object");
				nickName=ma.get("nickname").toString();
				hu_geren_title1_name.setText(nickName);
				hu_geren_title1_canjia.setText(ma.get("join").toString());
				hu_geren_title_jifen.setText(ma.get("scores").toString());
				
				// Avatar values containing "http" are used as given; any other value is treated as
				// relative and prefixed with the site root, so "upload/a.png" becomes the root
				// followed by "upload/a.png".
				if (ma.get("avatar")!=null) {
					if (ma.get("avatar").toString().contains("http")) {
						loader.DisplayImage(ma.get("avatar").toString(),avatarImage, false, 4);
					}else{
						loader.DisplayImage("http://www.campus-app.example/"+ma.get("avatar").toString(),avatarImage, false, 4);
					}
				}
				// equals compares against Integer, so a named rank is picked only when the parser
				// yields an Integer from 1 to 6. A 7, any other number, or a non-Integer value
				// such as a Long or a string falls through to the last label.
				if (ma.get("level").equals(1)) {
					hu_geren_title_name_dengji.setText("童生");
				}else if (ma.get("level").equals(2)) {
					hu_geren_title_name_dengji.setText("秀才");
				}else if (ma.get("level").equals(3)) {
					hu_geren_title_name_dengji.setText("举人");
				}else if (ma.get("level").equals(4)) {
					hu_geren_title_name_dengji.setText("探花");
				}else if (ma.get("level").equals(5)) {
					hu_geren_title_name_dengji.setText("榜眼");
				}else if (ma.get("level").equals(6)) {
					hu_geren_title_name_dengji.setText("状元");
				}else{
					hu_geren_title_name_dengji.setText("翰林学士");
				}
				
				// gender is matched as Boolean true, Boolean false or Integer 2; any other value
				// leaves the icon unchanged and sex as it was.
				if (ma.get("gender").equals(true)) {
					hu_geren_title1_sex.setImageResource(R.drawable.me_zhuye22_03);
					sex="男";
				}else if(ma.get("gender").equals(false)){
					hu_geren_title1_sex.setImageResource(R.drawable.me_zhuye_03);
					sex="女";
				}else if(ma.get("gender").equals(2)){
					hu_geren_title1_sex.setImageResource(R.drawable.gerenzhuye_xin3);
					sex="动物";
				}
				
				grade=ma.get("grade").toString();
				age=ma.get("age").toString();
				schoolName=ma.get("schoolName").toString();
				
				// relationship is compared by its string form, so a numeric 0 and the string "0"
				// both match; any value outside 0 to 2 maps to the undisclosed label.
				if (ma.get("relationship").toString().equals("0")) {
					relationship="单身";
				}else if (ma.get("relationship").toString().equals("1")) {
					relationship="热恋";
				}else if (ma.get("relationship").toString().equals("2")) {
					relationship="失恋";
				}else{
					relationship="保密";
				}
				
				// There is no fallback branch here, so a value other than 0, 1 or 2 leaves
				// sexuality as it was.
				if (ma.get("sexuality").toString().equals("0")) {
					sexuality="男";
				}else if (ma.get("sexuality").toString().equals("1")) {
					sexuality="女";
				}else if(ma.get("sexuality").toString().equals("2")){
					sexuality="动物";
				}
				
				hu_geren_title1_dingyue.setText(ma.get("attentionNum").toString());
				interestsAndSpecialties=ma.get("interestsAndSpecialties").toString();
				homeTown=ma.get("homeTown").toString();
				
				// An empty string marks that no organization is subscribed. In that case the row
				// is removed from layout, the more link is hidden but keeps its space, and the
				// empty-state text is shown; otherwise the value is cast to a map.
				if (ma.get("attentionClubsFirst").equals("")) {
					hu_geren_title1_dingyue_show.setVisibility(View.GONE);
					hu_geren_gengduo2.setVisibility(View.INVISIBLE);
					hu_geren_t1_dn2.setVisibility(View.VISIBLE);
				}else{
					Map<String, Object> m = (Map<String, Object>) ma.get("attentionClubsFirst");
					if (m.get("logo")!=null) {
						if (m.get("logo").toString().contains("http")) {
							imageLoader.DisplayImage(m.get("logo").toString(),
									hu_geren_dingyue_img, false, 3);
						}else{
							imageLoader.DisplayImage("http://www.campus-app.example/"+m.get("logo"),
									hu_geren_dingyue_img, false, 3);
						}
					}
					hu_remen_phone_name.setText(m.get("name").toString());
					hu_remen_phone_text
							.setText(m.get("introduce").toString());
					// Setting ids enables the tap on the subscribed organization row.
					ids=m.get("id").toString();
				}
				
				// The first joined event uses the same empty-string convention, with the event
				// row, its more link and its own empty-state text.
				if (ma.get("joinEventsFirst").equals("")) {
					hu_canjia_view.setVisibility(View.GONE);
					hu_geren_gengduo1.setVisibility(View.INVISIBLE);
					hu_geren_t1_dn.setVisibility(View.VISIBLE);
				}else{
					Map<String, Object> m = (Map<String, Object>) ma.get("joinEventsFirst");
					if (m.get("imgth")!=null) {
						if (m.get("imgth").toString().contains("http")) {
							imageLoader.DisplayImage(m.get("imgth").toString(),
									hu_phone_show_image, false, 6);
						}else  {
							imageLoader.DisplayImage("http://www.campus-app.example/"+m.get("imgth").toString(),
									hu_phone_show_image, false, 6);
						}
					}
					hu_phone_show_title.setText(m.get("title").toString());
					hu_phone_show_join.setText(m.get("volunteer").toString());
					hu_phone_show_pinlun.setText(m.get("commentNums")
							.toString());
					// Types 1 to 6 each pick an icon by string comparison; any other type keeps
					// the icon already in the layout.
					if (m.get("type").toString().equals("1")) {
						hu_phone_list_leixing
								.setImageResource(R.drawable.shouye_jiangzuo);
					} else if (m.get("type").toString().equals("2")) {
						hu_phone_list_leixing
								.setImageResource(R.drawable.shouye_juhui);
					} else if (m.get("type").toString().equals("3")) {
						hu_phone_list_leixing
								.setImageResource(R.drawable.shouye_yanchu);
					} else if (m.get("type").toString().equals("4")) {
						hu_phone_list_leixing
								.setImageResource(R.drawable.shouye_saishi);
					} else if (m.get("type").toString().equals("5")) {
						hu_phone_list_leixing
								.setImageResource(R.drawable.shouye_gongyi);
					} else if (m.get("type").toString().equals("6")) {
						hu_phone_list_leixing
								.setImageResource(R.drawable.shouye_qita);
					} 
					// Setting id enables the tap on the joined event row.
					id = m.get("id").toString();
					System.out.println(id+"===");
				}
				break;
			case 2:
				XiaoXiaoUtil.showToast(HuXinGeRenZhuYeActivity.this, "网络错误",500);
				break;

			case 3:

				break;

			case 5:
				XiaoXiaoUtil.showToast(HuXinGeRenZhuYeActivity.this, "没有该用户", 500);
				break;
				
			default:
				break;
			}
			// This runs for every code, including 3 and unknown ones, so the blocking dialog
			// closes after the first message.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The event and organization rows open their detail screens only once id or ids is set.
		// The two more links forward the caller's tagetId extra with a title built from nickName,
		// and the back button finishes the activity.
		switch (v.getId()) {
		case R.id.hu_canjia_view:
			if (id == null) // 主页还没取到
				break;
			System.out.println(id+"===");
			Intent intent=new Intent(HuXinGeRenZhuYeActivity.this, ZhuDetailedInfoActivity.class);
			intent.putExtra("id", id+"");
			startActivity(intent);
			break;
		case R.id.hu_geren_title1_come_back:
			finish();
			break;
		case R.id.hu_geren_gengduo1:
			Intent intent3=new Intent(HuXinGeRenZhuYeActivity.this, HuLookHuoDongActivity.class);
			intent3.putExtra("title", nickName+"参加的活动");
			intent3.putExtra("tagetId",getIntent().getStringExtra("tagetId"));
			startActivity(intent3);
			break;
		case R.id.hu_geren_title1_dingyue_show:
			if (ids == null) // 主页还没取到
				break;
			System.out.println(ids+"===");
			Intent intent2=new Intent(HuXinGeRenZhuYeActivity.this, HuSheTuanZhuYeActivity.class);
			intent2.putExtra("id", ids+"");
			startActivity(intent2);
			break;
		case R.id.hu_geren_gengduo2:
			Intent intent4=new Intent(HuXinGeRenZhuYeActivity.this, HuLookDingYueActivity.class);
			intent4.putExtra("title", nickName+"订阅的组织");
			intent4.putExtra("tagetId",getIntent().getStringExtra("tagetId"));
			startActivity(intent4);
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_DOWN shows the pressed image and returns true so the view keeps receiving this
		// gesture. ACTION_UP restores the image and opens the details screen with the stored
		// profile fields, which are null if no response has been handled yet. Other actions, such
		// as a move, return false.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			hu_geren_title1_ziliao
					.setBackgroundResource(R.drawable.zhuye_ziliao2);
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			hu_geren_title1_ziliao
					.setBackgroundResource(R.drawable.zhuye_ziliao);
			Intent intent=new Intent(HuXinGeRenZhuYeActivity.this, HuGeRenZhuYeZiLiaoActivity.class);
			intent.putExtra("sex", sex);
			intent.putExtra("grade", grade);
			intent.putExtra("age", age);
			intent.putExtra("schoolName", schoolName);
			intent.putExtra("nickName", nickName);
			intent.putExtra("relationship", relationship);
			intent.putExtra("sexuality", sexuality);
			intent.putExtra("interestsAndSpecialties", interestsAndSpecialties);
			intent.putExtra("homeTown", homeTown);
			startActivity(intent);
			return true;
		}
		return false;
	}
}
