/*
 * Starts the app as a launcher would, through the package's launch intent, and prints the started
 * component and whether AppActivity.instance is the built activity. It also prints how many
 * receivers are registered for the battery action. The test asserts nothing, so it passes whatever
 * it prints.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example start, not run by default: starts the launcher activity in Robolectric (the host) and
 * prints what it started. Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
		System.out.println("Started " + launch.getComponent().flattenToShortString()
				+ ": AppActivity.instance is it: " + (AppActivity.instance == activity)
				+ ", battery receivers: " + shadowOf(app).getReceiversForIntent(
						new Intent(Intent.ACTION_BATTERY_CHANGED)).size());
	}
}
