/*
 * Handles an alarm broadcast by initializing the push manager with the application context. If no
 * client id has been saved under "clientid" yet, it fetches one from the push manager and stores
 * it.
 */
package com.ixsafen.dznews.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.ixsafen.dznews.utils.PreferencesUtils;

//闹钟广播接收器
public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("pushdebug", "闹钟响了, 可以做点事情了");

		String clientId = PreferencesUtils.getString(context.getApplicationContext(), "clientid");
		PushManager.getInstance().initialize(context.getApplicationContext());
		//如果已保存过ClientId就不用获取了
		if (TextUtils.isEmpty(clientId)) {
			clientId = PushManager.getInstance().getClientid(context.getApplicationContext());
			//保存clientId
			PreferencesUtils.setString(context.getApplicationContext(), "clientid", clientId);
		}
	}
}
