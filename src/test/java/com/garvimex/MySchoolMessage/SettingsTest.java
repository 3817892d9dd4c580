/*
 * Robolectric tests for the settings screen reached from the me tab, run against a backend seeded
 * with one school and a version entry. setUp empties the shared list of open activities and the
 * "wo" preferences, so each test starts either as a guest on campus 11 or as a freshly registered,
 * signed-in user. Tests click a settings row and then wait for the dialog, toast or started
 * activity it causes. When the server offers no way to read data back, they check the server's
 * stored data through reflection.
 */
package com.garvimex.MySchoolMessage;

import static com.garvimex.MySchoolMessage.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.garvimex.MySchoolMessage.activity.HuGuanYuWoMenActivity;
import com.garvimex.MySchoolMessage.activity.HuSheZhiActivity;
import com.garvimex.MySchoolMessage.activity.HuSheZhiFanKuiActivity;
import com.garvimex.MySchoolMessage.activity.HuTiXinActivity;
import com.garvimex.MySchoolMessage.activity.Hu_LoginActivity;
import com.garvimex.MySchoolMessage.util.XiaoXiaoNote;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;

import backend.BackendServer;

/** Settings: reminder time, about, feedback, check version, clear cache, log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** the app's manifest says versionName 1.0 */
	private static String seed(String version) {
		// The version entry drives the version check and the schools entry gives guests and new
		// users a campus 11 to choose.
		return "{\"version\":{\"versionName\":\"" + version + "\",\"cite\":\"新版说明\",\"uri\":\"download/app.apk\"},"
				+ "\"schools\":[{\"id\":1,\"schoolName\":\"本大学\",\"campusList\":[{\"id\":11,\"campusName\":\"本部\"}]}]}";
	}

	@Before
	public void setUp() throws Exception {
		// Log-out finishes every activity in this static list, so it must hold only this test's
		// screens.
		XiaoXiaoUtil.list_close.clear();
		wo().edit().clear().commit();
		startBackend(seed("1.0"));
	}

	/** main screen → me tab (its own Intent) → last row → settings */
	private static HuSheZhiActivity settings(Activity main) {
		Activity me = start(tab(main, "wo"));
		me.findViewById(R.id.hu_tab3_layout4).performClick();
		// The settings row is the one the me tab shows for both guests and signed-in users.
		return follow(me);
	}

	private static HuSheZhiActivity signedInSettings() throws Exception {
		// Registering with campus 11 and signing in leaves the user's id and reminder choice in
		// "wo".
		registerUser("ming@campus.cn", "abc123", "小明", "11");
		return settings(signIn("ming@campus.cn", "abc123"));
	}

	private static HuSheZhiActivity guestSettings() {
		wo().edit().putString("CampusId", "11").commit();
		// A guest needs a campus set before the main screen will open.
		return settings(follow(launch()));
	}

	private static String row(Activity settings) {
		return ((TextView) settings.findViewById(R.id.hu_tab3_tixing)).getText().toString();
	}

	private static AlertDialog dialogAfter(Runnable click) {
		// The dialog shown before the click is remembered so a stale one is never returned.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click.run();
		waitUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// A ProgressDialog may appear first while the request runs, so waiting continues until
			// the real answer dialog is up.
			return d != before && d != null && !(d instanceof ProgressDialog);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String toastAfter(Runnable click) {
		// Resetting makes the wait end on a toast from this click only.
		ShadowToast.reset();
		click.run();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** the feedback the backend replacement holds (it has no request that reads it back) */
	@SuppressWarnings("unchecked")
	private static List<Object> storedFeedback() throws Exception {
		// The running server instance is a static field. Its API object holds the store whose
		// feedback list is read.
		Field running = BackendServer.class.getDeclaredField("running"), api = BackendServer.class.getDeclaredField("api");
		running.setAccessible(true);
		api.setAccessible(true);
		Object a = api.get(running.get(null));
		Field store = a.getClass().getDeclaredField("store");
		store.setAccessible(true);
		Object s = store.get(a);
		Field fb = s.getClass().getDeclaredField("feedback");
		fb.setAccessible(true);
		// Copied so later requests cannot change the list the test is checking.
		return new ArrayList<Object>((List<Object>) fb.get(s));
	}

	@Test
	public void eachReminderChoiceIsSentKeptAndShownOnTheSettingsRow() throws Exception {
		HuSheZhiActivity settings = signedInSettings();
		assertEquals("提前一小时", row(settings)); // remind "2", the sign-up default, written as tixing at sign-in
		int[] buttons = { R.id.hu_tixin_rb1, R.id.hu_tixin_rb2, R.id.hu_tixin_rb3, R.id.hu_tixin_rb4 };
		String[] shown = { "不提醒", "提前30分钟", "提前一小时", "提前两小时" };
		String id = wo().getString("id", "");
		// Codes 3, 0, 1 and 2 cover every button. Ending on 2 brings the row back to the sign-up
		// default, which the later check relies on.
		for (int code : new int[] { 3, 0, 1, 2 }) {
			settings.findViewById(R.id.hu_shezhi_layout1).performClick();
			Intent asked = shadowOf(settings).getNextStartedActivity();
			HuTiXinActivity tixin = start(asked);
			tixin.findViewById(buttons[code]).performClick();
			waitUntil(tixin::isFinishing);
			// The choice is kept in "wo" as its code and sent to the server as "remind".
			assertEquals(code + "", wo().getString("tixing", ""));
			assertEquals(code + "", new JSONObject(post("userTer/userinfo", "userId=" + id)).getJSONObject("object").getString("remind"));
			// The settings screen relabels its row only from the returned result, so the result is
			// passed back by hand.
			shadowOf(settings).receiveResult(asked, shadowOf(tixin).getResultCode(), shadowOf(tixin).getResultIntent());
			assertEquals(shown[code], row(settings));
		}
		// the choice kept in "wo" is shown again by a new settings screen and checked on the choice screen
		HuSheZhiActivity again = start(new Intent(settings.getIntent()));
		assertEquals("提前一小时", row(again));
		again.findViewById(R.id.hu_shezhi_layout1).performClick();
		HuTiXinActivity tixin = follow(again);
		// Button 3 stands for code 2, the choice kept in "wo".
		assertTrue(((android.widget.RadioButton) tixin.findViewById(R.id.hu_tixin_rb3)).isChecked());
	}

	@Test
	public void guestGetsGoToSignInForReminderAndNoLogOut() {
		HuSheZhiActivity settings = guestSettings();
		// A guest is told to sign in by a toast and no reminder screen is started.
		assertEquals("请去登录", toastAfter(() -> settings.findViewById(R.id.hu_shezhi_layout1).performClick()));
		assertNull(shadowOf(settings).getNextStartedActivity());
		// The log-out button exists for guests but is not shown.
		assertFalse(settings.findViewById(R.id.hu_zhezhi_tuichu).isShown());
	}

	@Test
	public void aboutShowsTheAppNameAndVersionFromThePackage() {
		HuSheZhiActivity settings = guestSettings();
		settings.findViewById(R.id.hu_shezhi_layout2).performClick();
		Activity about = follow(settings);
		assertTrue(about instanceof HuGuanYuWoMenActivity);
		String screen = screenText(about.getWindow().getDecorView());
		// Name and version are read from the package, and the manifest sets versionName 1.0.
		assertTrue(screen, screen.contains("校园消息") && screen.contains("1.0"));
	}

	@Test
	public void feedbackIsSentAndStoredButNotWhenEmpty() throws Exception {
		HuSheZhiActivity settings = signedInSettings();
		settings.findViewById(R.id.hu_shezhi_layout3).performClick();
		HuSheZhiFanKuiActivity fankui = follow(settings);
		EditText text = fankui.findViewById(R.id.hu_shezhi_fankui_edittext);
		// Text of only spaces counts as empty, so nothing is sent.
		text.setText("   ");
		assertEquals("不能为空", toastAfter(() -> fankui.findViewById(R.id.hu_shezhi_fankui_go).performClick()));
		// Checks that the empty case left no record on the server.
		assertTrue(storedFeedback().isEmpty());

		text.setText("首页加载慢");
		assertEquals("我们已收到!感谢您的反馈", toastAfter(() -> fankui.findViewById(R.id.hu_shezhi_fankui_go).performClick()));
		List<Object> stored = storedFeedback();
		assertEquals(1, stored.size());
		Object f = stored.get(0);
		Field content = f.getClass().getDeclaredField("content"), user = f.getClass().getDeclaredField("userId");
		content.setAccessible(true);
		user.setAccessible(true);
		assertEquals("首页加载慢", content.get(f));
		// The feedback is stored with the signed-in user's id from "wo".
		assertEquals(wo().getString("id", ""), user.get(f));
	}

	@Test
	public void newerVersionShowsItsNoteAndOkOpensItsAddress() throws Exception {
		startBackend(seed("1.0.1")); // parts compared one by one, a missing one counts 0
		HuSheZhiActivity settings = guestSettings();
		AlertDialog d = dialogAfter(() -> settings.findViewById(R.id.hu_shezhi_layout4).performClick());
		assertEquals("新版说明", shadowOf(d).getMessage().toString());
		// Confirming opens the download address, built from the server's relative "uri".
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent view = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The site's base address is placed before the "uri" from the version entry.
		assertEquals("http://www.campus.example/download/app.apk", view.getDataString());
	}

	@Test
	public void sameVersionAsTheManifestIsLatest() {
		HuSheZhiActivity settings = guestSettings();
		assertEquals("已是最新版本", toastAfter(() -> settings.findViewById(R.id.hu_shezhi_layout4).performClick()));
	}

	@Test
	public void clearCacheShowsTheSizeOfCachedPicturesAndEmptiesTheFolder() throws Exception {
		ShadowEnvironment.setExternalStorageState("mounted");
		File bao = XiaoXiaoNote.BAO;
		// The folder is created and then emptied so the first check finds no cached pictures.
		bao.mkdirs();
		// Emptying the folder makes the first dialog report no cache at all.
		XiaoXiaoUtil.DeleteFile(bao);
		HuSheZhiActivity settings = guestSettings();
		AlertDialog none = dialogAfter(() -> settings.findViewById(R.id.hu_shezhi_layout5).performClick());
		assertEquals("暂时没有缓存", shadowOf(none).getTitle().toString());
		none.dismiss();

		// 1,048,576 + 100 bytes is just over 1 MB, which the dialog rounds up to 2MB.
		Files.write(new File(bao, "b_0.png").toPath(), new byte[1024 * 1024]);
		Files.write(new File(bao, "b_1.png").toPath(), new byte[100]);
		AlertDialog d = dialogAfter(() -> settings.findViewById(R.id.hu_shezhi_layout5).performClick());
		assertEquals("清除缓存    (2MB)", shadowOf(d).getTitle().toString()); // megabytes rounded up
		assertEquals("清除成功", toastAfter(() -> d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
		// The folder is still there after clearing, and it is empty.
		assertEquals(0, bao.list().length);
	}

	@Test
	public void logOutClearsWoClosesEveryScreenAndShowsSignIn() throws Exception {
		HuSheZhiActivity settings = signedInSettings();
		// Copied before log-out, since log-out may change the shared list.
		List<Activity> open = new ArrayList<Activity>(XiaoXiaoUtil.list_close);
		assertTrue(open.size() >= 3); // main screen, me tab, settings
		AlertDialog d = dialogAfter(() -> settings.findViewById(R.id.hu_zhezhi_tuichu).performClick());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Log-out removes every key from "wo", not only the session.
		assertTrue(wo().getAll().isEmpty());
		// Every screen open at log-out time, including the main screen, must be finishing.
		for (Activity a : open) {
			assertTrue(a.getClass().getSimpleName(), a.isFinishing());
		}
		// The sign-in screen is started from settings as the last step of log-out.
		Activity login = follow(settings);
		assertTrue(login instanceof Hu_LoginActivity);
		assertFalse(login.isFinishing()); // the sign-in form stays: nobody is signed in
	}
}
