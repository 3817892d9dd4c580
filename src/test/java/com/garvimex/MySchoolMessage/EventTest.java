/*
 * Drives the event page ZhuDetailedInfoActivity under Robolectric. It checks the action counts and
 * the signed-in user's own state, the guest prompt, the join and sign-in flows, sharing, picture
 * viewing and the paged participant list. Each test first builds server state through act, post
 * and user, optionally signs in, then opens the page with open, which returns only once the title
 * is filled. Static and preference state is reset before every test so a sign-in or a stored real
 * name cannot carry into the next one. Navigation is checked by taking the next started Intent
 * with next and starting it by hand.
 */
package com.garvimex.MySchoolMessage;

import static com.garvimex.MySchoolMessage.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.garvimex.MySchoolMessage.activity.HuWanShanZiLiaoActivity;
import com.garvimex.MySchoolMessage.activity.HuXinGeRenZhuYeActivity;
import com.garvimex.MySchoolMessage.activity.ImageViewShowActivity;
import com.garvimex.MySchoolMessage.activity.ZhuDetailedInfoActivity;
import com.garvimex.MySchoolMessage.activity.ZhuDetailedInfo_VisitsActivity;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;

/** An event's page (default seed: event 1 摄影入门讲座 by 摄影社, event 3 迎新晚会 with two pictures). */
@RunWith(RobolectricTestRunner.class)
public class EventTest {

	@Before
	public void setUp() {
		// list_close is a static field, so its contents would otherwise survive from one test to
		// the next in the same process.
		XiaoXiaoUtil.list_close.clear();
		// Clears every entry and commits synchronously, so keys read later such as "id" and
		// "zName" start empty in each test.
		wo().edit().clear().commit();
		// Every test starts on the default seed described on the class;
		// pictureOpensFullViewAndMissingOneFails replaces it with its own.
		startDefaultBackend();
	}

	/**
	 * "sign" has its own path with the event id in the body, while every other action goes to
	 * actionTer/<eventId> with the action in the body. Values are concatenated unencoded, so ids
	 * and action names must need no escaping.
	 */
	private static void act(String userId, String eventId, String action) throws Exception {
		if (action.equals("sign"))
			post("eventsTer/sign", "userId=" + userId + "&eventId=" + eventId);
		else
			post("actionTer/" + eventId, "userId=" + userId + "&action=" + action);
	}

	/** the event page as every event list opens it (extra "id"), once its details are shown */
	private static ZhuDetailedInfoActivity open(String id) {
		// The single "id" extra is all the page is given.
		ZhuDetailedInfoActivity a = start(new Intent(RuntimeEnvironment.getApplication(), ZhuDetailedInfoActivity.class).putExtra("id", id));
		// Only the title is awaited; avatars load separately, so tests that need them wait again.
		waitUntil(() -> text(a, R.id.zhu_detailed_info_title).length() > 0);
		return a;
	}

	/**
	 * Because the expected text carries both the label and the count (e.g. "已赞 1"), one wait
	 * checks the state flip and the number together.
	 */
	private static void clickAndWait(Activity a, int id, String expected) {
		a.findViewById(id).performClick();
		waitUntil(() -> text(a, id).equals(expected));
	}

