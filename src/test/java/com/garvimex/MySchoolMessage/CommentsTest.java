/*
 * Robolectric tests of an event's comment list, posting a comment, a comment's reply screen and
 * the signed-in user's list of their own comments. Each test runs against a fresh default backend
 * with cleared preferences. Comments and replies are seeded straight through the backend's comment
 * endpoint with say. Screens are then started and polled with waitUntil until their lists hold the
 * expected number of rows. Lists show a first page of 10 rows, newest first, and load the rest
 * after a scroll to the end.
 */
package com.garvimex.MySchoolMessage;

import static com.garvimex.MySchoolMessage.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvimex.MySchoolMessage.activity.HuJiFenImageActivity;
import com.garvimex.MySchoolMessage.activity.HuPingLunActivity;
import com.garvimex.MySchoolMessage.activity.HuPingLunActivity2;
import com.garvimex.MySchoolMessage.activity.HuWoDePingLunActivity;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;

/** An event's comments, posting, a comment's replies, my comments (default seed: event 1 摄影入门讲座, 3 迎新晚会). */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

	@Before
	public void setUp() {
		// Resets XiaoXiaoUtil.list_close and the wo() preferences before each test, so no sign-in,
		// counts or screens carry over between tests.
		XiaoXiaoUtil.list_close.clear();
		wo().edit().clear().commit();
		startDefaultBackend();
	}

	/** posts a comment (EVENTS) or reply (COMMENTS) as the user; answers the new comment's id */
	private static String say(String userId, String type, String target, String content) throws Exception {
		// Type EVENTS attaches the text to an event id, and COMMENTS attaches it as a reply to a
		// comment id. The content is URL-encoded because it travels in a form body.
		return id(post("commentsTer/comment", "typeId=" + target + "&userId=" + userId
				+ "&type=" + type + "&content=" + java.net.URLEncoder.encode(content, "UTF-8")));
	}

	private static HuPingLunActivity eventComments(String eventId) {
		return start(new Intent(RuntimeEnvironment.getApplication(), HuPingLunActivity.class).putExtra("tid", eventId));
	}

	/** the list once it shows n rows */
	private static ListView rows(Activity a, int id, int n) {
		ListView lv = (ListView) a.findViewById(id);
		// Waits for both the adapter to exist and its count to reach exactly n, so a half-loaded
		// page is never read.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n);
		return lv;
	}

	private static void send(Activity a, String text) {
		((EditText) a.findViewById(R.id.hu_pinglun_show_edit)).setText(text);
		a.findViewById(R.id.hu_pinglun_go).performClick();
	}

	private static void click(ListView lv, int i) {
		// Children are indexed from the first visible row, so list position i is child i minus
		// that position; the id passed is just i.
		lv.performItemClick(lv.getChildAt(i - lv.getFirstVisiblePosition()), i, i);
		idle();
	}

	@Test
	public void eventCommentsNewestFirstPagedOnScroll() throws Exception {
		String a = user("a@x.cn", "小明");
		// Twelve comments: the first page shows 10 with the newest on top, and scrolling to the
		// end adds the other two.
		for (int i = 1; i <= 12; i++)
			say(a, "EVENTS", "1", "第" + i + "条");
		HuPingLunActivity p = eventComments("1");
		ListView lv = rows(p, R.id.hu_pinglun_show_listview, 10);
		String top = row(lv, 0);
		// The top row begins with the poster's name and today's month-day.
		assertTrue(top, top.startsWith("小明\n" + LocalDate.now().format(DateTimeFormatter.ofPattern("MM-dd")) + "\n "));
		assertTrue(top, top.endsWith("第12条\n回复(0)\n"));
		scrollToEnd(lv);
		waitUntil(() -> lv.getAdapter().getCount() == 12);
		assertTrue(row(lv, 0).contains("第12条"));
		assertTrue(row(lv, 11).contains("第1条"));

		// Event 3 has no comments in this test, so the empty-state text shows and the list is
		// hidden.
		HuPingLunActivity none = eventComments("3");
		waitUntil(() -> none.findViewById(R.id.hu_pinlun_show_tv).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.hu_pinglun_show_listview).getVisibility());
	}

	@Test
	public void postCommentShowsOnTopAndAwardsThreePoints() throws Exception {
		say(user("b@x.cn", "小红"), "EVENTS", "1", "先到");
		user("a@x.cn", "小明");
		// No one has signed in on the device yet, so the post is refused with a toast.
		HuPingLunActivity guest = eventComments("1");
		rows(guest, R.id.hu_pinglun_show_listview, 1);
		send(guest, "游客说");
		waitUntil(() -> "评论失败，后台维护".equals(ShadowToast.getTextOfLatestToast()));

		signIn("a@x.cn", "pw1234");
		// The score after sign-in is 50; a successful comment should raise it by 3 and open the
		// points popup.
		assertEquals("50", wo().getString("scores", ""));
		HuPingLunActivity p = eventComments("1");
		ListView lv = rows(p, R.id.hu_pinglun_show_listview, 1);
		// A whitespace-only comment is rejected with a toast at once, with no waiting needed.
		send(p, "  ");
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		send(p, "好活动");
		waitUntil(() -> lv.getAdapter().getCount() == 2);
		assertTrue(row(lv, 0).contains("小明\n"));
		assertTrue(row(lv, 0).contains("好活动"));
		// A successful post clears the input box and puts the new comment on top.
		assertEquals("", ((EditText) p.findViewById(R.id.hu_pinglun_show_edit)).getText().toString());
		assertEquals("53", wo().getString("scores", ""));
		Intent popup = shadowOf(p).getNextStartedActivity();
		assertEquals(HuJiFenImageActivity.class.getName(), popup.getComponent().getClassName());
		Activity jifen = start(popup);
		assertEquals("+3", ((TextView) jifen.findViewById(R.id.hu_jifen_image_text)).getText().toString());
	}

	@Test
	public void repliesOfACommentPagedAndReplying() throws Exception {
		String a = user("a@x.cn", "小明"), b = user("b@x.cn", "小红");
		String c = say(a, "EVENTS", "1", "几点开始？");
		// Twelve replies from another user to a single comment, so the reply screen needs two
		// pages.
		for (int i = 1; i <= 12; i++)
			say(b, "COMMENTS", c, "回复" + i);
		signIn("a@x.cn", "pw1234");
		HuPingLunActivity p = eventComments("1");
		ListView comments = rows(p, R.id.hu_pinglun_show_listview, 1);
		assertTrue(row(comments, 0).contains("回复(12)"));
		// Tapping a comment opens the reply screen with that comment's id in the "cid" extra.
		click(comments, 0);
		Intent open = shadowOf(p).getNextStartedActivity();
		assertEquals(c, open.getStringExtra("cid"));
		HuPingLunActivity2 r = start(open);
		ListView lv = rows(r, R.id.hu_pinglun_show_listview, 10);
		String head = screenText(r.getWindow().getDecorView());
		// The reply screen's head repeats the comment, its author and its reply count.
		assertTrue(head, head.contains("小明的评论\n小明\n"));
		assertTrue(head, head.contains("几点开始？\n回复(12)\n"));
		assertTrue(row(lv, 0).contains("小红\n") && row(lv, 0).contains("回复12"));
		scrollToEnd(lv);
		waitUntil(() -> lv.getAdapter().getCount() == 12);
		assertTrue(row(lv, 11).contains("回复1\n"));

		send(r, "七点");
		// After a reply the list reloads from the first page: 10 rows with the new reply on top,
		// and the head count goes from 12 to 13.
		waitUntil(() -> lv.getAdapter().getCount() == 10 && row(lv, 0).contains("七点"));
		assertEquals("回复(13)", ((TextView) r.findViewById(R.id.hu_pinglun_show2_huifu)).getText().toString());
	}

	@Test
	public void myCommentsUnreadDotOpensRepliesAndClearsBadge() throws Exception {
		String a = user("a@x.cn", "小明"), b = user("b@x.cn", "小红");
		say(a, "EVENTS", "3", "一");
		say(a, "EVENTS", "3", "二");
		String c = say(a, "EVENTS", "1", "三");
		// Only the comment on event 1 gets a reply from someone else, so one reply is unread.
		say(b, "COMMENTS", c, "答");
		Activity main = signIn("a@x.cn", "pw1234");
		waitUntil(() -> wo().getString("pinglunshu", "").equals("1"));
		Activity me = start(tab(main, "wo"));
		TextView badge = (TextView) me.findViewById(R.id.hu_pinglunshus);
		assertEquals(View.VISIBLE, badge.getVisibility());
		me.findViewById(R.id.hu_tab3_layout9).performClick();
		HuWoDePingLunActivity mine = follow(me);
		ListView lv = rows(mine, R.id.hu_wode_pinglun_listview, 2);
		idle();
		assertTrue(row(lv, 0).contains("摄影入门讲座"));
		// The row with the unread reply shows the dot.
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.hu_sousuo_show_dian).getVisibility());
		assertTrue(row(lv, 1).contains("迎新晚会"));
		// Event 3's row shows 2, matching the user's two comments on it, and has no unread reply.
		assertEquals("2", commentNums(lv, 1));
		assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.hu_sousuo_show_dian).getVisibility());

		click(lv, 0);
		// Opening the unread row hides its dot on screen and in a freshly built row, clears the
		// stored count to 0 and hides the tab badge.
		assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.hu_sousuo_show_dian).getVisibility());
		assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.hu_sousuo_show_dian).getVisibility()); // redrawn
		assertEquals("0", wo().getString("pinglunshu", ""));
		assertEquals(View.GONE, badge.getVisibility());
		HuPingLunActivity2 replies = start(shadowOf(mine).getNextStartedActivity());
		rows(replies, R.id.hu_pinglun_show_listview, 1);
		// The row with several comments opens the event's comment list (tid 3), newest first,
		// rather than one reply screen.
		click(lv, 1);
		Intent several = shadowOf(mine).getNextStartedActivity();
		assertEquals("3", several.getStringExtra("tid"));
		HuPingLunActivity list = start(several);
		ListView l2 = rows(list, R.id.hu_pinglun_show_listview, 2);
		assertTrue(row(l2, 0).contains("二") && row(l2, 1).contains("一"));

		me.findViewById(R.id.hu_tab3_layout9).performClick();
		// Reopening the list shows the reply as read, so the mark persists beyond the screen.
		HuWoDePingLunActivity again = follow(me);
		ListView lv2 = rows(again, R.id.hu_wode_pinglun_listview, 2);
		idle();
		assertEquals(View.GONE, lv2.getChildAt(0).findViewById(R.id.hu_sousuo_show_dian).getVisibility());
	}

	/** a reply counts once as a reply and never as an event's comment; only another's reply is unread, until the author reads it */
	@Test
	public void replyCountsAndUnreadMark() throws Exception {
		String a = user("a@x.cn", "小明"), b = user("b@x.cn", "小红");
		String c = say(a, "EVENTS", "1", "有人去吗");
		// A reply to one's own comment counts toward the reply count, but it is not unread, so the
		// stored count is 0.
		say(a, "COMMENTS", c, "自己顶");
		Activity main = signIn("a@x.cn", "pw1234");
		waitUntil(() -> wo().getString("pinglunshu", "").equals("0"));
		ListView comments = rows(eventComments("1"), R.id.hu_pinglun_show_listview, 1);
		assertTrue(row(comments, 0).contains("回复(1)"));
		Activity me = start(tab(main, "wo"));
		me.findViewById(R.id.hu_tab3_layout9).performClick();
		ListView lv = rows(follow(me), R.id.hu_wode_pinglun_listview, 1);
		idle();
		assertEquals("1", commentNums(lv, 0));
		assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.hu_sousuo_show_dian).getVisibility());

		say(b, "COMMENTS", c, "我去");
		// The other user reading the comment must not clear the author's unread mark.
		post("commentsTer/" + c, "userId=" + b);
		me.findViewById(R.id.hu_tab3_layout9).performClick();
		ListView lv2 = rows(follow(me), R.id.hu_wode_pinglun_listview, 1);
		idle();
		// Still 1: the user has one comment on that event, and replies never add to this number.
		assertEquals("1", commentNums(lv2, 0));
		assertEquals(View.VISIBLE, lv2.getChildAt(0).findViewById(R.id.hu_sousuo_show_dian).getVisibility());
		// The backend itself reports exactly one unread reply for the author.
		assertTrue(post("commentsTer/commentNumber", "userId=" + a).contains("\"numUnReader\":1"));
	}
}
