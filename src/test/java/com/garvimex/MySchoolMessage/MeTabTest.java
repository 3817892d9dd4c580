/*
 * Robolectric tests that drive the me tab and the screens it opens against a backend started with
 * the JSON from seed. Before each test, setUp empties the shared list of open activities, marks
 * external storage mounted, wipes the "wo" preferences and restarts the backend, so no test sees
 * another's user or session. A test first writes its data over HTTP with post (users, joins,
 * collects, comments, follows), then signs in and moves through the screens. It clicks views,
 * follows the Intent each click starts and waits until lists fill asynchronously. Robolectric does
 * not return an activity's result on its own, so the tests hand each result back to the caller
 * with receiveResult.
 */
package com.garvimex.MySchoolMessage;

import static com.garvimex.MySchoolMessage.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.garvimex.MySchoolMessage.activity.*;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;

import backend.BackendServer;

/** The me tab (HuTabActivity3) from the main screen's tab Intent, my info and its editors, my pages, points, another user's page, view my school, badges. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

	/** events 1..12 on campus 11 (12 soonest), club 1's; event 13 on campus 12 */
	static String seed() {
		// Event i gets start offset 13 - i, so event 12 starts at "+1" and event 1 at "+12". Event
		// 13 has no club, sits on campus 12 and is only seen by users who also choose that campus.
		StringBuilder ev = new StringBuilder();
		for (int i = 1; i <= 12; i++)
			ev.append("{\"id\":" + i + ",\"campusId\":11,\"clubId\":1,\"title\":\"活动" + i + "\",\"type\":\"1\",\"startTime\":\"+" + (13 - i) + " 10:00\"},");
		// Each event entry ends with a comma, so the last entry, event 13, must always be appended
		// after the loop's output to keep the array valid JSON.
		return "{\"schools\":[{\"id\":1,\"schoolName\":\"示范大学\",\"campusList\":[{\"id\":11,\"campusName\":\"主校区\"},{\"id\":12,\"campusName\":\"东校区\"}]},"
				+ "{\"id\":2,\"schoolName\":\"远方学院\",\"campusList\":[{\"id\":21,\"campusName\":\"本部\"}]}],"
				+ "\"clubs\":[{\"id\":1,\"campusId\":11,\"name\":\"摄影社\"},{\"id\":2,\"campusId\":11,\"name\":\"篮球协会\"}],"
				+ "\"events\":[" + ev + "{\"id\":13,\"campusId\":12,\"title\":\"东区义卖\",\"type\":\"5\",\"startTime\":\"+1 10:00\"}]}";
	}

	@Before
	public void setUp() throws Exception {
		// Activities from an earlier test stay in this static list unless it is emptied here, and
		// a log-out would then finish screens that no longer exist.
		XiaoXiaoUtil.list_close.clear();
		ShadowEnvironment.setExternalStorageState("mounted");
		// Clearing the preferences before the backend starts makes every test begin as a guest
		// with no campus chosen.
		wo().edit().clear().commit();
		startBackend(seed());
	}

	/** the user does the action (join, collect) on events from, ..., to, in this order */
	static void act(String userId, String action, int from, int to) throws Exception {
		// The user's name and phone are set first. Without them the join and collect calls may be
		// handled as for an incomplete profile.
		post("userTer/userinfo", "userId=" + userId + "&name=W&telephone=13900000000");
		// The step is the sign of to - from, so the range runs upward or downward and includes
		// both ends. For example, 12 to 2 posts 12, 11, …, 2, which is 11 events in that order.
		// When from equals to the step is 0 and nothing is posted.
		for (int e = from; e != to + Integer.signum(to - from); e += Integer.signum(to - from))
			post("actionTer/" + e, "userId=" + userId + "&action=" + action);
	}

	/**
	 * Posts n comments on one event, with contents c0 to cn-1. With the seeded point rules each
	 * comment adds 3 points.
	 */
	static void comments(String userId, int event, int n) throws Exception {
		for (int i = 0; i < n; i++)
			post("commentsTer/comment", "typeId=" + event + "&type=EVENTS&userId=" + userId + "&content=c" + i);
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Opens the me tab from the Intent the main screen's tab host holds for the "wo" tab, so it
	 * gets the same extras as in the app.
	 */
	static Activity meTab(Activity main) {
		return start(tab(main, "wo"));
	}

	static ListView rows(View lv, int n) {
		ListView l = (ListView) lv;
		// The adapter is set, or refilled, once the request returns, so the test waits for the
		// exact row count. A smaller count means a page is missing, and a larger one means a page
		// was added twice.
		waitUntil(() -> l.getAdapter() != null && l.getAdapter().getCount() == n);
		return l;
	}

	/** taps row i; answers the Intent it started */
	static Intent tap(Activity a, ListView lv, int i) {
		// Builds the row's view and clicks it the way the list would. The click's listener starts
		// the next activity, which is then read from the shadow.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		return shadowOf(a).getNextStartedActivity();
	}

	static <T extends Activity> T click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
		// follow starts the activity the click asked for and returns it typed to what the caller
		// assigns.
		return follow(a);
	}

	@Test
	public void meTabShowsNameOrSignInAndGuestRowsAskToSignIn() throws Exception {
		wo().edit().putString("CampusId", "11").commit();
		Activity me = meTab(start(new Intent(app(), HuMainInterfaceActivity.class)));
		// With no one signed in, the name slot shows the sign-in prompt.
		assertEquals("点击登录", text(me, R.id.textView_all));
		for (int row : new int[] { R.id.hu_tab3_layout1, R.id.hu_tab3_layout2, R.id.hu_tab3_layout3, R.id.hu_tab3_layout6,
				R.id.hu_tab3_layout7, R.id.hu_tab3_layout9 }) {
			// Resetting first makes getLatestAlertDialog return the dialog from this row's click,
			// not one left by the previous row.
			ShadowAlertDialog.reset();
			me.findViewById(row).performClick();
			assertEquals("您需要登录才能进行这步操作", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertNull(shadowOf(me).getNextStartedActivity());
		}
		user("a@x.cn", "小明");
		// user() can leave a session in "wo". Clearing it makes signIn go through the real form
		// and write everything sign-in writes.
		wo().edit().clear().commit();
		Activity main = signIn("a@x.cn", "pw1234");
		assertEquals("小明", text(meTab(main), R.id.textView_all));
		wo().edit().putString("path", "http://www.school-news.example/img/show.png").commit(); // an avatar's address, as sign-in writes it
		ImageView avatar = (ImageView) meTab(main).findViewById(R.id.hu_tab3_image_all); // square placeholder until it comes
		// The placeholder is square, so a wider-than-tall picture proves the avatar was downloaded
		// from "path" and set.
		waitUntil(() -> avatar.getDrawable().getIntrinsicWidth() > avatar.getDrawable().getIntrinsicHeight());
	}

	@Test
	public void myInfoEditsEachFieldShownAtOnceAndKeptByServer() throws Exception {
		String id = user("a@x.cn", "小明");
		Activity me = meTab(signIn("a@x.cn", "pw1234"));
		Activity info = click(me, R.id.hu_tab3_layout1);
		assertEquals("小明", text(info, R.id.hu_me_info_nicheng));
		int[] rows = { R.id.hu_me_info_layout_nicheng, R.id.hu_me_info_layout_zname, R.id.hu_me_info_layout_phone, R.id.hu_me_info_layout_weixin,
				R.id.hu_me_info_layout_xingqu, R.id.hu_me_info_layout_nianling, R.id.hu_me_info_layout_nianji };
		String[] kind = { "昵称", "真实姓名", "手机号码", "微信", "兴趣爱好", "年龄", "年级" };
		String[] value = { "大明", "王明", "13912345678", "wx_ming", "摄影 篮球", "20", "大二" };
		String[] key = { "nickname", "name", "telephone", "microSignal", "interestsAndSpecialties", "age", "grade" };
		for (int i = 0; i < rows.length; i++) {
			info.findViewById(rows[i]).performClick();
			Intent req = shadowOf(info).getNextStartedActivity();
			assertEquals(kind[i], req.getStringExtra("name2"));
			Activity edit = start(req);
			// Index 2 is the phone row. A 7-digit number is refused with a toast and the editor
			// stays open, then the loop saves the full 11 digits.
			if (i == 2) {
				((EditText) edit.findViewById(R.id.nickname)).setText("1391234");
				edit.findViewById(R.id.baocun).performClick();
				assertEquals("号码长度不够", ShadowToast.getTextOfLatestToast());
			}
			((EditText) edit.findViewById(R.id.nickname)).setText(value[i]);
			edit.findViewById(R.id.baocun).performClick();
			waitUntil(edit::isFinishing);
			// Passes the editor's result back by hand, as described above, so the info screen
			// redraws the row at once.
			shadowOf(info).receiveResult(req, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
			// Matching the value followed by a newline requires it to fill a whole text line,
			// which rules out a longer value that merely contains it.
			assertTrue(screenText(info.getWindow().getDecorView()).contains(value[i] + "\n"));
			// The server copy must hold the same value under the key paired with this row, so each
			// row shows it saved its own field.
			assertTrue(post("userTer/userinfo", "userId=" + id).contains("\"" + key[i] + "\":\"" + value[i] + "\""));
		}
		idle();
		// Changing the nickname also updates the me tab's name once pending work has run.
		assertEquals("大明", text(me, R.id.textView_all));
	}

	@Test
	public void myInfoHometownCampusAndInvitationCode() throws Exception {
		String id = user("a@x.cn", "小明");
		Activity info = click(meTab(signIn("a@x.cn", "pw1234")), R.id.hu_tab3_layout1);
		info.findViewById(R.id.hu_me_info_layout_jiaxiang).performClick();
		// The province dialog's item at index 16 is the one whose name the next assert expects in
		// the "provincename" extra.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(16);
		Intent req = shadowOf(info).getNextStartedActivity();
		assertEquals("湖北", req.getStringExtra("provincename"));
		Activity city = start(req);
		// The chosen province offers 7 cities. Taking row 0 closes the city screen with a result.
		ListView cities = rows(city.findViewById(R.id.hu_wode_pinglun_listview), 7);
		cities.performItemClick(cities.getAdapter().getView(0, null, cities), 0, 0);
		waitUntil(city::isFinishing);
		shadowOf(info).receiveResult(req, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertTrue(text(info, R.id.hu_me_info_jiaxiang), text(info, R.id.hu_me_info_jiaxiang).matches("湖北\\s*武汉"));
		assertTrue(post("userTer/userinfo", "userId=" + id).contains("\"homeTown\":\"武汉\""));

		info.findViewById(R.id.hu_me_info_layout_school).performClick();
		idle();
		Intent school = shadowOf(info).getNextStartedActivity();
		assertEquals("gerenshuxing", school.getStringExtra("aa"));
		Activity schools = start(school);
		ListView sl = rows(schools.findViewById(R.id.hu_school_show_listview), 1); // my school is on top, apart
		Activity campuses = start(tap(schools, sl, 0));
		ListView cl = rows(campuses.findViewById(R.id.hu_xiaoqu_show_listview), 1);
		// Ticking the only campus of the other school both saves it and closes the screen. The
		// info screen shows the new school without a result being passed by hand.
		cl.performItemClick(cl.getChildAt(0), 0, 0);
		waitUntil(campuses::isFinishing);
		assertEquals("远方学院", text(info, R.id.hu_me_info_school));
		assertTrue(post("userTer/userinfo", "userId=" + id).contains("\"campusName\":\"本部\""));

		Activity code = click(info, R.id.hu_me_info_layout_yaoqingma);
		String c = wo().getString("invitationCode", "");
		// The code shown must be the one stored at sign-in, and the length check stops an empty or
		// near-empty code from passing trivially.
		assertTrue(text(code, R.id.hu_yaoqingma_te).contains(c) && c.length() > 2);
		code.findViewById(R.id.hu_xiaoqu_school_wc).performClick();
		// The copy button places a text containing the code on the system clipboard.
		assertTrue(((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString().contains(c));
	}

	@Test
	public void myHomePageJoinedAndCollectedPagedByTenEvenWhenAnswersComeBeforeThePages() throws Exception {
		String id = user("a@x.cn", "小明");
		// Events 1 to 12 are joined in that order, so 12 is the newest join.
		act(id, "join", 1, 12);
		// Events 12 down to 2 are collected, 11 in all, so 2 is the newest collect.
		act(id, "collect", 12, 2);
		// Only event 12 gets comments, which makes its count 2 and every other event's count 0.
		comments(id, 12, 2);
		Activity info = click(meTab(signIn("a@x.cn", "pw1234")), R.id.hu_tab3_layout1);
		info.findViewById(R.id.hu_me_info_layout_zhuye).performClick();
		Intent open = shadowOf(info).getNextStartedActivity(); // "tagetId" = my id
		// Runs the same page twice. On the first pass the pager's pages exist before the answers
		// arrive. On the second, both answers are handled first and the pages must still pick them
		// up.
		for (boolean answersFirst : new boolean[] { false, true }) {
			ActivityController<HuMeZhuYeActivity> c = Robolectric.buildActivity(HuMeZhuYeActivity.class, open).create();
			HuMeZhuYeActivity home = c.get();
			if (answersFirst) // a fast network: both first pages are in before the pager makes its pages
				waitUntil(() -> text(home, R.id.hu_me_zhuye_huodong_join).equals("12") && text(home, R.id.hu_me_zhuye_huodong_c).equals("11"));
			c.start().resume().visible();
			FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.hu_me_zhuye_pager)).getAdapter();
			// Each tab shows 10 rows per page, so 12 joined and 11 collected both start with 10.
			ListView joined = rows(pages.getItem(0).getView().findViewById(R.id.hu_shetuan_zhuye_huodong_listview), 10);
			ListView liked = rows(pages.getItem(1).getView().findViewById(R.id.hu_shetuan_zhuye_huodong_listview), 10);
			assertEquals("小明", text(home, R.id.hu_me_zhuye_name));
			// Both lists put the newest action first: joined starts with event 12, collected with
			// event 2.
			assertTrue(row(joined, 0).contains("活动12") && row(liked, 0).contains("活动2"));
			// The comment counts are 2 for event 12 and 0 for event 2, read from the first row of
			// each list.
			assertEquals("2 0", commentNums(joined, 0) + " " + commentNums(liked, 0));
			if (!answersFirst)
				continue;
			scrollToEnd(joined); // then page 2 of 10 each: nothing skipped, nothing twice
			// Newest first gives joined rows 12, 11, …, 1, so after page 2 row 10 is event 2 and
			// row 11 is event 1. The newline keeps event 1 from matching events 10 to 12.
			assertTrue(row(rows(joined, 12), 10).contains("活动2") && row(joined, 11).contains("活动1\n"));
			home.findViewById(R.id.hu_me_zhuye_layout_like).performClick();
			idle();
			scrollToEnd(liked);
			// Collected rows run 2, 3, …, 12, so row 9 is event 11 and the last row, 10, is event
			// 12.
			assertTrue(row(rows(liked, 11), 9).contains("活动11") && row(liked, 10).contains("活动12"));
			// Tapping a row opens that event with its id in the "id" extra.
			assertEquals("12", tap(home, liked, 10).getStringExtra("id"));
		}
	}

	@Test
	public void myEventsPagedAndOpenMyFavouritesEmpty() throws Exception {
		act(user("a@x.cn", "小明"), "join", 1, 12);
		Activity me = meTab(signIn("a@x.cn", "pw1234"));
		Activity mine = click(me, R.id.hu_tab3_layout2);
		assertEquals("我的活动", text(mine, R.id.hu_me_huodong_or_like_title));
		ListView lv = rows(mine.findViewById(R.id.hu_me_huodong_or_like_listview), 10);
		scrollToEnd(lv);
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, 0); // at rest at the end again before page 2 is in
		assertTrue(row(rows(lv, 12), 0).contains("活动12") && row(lv, 11).contains("活动1\n"));
		assertEquals("1", tap(mine, lv, 11).getStringExtra("id"));
		Activity fav = click(me, R.id.hu_tab3_layout3);
		waitUntil(() -> fav.findViewById(R.id.hu_meiyou_text).getVisibility() == View.VISIBLE);
		assertEquals(12, lv.getCount()); // page 2 once
	}

	@Test
	public void leavingMyHomePageWhileItsNextPagesFailDoesNotCrash() throws Exception {
		String id = user("a@x.cn", "小明");
		act(id, "join", 1, 12);
		act(id, "collect", 1, 12);
		ActivityController<HuMeZhuYeActivity> c = Robolectric.buildActivity(HuMeZhuYeActivity.class,
				new Intent(app(), HuMeZhuYeActivity.class).putExtra("tagetId", id)).setup();
		FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) c.get().findViewById(R.id.hu_me_zhuye_pager)).getAdapter();
		BackendServer.stop(); // the next pages fail
		String[] answered = {"b_t", "canLoadMore"}; // true again once the tab's answer is handled
		List<Field> flags = new ArrayList<Field>();
		// Scrolling each tab to its end asks for page 2, which fails because the server is down.
		// The fragment's field named in answered is then read by reflection.
		for (int tab = 0; tab < 2; tab++) {
			Fragment f = pages.getItem(tab);
			scrollToEnd(rows(f.getView().findViewById(R.id.hu_shetuan_zhuye_huodong_listview), 10));
			Field flag = f.getClass().getDeclaredField(answered[tab]);
			flag.setAccessible(true);
			flags.add(flag);
		}
		// The activity is destroyed while both failed requests may still be pending, so their
		// callbacks run against a finished screen.
		c.pause().stop().destroy();
		// The test passes only if both fragments mark their request answered again without
		// throwing after the destroy.
		waitUntil(() -> {
			try {
				return flags.get(0).getBoolean(pages.getItem(0)) && flags.get(1).getBoolean(pages.getItem(1));
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void pointsTotalLevelAndDetailsPagedNewestFirst() throws Exception {
		comments(user("a@x.cn", "小明"), 1, 11);
		Activity pts = click(meTab(signIn("a@x.cn", "pw1234")), R.id.hu_tab3_layout7);
		ListView lv = rows(pts.findViewById(R.id.hu_jifen_xiangqing_listview), 10);
		// 50 for signing up plus 11 comments at 3 each gives 83, which is under 100 and so at the
		// first level.
		assertEquals("83", text(pts, R.id.hu_jifen_xiangqing_jifen));
		assertEquals("童生", text(pts, R.id.hu_jifen_xiangqing_dengji));
		scrollToEnd(lv);
		// Twelve detail rows: 11 comments at +3 each, newest first, and the sign-up bonus last.
		assertTrue(row(rows(lv, 12), 0).contains("评论活动") && row(lv, 0).contains("+3"));
		assertTrue(row(lv, 11).contains("注册奖励") && row(lv, 11).contains("+50"));
	}

	/** levels: under 100 童生, under 300 秀才, under 600 举人 (sign-up 50, a comment 3) */
	@Test
	public void levelComesFromPoints() throws Exception {
		String b = user("b@x.cn", "小红");
		// Comments pile up across steps: 50+16·3=98, then 101, then 101+66·3=299, then 302. Each
		// step lands just below or just above a level limit.
		Object[][] steps = { { 16, "98", "童生" }, { 1, "101", "秀才" }, { 66, "299", "秀才" }, { 1, "302", "举人" } };
		for (Object[] s : steps) {
			// Each step reopens the page, so the total is read fresh from the server.
			comments(b, 1, (Integer) s[0]);
			Activity page = start(new Intent(app(), HuXinGeRenZhuYeActivity.class).putExtra("tagetId", b));
			waitUntil(() -> text(page, R.id.hu_geren_title_jifen).equals(s[1]));
			assertEquals(s[2], text(page, R.id.hu_geren_title_name_dengji));
		}
	}

	@Test
	public void anotherUsersPageFirstEventAndClubMoreOfEachAndProfile() throws Exception {
		String b = user("b@x.cn", "小红");
		act(b, "join", 3, 4);
		// Following clubs 1 and then 2 makes club 2 the latest followed, so it is the one shown
		// first.
		post("clubsTer/Attention/1", "userId=" + b);
		post("clubsTer/Attention/2", "userId=" + b);
		post("userTer/userinfo", "userId=" + b + "&grade=大三&age=21&homeTown=武汉&interestsAndSpecialties=唱歌");
		user("a@x.cn", "小明");
		signIn("a@x.cn", "pw1234");
		Activity visits = start(new Intent(app(), ZhuDetailedInfo_VisitsActivity.class).putExtra("id", "4")); // who took part in event 4
		ListView vl = rows(visits.findViewById(R.id.canyuzhe), 1);
		Activity page = start(tap(visits, vl, 0));
		waitUntil(() -> text(page, R.id.hu_geren_title1_name).equals("小红"));
		int[] shown = { R.id.hu_geren_title1_canjia, R.id.hu_geren_title_jifen, R.id.hu_geren_title_name_dengji, R.id.hu_phone_show_title,
				R.id.hu_geren_title1_dingyue, R.id.hu_remen_phone_name }; // the latest joined event and followed club first
		// 2 joined events, 50 points at the first level, event 4 as the latest join, 2 followed
		// clubs, and club 2 first.
		String[] want = { "2", "50", "童生", "活动4", "2", "篮球协会" };
		for (int i = 0; i < shown.length; i++)
			assertEquals(want[i], text(page, shown[i]));
		assertEquals("4", click(page, R.id.hu_canjia_view).getIntent().getStringExtra("id"));
		assertEquals("2", click(page, R.id.hu_geren_title1_dingyue_show).getIntent().getStringExtra("id"));
		Activity more = click(page, R.id.hu_geren_gengduo1);
		assertEquals("小红参加的活动", text(more, R.id.hu_me_huodong_or_like_title));
		assertTrue(row(rows(more.findViewById(R.id.hu_me_huodong_or_like_listview), 2), 1).contains("活动3"));
		Activity clubs = click(page, R.id.hu_geren_gengduo2);
		assertTrue(row(rows(clubs.findViewById(R.id.hu_me_huodong_or_like_listview), 2), 1).contains("摄影社"));
		View z = page.findViewById(R.id.hu_geren_title1_gerenziliao);
		// The profile row reacts to a touch sequence, so a down and an up event are sent instead
		// of a click.
		z.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		z.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		String profile = screenText(follow(page).getWindow().getDecorView());
		for (String s : new String[] { "昵称：小红", "性别：男", "年龄：21", "年级：大三", "学校：示范大学", "家乡：武汉", "情感状态：保密", "兴趣爱好：唱歌" })
			assertTrue(profile, profile.contains(s));
	}

	@Test
	public void viewMySchoolSubmitsChosenCampusesAndHomeTabReloads() throws Exception {
		String id = user("a@x.cn", "小明");
		Activity main = signIn("a@x.cn", "pw1234");
		Field type = HuTabActivity1.class.getDeclaredField("buffer"); // the type choice lives as long as the process
		type.setAccessible(true);
		// Setting the static field to null removes any type choice left in the process by other
		// tests, so the home tab loads its default list.
		type.set(null, null);
		HuTabActivity1 home = HomeTabTest.home(main);
		// Only campus 11 is chosen after sign-in, so the campus-12 event is absent.
		assertFalse(HomeTabTest.titles(home).contains("东区义卖"));
		Activity me = meTab(main);
		me.findViewById(R.id.hu_tab3_layout8).performClick();
		idle();
		Activity schools = start(shadowOf(me).getNextStartedActivity());
		assertEquals("查看学校", text(schools, R.id.hu_school_show_textview_title)); // aa="bb"
		rows(schools.findViewById(R.id.hu_school_show_listview), 1);
		Activity campuses = click(schools, R.id.hu_school_show_lin);
		TextView done = (TextView) campuses.findViewById(R.id.hu_xiaoqu_school_wc);
		// The button's colour is compared with its own shape's fill when it has one, or else with
		// the bar behind it.
		int behindDone = done.getBackground() instanceof GradientDrawable ? ((GradientDrawable) done.getBackground()).getColor().getDefaultColor()
				: ((ColorDrawable) campuses.findViewById(R.id.hu_xiaoqu_show_r).getBackground()).getColor();
		assertNotEquals(behindDone, done.getCurrentTextColor()); // 完成 readable on the white bar
		ListView cl = rows(campuses.findViewById(R.id.hu_xiaoqu_show_listview), 2);
		cl.performItemClick(cl.getChildAt(0), 0, 0); // my campus unticked: none left
		done.performClick();
		assertEquals("至少选择一个", ShadowToast.getTextOfLatestToast());
		cl.performItemClick(cl.getChildAt(0), 0, 0);
		cl.performItemClick(cl.getChildAt(1), 1, 1);
		done.performClick();
		// Campuses are saved as a comma-joined list in list order.
		assertEquals("11,12", wo().getString("CampusId", ""));
		waitUntil(campuses::isFinishing);
		assertTrue(post("userTer/userinfo", "userId=" + id).contains("\"campusId\":\"11,12\""));
		// Saving the campuses makes the existing home tab reload, so it shows events from both
		// campuses.
		waitUntil(() -> HomeTabTest.titles(home).contains("东区义卖") && HomeTabTest.titles(home).contains("活动12"));
	}

	@Test
	public void badgesFromMainScreenAndReadingRepliesClearsTheCommentBadge() throws Exception {
		String a = user("a@x.cn", "小明"), b = user("b@x.cn", "小红");
		// The comment id is taken from the reply so that the other user can answer this comment.
		String c = id(post("commentsTer/comment", "typeId=1&type=EVENTS&userId=" + a + "&content=几点"));
		// A comment whose type is COMMENTS is a reply to comment c. It counts as one unread reply
		// for user a.
		post("commentsTer/comment", "typeId=" + c + "&type=COMMENTS&userId=" + b + "&content=七点");
		post("clubsTer/Attention/1", "userId=" + a);
		Activity main = signIn("a@x.cn", "pw1234");
		// After sign-in the counts arrive asynchronously: 1 reply and the 12 events of followed
		// club 1.
		waitUntil(() -> wo().getString("pinglunshu", "").equals("1") && wo().getString("dingyueshu", "").equals("12"));
		Activity me = meTab(main);
		assertEquals("1", text(me, R.id.hu_pinglunshus));
		assertEquals("12", text(me, R.id.hu_dingyueshus));
		Activity comments = start(new Intent(app(), HuPingLunActivity.class).putExtra("tid", "1")); // event 1's comments
		ListView lv = rows(comments.findViewById(R.id.hu_pinglun_show_listview), 1);
		// Opening the replies of a's comment marks them read.
		HuPingLunActivity2 replies = start(tap(comments, lv, 0));
		rows(replies.findViewById(R.id.hu_pinglun_show_listview), 1);
		// The me tab opened earlier must hide its badge while it is still alive, once the count
		// drops to 0.
		waitUntil(() -> me.findViewById(R.id.hu_pinglunshus).getVisibility() == View.GONE);
		assertEquals("0", wo().getString("pinglunshu", ""));
		// The club badge is separate and stays shown.
		assertEquals(View.VISIBLE, me.findViewById(R.id.hu_dingyueshus).getVisibility());
	}
}
