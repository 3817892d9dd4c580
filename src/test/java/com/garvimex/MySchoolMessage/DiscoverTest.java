/*
 * Robolectric tests of the discover tab and club pages, run against a backend seeded with
 * generated JSON. The seed holds twelve clubs, notices, job ads and events on one campus, plus a
 * single club and notice on a second campus. The discover screen loads on background threads while
 * a timed spinner runs on Robolectric's clock. answered therefore waits for those new threads
 * before running the main looper; otherwise the spinner ends first and the list stays hidden.
 * Lists show 10 rows and fetch the rest when a scroll stops at the last row.
 */
package com.garvimex.MySchoolMessage;

import static com.garvimex.MySchoolMessage.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvimex.MySchoolMessage.activity.HuMainInterfaceActivity;
import com.garvimex.MySchoolMessage.activity.HuSheTuanZhuYeActivity;
import com.garvimex.MySchoolMessage.activity.ZhuDetailedInfoActivity;
import com.garvimex.MySchoolMessage.activity.ZhuFoundActivity;
import com.garvimex.MySchoolMessage.activity.Zhu_ZhaoPinDetailedActivity;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;

import backend.BackendServer;

/** The discover tab (office notices, job ads, popular clubs, club search), a club's page, clubs I follow. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

	/** campus 11: clubs 社团1..12 (club 1 holds events 活动1..12), notices 通知1..12, ads 招聘1..12 (even ones with a phone); campus 12: 东区社团, 东区通知 */
	private static final String SEED;
	static {
		// Clubs and notices always append a trailing comma because a campus-12 entry follows them;
		// ads and events add one after every item but the last.
		StringBuilder c = new StringBuilder(), o = new StringBuilder(), j = new StringBuilder(), e = new StringBuilder();
		for (int i = 1; i <= 12; i++) {
			// Item i gets day of month 10 + i, so item 12 is the newest and leads lists sorted by
			// time.
			String day = "2025-01-" + (10 + i);
			c.append("{\"id\":" + i + ",\"campusId\":11,\"name\":\"社团" + i + "\",\"logo\":\"img/club1.png\",\"introduce\":\"介绍" + i
					+ "\",\"leader\":\"王" + i + "\",\"phone\":\"1380000000" + i + "\"},");
			o.append("{\"id\":" + i + ",\"campusId\":11,\"title\":\"通知" + i + "\",\"content\":\"内容" + i
					+ "\",\"source\":\"教务处\",\"releaseTime\":\"" + day + " 08:00:00\",\"visits\":" + i + "},");
			// Only even-numbered ads get a phone; odd ones send JSON null, which hides the call
			// button.
			j.append("{\"id\":" + i + ",\"campusId\":11,\"title\":\"招聘" + i + "\",\"content\":\"工作" + i + "\",\"name\":\"雇主" + i
					+ "\",\"money\":\"" + i + "0元/小时\",\"phone\":" + (i % 2 == 0 ? "\"139000000" + i + "\"" : "null")
					+ ",\"releaseTime\":\"" + day + " 08:00:00\"}" + (i < 12 ? "," : ""));
			// All twelve events belong to club 1, so its page pages them while club 2 has none.
			e.append("{\"id\":" + i + ",\"campusId\":11,\"clubId\":1,\"title\":\"活动" + i + "\",\"type\":\"1\",\"img\":\"img/lecture.png\","
					+ "\"startTime\":\"" + day + " 19:00:00\"}" + (i < 12 ? "," : ""));
		}
		SEED = "{\"schools\":[{\"id\":1,\"schoolName\":\"示范大学\",\"campusList\":[{\"id\":11,\"campusName\":\"主校区\"},{\"id\":12,\"campusName\":\"东校区\"}]}],"
				+ "\"clubs\":[" + c + "{\"id\":13,\"campusId\":12,\"name\":\"东区社团\"}],\"events\":[" + e + "],\"offices\":[" + o
				+ "{\"id\":13,\"campusId\":12,\"title\":\"东区通知\",\"releaseTime\":\"2025-01-30 08:00:00\"}],\"recruitments\":[" + j + "]}";
	}

	/**
	 * Kept so one test can reach into the backend and lock the object it answers under.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		XiaoXiaoUtil.list_close.clear();
		wo().edit().clear().commit();
		// A fresh backend per test starts each test from the untouched seed, with no follows or
		// visits.
		server = startBackend(SEED);
	}

	/** a user of campus 11, signed in through the real screen: the main screen */
	private static TabActivity user() throws Exception {
		registerUser("a@x.cn", "pw1234", "小明", "11");
		return (TabActivity) signIn("a@x.cn", "pw1234");
	}

	/**
	 * Does what the view does and waits for the requests it starts to be answered before the main
	 * looper runs again: ZhuFoundActivity's spin runs ahead on Robolectric's clock, and shows the list
	 * only when the answer came back before it ended, as on a phone with a fast network.
	 */
	private static void answered(Runnable action) throws Exception {
		// Snapshot of live threads, so that only threads started by action are joined afterwards.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		action.run();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getName().startsWith("Thread-"))
				t.join(10000);
		idle();
	}

	private static ListView open(ZhuFoundActivity f, int icon) throws Exception {
		// All three category icons fill the same list view, which is returned for reading.
		answered(() -> f.findViewById(icon).performClick());
		return (ListView) f.findViewById(R.id.listview_jiaowu);
	}

	private static void scrollToEnd(ListView lv) throws Exception {
		// Selecting the last row and then reporting an idle scroll state is what makes the screen
		// request the next page.
		lv.setSelection(lv.getCount() - 1);
		idle();
		answered(() -> shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE));
	}

	private static Intent click(Activity a, ListView lv, int i) {
		lv.performItemClick(lv.getChildAt(i - lv.getFirstVisiblePosition()), i, i);
		// Returns the activity the click started, for the test to inspect or start.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void officeNoticesOpenOneAndItsVisitsGoUp() throws Exception {
		ZhuFoundActivity f = start(tab(user(), "faxian"));
		ListView lv = open(f, R.id.iv1);
		assertEquals(10, lv.getCount());
		// Notice 12 is newest and its seeded visit count is 12.
		assertEquals("通知12\n2025-01-22\n浏览 12\n", row(lv, 0));
		Activity d = start(click(f, lv, 0));
		waitUntil(() -> screen(d).contains("内容12"));
		assertTrue(screen(d), screen(d).contains("通知12\n2025-01-22 \n教务处\n内容12"));

		f.findViewById(R.id.zhufound_title_back).performClick();
		// Opening the notice counted one visit, so reopening the list shows 13.
		assertEquals("通知12\n2025-01-22\n浏览 13\n", row(open(f, R.id.iv1), 0));
	}

	@Test
	public void jobAdsOpenOneAndCallTheEmployer() throws Exception {
		ZhuFoundActivity f = start(tab(user(), "faxian"));
		ListView lv = open(f, R.id.iv2);
		assertEquals("招聘12\n120元/小时\n雇主12\n2025-01-22 \n", row(lv, 0));
		Activity ad = start(click(f, lv, 0));
		waitUntil(() -> screen(ad).contains("工作12"));
		assertTrue(screen(ad), screen(ad).contains("招聘12\n2025-01-22 \n雇主12\n薪资：\n120元/小时\n工作12"));
		ad.findViewById(R.id.call_phone).performClick();
		Intent call = shadowOf(ad).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Ad 12 is even, so it has a phone, and the call button dials it.
		assertEquals("tel:13900000012", call.getDataString());

		// Row 1 is ad 11, which is odd and has no phone, so the call button is gone.
		Activity noPhone = start(click(f, lv, 1));
		waitUntil(() -> screen(noPhone).contains("工作11"));
		assertEquals(View.GONE, noPhone.findViewById(R.id.call_phone).getVisibility());

		start(new Intent(RuntimeEnvironment.getApplication(), Zhu_ZhaoPinDetailedActivity.class).putExtra("zhaopinclubid", "99"));
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // an ad that is gone: its 加载中.. goes away
	}

	@Test
	public void popularClubsAndSearchAsYouType() throws Exception {
		ZhuFoundActivity f = start(tab(user(), "faxian"));
		ListView lv = open(f, R.id.iv3);
		assertEquals(10, lv.getCount());
		// With no follows yet, club 1 leads the popular list.
		assertEquals("社团1\n介绍1\n", row(lv, 0));
		assertEquals("1", click(f, lv, 0).getStringExtra("id"));

		f.findViewById(R.id.zhu_shetuan_search).performClick();
		idle();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		EditText key = (EditText) pop.findViewById(R.id.shetuan_search_edit);
		ListView found = (ListView) pop.findViewById(R.id.shetuan_search_listview);
		// The search character matches every club name on both campuses: 13.
		answered(() -> key.append("团"));
		assertEquals(13, found.getCount());
		// Adding "1" keeps only clubs 1, 10, 11 and 12: 4 rows, with club 12 last.
		answered(() -> key.append("1"));
		assertEquals(4, found.getCount());
		assertEquals("社团12\n介绍12\n", row(found, 3));
		Intent club = click(f, found, 3);
		assertEquals(HuSheTuanZhuYeActivity.class.getName(), club.getComponent().getClassName());
		assertEquals("12", club.getStringExtra("id"));
		answered(() -> key.append("无此"));
		assertEquals("没有找到相关组织", ShadowToast.getTextOfLatestToast());
		// The field already holds 4 characters, and appending 10 would make 14. One is dropped,
		// leaving 13 characters with the cursor at the end.
		answered(() -> key.append("一二三四五六七八九十")); // a 14th character is taken back
		assertEquals("团1无此一二三四五六七八九", key.getText().toString());
		assertEquals(13, key.getSelectionStart());
		answered(() -> key.setText(""));
		// An empty key clears the results instead of listing all clubs.
		assertEquals(0, found.getCount());
	}

	@Test
	public void clubPageShowsItsEventsAndAboutAndOpensAnEvent() throws Exception {
		ZhuFoundActivity f = start(tab(user(), "faxian"));
		HuSheTuanZhuYeActivity club = start(click(f, open(f, R.id.iv3), 0));
		ListView events = (ListView) club.findViewById(R.id.hu_shetuan_zhuye_huodong_listview);
		// Waits for both the events adapter and the about text, since they arrive separately.
		waitUntil(() -> events.getAdapter() != null && screen(club).contains("介绍1"));
		assertEquals("社团1", ((TextView) club.findViewById(R.id.hu_shetuan_zhuye_name)).getText().toString());
		waitUntil(() -> ((ImageView) club.findViewById(R.id.hu_shetuan_zhuye_logo)).getDrawable() != null);
		assertTrue(screen(club), screen(club).contains("示范大学\n负责人\n王1\n联系电话\n13800000001\n简介\n介绍1"));
		assertEquals(10, events.getCount());
		// Events are newest first, so event 12 leads and event 1 ends the second page.
		assertTrue(row(events, 0), row(events, 0).contains("活动12"));
		scrollToEnd(events);
		waitUntil(() -> events.getCount() == 12);
		assertTrue(row(events, 11).contains("活动1\n"));

		Intent event = click(club, events, 11);
		assertEquals(ZhuDetailedInfoActivity.class.getName(), event.getComponent().getClassName());
		assertEquals("1", event.getStringExtra("id"));
	}

	@Test
	public void followAndUnfollowFromTheClubPage() throws Exception {
		// A campus is set without any sign-in, so the screen is browsed as a guest.
		wo().edit().putString("CampusId", "11").commit();
		ZhuFoundActivity g = start(tab(start(new Intent(RuntimeEnvironment.getApplication(), HuMainInterfaceActivity.class)), "faxian"));
		HuSheTuanZhuYeActivity guest = start(click(g, open(g, R.id.iv3), 4));
		waitUntil(() -> screen(guest).contains("介绍5"));
		guest.findViewById(R.id.hu_shetuan_zhuye_guanzhu).performClick();
		// Following as a guest is refused with a sign-in prompt.
		assertEquals("您需要登录才能进行这步操作", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		wo().edit().clear().commit();
		ZhuFoundActivity f = start(tab(user(), "faxian"));
		// Club 5 is row 4 of the popular list before anyone follows it.
		tapFollow(start(click(f, open(f, R.id.iv3), 4)), "+ 关注", "已关注", "关注成功");

		f.findViewById(R.id.zhufound_title_back).performClick();
		ListView hot = open(f, R.id.iv3);
		// Following club 5 moves it to the top of the popular list; unfollowing puts club 1 back
		// on top.
		assertEquals("社团5\n介绍5\n", row(hot, 0));
		tapFollow(start(click(f, hot, 0)), "已关注", "+ 关注", "已取消关注");
		f.findViewById(R.id.zhufound_title_back).performClick();
		assertEquals("社团1\n介绍1\n", row(open(f, R.id.iv3), 0));
	}

	/** on club 5's page: the 关注 button shows before, and after a tap after and the toast */
	private static void tapFollow(HuSheTuanZhuYeActivity club, String before, String after, String toast) throws Exception {
		TextView button = (TextView) club.findViewById(R.id.hu_shetuan_zhuye_guanzhu);
		waitUntil(() -> screen(club).contains("介绍5"));
		assertEquals(before, button.getText().toString());
		// answered waits for the follow request's thread before the button text is checked.
		answered(button::performClick);
		assertEquals(after, button.getText().toString());
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static int dot(ListView lv, int i) {
		// Builds a fresh row from the adapter instead of reading an on-screen child, so it shows
		// the adapter's current data even before the list redraws.
		return lv.getAdapter().getView(i, null, lv).findViewById(R.id.hu_sousuo_show_dian).getVisibility();
	}

	@Test
	public void clubsIFollowShowADotForUnseenEventsUntilOpened() throws Exception {
		String id = id(registerUser("a@x.cn", "pw1234", "小明", "11"));
		// Follows clubs 1 and 2 through the backend before signing in.
		post("clubsTer/Attention/1", "userId=" + id);
		post("clubsTer/Attention/2", "userId=" + id);
		TabActivity main = (TabActivity) signIn("a@x.cn", "pw1234");
		// Club 1's twelve events are all unseen and club 2 has none, so the stored count and badge
		// read 12.
		waitUntil(() -> "12".equals(wo().getString("dingyueshu", "")));
		Activity me = start(tab(main, "wo"));
		TextView badge = (TextView) me.findViewById(R.id.hu_dingyueshus);
		assertEquals("12", badge.getText().toString());

		me.findViewById(R.id.hu_tab3_layout6).performClick();
		Activity mine = follow(me);
		ListView lv = (ListView) mine.findViewById(R.id.hu_wodeguanzhu_show_listview);
		waitUntil(() -> lv.getAdapter() != null);
		assertEquals("社团2\n介绍2\n", row(lv, 0));
		// Club 2 is listed first with no dot, and club 1 shows the dot for its unseen events.
		assertEquals(View.GONE, dot(lv, 0));
		assertEquals(View.VISIBLE, dot(lv, 1));
		HuSheTuanZhuYeActivity club = start(click(mine, lv, 1));
		idle();
		// Opening club 1 marks its events seen, dropping the count to 0 and hiding the badge and
		// the dot.
		assertEquals("0", wo().getString("dingyueshu", ""));
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals(View.GONE, dot(lv, 1));

		waitUntil(() -> screen(club).contains("介绍1"));
		// Ten more follows make 12 clubs, two past the first page.
		for (int c = 3; c <= 12; c++)
			post("clubsTer/Attention/" + c, "userId=" + id);
		me.findViewById(R.id.hu_tab3_layout6).performClick();
		Activity later = follow(me);
		ListView lv2 = (ListView) later.findViewById(R.id.hu_wodeguanzhu_show_listview);
		waitUntil(() -> lv2.getAdapter() != null);
		// Row 9 is the last row of the first page.
		lv2.setSelection(9);
		idle();
		AbsListView.OnScrollListener scroll = shadowOf(lv2).getOnScrollListener();
		answered(() -> { // two stops at the end before the next page is answered
			scroll.onScrollStateChanged(lv2, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			scroll.onScrollStateChanged(lv2, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		});
		// Two stops still load the second page only once: 12 rows, not 14.
		assertEquals(12, lv2.getCount());
		// Club 12 has no events, so it gets no dot.
		assertEquals(View.GONE, dot(lv2, 11));
	}

	@Test
	public void backFromAListBringsTheTabBarBack() throws Exception {
		TabActivity main = user();
		ZhuFoundActivity f = start(tab(main, "faxian"));
		open(f, R.id.iv2);
		// Opening a list hides the main screen's tab bar; back brings it and the category menu
		// back.
		assertEquals(View.GONE, main.getTabWidget().getVisibility());
		f.findViewById(R.id.zhufound_title_back).performClick();
		assertEquals(View.VISIBLE, main.getTabWidget().getVisibility());
		assertEquals("发现\n教务\n招聘\n热门组织\n", screen(f));
	}

	@Test
	public void eachListLoadsItsNextPageOnScrollUpToTheLast() throws Exception {
		ZhuFoundActivity f = start(tab(user(), "faxian"));
		int[] icons = {R.id.iv1, R.id.iv2, R.id.iv3};
		// Notices and ads are newest first, so item 1 ends them; clubs end with club 12.
		String[] last = {"通知1\n", "招聘1\n", "社团12\n"};
		for (int i = 0; i < 3; i++) {
			ListView lv = open(f, icons[i]);
			assertEquals(10, lv.getCount());
			scrollToEnd(lv);
			assertEquals(12, lv.getCount());
			assertTrue(row(lv, 11), row(lv, 11).startsWith(last[i]));
			// A scroll at the true end asks for nothing more, so the count stays 12.
			scrollToEnd(lv);
			assertEquals(12, lv.getCount());
			f.findViewById(R.id.zhufound_title_back).performClick();
		}
	}

	@Test
	public void aListAnsweredAfterTheSpinEndedStillShows() throws Exception {
		ZhuFoundActivity f = start(tab(user(), "faxian"));
		// Reflection reaches the backend's api field and its store, whose monitor the backend
		// holds while it answers.
		Field api = BackendServer.class.getDeclaredField("api"), store = api.getType().getDeclaredField("store");
		api.setAccessible(true);
		store.setAccessible(true);
		Object answers = store.get(api.get(server)); // the backend answers each request holding it
		ListView lv = (ListView) f.findViewById(R.id.listview_jiaowu);
		int[] icons = {R.id.iv1, R.id.iv2, R.id.iv3};
		for (int icon : icons) {
			answered(() -> {
				synchronized (answers) { // so it answers only after the spin
					f.findViewById(icon).performClick();
					idle();
					// With the answer held back, the spinner has already ended and the no-info
					// view is showing.
					assertEquals(View.VISIBLE, f.findViewById(R.id.no_info).getVisibility());
				}
			});
			// Once the late answer arrives, the list still replaces the no-info view and shows its
			// first page.
			assertEquals(View.GONE, f.findViewById(R.id.no_info).getVisibility());
			assertEquals(10, lv.getCount());
			f.findViewById(R.id.zhufound_title_back).performClick();
		}
	}
}
