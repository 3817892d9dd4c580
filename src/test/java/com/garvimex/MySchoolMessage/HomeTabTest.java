/*
 * Exercises the home tab HuTabActivity1, started from the main screen's "shouye" tab against SEED.
 * It covers day-labelled rows under banner headers, the rotating banner, pull-to-refresh and
 * paging, the type and distance popups, search, switching school, the offline fallback to a saved
 * list, and double-back exit. setUp resets state the app keeps beyond one test: the static
 * list_close and buffer fields, the HUANCUN cache file and the wo() preferences. It then restarts
 * the backend. Helpers read rows through the wrapped adapter and turn event indices into list
 * positions by adding the header count.
 */
package com.garvimex.MySchoolMessage;

import static com.garvimex.MySchoolMessage.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvimex.MySchoolMessage.activity.HuSchoolActivity;
import com.garvimex.MySchoolMessage.activity.HuSchoolDialogActivity;
import com.garvimex.MySchoolMessage.activity.HuTabActivity1;
import com.garvimex.MySchoolMessage.activity.HuXiaoQuActivity;
import com.garvimex.MySchoolMessage.activity.ZhuDetailedInfoActivity;
import com.garvimex.MySchoolMessage.util.XiaoXiaoNote;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;
import com.garvimex.MySchoolMessage.view.PinnedHeaderListView;

import backend.BackendServer;