	private static Intent next(Activity a, Class<?> c) {
		// getNextStartedActivity removes the Intent from the shadow's queue, so each call checks a
		// different start.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull(i);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void detailsShowEventCountsAndMyState() throws Exception {
		// The other user adds a like, a join and a comment, and the signed-in user only collects.
		// So only the collect button reads "已…" and is selected, while the other counts are 1
		// without being the user's own.
		String other = user("b@x.cn", "小红");
		post("userTer/userinfo", "userId=" + other + "&name=李红&telephone=13900000000");
		act(other, "1", "prise");
		act(other, "1", "join");
		post("commentsTer/comment", "typeId=1&type=EVENTS&userId=" + other + "&content=ok");
		String me = user("a@x.cn", "小明");
		act(me, "1", "collect");
		signIn("a@x.cn", "pw1234");
		ZhuDetailedInfoActivity a = open("1");
		String screen = screenText(a.getWindow().getDecorView());
		assertTrue(screen, screen.contains("摄影入门讲座\n类型：\n讲座\n时间：\n"));
		assertTrue(screen, screen.contains(" 19:00 ~ "));
		assertTrue(screen, screen.contains("地点：\n图书馆报告厅\n主办：\n摄影社\n从构图到用光"));
		assertTrue(screen, screen.endsWith("赞 1\n已收藏 1\n参加 1\n签到 0\n评论 1\n分享\n"));
		assertTrue(a.findViewById(R.id.zhu_detailed_info_shoucang).isSelected());
		assertEquals(1, ((AdapterView<?>) a.findViewById(R.id.zhu_detailed_info_images)).getAdapter().getCount());
		AdapterView<?> avatars = (AdapterView<?>) a.findViewById(R.id.zhu_detailed_info_touxiang);
		// Three avatars match the three actions recorded above: like and join by the other user,
		// and collect by the signed-in one.
		waitUntil(() -> avatars.getAdapter() != null && avatars.getAdapter().getCount() == 3);
	}

	@Test
	public void guestCannotLikeOrCollect() {
		// No signIn here, so the page is opened as a guest.
		ZhuDetailedInfoActivity a = open("3");
		a.findViewById(R.id.zhu_detailed_info_zan).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您需要登录才能进行这步操作", shadowOf(d).getMessage().toString());
		d.dismiss();
		a.findViewById(R.id.zhu_detailed_info_shoucang).performClick();
		// A new dialog must have appeared for the second click, distinct from the one just
		// dismissed.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != d && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		idle();
		// Fresh pages still read 0, so neither guest click reached the server; the unselected
		// collect label is "收藏", not "已收藏".
		assertEquals("赞 0", text(open("3"), R.id.zhu_detailed_info_zan));
		assertEquals("收藏 0", text(open("3"), R.id.zhu_detailed_info_shoucang));
	}

	@Test
	public void likeAndCollectGoUpAndBackAndStayWhenOpenedAgain() throws Exception {
		user("a@x.cn", "小明");
		signIn("a@x.cn", "pw1234");
		ZhuDetailedInfoActivity a = open("3");
		clickAndWait(a, R.id.zhu_detailed_info_zan, "已赞 1");
		clickAndWait(a, R.id.zhu_detailed_info_shoucang, "已收藏 1");
		// A second, fresh activity reads the state back from the server, showing it persisted
		// rather than only changing the first page's views.
		ZhuDetailedInfoActivity again = open("3");
		assertEquals("已赞 1", text(again, R.id.zhu_detailed_info_zan));
		assertEquals("已收藏 1", text(again, R.id.zhu_detailed_info_shoucang));
		assertTrue(again.findViewById(R.id.zhu_detailed_info_zan).isSelected());
		// A second click undoes the action and the count drops back to 0.
		clickAndWait(again, R.id.zhu_detailed_info_zan, "赞 0");
		clickAndWait(again, R.id.zhu_detailed_info_shoucang, "收藏 0");
		assertEquals("赞 0", text(open("3"), R.id.zhu_detailed_info_zan));
		assertEquals("收藏 0", text(open("3"), R.id.zhu_detailed_info_shoucang));
	}

