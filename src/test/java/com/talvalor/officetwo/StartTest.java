/*
 * Checks the app's entry path under Robolectric. It resolves the launcher intent from the package
 * manager and builds that activity with the same intent. It then moves the guide's pager to its
 * last page and clicks the picture there. Finally it checks that the login activity was requested
 * and that the guide is finishing.
 */
package com.talvalor.officetwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.talvalor.officetwo.activity.start.FirstGuideActivity;
import com.talvalor.officetwo.activity.start.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts as Android starts it: the launcher intent opens the guide, whose last page opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensGuideAndItsLastPageOpensLogin() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class is taken from the launcher intent's component rather than named directly, so
		// the test follows whatever the manifest declares as the launcher.
		Class<? extends Activity> first = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		assertEquals(FirstGuideActivity.class, first);

		Activity guide = Robolectric.buildActivity(first, launch).setup().get();
		ViewPager pages = (ViewPager) guide.findViewById(R.id.vp_guides);
		assertEquals(3, pages.getAdapter().getCount());
		// Page 2 is the last of the three pages, so the pager's index runs 0 to 2. Idling lets the
		// posted page change settle before its picture is clicked.
		pages.setCurrentItem(2);
		shadowOf(guide.getMainLooper()).idle();

		assertTrue(guide.findViewById(R.id.iv_guide_03).performClick());
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
