/*
 * Drives the app's entry screens under Robolectric against a backend seeded with SEED, checking
 * both what the screens do and what they leave in the "wo" preferences. Before every test the "wo"
 * store and XiaoXiaoUtil.list_close are emptied and a backend is started on SEED. Each test then
 * launches the manifest's launcher or a screen built from a hand-made Intent. Helpers chain
 * screens as a user would: pickCampus clicks a link and list rows, then follows each started
 * Intent to the next activity, while waitUntil idles the main looper until background answers have
 * arrived. Assertions read toasts, started Intents, rendered texts and the backend's own answers.
 */
package com.garvimex.MySchoolMessage;

import static com.garvimex.MySchoolMessage.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garvimex.MySchoolMessage.activity.HuJiFenImageActivity;
import com.garvimex.MySchoolMessage.activity.HuMainInterfaceActivity;
import com.garvimex.MySchoolMessage.activity.HuSchoolActivity;
import com.garvimex.MySchoolMessage.activity.HuTabActivity1;
import com.garvimex.MySchoolMessage.activity.HuTabActivity3;
import com.garvimex.MySchoolMessage.activity.HuXiaoQuActivity2;
import com.garvimex.MySchoolMessage.activity.Hu_LoginActivity;
import com.garvimex.MySchoolMessage.activity.ZhuFoundActivity;
import com.garvimex.MySchoolMessage.activity.Zhu_RegisterActivity;
import com.garvimex.MySchoolMessage.util.XiaoXiaoNote;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;

/** The way in: start, log in, register, browse as a guest, forgot password, main tabs, points popup. */
@RunWith(RobolectricTestRunner.class)
public class WayInTest {

	/** 近大学 at the location stand-in's default position, 远方学院 in Beijing, 无坐标学院 without a position */
	private static final String SEED = "{\"version\":{\"versionName\":\"1.0\"},\"schools\":["
			+ "{\"id\":1,\"schoolName\":\"无坐标学院\",\"campusList\":[{\"id\":11,\"campusName\":\"本部\"}]},"
			+ "{\"id\":2,\"schoolName\":\"远方学院\",\"lat\":39.9,\"lng\":116.4,\"campusList\":[{\"id\":21,\"campusName\":\"北校区\"}]},"
			+ "{\"id\":3,\"schoolName\":\"近大学\",\"campusList\":[{\"id\":31,\"campusName\":\"主校区\",\"lat\":30.52,\"lng\":114.36},"
			+ "{\"id\":32,\"campusName\":\"东校区\",\"lat\":30.5,\"lng\":114.42}]}],"
			+ "\"events\":[{\"id\":1,\"campusId\":31,\"title\":\"主校区讲座\",\"type\":\"1\",\"startTime\":\"+1 10:00\",\"endTime\":\"+1 12:00\"},"
			+ "{\"id\":2,\"campusId\":32,\"title\":\"东校区球赛\",\"type\":\"4\",\"startTime\":\"+1 15:00\",\"endTime\":\"+1 17:00\"}]}";

	/**
	 * Runs before every test, so no test sees another test's signed-in user or chosen campus; the
	 * launcher reads "id" and "CampusId" from "wo" to decide whether to skip the sign-in screen.
	 */
	@Before
	public void setUp() throws Exception {
		// list_close is reached through the class, so it is static and outlives each test's
		// activities; clearing it keeps one test's entries out of the next.
		XiaoXiaoUtil.list_close.clear();
		wo().edit().clear().commit();
		startBackend(SEED);
	}

	/** the list once its adapter holds n rows or more */
	private static ListView list(Activity a, int id, int n) {
		ListView lv = (ListView) a.findViewById(id);
		// Polls rather than checking once because adapters are filled when background requests
		// post their results to the main looper; n is the minimum row count, e.g. 3 for the school
		// list, one row per seeded school.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= n);
		return lv;
	}

