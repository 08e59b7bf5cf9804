/*
 * Downloads an APK from a URL handed to this started service, shows progress in a dialog and a
 * custom notification, then opens the package installer and ends the process. onStartCommand reads
 * the "url" extra and starts InitThread, which asks the server for the content length,
 * preallocates the target file and posts MSG_INIT. The main-thread handler then builds the
 * notification and starts DownloadThread, which streams the body into the file and posts throttled
 * progress and a final success or error message. The threads and the handler share fileName, url
 * and length, so InitThread must set fileName before DownloadThread runs.
 */
package org.cocos2dx.lua;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.duoku.platform.single.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {
	public static final String TAG = "download";
	/**
	 * Computed once at class load from the external storage root; every download is written into
	 * its "downloads" subfolder.
	 */
	public static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/downloads/";
	/**
	 * Values of msg.what, posted by the worker threads and handled only in mHandler's callback.
	 */
	private static final int MSG_INIT = 0;
	private static final int MSG_URL_ERROR = 1;
	private static final int MSG_NET_ERROR = 2;
	private static final int MSG_DOWNLOAD_SUCCESS = 3;
	private static final int MSG_PROGRESS_UPDATE = 4;

	private NotificationManager notificationManager;
	private Notification notification;
	private RemoteViews contentView;

	private String fileName = null; // 文件名
	private String url;
	/**
	 * Total byte count from the server's Content-Length, set on MSG_INIT and used as the progress
	 * denominator.
	 */
	private int length;

	private Intent installApkIntent = null; // 安装APK
	/**
	 * Static so the handler can update or dismiss it; replaced on every start command that has a
	 * url.
	 */
	public static CustomProgressDialog progressDialog = null;

	/**
	 * Built during service construction without an explicit Looper, so it runs on the main thread
	 * and carries all UI work from the worker threads.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_INIT:
					// msg.obj is the Integer boxed by InitThread; parsing its string form recovers
					// the length.
					length = Integer.parseInt(msg.obj.toString()); // 文件的长度
					createNotification();
					// Started only after the notification exists, because DownloadThread calls
					// notifyNotification, which needs notification, contentView and
					// notificationManager.
					new DownloadThread(url, length).start();
					break;
				case MSG_URL_ERROR:
					if (progressDialog != null) {
						progressDialog.setCancelable(true);
						progressDialog.dismiss();
					}
					Toast.makeText(UpdateService.this, getResources().getString(R.string.downloadURLError), Toast.LENGTH_SHORT).show();
					break;
				case MSG_NET_ERROR:
					if (progressDialog != null) {
						progressDialog.setCancelable(true);
						progressDialog.dismiss();
					}
					Toast.makeText(UpdateService.this, getResources().getString(R.string.downloadNetError), Toast.LENGTH_SHORT).show();
					break;
				case MSG_DOWNLOAD_SUCCESS:
					// Forces the notification to 100%, which also switches its click action to the
					// installer.
					notifyNotification(100, 100);
					AppActivity.instance.stopGame();
					installApk(UpdateService.this, new File(DOWNLOAD_PATH, fileName));
					Toast.makeText(UpdateService.this, getResources().getString(R.string.downloadComplete), Toast.LENGTH_SHORT).show();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}

					UpdateService.this.stopSelf(); // 停止服务
					AppActivity.instance.finish();
					// Ends the whole process right after the installer is requested; the installer
					// survives because it was started in a new task.
					System.exit(0);
					break;
				case MSG_PROGRESS_UPDATE:
					progressDialog.setProgress(msg.arg1);
					Log.w("tag",msg.arg1+"");
					break;
			}
			return false;
		}
	});

	private CustomProgressDialog createProgressDialog() {
		progressDialog = new CustomProgressDialog(AppActivity.instance);
		return progressDialog;
	}

	/**
	 * Opens the file through a file: Uri with the APK MIME type, so the system routes it to the
	 * package installer.
	 */
	public static void installApk(Context context, File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 如果服务通过addFlags方法打开意图，则activity必须在新的任务里跑起来，不然有可能不能用。
		intent.setAction(android.content.Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	private void notifyNotification(long progress, long total) {
		// Multiplies as long before dividing to keep precision: 512000 of 2048000 bytes gives 25.
		int resultPercent = (int) (100L * progress / total);

		contentView.setTextViewText(R.id.tv_progress, resultPercent + "%");
		// The bar's maximum is the raw byte total, so 512000 of 2048000 draws it a quarter full.
		contentView.setProgressBar(R.id.progress, (int) total, (int) progress,
				false);

		System.out.println("resultPercent is " + resultPercent);
		// On completion, tapping the notification opens the installer instead of the activity,
		// with sound and lights.
		if (resultPercent >= 100) {
			contentView.setTextViewText(R.id.tv_info,
					getResources().getString(R.string.notificationDownloadOKTitle));

			if (progressDialog != null) {
				progressDialog.setCancelable(true);
			}
			installApkIntent = new Intent();
			installApkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 如果服务通过addFlags方法打开意图，则activity必须在新的任务里跑起来，不然有可能不能用。
			installApkIntent.setAction(android.content.Intent.ACTION_VIEW);
			// 执行的数据类型
			installApkIntent.setDataAndType(
					Uri.fromFile(new File(DOWNLOAD_PATH, fileName)),
					"application/vnd.android.package-archive");
			PendingIntent contentIntent = PendingIntent.getActivity(this, 100,
					installApkIntent, 0);
			notification.contentIntent = contentIntent;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.defaults = Notification.DEFAULT_SOUND;
		}

		notification.contentView = contentView;
		// The layout id doubles as the notification id, so every call replaces the same
		// notification.
		notificationManager.notify(R.layout.notification_item, notification);
	}

	public void createNotification() {
		notification = new Notification(R.drawable.app_icon, getResources().getString(R.string.notificationTitle),
				System.currentTimeMillis()); // 图标和标题
		// Marked ongoing, then auto-cancel is added further down, so both flags end up set.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		contentView = new RemoteViews(getPackageName(),
				R.layout.notification_item);
		contentView.setProgressBar(R.id.progress, 100, 0, false);
		contentView.setTextViewText(R.id.tv_progress, "0%");
		contentView.setTextViewText(R.id.tv_info, getResources().getString(
				R.string.notificationTitle));

		notification.contentView = contentView;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Tapping the in-progress notification brings AppActivity forward; SINGLE_TOP reuses it if
		// it is already on top.
		Intent intent = new Intent(this, AppActivity.class); // 点击后自己跳转
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 110,
				intent, 0);
		notification.contentIntent = contentIntent;

		notificationManager.notify(R.layout.notification_item, notification);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as on a system restart of the service, starts nothing.
		if (intent != null) {
			url = intent.getStringExtra("url");

			// With no url only the error toast appears; no dialog is created.
			if (url == null || TextUtils.isEmpty(url)) { // 空验证
				mHandler.sendEmptyMessage(MSG_URL_ERROR);
				return super.onStartCommand(intent, flags, startId);
			}

			progressDialog = createProgressDialog();
			progressDialog.show();
			new InitThread(url).start();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	// 检查APK文件的信息，得到要下载文件的长度
	class InitThread extends Thread {
		String url = "";

		public InitThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			HttpURLConnection connection = null;
			int resultLength = -1;
			RandomAccessFile raf = null;
			try {
				URL getUrl = new URL(url);
				connection = (HttpURLConnection) getUrl.openConnection();
				connection.setConnectTimeout(4000);
				connection.setReadTimeout(4000);
				connection.setRequestMethod("GET");

				// Any status other than 200 leaves resultLength at -1, and getContentLength
				// returns -1 for an unknown size, so both end as MSG_URL_ERROR.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					resultLength = connection.getContentLength();
				}
				// 长度无效：要么是服务器返回问题，要么是网络出错
				if (resultLength <= 0) {
					mHandler.sendEmptyMessage(MSG_URL_ERROR);
					return;
				}

				File parentFile = new File(DOWNLOAD_PATH);
				if (!parentFile.exists()) { // 不存在创建目录
					parentFile.mkdir();
				}

				// 截取最后文件名字
				fileName = url.substring(url.lastIndexOf("/") + 1, url.length());

				// Names with no ".apk" in them fall back to the package name plus ".apk".
				if (fileName == null || TextUtils.isEmpty(fileName) || !fileName.contains(".apk")) {
					fileName = getPackageName() + ".apk"; // 不存在时默认的文件名
				}

				File file = new File(parentFile, fileName);

				// "rwd" writes content synchronously; setLength preallocates the full size so
				// DownloadThread can fill the file from offset 0.
				raf = new RandomAccessFile(file, "rwd");
				raf.setLength(resultLength);

				// obtainMessage boxes the int into msg.obj, which MSG_INIT parses back.
				mHandler.obtainMessage(MSG_INIT, resultLength).sendToTarget();
			} catch (Exception e) {
				mHandler.sendEmptyMessage(MSG_URL_ERROR);
				e.printStackTrace();
			} finally {
				try {
					connection.disconnect();
					raf.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	class DownloadThread extends Thread {
		String url;
		int length;

		public DownloadThread(String url, int length) {
			this.url = url;
			this.length = length;
		}

		@Override
		public void run() {
			HttpURLConnection connection = null;
			InputStream is = null;
			RandomAccessFile raf = null;
			try {
				URL getUrl = new URL(url);
				connection = (HttpURLConnection) getUrl.openConnection();
				connection.setConnectTimeout(4000);
				connection.setReadTimeout(4000);

				// Requests the file from byte 0; with a start at 0 a full 200 response is equally
				// usable.
				connection.setRequestProperty("Range", "bytes=" + 0 + "-"
						+ length);

				File file = new File(DOWNLOAD_PATH, fileName);
				long currentLength = 0;

				raf = new RandomAccessFile(file, "rwd");
				// Writing always starts at the beginning; this file is the one InitThread
				// preallocated.
				raf.seek(currentLength);

				// 200: a server without range support sends the whole file, as a start at 0 needs
				if (connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL || connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					is = connection.getInputStream();
					byte[] b = new byte[1024 * 4];
					int len = -1;

					long lastTime = System.currentTimeMillis();
					while ((len = is.read(b)) != -1) {
						raf.write(b, 0, len);
						currentLength += len;

						// Throttles updates to at most one every 200 ms so the notification and
						// dialog are not flooded.
						if (System.currentTimeMillis() - lastTime > 200) {
							// 200毫秒通知一次
							lastTime = System.currentTimeMillis();
							notifyNotification(currentLength, length);

							// 更新进度条
							Message msg = mHandler.obtainMessage(MSG_PROGRESS_UPDATE);
							// Float division into a percentage: 1024000 of 2048000 gives 50.
							msg.arg1 = (int) (currentLength * 100F / length);
							msg.sendToTarget();
						}
					}

					// A connection lost before the whole length leaves the file incomplete
					mHandler.sendEmptyMessage(currentLength < length ? MSG_NET_ERROR : MSG_DOWNLOAD_SUCCESS);
				} else {
					mHandler.sendEmptyMessage(MSG_NET_ERROR);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(MSG_NET_ERROR);
				e.printStackTrace();
			} finally {
				try {
					if (connection != null) {
						connection.disconnect();
					}
					if (raf != null) {
						raf.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

	}

}
