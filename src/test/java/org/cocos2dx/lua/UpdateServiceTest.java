/*
 * Tests UpdateService against a local HTTP server. Each test starts the service with a url extra,
 * idles the main looper until a toast shows or time runs out, then checks the file, installer
 * intent, dialog, notification or error toast. Success ends in System.exit, which the
 * SecurityManager from serve turns into an Exit carrying the status, so the test survives to read
 * it. The server writes the APK in two parts with a pause between them.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duoku.platform.single.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
	/**
	 * Each byte holds its index mod 256, so a part that is shifted, repeated or lost changes the
	 * file.
	 */
	private static final byte[] APK = new byte[10000];
	static {
		for (int i = 0; i < APK.length; i++)
			APK[i] = (byte) i;
	}
	private HttpServer server;
	private AppActivity activity;
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Serves APK: the length with 200, a Range request with 206 in two parts; /full.apk never 206.
	 * /short.apk and /broken.apk lose the connection after the first part of a Range answer.
	 */
	@Before
	@SuppressWarnings("removal")
	public void serve() throws Exception {
		// Port 0 lets the system pick a free port; url reads back the one it chose.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/game.apk", ex -> answer(ex, ex.getRequestHeaders().containsKey("Range")));
		server.createContext("/full.apk", ex -> answer(ex, false));
		server.createContext("/short.apk", ex -> cut(ex, APK.length));
		server.createContext("/broken.apk", ex -> cut(ex, 0));
		// A length of -1 tells HttpServer there is no body.
		server.createContext("/empty.apk", ex -> { ex.sendResponseHeaders(200, -1); ex.close(); });
		server.start();
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new Exit(status);
			}
		});
	}

	private static void answer(HttpExchange ex, boolean range) throws java.io.IOException {
		// The full length is declared even for 206, so a Range answer always carries the whole APK
		// from byte 0.
		ex.sendResponseHeaders(range ? 206 : 200, APK.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(APK, 0, 4096);
			out.flush();
			// The pause after the first 4096 bytes gives the service time to report progress
			// before the rest arrives.
			Thread.sleep(300);
			out.write(APK, 4096, APK.length - 4096);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** A fixed length ends early with no error; a chunked answer (length 0) breaks off. */
	private static void cut(HttpExchange ex, long length) throws java.io.IOException {
		// Without a Range header these paths answer like /full.apk, so only a Range request is
		// cut.
		if (!ex.getRequestHeaders().containsKey("Range")) {
			answer(ex, false);
			return;
		}
		ex.sendResponseHeaders(206, length);
		ex.getResponseBody().write(APK, 0, 4096);
		ex.getResponseBody().flush();
		if (length == 0)
			throw new java.io.IOException("connection lost");
		ex.close();
	}

	@After
	@SuppressWarnings("removal")
	public void stop() {
		System.setSecurityManager(null);
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private void start(String url) {
		Intent intent = new Intent(app, UpdateService.class);
		if (url != null)
			intent.putExtra("url", url);
		// Runs the service's onStartCommand with flags 0 and start id 1.
		Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
	}

	private static void idleFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// Stops early once any toast shows, which is how the error flows end; success ends instead
		// with the Exit thrown out of idle.
		while (System.currentTimeMillis() < end && ShadowToast.shownToastCount() == 0) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * A SecurityException, so checkExit can throw it unchecked and carry the status to the caller.
	 */
	static class Exit extends SecurityException {
		final int status;

		Exit(int status) {
			this.status = status;
		}
	}

	/** Starts the update and returns the status that the process exits with; serve() catches the exit. */
	private int downloadAndExit(String path) throws InterruptedException {
		start(url(path));
		assertTrue(UpdateService.progressDialog.isShowing());
		try {
			idleFor(10000);
			fail("no exit");
			return -1;
		} catch (Exit exit) {
			return exit.status;
		}
	}

	@Test
	public void downloadsTheApkAndOpensTheInstaller() throws Exception {
		assertEquals(0, downloadAndExit("/game.apk"));
		File apk = new File(UpdateService.DOWNLOAD_PATH, "game.apk");
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals(app.getString(R.string.downloadComplete), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// After the exit the activity is finishing and its GL thread is stopped, so work queued
		// afterwards never runs, even after idling.
		boolean[] gameRan = {false};
		activity.runOnGLThread(() -> gameRan[0] = true);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse("the game is stopped", gameRan[0]);

		View dialog = UpdateService.progressDialog.getWindow().getDecorView();
		// The bar need only show progress above 0, but its label must match the bar exactly.
		int progress = ((ProgressBar) dialog.findViewById(R.id.pb_progressbar)).getProgress();
		assertTrue(progress > 0);
		assertEquals(progress + "%", ((TextView) dialog.findViewById(R.id.tv_progress)).getText().toString());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service posts its notification with the layout id as the notification id; applying
		// its RemoteViews inflates it so the texts can be read.
		View notification = shadowOf(notifications).getNotification(R.layout.notification_item).contentView.apply(app, null);
		assertEquals("100%", ((TextView) notification.findViewById(R.id.tv_progress)).getText().toString());
		assertEquals(app.getString(R.string.notificationDownloadOKTitle),
				((TextView) notification.findViewById(R.id.tv_info)).getText().toString());
	}

	@Test
	public void aServerWithoutRangesGivesTheWholeApk() throws Exception {
		// /full.apk ignores Range and always answers 200, yet the service must still save the
		// whole file.
		assertEquals(0, downloadAndExit("/full.apk"));
		assertArrayEquals(APK, Files.readAllBytes(new File(UpdateService.DOWNLOAD_PATH, "full.apk").toPath()));
	}

	private String toastFor(String url) throws InterruptedException {
		// Reset so that idleFor waits for this start's toast and does not stop on an earlier one.
		ShadowToast.reset();
		start(url);
		idleFor(10000);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void errorsAreToasted() throws Exception {
		// No url extra, a 404 path and an empty 200 answer all give the URL error; a body that
		// ends short or breaks off gives the network error.
		String urlError = app.getString(R.string.downloadURLError);
		assertEquals(urlError, toastFor(null));
		assertEquals(urlError, toastFor(url("/missing.apk")));
		assertEquals(urlError, toastFor(url("/empty.apk")));
		String netError = app.getString(R.string.downloadNetError);
		assertEquals(netError, toastFor(url("/short.apk")));
		assertEquals(netError, toastFor(url("/broken.apk")));
		// The last error flow leaves the dialog closed.
		assertFalse(UpdateService.progressDialog.isShowing());
	}
}
