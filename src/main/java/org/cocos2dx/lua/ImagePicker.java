/*
 * Lets Lua code pick a photo from the gallery and get back its path after cropping. onOpenPhoto
 * stores the target photo name and Lua callback id in static fields, then starts a gallery pick;
 * onActivityResult sends a successful pick on to the Imagecrop activity and a finished crop to
 * onSaveImg. Any non-OK result, and each saved image, reports JSON to the stored Lua function on
 * the GL thread and then releases it. init must be called with the activity before onOpenPhoto,
 * since both requests go through that static reference.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagePicker {
	private static ImagePicker instance = null;
	private static AppActivity activity = null;
	/**
	 * Only one pending request is tracked; a second onOpenPhoto before the first finishes replaces
	 * the callback id and photo name.
	 */
	public static int funCallBackToPhotoPathID;
	public static String photoNames;

	private static final int ALBUM_REQUEST_CODE = 1;
	private static final int CROP_REQUEST_CODE = 4;
	private static final String IMAGE_UNSPECIFIED = "image/*";

	public static ImagePicker getInstance() {
		if (instance == null) {
			instance = new ImagePicker();
		}
		return instance;
	}

	public static void onOpenPhoto(String _photoname, int _funId) {
		photoNames = _photoname;
		funCallBackToPhotoPathID = _funId;
		// The pick is started on the UI thread, whatever thread the bridge calls from.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
				activity.startActivityForResult(intent, ALBUM_REQUEST_CODE);
			}
		});
	}

	private void startCrop(Uri _uri) {
		Intent intent = new Intent(activity, Imagecrop.class);
		intent.setData(_uri);
		intent.putExtra("photoname", photoNames);
		activity.startActivityForResult(intent, CROP_REQUEST_CODE);
	}

	public void init(AppActivity _activity) {
		activity = _activity;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == AppActivity.RESULT_OK) {
			switch (requestCode) {
				// 相册
				case ALBUM_REQUEST_CODE:
					if (data != null) {
						System.out.println("进入进入进入");
						startCrop(data.getData());
					}
					break;
				case CROP_REQUEST_CODE: {
					// The crop result carries the saved file path in its "path" extra.
					final String path = data.getStringExtra("path");
					onSaveImg(path);
				}
				break;
				default:
					break;
			}
		}else{
			// Any non-OK result, from either request, reports {"isok":1} without a path.
			JSONObject jsonObjectReturn = new JSONObject();
			try {
				jsonObjectReturn.put("isok", 1);
				final String finalyReturn = jsonObjectReturn.toString();
				// The Lua function is called on the GL thread and released right after, so each
				// callback id is answered once.
				activity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funCallBackToPhotoPathID, finalyReturn);
						Cocos2dxLuaJavaBridge.releaseLuaFunction(funCallBackToPhotoPathID);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void onSaveImg(final String _path) {
		JSONObject jsonObjectReturn = new JSONObject();
		try {
			// Success is reported as isok 0 together with the path.
			jsonObjectReturn.put("isok", 0);
			jsonObjectReturn.put("path", _path);
			final String finalyReturn = jsonObjectReturn.toString();
			activity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funCallBackToPhotoPathID, finalyReturn);
					Cocos2dxLuaJavaBridge.releaseLuaFunction(funCallBackToPhotoPathID);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