	/** taps the row whose text holds the given words, as a user would */
	private static void tapRow(ListView lv, String words) {
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			// Each row is built fresh with getView(i, null, lv) rather than read from the list's
			// children, so rows that are not laid out are still found.
			android.view.View row = ad.getView(i, null, lv);
			// The match is a substring test and the first matching row wins, so the words must
			// pick out one row, as "东校区" does among the campus rows.
			if (screenText(row).contains(words)) {
				// performItemClick hands this row, its position and its id to the list's
				// OnItemClickListener, as a real tap would.
				lv.performItemClick(row, i, ad.getItemId(i));
				return;
			}
		}
		// An AssertionError makes a missing row fail the test rather than silently tap nothing.
		throw new AssertionError(words + " not in the list");
	}

	/** sign-in screen → link → position → schools → the school → its campuses → the campus; answers the campus screen */
	private static HuXiaoQuActivity2 pickCampus(int link, String aa, String school, String campus) {
		Hu_LoginActivity login = launch();
		login.findViewById(link).performClick();
		// peek leaves the Intent queued so getNextStartedActivity below can take it; waiting lets
		// queued main-looper work, such as a position delivery, run first.
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent toSchools = shadowOf(login).getNextStartedActivity();
		// "aa" tells which link was used: the two callers expect "aa_zhuces" for register and
		// "meiyou" for guest.
		assertEquals(aa, toSchools.getStringExtra("aa"));
		// 30.52 is the latitude LocationClient reports when the "location" system property is
		// absent or unreadable, so this check holds only under that default position.
		assertEquals("30.52", toSchools.getStringExtra("jin"));
		HuSchoolActivity schools = start(toSchools);
		// Three rows are awaited, one for each seeded school.
		tapRow(list(schools, R.id.hu_school_show_listview, 3), school);
		HuXiaoQuActivity2 campuses = follow(schools);
		// Tapping the campus starts the next screen (register or main screen, depending on the
		// link); callers take it with follow.
		tapRow(list(campuses, R.id.hu_xiaoqu_show_listview, 1), campus);
		return campuses;
	}

	/**
	 * Sets the text only, with no key events, so no input filters or key listeners of the field
	 * run.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** taps the avatar and answers the system picker with the file */
	private static void pickAvatar(Activity reg, File f) {
		reg.findViewById(R.id.zhu_register_avatar).performClick();
		Intent picker = shadowOf(reg).getNextStartedActivityForResult().intent;
		// The same Intent is also taken from the plain queue, so it cannot later be mistaken for
		// the screen started after registering.
		assertEquals(picker, shadowOf(reg).getNextStartedActivity());
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		// Delivers RESULT_OK with a file Uri to the screen's onActivityResult, as a gallery pick
		// would.
		shadowOf(reg).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	private static byte[] get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Checking the status first gives a clear mismatch; HttpURLConnection.getInputStream
		// throws an IOException on an error status.
		assertEquals(200, c.getResponseCode());
		return c.getInputStream().readAllBytes();
	}

	@Test
	public void launcherGoesStraightToMainScreenForUserOrGuest() {
		// Any stored id other than "0" counts as signed in.
		wo().edit().putString("id", "5").commit();
		Hu_LoginActivity a = launch();
		// The sign-in screen finishes itself after forwarding, so it does not remain below the
		// main screen.
		assertTrue(a.isFinishing());
		assertEquals(HuMainInterfaceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// id "0" with a CampusId is the guest state that guestBrowsesTheChosenCampus checks after
		// a campus is chosen.
		wo().edit().clear().putString("id", "0").putString("CampusId", "21").commit();
		a = launch();
		assertTrue(a.isFinishing());
		assertEquals(HuMainInterfaceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logInWritesTheUserAndOpensMainScreen() throws Exception {
		// Campus 32 is 东校区 of school 3 in SEED, which the expected SchoolName, SchoolId and
		// xiaoqu_d values below follow from.
		registerUser("ming@campus.cn", "abc123", "小明", "32");
		// The differing case and trailing space must still sign in; the backend's login trims the
		// email and compares it without regard to case.
		Activity main = signIn("Ming@campus.cn ", "abc123");
		assertTrue(main instanceof HuMainInterfaceActivity);
		assertEquals("小明", wo().getString("name", ""));
		assertEquals("32", wo().getString("CampusId", ""));
		assertEquals("近大学", wo().getString("SchoolName", ""));
		assertEquals("3", wo().getString("SchoolId", ""));
		assertEquals("东校区", wo().getString("xiaoqu_d", ""));
		// The backend makes the code "XX" + (100000 + id), so id 1 gives XX100001, which equals
		// "XX10000" + "1"; this form holds only for single-digit ids.
		assertEquals("XX10000" + wo().getString("id", ""), wo().getString("invitationCode", ""));
		assertEquals("2", wo().getString("tixing", ""));
	}

	@Test
	public void logInRefusesBadFormsAndAWrongPassword() throws Exception {
		registerUser("ming@campus.cn", "abc123", "小明", "31");
		Hu_LoginActivity login = launch();
		// Each case fails a different check: a malformed email, a too-short password, and a
		// well-formed pair whose password the backend rejects.
		String[][] cases = { { "ming@campus", "abc123", "邮箱格式不正确" }, { "ming@campus.cn", "abc", "密码为6-12位字母或数字" },
				{ "ming@campus.cn", "abc124", "邮箱或密码错误" } };
		for (String[] c : cases) {
			type(login, R.id.hu_login_email, c[0]);
			type(login, R.id.hu_login_password, c[1]);
			login.findViewById(R.id.hu_login_denglu).performClick();
			// Waiting on the latest toast is needed because the third message comes back
			// asynchronously from the backend.
			waitUntil(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
		}
		// A missing "id" (null, not "0") shows that a failed sign-in writes nothing.
		assertNull(wo().getString("id", null));
		assertFalse(login.isFinishing());
	}

	@Test
	public void registerThroughSchoolAndCampusWithAnAvatarWinsFiftyPoints() throws Exception {
		HuXiaoQuActivity2 campuses = pickCampus(R.id.hu_login_zhuce, "aa_zhuces", "近大学", "东校区");
		Zhu_RegisterActivity reg = follow(campuses);
		assertTrue(screen(reg).contains("近大学"));
		type(reg, R.id.zhu_register_email, "hong@campus.cn");
		type(reg, R.id.zhu_register_password, "pass99");
		// The inner space must survive, since registration trims only the ends of the nickname.
		type(reg, R.id.zhu_register_nickname, "小红 同学");
		// Picks female; the backend's answer below must then carry "sex":false.
		reg.findViewById(R.id.zhu_register_nv).performClick();
		// The copy is named me.png because the backend takes the upload's extension from the file
		// name, which the ".png" check below relies on.
		Path pic = Files.createTempDirectory("pick").resolve("me.png");
		Files.copy(new File("stubs/server/img/club1.png").toPath(), pic);
		pickAvatar(reg, pic.toFile());
		reg.findViewById(R.id.zhu_register_btn).performClick();
		waitUntil(() -> shadowOf(reg).peekNextStartedActivity() != null);

		Intent toMain = shadowOf(reg).getNextStartedActivity();
		assertEquals("zhuce", toMain.getStringExtra("zhuce"));
		assertEquals("小红 同学", wo().getString("name", ""));
		assertEquals("32", wo().getString("CampusId", ""));
		assertEquals("近大学", wo().getString("SchoolName", ""));
		String path = wo().getString("path", "");
		// The stored path is the backend address plus upload/avatar/, the new id and the kept
		// extension.
		assertTrue(path, path.startsWith(XiaoXiaoNote.HTTPURL + "upload/avatar/") && path.endsWith(".png"));
		// Comparing the served bytes with the picked file proves the upload arrived whole.
		assertArrayEquals(Files.readAllBytes(pic), get(path));
		// Only userId is sent, so userinfo changes no field and just answers the user.
		String me = post("userTer/userinfo", "userId=" + wo().getString("id", ""));
		// 50 is the sign-up award, the user's only points so far.
		assertTrue(me, me.contains("\"sex\":false") && me.contains("\"scores\":50"));

		// Opening the home tab from the main screen started with the "zhuce" flag must start the
		// points popup showing +50.
		Activity home = start(tab(start(toMain), "shouye"));
		Intent popup = shadowOf(home).getNextStartedActivity();
		assertEquals(HuJiFenImageActivity.class.getName(), popup.getComponent().getClassName());
		assertTrue(screen(start(popup)).contains("+50"));
	}

	@Test
	public void registerRefusesATakenEmail() throws Exception {
		registerUser("ming@campus.cn", "abc123", "小明", "31");
		Zhu_RegisterActivity reg = start(new Intent(RuntimeEnvironment.getApplication(), Zhu_RegisterActivity.class)
				.putExtra("campusId", "31").putExtra("name", "近大学"));
		// The upper-case email must still count as taken, because the backend's duplicate check
		// ignores case.
		type(reg, R.id.zhu_register_email, "MING@campus.cn");
		type(reg, R.id.zhu_register_password, "pass99");
		type(reg, R.id.zhu_register_nickname, "又一个");
		pickAvatar(reg, new File("stubs/server/img/club2.png").getAbsoluteFile());
		reg.findViewById(R.id.zhu_register_btn).performClick();
		waitUntil(() -> "该邮箱已注册".equals(ShadowToast.getTextOfLatestToast()));
		// Neither a next screen nor a stored user may appear after the refusal.
		assertNull(shadowOf(reg).getNextStartedActivity());
		assertNull(wo().getString("id", null));
	}

	@Test
	public void guestBrowsesTheChosenCampus() {
		HuXiaoQuActivity2 campuses = pickCampus(R.id.hu_login_youke, "meiyou", "近大学", "东校区");
		// Broadcasts with other actions pass the check untouched.
		for (Intent fix : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) // the position stays in the app
			assertTrue(!fix.getAction().contains("JinW") || RuntimeEnvironment.getApplication().getPackageName().equals(fix.getPackage()));
		assertEquals("32", wo().getString("CampusId", ""));
		assertEquals("近大学", wo().getString("SchoolName", ""));
		// A guest is stored with id "0", which the launcher later treats as not signed in.
		assertEquals("0", wo().getString("id", "0"));
		Activity main = follow(campuses);
		assertTrue(main instanceof HuMainInterfaceActivity);
		Activity home = start(tab(main, "shouye"));
		ListView lv = list(home, R.id.hu_tab1_listview, 1);
		// Polls until the list shows only campus 32's event (东校区球赛) and not campus 31's (主校区讲座),
		// so a list not yet filtered cannot pass.
		waitUntil(() -> {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < lv.getAdapter().getCount(); i++)
				sb.append(screenText(lv.getAdapter().getView(i, null, lv)));
			return sb.indexOf("东校区球赛") >= 0 && sb.indexOf("主校区讲座") < 0;
		});
	}

	@Test
	public void forgotPasswordOpensTheServedPage() throws Exception {
		Hu_LoginActivity login = launch();
		login.findViewById(R.id.hu_login_wangji).performClick();
		// No wait is needed here; the click starts the browser Intent at once.
		Intent view = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(XiaoXiaoNote.ZHU_FORGETPASSWORDACTIVITY, view.getDataString());
		// Fetching the link from the backend proves that the constant points at a page the backend
		// serves.
		assertTrue(new String(get(view.getDataString()), StandardCharsets.UTF_8).contains("找回密码"));
	}

	@Test
	public void mainScreenTabsStartHomeDiscoverAndMe() throws Exception {
		registerUser("ming@campus.cn", "abc123", "小明", "31");
		Activity main = signIn("ming@campus.cn", "abc123");
		// The static mtabs must be this activity's own TabWidget, set when it was created.
		assertEquals(((TabActivity) main).getTabWidget(), HuMainInterfaceActivity.mtabs);
		// Signing in, unlike registering, leaves no "zhuce" flag on the home tab.
		assertNull(tab(main, "shouye").getStringExtra("zhuce"));
		assertTrue(start(tab(main, "shouye")) instanceof HuTabActivity1);
		assertTrue(start(tab(main, "faxian")) instanceof ZhuFoundActivity);
		Activity me = start(tab(main, "wo"));
		assertTrue(me instanceof HuTabActivity3);
		// Lets the "me" tab's background answer reach the screen before its text is read.
		idle();
		assertTrue(screen(me).contains("小明"));
	}

	@Test
	public void pointsPopupShowsThePointsAndClosesWhenTapped() {
		// The "image" extra is the points to show, so "3" must appear as "+3".
		HuJiFenImageActivity popup = start(new Intent(RuntimeEnvironment.getApplication(), HuJiFenImageActivity.class)
				.putExtra("image", "3"));
		assertTrue(screen(popup).contains("+3"));
		android.content.res.TypedArray theme = popup.getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.windowIsTranslucent, android.R.attr.windowNoTitle }); // lies over the screen below
		assertTrue(theme.getBoolean(0, false) && theme.getBoolean(1, false));
		// A tap anywhere on the popup's layout closes it.
		popup.findViewById(R.id.hu_jifen_image_layout).performClick();
		assertTrue(popup.isFinishing());
	}

	@Test
	public void schoolsAreListedNearestFirstOrByIdWithoutAPosition() {
		// Each case gives the position and the order expected; the "null" strings mean no
		// position, and the schools then follow their ids 1, 2, 3.
		String[][] cases = { { "39.9", "116.4", "远方学院|近大学|无坐标学院" }, { "null", "null", "无坐标学院|远方学院|近大学" } };
		for (String[] c : cases) {
			HuSchoolActivity a = start(new Intent(RuntimeEnvironment.getApplication(), HuSchoolActivity.class)
					.putExtra("jin", c[0]).putExtra("wei", c[1]).putExtra("aa", "meiyou"));
			ListView lv = list(a, R.id.hu_school_show_listview, 3);
			StringBuilder names = new StringBuilder();
			for (int i = 0; i < lv.getAdapter().getCount(); i++)
				names.append(i == 0 ? "" : "|").append(screenText(lv.getAdapter().getView(i, null, lv)).trim());
			assertEquals(c[2], names.toString());
		}
	}

	@Test
	public void mySchoolOutsideTheListOpensNothingAndOnlyBackCloses() {
		// A school name that matches no seeded school.
		wo().edit().putString("SchoolName", "旧学校").commit();
		HuSchoolActivity a = start(new Intent(RuntimeEnvironment.getApplication(), HuSchoolActivity.class)
				.putExtra("jin", "30.52").putExtra("wei", "114.36").putExtra("aa", "meiyou"));
		list(a, R.id.hu_school_show_listview, 3);
		// Tapping the "my school" row must start nothing when that school is not in the list.
		a.findViewById(R.id.hu_school_show_lin).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		// A key other than back must leave the screen open; only back at 503 finishes it.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}
}
