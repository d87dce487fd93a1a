/*
 * Boots the Backend, finds the first screen through the package manager's launch intent, and runs
 * it through Robolectric the way a device launcher would. Once the activity is set up, the
 * window's view tree is walked depth first and every visible, non-empty text is printed under the
 * activity's simple name. The output is a quick picture of what the app shows on opening, with no
 * assertions made on it.
 */
package com.talvalor.officetwo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvalor.officetwo.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): starts the backend stand-in, launches the app as Android would, under
 * Robolectric, from the launch intent that the package manager gives, and prints the visible texts of the first
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The backend is started before the activity is built, so the first screen finds it
		// running during setup.
		Backend.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launch intent's component gives the class name. If the package had no launcher
		// entry, launch would be null and this line would throw. asSubclass throws if the class is
		// not an Activity.
		Class<? extends Activity> first = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() drives the activity through create, start and resume, and makes it visible, so
		// the view tree is fully laid out before printing.
		Activity activity = Robolectric.buildActivity(first, launch).setup().get();
		System.out.println("Started " + first.getSimpleName() + ":");
		print(activity.getWindow().getDecorView());
	}

	/**
	 * A view that is not VISIBLE is skipped together with its whole subtree. Empty TextViews print
	 * nothing, but their children are never at issue because a TextView is not a ViewGroup.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