	@Test
	public void joinAsksRealNameAndPhoneFirst() throws Exception {
		user("a@x.cn", "小明");
		signIn("a@x.cn", "pw1234");
		ZhuDetailedInfoActivity a = open("3");
		// The new user has no real name yet, so join opens the profile form instead of joining.
		a.findViewById(R.id.zhu_detailed_info_canjia).performClick();
		Intent ask = next(a, HuWanShanZiLiaoActivity.class);
		HuWanShanZiLiaoActivity w = start(ask);
		EditText name = (EditText) w.findViewById(R.id.hu_wanshan_name), phone = (EditText) w.findViewById(R.id.hu_wanshan_phone);
		assertEquals("", name.getText().toString());
		phone.setText("13912345678");
		// Only the phone is filled, so the form refuses with "请填写完全".
		w.findViewById(R.id.hu_wanshan_ok).performClick();
		assertEquals("请填写完全", ShadowToast.getTextOfLatestToast());
		name.setText("王明");
		// Ten digits fail the format check; the eleven-digit number below is accepted.
		phone.setText("1391234567");
		w.findViewById(R.id.hu_wanshan_ok).performClick();
		assertEquals("手机号码格式不对", ShadowToast.getTextOfLatestToast());
		phone.setText("13912345678");
		w.findViewById(R.id.hu_wanshan_ok).performClick();
		waitUntil(w::isFinishing);
		assertEquals("王明", wo().getString("zName", ""));
		// The result is delivered as RESULT_CANCELED with no data, and the join still completes,
		// as the next wait shows.
		shadowOf(a).receiveResult(ask, Activity.RESULT_CANCELED, null);
		waitUntil(() -> text(a, R.id.zhu_detailed_info_canjia).equals("已参加 1"));
		// Leaving and joining again does not reopen the form, since a name is now stored under
		// "zName".
		clickAndWait(a, R.id.zhu_detailed_info_canjia, "参加 0");
		clickAndWait(a, R.id.zhu_detailed_info_canjia, "已参加 1");
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("已参加 1", text(open("3"), R.id.zhu_detailed_info_canjia));
		// The extra key is spelled "tagetId"; the user's own page must list the joined event and a
		// join count of 1.
		HuXinGeRenZhuYeActivity mine = start(new Intent(a, HuXinGeRenZhuYeActivity.class).putExtra("tagetId", wo().getString("id", "")));
		waitUntil(() -> text(mine, R.id.hu_phone_show_title).equals("迎新晚会"));
		assertEquals("1", text(mine, R.id.hu_geren_title1_canjia));
	}

