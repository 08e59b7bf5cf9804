/*
 * Stand-in for the Cocos2d-x engine's Lua bridge, which is not in this project: there is no Lua, so
 * each call is logged under the tag "Cocos2dxLuaJavaBridge" for a run to read what Lua got.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
	public static final String TAG = "Cocos2dxLuaJavaBridge";

	/**
	 * Void here; Cocos2d-x's native version returns an int.
	 */
	public static void callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.i(TAG, "callLuaFunctionWithString " + luaFunctionId + " " + value);
	}

	public static void releaseLuaFunction(int luaFunctionId) {
		Log.i(TAG, "releaseLuaFunction " + luaFunctionId);
	}
}
