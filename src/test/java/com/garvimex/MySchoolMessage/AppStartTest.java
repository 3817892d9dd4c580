package com.garvimex.MySchoolMessage;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

import com.garvimex.MySchoolMessage.activity.Hu_LoginActivity;

/** Starts the app as Android does (its launcher from the manifest) and prints what its screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * Starts the manifest's launcher against the default backend. It must be the sign-in screen
	 * with its email field.
	 */
	@Test
	public void launcherShowsTheSignInForm() throws Exception {
		TestSupport.startDefaultBackend();
		Activity a = TestSupport.launch();
		TestSupport.idle();
		String screen = TestSupport.screenText(a.getWindow().getDecorView());
		// The printed screen text helps when the assertions below fail.
		System.out.println("== " + a.getClass().getSimpleName() + " ==\n" + screen);
		assertTrue(a instanceof Hu_LoginActivity);
		assertNotNull(a.findViewById(R.id.hu_login_email));
	}
}
