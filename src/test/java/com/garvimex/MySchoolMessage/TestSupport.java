package com.garvimex.MySchoolMessage;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvimex.MySchoolMessage.activity.Hu_LoginActivity;

import backend.BackendServer;

/** Shared steps of the tests: the backend on a seed, the "wo" preferences, started activities, waiting. */
public class TestSupport {

	/** Writes the seed beside a copy of the seed pictures and starts the backend replacement on it. */
	public static BackendServer startBackend(String seedJson) throws Exception {
		// A fresh temporary directory for each call keeps one test's seed and pictures apart from
		// another's.
		Path dir = Files.createTempDirectory("seed");
		Path img = dir.resolve("img");
		Files.createDirectories(img);
		File[] pictures = new File("stubs/server/img").listFiles();
		// listFiles gives null when the folder is missing or is not a directory; the backend then
		// starts with no pictures at all.
		if (pictures != null) {
			for (File f : pictures) {
				Files.copy(f.toPath(), img.resolve(f.getName()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		Path seed = dir.resolve("seed.json");
		Files.write(seed, seedJson.getBytes(StandardCharsets.UTF_8));
		return BackendServer.start(seed.toFile());
	}

	/**
	 * This uses the seed file where it lies, with no copy, so anything written beside it lands in
	 * the project folder.
	 */
	public static BackendServer startDefaultBackend() {
		return BackendServer.start(new File("stubs/server/seed.json"));
	}

	/** Creates a user on the backend (as the sign-up screen would) with its campus; answers the backend's JSON. */
	public static String registerUser(String email, String password, String nickname, String campusId) throws Exception {
		// Every value is URL-encoded, because an email with "+" or "&" or a non-ASCII nickname
		// would otherwise break the form; sex is always true here.
		return post("userTer/signup", "email=" + enc(email) + "&password=" + enc(password) + "&nickname=" + enc(nickname)
				+ "&sex=true&campusId=" + enc(campusId));
	}

	/** Registers a user on campus 11; answers its id. */
	public static String user(String email, String nickname) throws Exception {
		// "pw1234" is six letters and digits, so it also passes the sign-in screen's own password
		// check.
		return id(registerUser(email, "pw1234", nickname, "11"));
	}

	/** The id in a backend answer (the new user's or comment's). */
	public static String id(String answer) {
		// Takes the first "id": followed by digits anywhere in the answer, so an id nested ahead
		// of the wanted one would win; with none, the assertion fails and shows the whole answer.
		Matcher m = Pattern.compile("\"id\":(\\d+)").matcher(answer);
		assertTrue(answer, m.find());
		return m.group(1);
	}

	/** Posts a form straight to the backend (for a test's own setup). */
	public static String post(String path, String form) throws Exception {
		// No port is given, so this goes to port 80 on the local host.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1/" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		// Reading the answer sends the request; a 4xx or 5xx status makes getInputStream throw an
		// IOException instead of returning the body.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static String enc(String s) throws Exception {
		return java.net.URLEncoder.encode(s, "UTF-8");
	}

	/** Signs in through the real sign-in screen; answers the screen after it (the main screen). */
	public static Activity signIn(String email, String password) {
		Hu_LoginActivity login = launch();
		((EditText) login.findViewById(R.id.hu_login_email)).setText(email);
		((EditText) login.findViewById(R.id.hu_login_password)).setText(password);
		login.findViewById(R.id.hu_login_denglu).performClick();
		// A missing "id" counts as "0", so a refused sign-in never returns here and fails after
		// the 30-second wait.
		waitUntil(() -> !wo().getString("id", "0").equals("0"));
		return follow(login);
	}

	public static SharedPreferences wo() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("wo", Context.MODE_PRIVATE);
	}

	/** Idles the main looper until the condition holds (background requests post their results to it). */
	public static void waitUntil(BooleanSupplier condition) {
		// The 30-second deadline covers the whole wait, across all idles.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			// The condition is checked after each idle, so one already true costs one idle and no
			// sleep.
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline is checked only after the condition, so the last idle still gets its
			// chance to satisfy it.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				// The 20 ms pause lets background threads progress between idles.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts (create, start, resume, visible) the activity the Intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			// The Intent must name a component; an implicit Intent has none and fails here with a
			// NullPointerException.
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The next activity the given one started, started in turn. */
	public static <T extends Activity> T follow(Activity from) {
		// getNextStartedActivity takes the Intent off the queue, so a second call on the same
		// activity gets the next one, or fails when none is left.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", next);
		return start(next);
	}

	/** The launcher activity from the manifest, started as Android starts it. */
	public static <T extends Activity> T launch() {
		Context app = RuntimeEnvironment.getApplication();
		// This resolves to whichever activity the manifest marks as launcher, so renaming it there
		// changes what every test starts.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull("no launcher in the manifest", intent);
		return start(intent);
	}

	/** The Intent of the main screen's tab (shouye, faxian, wo), as its tab host starts it. */
	public static Intent tab(Activity main, String tag) {
		// This only works on a TabActivity; the tag must be one its tab host defined.
		return shadowOf(shadowOf(((TabActivity) main).getTabHost()).getSpecByTag(tag)).getContentAsIntent();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String screen(Activity a) {
		return screenText(a.getWindow().getDecorView());
	}

	/** The shown texts of a list's row i. */
	public static String row(ListView lv, int i) {
		// Passing no old view makes the adapter build a fresh row from its data, whatever the list
		// currently shows.
		return screenText(lv.getAdapter().getView(i, null, lv));
	}

	/** The comment count an event row shows. */
	public static String commentNums(ListView lv, int i) {
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.hu_phone_show_pinlun)).getText().toString();
	}

	/** Scrolls to the last row and lets the list come to rest, as a user's fling ends. */
	public static void scrollToEnd(ListView lv) {
		// An empty list gives a selection of -1 here.
		lv.setSelection(lv.getCount() - 1);
		idle();
		// The scroll listener is called by hand, since setSelection alone never reports an idle
		// scroll state; a list with no listener throws here.
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The shown texts of a view tree, one a line. */
	public static String screenText(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			CharSequence h = ((TextView) v).getHint();
			// Text wins over hint; an empty field with the hint "Email" gives "[Email]". Buttons
			// are TextViews, so their labels count too.
			if (t != null && t.length() > 0) {
				sb.append(t).append('\n');
			} else if (h != null && h.length() > 0) {
				sb.append('[').append(h).append("]\n");
			}
		}
		// Children are visited in order, depth first, so lines follow the layout's order.
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
