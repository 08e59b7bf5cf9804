/*
 * Checks in Robolectric that the package's launch intent opens AppActivity and that its onCreate
 * wiring works. That covers the static instance, the ImagePicker link that starts a gallery pick,
 * and the battery receiver that feeds getBatteryLevel.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@Test
	public void launcherStartsAppActivityWiredToImagePicker() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());

		AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
		assertSame(activity, AppActivity.instance);

		// A static call: the pick showing up on this activity's started list shows that
		// ImagePicker received the activity in onCreate.
		ImagePicker.onOpenPhoto("head.png", 7);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
	}

	@Test
	public void batteryBroadcastReachesTheGetter() {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57));
		// The broadcast reaches the receiver only when the main looper runs; the int extra 57
		// comes back as the string "57".
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("57", AppActivity.getBatteryLevel());
	}
}
