/*
 * Runs the photo flow end to end in Robolectric. onOpenPhoto starts a gallery pick from
 * AppActivity, and the test answers it with a generated PNG. The test then runs the Imagecrop
 * activity started in response, presses one of its buttons and hands its result back to
 * AppActivity. Lua's side is read from the bridge's log: each flow must give one
 * callLuaFunctionWithString carrying JSON, then releaseLuaFunction for the same id.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.duoku.platform.single.R;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerTest {
	private AppActivity app;
	private IntentForResult pick;

	@Before
	public void openPhoto() {
		app = Robolectric.buildActivity(AppActivity.class).setup().get();
		ImagePicker.onOpenPhoto("head.png", 7);
		// Taken once here, so a test that opens a second photo must take its own pick.
		pick = shadowOf(app).getNextStartedActivityForResult();
	}

	private Uri pickedImage() throws Exception {
		File file = new File(app.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	/** Crops through Imagecrop with the given button and hands its result back to AppActivity. */
	private Imagecrop crop(int button) {
		// Imagecrop is started only once the pick's result is handled, so this must follow that
		// result.
		IntentForResult toCrop = shadowOf(app).getNextStartedActivityForResult();
		Imagecrop crop = Robolectric.buildActivity(Imagecrop.class, toCrop.intent).setup().get();
		crop.findViewById(button).performClick();
		// Robolectric does not pass a finished activity's result on by itself, so the code and
		// intent Imagecrop set are handed back by hand.
		shadowOf(app).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		return crop;
	}

	private List<String> lua() {
		// Idles the main looper first, so any Lua call still queued there is logged before the log
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG))
			calls.add(item.msg);
		return calls;
	}

	@Test
	public void pickedPhotoComesBackToLuaCropped() throws Exception {
		shadowOf(app).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(pickedImage()));
		Imagecrop crop = crop(R.id.confirm);

		List<String> calls = lua();
		assertEquals(2, calls.size());
		assertTrue(calls.get(0).startsWith("callLuaFunctionWithString 7 "));
		JSONObject result = new JSONObject(calls.get(0).substring("callLuaFunctionWithString 7 ".length()));
		// isok 0 marks success and comes with the saved file's path; the cancel flows give isok 1
		// and no path.
		assertEquals(0, result.getInt("isok"));
		assertEquals(new File(app.getFilesDir(), "head.png").getPath(), result.getString("path"));
		assertEquals("releaseLuaFunction 7", calls.get(1));

		Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(result.getString("path")));
		// The default box side is a third of the view width less 40, so confirming without a touch
		// saves a square of that side.
		int side = (int) ((crop.findViewById(R.id.cuter).getWidth() - 40) / 3f);
		assertEquals(side, saved.getWidth());
		assertEquals(side, saved.getHeight());
	}

	@Test
	public void cancelAtTheGalleryOrTheCropGivesIsok1() throws Exception {
		shadowOf(app).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertEquals(List.of("callLuaFunctionWithString 7 {\"isok\":1}", "releaseLuaFunction 7"), lua());
		// The log still holds the id 7 pair, so the second flow's pair with id 8 must follow it in
		// order.
		ImagePicker.onOpenPhoto("head.png", 8);
		pick = shadowOf(app).getNextStartedActivityForResult();
		shadowOf(app).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(pickedImage()));
		crop(R.id.cancel);
		assertEquals(List.of("callLuaFunctionWithString 7 {\"isok\":1}", "releaseLuaFunction 7",
				"callLuaFunctionWithString 8 {\"isok\":1}", "releaseLuaFunction 8"), lua());
	}
}