/** The home tab (HuTabActivity1) started from the main screen's tab Intent, as a guest and signed in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

	/** position (surefire's "location") is campus 11; event 14 is 2.5 km north of it, campus 12 about 6 km east, campus 21 about 3.7 km */
	static final String SEED = "{\"schools\":["
			+ "{\"id\":1,\"schoolName\":\"示范大学\",\"lat\":30.52,\"lng\":114.36,\"campusList\":["
			+ "{\"id\":11,\"campusName\":\"主校区\",\"lat\":30.52,\"lng\":114.36},{\"id\":12,\"campusName\":\"东校区\",\"lat\":30.50,\"lng\":114.42}]},"
			+ "{\"id\":2,\"schoolName\":\"江城理工\",\"lat\":30.545,\"lng\":114.335,\"campusList\":[{\"id\":21,\"campusName\":\"南湖\"},{\"id\":22,\"campusName\":\"光谷\"}]}],"
			+ "\"events\":[" + ev(1, 11, "校园讲座", 1, "+0 00:00\",\"endTime\":\"+1 23:59") + ev(2, 11, "迎新晚会", 3, "+1 19:00")
			+ ev(3, 11, "篮球赛", 4, "+3 10:00") + ev(4, 11, "活动4", 2, "+4 10:00") + ev(5, 11, "活动5", 5, "+5 10:00")
			+ ev(6, 11, "活动6", 6, "+6 10:00") + ev(7, 11, "活动7", 1, "+7 10:00") + ev(8, 11, "活动8", 2, "+8 10:00")
			+ ev(9, 11, "活动9", 3, "+9 10:00") + ev(10, 11, "活动10", 4, "+10 10:00") + ev(11, 11, "活动11", 5, "+11 10:00")
			+ ev(12, 11, "活动12", 6, "+12 10:00") + ev(13, 12, "东区义卖", 5, "+2 10:00")
			+ ev(14, 12, "北门音乐会", 3, "+2 19:00\",\"lat\":30.5425,\"lng\":114.36,\"towhere\":\"北门") + ev(15, 21, "话剧公演", 3, "+1 19:30")
			+ "{\"id\":16,\"campusId\":11,\"title\":\"旧讲座\",\"type\":\"1\",\"startTime\":\"-3 10:00\"}]}";

	/**
	 * Builds one event object followed by a comma, so SEED ends with the literal event 16 to close
	 * the array. A start string can close its quote and add fields, as event 14 adds lat, lng and
	 * towhere and event 1 adds endTime.
	 */
	static String ev(int id, int campus, String title, int type, String start) {
		return "{\"id\":" + id + ",\"campusId\":" + campus + ",\"title\":\"" + title + "\",\"type\":\"" + type
				+ "\",\"img\":\"img/show.png\",\"startTime\":\"" + start + "\"},";
	}

	@Before
	public void setUp() throws Exception {
		XiaoXiaoUtil.list_close.clear();
		// Makes storage-state checks see external storage as mounted in each test.
		ShadowEnvironment.setExternalStorageState("mounted");
		// The private static field is set to null by reflection, so a type chosen in one test does
		// not filter the next.
		Field type = HuTabActivity1.class.getDeclaredField("buffer"); // the type choice lives as long as the process
		type.setAccessible(true);
		type.set(null, null);
		// the app fixes the cache's path once per run (in the first test's storage): keep its folder, drop an earlier list
		XiaoXiaoNote.HUANCUN.getParentFile().mkdirs();
		XiaoXiaoNote.HUANCUN.delete();
		wo().edit().clear().commit();
		startBackend(SEED);
	}

	/** a guest of these campuses: the launcher opens the main screen at once */
	static Activity guest(String campusId) {
		// A guest has no user id, only CampusId and SchoolName. CampusId may be a comma list such
		// as "21,22".
		wo().edit().putString("CampusId", campusId).putString("SchoolName", "示范大学").commit();
		return follow(launch());
	}

	/** the main screen's home tab, started from its own Intent, once its first list has arrived */
	static HuTabActivity1 home(Activity main) {
		// The wait is on hu_tan1_ceshi turning GONE rather than on rows, so a campus with no
		// events also finishes loading.
		HuTabActivity1 h = start(tab(main, "shouye"));
		waitUntil(() -> h.findViewById(R.id.hu_tan1_ceshi).getVisibility() == View.GONE);
		return h;
	}

	static ListView list(Activity h) {
		return (ListView) h.findViewById(R.id.hu_tab1_listview);
	}

	/** the rows the list shows: titles, or "label|title" */
	static List<String> rows(Activity h, boolean labels) {
		ListView lv = list(h);
		// Headers make the adapter a HeaderViewListAdapter; unwrapping it gives event rows only,
		// so index 0 is the first event.
		ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, lv);
			TextView day = (TextView) v.findViewById(R.id.hu_phone_list_text_date);
			String title = ((TextView) v.findViewById(R.id.hu_phone_show_title)).getText().toString();
			// With labels, a row reads e.g. "今天|校园讲座", and the label part is "" when the day view
			// is not visible.
			out.add(labels ? (day.getVisibility() == View.VISIBLE ? day.getText() : "") + "|" + title : title);
		}
		return out;
	}

	static List<String> titles(Activity h) {
		return rows(h, false);
	}

	/** taps the list's row i (counting events only) and answers the "id" of the event page it opens */
	static String tapRow(Activity h, int i) {
		ListView lv = list(h);
		// performItemClick counts headers, so with 4 headers event row 1 is list position 5.
		int pos = lv.getHeaderViewsCount() + i;
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		return openedEvent(h);
	}

	static String openedEvent(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(ZhuDetailedInfoActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("id");
	}

	static View popup() {
		// The type menu, distance menu and search all appear as popup windows, and this returns
		// the newest one's content.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static void later(long ms) {
		// idleFor advances the main looper clock and runs messages posted with a delay in that
		// span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** the distance popup: choose the row, confirm, wait for the list */
	static void distance(HuTabActivity1 h, int row) {
		// The row is chosen inside the popup, but the confirm button belongs to the activity.
		h.findViewById(R.id.hu_activity_show_all_pop).performClick();
		popup().findViewById(row).performClick();
		h.findViewById(R.id.hu_activity_show_all_go).performClick();
	}

	static String label(int days) {
		LocalDate d = LocalDate.now().plusDays(days);
		String[] week = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
		// getValue() runs 1 for Monday to 7 for Sunday, so subtracting 1 indexes week.
		return week[d.getDayOfWeek().getValue() - 1] + " " + d.format(DateTimeFormatter.ofPattern("MM月dd日", Locale.CHINA));
	}

	@Test
	public void guestSeesCampusEventsByDayWithBanner() {
		HuTabActivity1 h = home(guest("11"));
		List<String> r = rows(h, true);
		// Campus 11 has 12 upcoming events (1 to 12; 16 is three days past), and the first page
		// shows 10 of them.
		assertEquals(10, r.size());
		// Event 1 starts today and ends tomorrow, so it reads 今天; event 2 reads 明天; from three
		// days on the label is weekday plus date.
		assertEquals(Arrays.asList("今天|校园讲座", "明天|迎新晚会", label(3) + "|篮球赛", label(4) + "|活动4"), r.subList(0, 4));
		assertEquals(4, list(h).getHeaderViewsCount());
		assertEquals("校园讲座", ((TextView) h.findViewById(R.id.hu_tabactivity1_title_name)).getText().toString());
		ListView lv = list(h);
		assertEquals("", pinned(lv)); // the banner and search headers are on screen
		// Scrolls 20 px at a time until the first visible row is at least the third event, with a
		// cap of 200 steps.
		for (int i = 0; i < 200 && lv.getFirstVisiblePosition() < lv.getHeaderViewsCount() + 2; i++)
			lv.scrollListBy(20); // as a finger scrolls: no new layout
		// Row r holds the event r+1 days away for r ≥ 2. For r = 2, 篮球赛 is three days out, so the
		// pinned label must equal label(3).
		assertEquals(label(lv.getFirstVisiblePosition() - lv.getHeaderViewsCount() + 1), pinned(lv)); // each row is its own day here
	}

	/** the day label pinned at the top of the list, "" when none is */
	static String pinned(ListView lv) {
		try {
			// Both fields are private in PinnedHeaderListView, so they are read by reflection.
			Field shown = PinnedHeaderListView.class.getDeclaredField("mHeaderViewVisible");
			Field label = PinnedHeaderListView.class.getDeclaredField("mHeaderView");
			shown.setAccessible(true);
			label.setAccessible(true);
			return shown.getBoolean(lv) ? ((TextView) label.get(lv)).getText().toString() : "";
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void signedInUserSeesTheirCampusesAndAnEmptyOneShowsNoEvents() throws Exception {
		// The user's campus is 12, so only events 13 and 14 show. Both are two days out, and 10:00
		// comes before 19:00.
		registerUser("a@b.cn", "pw1234", "小明", "12");
		HuTabActivity1 h = home(signIn("a@b.cn", "pw1234"));
		assertEquals(Arrays.asList("东区义卖", "北门音乐会"), titles(h));
		wo().edit().clear().commit();
		// Campus 22 has no events, so the no-events text shows and the list is hidden.
		HuTabActivity1 empty = home(guest("22"));
		assertEquals(View.VISIBLE, empty.findViewById(R.id.hu_tab1_tv_no).getVisibility());
		assertEquals(View.GONE, list(empty).getVisibility());
	}

	@Test
	public void bannerTitleFollowsThePictureAndOpensItsEvent() {
		// Campus 12 has two events, and the banner title alternates between them.
		HuTabActivity1 h = home(guest("12"));
		TextView title = (TextView) h.findViewById(R.id.hu_tabactivity1_title_name);
		View picture = h.findViewById(R.id.imgView);
		String[] seen = new String[3];
		for (int i = 0; i < 3; i++) {
			seen[i] = title.getText().toString();
			picture.performClick();
			// A tap on the picture opens the event whose title is showing: 13 for 东区义卖, otherwise
			// 14.
			assertEquals(seen[i].equals("东区义卖") ? "13" : "14", openedEvent(h));
			// Advancing two seconds moves the banner on, and the third read wraps back to the
			// first event.
			later(2000);
		}
		assertEquals(Arrays.asList("东区义卖", "北门音乐会", "东区义卖"), Arrays.asList(seen));
	}

	@Test
	public void pullToRefreshAndLoadMore() throws Exception {
		HuTabActivity1 h = home(guest("11"));
		h.findViewById(R.id.hu_activity_show_all_pop).performClick(); // the distance popup, cancelled: the list stays my campus's
		h.findViewById(R.id.hu_tab1_quxiao).performClick();
		h.findViewById(R.id.hu_activity_show_all_pop).performClick(); // again, closed by its dimmed area: the same
		popup().findViewById(R.id.fade2).performClick();
		// A changed title on the server makes it observable that the refresh fetched anew.
		startBackend(SEED.replace("迎新晚会", "迎新晚会(改期)"));
		ListView lv = list(h);
		long t = SystemClock.uptimeMillis();
		// A press at x=50 dragged from y=300 to y=700 and released, all at one timestamp.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 300 }, { MotionEvent.ACTION_MOVE, 500 }, { MotionEvent.ACTION_MOVE, 700 },
				{ MotionEvent.ACTION_UP, 700 } }) // pulled down from a row
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		waitUntil(() -> titles(h).contains("迎新晚会(改期)"));
		assertEquals(4, lv.getHeaderViewsCount());
		// The last adapter position is the footer; a click loads the next page.
		View footer = lv.getAdapter().getView(lv.getCount() - 1, null, lv);
		footer.performClick();
		later(1000);
		waitUntil(() -> screenText(footer).contains("查看更多"));
		// The second page appends events 11 and 12, giving 12 rows.
		assertEquals(12, titles(h).size());
		assertEquals("活动12", titles(h).get(11));
		// A third click finds nothing more: it shows "下面没有啦!" and the footer returns to "查看更多".
		footer.performClick();
		later(1000);
		assertEquals("下面没有啦!", ShadowToast.getTextOfLatestToast());
		assertTrue(screenText(footer).contains("查看更多"));
	}

	@Test
	public void typeFilter() {
		HuTabActivity1 h = home(guest("11"));
		h.findViewById(R.id.hu_tab1_fenlei).performClick();
		View menu = popup();
		// Tapping all six type rows and confirming ends in "请选择一个类型". Tapping yanchu once more
		// then selects type "1", which leaves the upcoming type-1 events 1 and 7.
		for (int row : new int[] { R.id.hu_xiaoxiao_huodong_xuanjiang, R.id.hu_xiaoxiao_huodong_saishi, R.id.hu_xiaoxiao_huodong_juhui,
				R.id.hu_xiaoxiao_huodong_jiangzuo, R.id.hu_xiaoxiao_huodong_qita, R.id.hu_xiaoxiao_huodong_yanchu })
			menu.findViewById(row).performClick();
		h.findViewById(R.id.hu_activity_show_all_go).performClick();
		assertEquals("请选择一个类型", ShadowToast.getTextOfLatestToast());
		menu.findViewById(R.id.hu_xiaoxiao_huodong_yanchu).performClick();
		h.findViewById(R.id.hu_activity_show_all_go).performClick();
		waitUntil(() -> titles(h).equals(Arrays.asList("校园讲座", "活动7")));
	}

	@Test
	public void nearbyEventsByDistanceThenAllAgain() {
		HuTabActivity1 h = home(guest("11"));
		// With the yanchu row, the list keeps 校园讲座 first but drops 活动12 and leaves out 北门音乐会.
		distance(h, R.id.hu_xiaoxiao_zhoubian_yanchu);
		waitUntil(() -> !titles(h).contains("活动12") && titles(h).get(0).equals("校园讲座"));
		assertTrue(!titles(h).contains("北门音乐会"));
		// The xuanjiang row reads "3公里内". It admits 北门音乐会 at 2.5 km but not 东区义卖, whose campus is
		// about 6 km away.
		distance(h, R.id.hu_xiaoxiao_zhoubian_xuanjiang);
		assertTrue(screenText(popup()).contains("3公里内"));
		waitUntil(() -> titles(h).contains("北门音乐会"));
		assertTrue(!titles(h).contains("东区义卖"));
		// The qita row returns to the campus list with its 4 headers.
		distance(h, R.id.hu_xiaoxiao_zhoubian_qita);
		waitUntil(() -> !titles(h).contains("北门音乐会") && list(h).getHeaderViewsCount() == 4);
	}

	@Test
	public void openEventFromTheListWithAndWithoutBanner() {
		HuTabActivity1 h = home(guest("11"));
		// With the banner, rows 1 and 2 are events 2 and 3.
		assertEquals("2", tapRow(h, 1));
		assertEquals("3", tapRow(h, 2));
		// Within 3 km only 2 headers remain. Events 1, 2 and 14 come in time order, while 13 (6
		// km) and 15 (3.7 km) are excluded, so row 2 is event 14.
		distance(h, R.id.hu_xiaoxiao_zhoubian_xuanjiang);
		waitUntil(() -> titles(h).contains("北门音乐会"));
		assertEquals(2, list(h).getHeaderViewsCount());
		assertEquals("2", tapRow(h, 1));
		assertEquals("14", tapRow(h, 2));
	}

	@Test
	public void searchFromTheBarAndTheListHeader() {
		HuTabActivity1 h = home(guest("11"));
		h.findViewById(R.id.hu_tab1_sousuo_2).performClick();
		View pop = popup();
		EditText box = (EditText) pop.findViewById(R.id.shetuan_search_edit);
		ListView found = (ListView) pop.findViewById(R.id.shetuan_search_listview);
		// "讲座" matches 校园讲座 and the past 旧讲座 (event 16), so search also returns past events.
		box.setText("讲座");
		waitUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 2);
		assertEquals("校园讲座", ((TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.hu_phone_show_title)).getText());
		found.performItemClick(found.getAdapter().getView(1, null, found), 1, 1);
		assertEquals("16", openedEvent(h));
		// Clearing the box empties the result list.
		box.setText("");
		idle();
		assertEquals(0, found.getChildCount());
		// Thirteen characters fill the box; appending a fourteenth is refused with a toast, and
		// the length stays 13.
		box.setText("一二三四五六七八九十一二三");
		box.setSelection(13);
		box.append("四"); // typed at the end
		assertEquals("输入超出!!", ShadowToast.getTextOfLatestToast());
		assertEquals(13, box.length());
		ListView lv = list(h);
		// The list's header at adapter position 1 opens the same search popup with an empty box.
		lv.getAdapter().getView(1, null, lv).performClick();
		assertEquals("", ((EditText) popup().findViewById(R.id.shetuan_search_edit)).getText().toString());
	}

	@Test
	public void switchSchoolReloadsTheHomeListAndShowsTheNewSchool() throws Exception {
		registerUser("a@b.cn", "pw1234", "小明", "11");
		// The same flow runs once signed in and once as a guest.
		for (boolean isGuest : new boolean[] { false, true }) {
			wo().edit().clear().commit();
			HuTabActivity1 h = home(isGuest ? guest("11") : signIn("a@b.cn", "pw1234"));
			h.findViewById(R.id.hu_tab1_xuanzhu_img).performClick();
			HuSchoolDialogActivity dialog = follow(h);
			assertTrue(screenText(dialog.getWindow().getDecorView()).contains("示范大学"));
			dialog.findViewById(R.id.hu_school_dialog_change).performClick();
			idle();
			Intent pick = shadowOf(dialog).getNextStartedActivity();
			// The change button starts the school picker with the extra "aa" set to "bb".
			assertEquals("bb", pick.getStringExtra("aa"));
			HuSchoolActivity school = start(pick);
			ListView schools = (ListView) school.findViewById(R.id.hu_school_show_listview);
			waitUntil(() -> schools.getAdapter() != null);
			// Choosing row 0 and confirming stores "21,22", both campuses of 江城理工, comma-joined.
			schools.performItemClick(schools.getAdapter().getView(0, null, schools), 0, 0);
			HuXiaoQuActivity campus = follow(school);
			campus.findViewById(R.id.hu_xiaoqu_school_wc).performClick();
			waitUntil(() -> wo().getString("CampusId", "").equals("21,22"));
			if (!isGuest) // a guest starts the main screen anew
				waitUntil(() -> titles(h).equals(Arrays.asList("话剧公演")));
			h.findViewById(R.id.hu_tab1_xuanzhu_img).performClick();
			assertTrue(screenText(follow(h).getWindow().getDecorView()).contains("江城理工"));
		}
	}

	@Test
	public void offlineShowsTheLastSavedList() {
		Activity main = guest("12");
		// Loading campus 12 and then campus 11 leaves the campus 11 list saved. With the backend
		// stopped, the third load toasts "网络错误" and shows that saved list.
		home(main);
		wo().edit().putString("CampusId", "11").commit();
		home(main);
		BackendServer.stop();
		HuTabActivity1 h = home(main);
		assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
		assertEquals("校园讲座", titles(h).get(0));
	}

	@Test
	public void backTwiceExits() {
		Activity main = guest("11");
		HuTabActivity1 h = home(main);
		// The first back only toasts and leaves the main screen open; the second finishes both the
		// tab and the main screen.
		h.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(!main.isFinishing());
		h.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing() && h.isFinishing());
	}
}
