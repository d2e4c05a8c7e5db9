package com.easyndk.classes;

import org.json.JSONException;
import org.json.JSONObject;

import android.util.Log;

/**
 * Stand-in for the bridge to the native game, which does not run here. The native side calls
 * ReceiveNativeCall; replies, which would go to the native side, are written to the log under
 * this class's tag.
 */
public class AndroidNDKHelper {

	public static final String TAG = "AndroidNDKHelper";

	private static Object receiver;

	public static void SetNDKReceiver(Object receiver) {

		AndroidNDKHelper.receiver = receiver;
	}

	/**
	 * What the native side calls: the receiver's public method of that name taking one JSONObject.
	 */
	public static void ReceiveNativeCall(String methodName, String params) throws JSONException, ReflectiveOperationException {

		receiver.getClass().getMethod(methodName, JSONObject.class).invoke(receiver, new JSONObject(params));
	}

	public static void SendMessageWithParameters(String callback, JSONObject params) {

		Log.i(TAG, callback + " " + params);
	}
}