	@Test
	public void signInCountsOnceAndShowsAmongWhoTookPart() throws Exception {
		user("a@x.cn", "小明");
		signIn("a@x.cn", "pw1234");
		ZhuDetailedInfoActivity a = open("3");
		clickAndWait(a, R.id.zhu_detailed_info_qiandao, "已签到 1");
		// A second sign-in does not count again: it only toasts "已签到" and the count stays 1, also
		// on a fresh page.
		a.findViewById(R.id.zhu_detailed_info_qiandao).performClick();
		waitUntil(() -> "已签到".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已签到 1", text(open("3"), R.id.zhu_detailed_info_qiandao));
		// The participant list holds one row, the signed-in user, labelled "签到".
		a.findViewById(R.id.zhu_detailed_info_canyu).performClick();
		ZhuDetailedInfo_VisitsActivity v = start(next(a, ZhuDetailedInfo_VisitsActivity.class));
		ListView lv = (ListView) v.findViewById(R.id.canyuzhe);
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		assertTrue(row(lv, 0), row(lv, 0).startsWith("小明\n签到\n"));
	}

	@Test
	public void shareSendsServerTextToChooser() {
		// Sharing works without signing in.
		ZhuDetailedInfoActivity a = open("3");
		a.findViewById(R.id.zhu_detailed_info_fenxiang).performClick();
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String t = send.getStringExtra(Intent.EXTRA_TEXT);
		// The text is title, date, time, venue and picture URL separated by spaces; the date
		// varies by day, so only both ends are compared.
		assertTrue(t, t.startsWith("迎新晚会 ") && t.endsWith(" 19:00:00 大礼堂 http://www.school-news.example/img/show.png"));
	}

	@Test
	public void pictureOpensFullViewAndMissingOneFails() throws Exception {
		// A one-event seed whose images list has two paths; the test expects the second to fail
		// loading.
		startBackend("{\"schools\":[{\"id\":1,\"schoolName\":\"示范大学\",\"campusList\":[{\"id\":11,\"campusName\":\"主校区\"}]}],"
				+ "\"events\":[{\"id\":1,\"campusId\":11,\"title\":\"摄影展\",\"type\":\"6\",\"img\":\"img/show.png\","
				+ "\"images\":[\"img/show.png\",\"img/gone.png\"],\"startTime\":\"+1 10:00\",\"towhere\":\"校史馆\"}]}");
		ZhuDetailedInfoActivity a = open("1");
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.zhu_detailed_info_images);
		assertEquals(2, grid.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			// The item view comes from the adapter itself, and position and id are both i.
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
			Intent show = next(a, ImageViewShowActivity.class);
			assertEquals(i == 0 ? "img/show.png" : "img/gone.png", show.getStringExtra("path"));
			ImageViewShowActivity s = start(show);
			// A drawable is set in both cases, so only the toast tells success from failure. For
			// i=0 no toast exists yet and the latest toast is null.
			waitUntil(() -> ((ImageView) s.findViewById(R.id.hu_imageview_show)).getDrawable() != null);
			assertEquals(i == 0 ? null : "加载失败", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void whoTookPartPagesOnAndOpensAUsersPage() throws Exception {
		// Twelve users cycle through four actions by i % 4: user 0 likes, user 1 collects, user 2
		// joins, user 3 signs in, and so on.
		String[] actions = { "prise", "collect", "join", "sign" };
		String[] labels = { "赞了", "收藏", "参加", "签到" };
		String[] ids = new String[12];
		for (int i = 0; i < 12; i++) {
			ids[i] = user("u" + i + "@x.cn", "用户" + i);
			post("userTer/userinfo", "userId=" + ids[i] + "&name=实名&telephone=13900000000");
			act(ids[i], "3", actions[i % 4]);
		}
		ZhuDetailedInfoActivity a = open("3");
		AdapterView<?> avatars = (AdapterView<?>) a.findViewById(R.id.zhu_detailed_info_touxiang);
		// The page shows six avatars out of twelve participants.
		waitUntil(() -> avatars.getAdapter() != null && avatars.getAdapter().getCount() == 6);
		avatars.performItemClick(avatars.getAdapter().getView(0, null, avatars), 0, 0);
		ZhuDetailedInfo_VisitsActivity v = start(next(a, ZhuDetailedInfo_VisitsActivity.class));
		ListView lv = (ListView) v.findViewById(R.id.canyuzhe);
		// The first page holds ten rows, newest first. Row 0 is 用户11 with labels[11 % 4] =
		// labels[3] = "签到", and row 3 is 用户8 with "赞了".
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10);
		for (int i = 0; i < 4; i++)
			assertTrue(row(lv, i), row(lv, i).startsWith("用户" + (11 - i) + "\n" + labels[(11 - i) % 4] + "\n"));
		// Selecting the last row and sending SCROLL_STATE_IDLE to the list's scroll listener
		// mimics a scroll that ends at the bottom, which loads the remaining two rows.
		lv.setSelection(lv.getCount() - 1);
		idle();
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitUntil(() -> lv.getAdapter().getCount() == 12);
		// Row 11 is the oldest entry, 用户0, whose action was index 0, "赞了".
		assertTrue(row(lv, 11), row(lv, 11).startsWith("用户0\n赞了\n"));
		// Tapping a participant opens their page, keyed by "tagetId" with that user's id.
		lv.performItemClick(lv.getAdapter().getView(11, null, lv), 11, 11);
		Intent page = next(v, HuXinGeRenZhuYeActivity.class);
		assertEquals(ids[0], page.getStringExtra("tagetId"));
		HuXinGeRenZhuYeActivity p = start(page);
		waitUntil(() -> text(p, R.id.hu_geren_title1_name).equals("用户0"));
	}
}
