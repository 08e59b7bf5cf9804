/*
 * Stand-in for the Cocos2d-x engine's activity, which is not in this project: no GL surface and no
 * game loop. The UI thread plays the GL thread, so work queued with runOnGLThread runs there in
 * order, until stopGLThread ends the game.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
	private Handler glThread = new Handler(Looper.getMainLooper());

	public void runOnGLThread(Runnable runnable) {
		if (glThread != null) {
			glThread.post(runnable);
		}
	}

	/** Drops the queued work; the GL thread takes no more. */
	public void stopGLThread() {
		if (glThread != null) {
			glThread.removeCallbacksAndMessages(null);
			glThread = null;
		}
	}
}
