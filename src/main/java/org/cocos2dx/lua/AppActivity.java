/*
 * Runs the game activity and links it to the Java helpers. onCreate publishes the activity in the
 * static instance, gives it to the ImagePicker singleton and registers a battery receiver. That
 * receiver's listener keeps the latest level for getBatteryLevel. Activity results go to
 * ImagePicker after the base class handles them, and onDestroy unregisters the receiver.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lua.broadcastReceiver.MyBroadcastReceiver;

public class AppActivity extends Cocos2dxActivity {
	public static AppActivity instance = null;
	// 最近一次的电量，Lua 通过 getBatteryLevel 读取
	private static String batteryLevel = "";
	private MyBroadcastReceiver batteryReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		ImagePicker.getInstance().init(this);

		batteryReceiver = new MyBroadcastReceiver();
		batteryReceiver.setMyListener(new MyBroadcastReceiver.MyListener() {
			@Override
			public void onListener(String level) {
				batteryLevel = level;
			}
		});
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	public static String getBatteryLevel() {
		return batteryLevel;
	}

	// 停止游戏：GL 线程不再接收任务
	public void stopGame() {
		stopGLThread();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ImagePicker.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(batteryReceiver);
		super.onDestroy();
	}
}
