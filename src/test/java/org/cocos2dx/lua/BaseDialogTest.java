/*
 * Checks dialogs built on BaseDialog by showing them over a Robolectric activity. The message,
 * size, cancel and full-screen setters shape the window on show, and CustomProgressDialog's
 * progress shows on its bar and as a percent label. Text is found by searching the decor view, so
 * a count of 0 means the message never reached the window.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duoku.platform.single.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogTest {
	/**
	 * Built for each test, since JUnit makes a new test instance per test method.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static int shown(Dialog dialog, String text) {
		ArrayList<View> found = new ArrayList<>();
		dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.size();
	}

	@Test
	public void windowIsBuiltFromTheSetters() {
		// An empty anonymous subclass, so only BaseDialog's own behaviour is under test.
		BaseDialog message = new BaseDialog(activity) {
		};
		message.setMessage("更新");
		message.setWidth(300);
		message.setHeight(200);
		message.setCancel(true);
		message.show();
		WindowManager.LayoutParams size = message.getWindow().getAttributes();
		assertEquals(300, size.width);
		assertEquals(200, size.height);
		// setCancel(true) turns on both back-key cancel and cancel on a touch outside the window.
		assertTrue(shadowOf(message).isCancelable());
		assertTrue(shadowOf(message).isCancelableOnTouchOutside());
		assertEquals(1, shown(message, "更新"));

		// a custom view takes the message's place; full screen wins over a width
		CustomProgressDialog custom = new CustomProgressDialog(activity);
		custom.setMessage("更新");
		custom.setWidth(300);
		custom.setFullScreen(true);
		custom.show();
		size = custom.getWindow().getAttributes();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, size.width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, size.height);
		// Without a setCancel call this dialog is not cancelable.
		assertFalse(shadowOf(custom).isCancelable());
		assertEquals(0, shown(custom, "更新"));
	}

	@Test
	public void progressShowsOnTheBarAndAsPercent() {
		CustomProgressDialog dialog = new CustomProgressDialog(activity);
		dialog.show();
		dialog.setProgress(42);
		assertEquals(42, ((ProgressBar) dialog.findViewById(R.id.pb_progressbar)).getProgress());
		assertEquals("42%", ((TextView) dialog.findViewById(R.id.tv_progress)).getText().toString());
	}
}
