/*
 * Turns push-service broadcasts into launches of StartActivity. A pushed message, the result of a
 * service call and a tap on a notification each start that activity, with the broadcast's data
 * copied into extras under the receiver's own names and actions. Broadcasts with any other action
 * are ignored.
 */
package com.gallavex.util;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.gallavex.activity.StartActivity;

public class PushMessageReceiver extends BroadcastReceiver {

	public static final String TAG = PushMessageReceiver.class.getSimpleName();
	AlertDialog.Builder builder; 

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {

			// 获取消息内容
			String message = intent.getExtras().getString("message_string");
			Log.i(TAG, "onMessage: " + message);
			Intent responseIntent = new Intent();
			responseIntent.setAction("com.gallavex.action.MESSAGE");
			responseIntent.putExtra("message", message);
			responseIntent.setClass(context, StartActivity.class);
			// A receiver's context is not an activity, so starting one from here needs
			// FLAG_ACTIVITY_NEW_TASK.
			responseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(responseIntent);

		} else if(intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")){

			// A service call result: the method name, result code and raw content are logged and
			// forwarded under the action bccsclient.action.RESPONSE, with errcode in place of
			// error_msg.
			String method = intent.getStringExtra("method");
			int errorCode = intent.getIntExtra("error_msg", 0);
			// The bytes are decoded with the platform default charset; a result without content
			// gives an empty string.
			byte[] contentBytes = intent.getByteArrayExtra("content");
			String content = contentBytes == null ? "" : new String(contentBytes);
			Log.d(TAG, "onMessage: method : " + method);
			Log.d(TAG, "onMessage: result : " + errorCode);
			Log.d(TAG, "onMessage: content : " + content);
			
			Intent responseIntent = new Intent();
			responseIntent.setAction("bccsclient.action.RESPONSE");
			responseIntent.putExtra("method", method);
			responseIntent.putExtra("errcode", errorCode);
			responseIntent.putExtra("content", content);
			responseIntent.setClass(context, StartActivity.class);
			responseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(responseIntent);
			
		} else if(intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")){
			// No action is set on this launch; only the notification's title and content are
			// passed on.
			Intent notificationIntent = new Intent();
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.setClass(context, StartActivity.class);
			String title = intent.getStringExtra("notification_title");
			notificationIntent.putExtra("notification_title", title);
			String content = intent.getStringExtra("notification_content");
			notificationIntent.putExtra("notification_content", content);
			context.startActivity(notificationIntent);
		}
	}
}
