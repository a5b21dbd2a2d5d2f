/*
 * Stand-in for the push service's client. initialize() makes a client id the first time and keeps
 * it; pushes reach PushReceiver as the service sends them: a broadcast with extras action=10001,
 * payload (JSON bytes), taskid and messageid, or action=10002 with clientid.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PushManager {
	private static final String TAG = "PushManager";
	private static PushManager instance;
	private String clientId;

	public static PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public void initialize(Context context) {
		SharedPreferences store = context.getSharedPreferences("push_service", Context.MODE_PRIVATE);
		clientId = store.getString("clientid", null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			store.edit().putString("clientid", clientId).commit();
		}
		Log.i(TAG, "initialize clientid=" + clientId);
	}

	public String getClientid(Context context) {
		return clientId;
	}

	public void stopService(Context context) {
		clientId = null;
		Log.i(TAG, "stopService");
	}

	public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
		Log.i(TAG, "feedback taskid=" + taskId + " messageid=" + messageId + " actionid=" + actionId);
		return true;
	}
}
