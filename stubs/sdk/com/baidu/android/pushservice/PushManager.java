// Stand-in for the Baidu push service: startWork binds the device and answers with the service's bind broadcast
// (action ACTION_RECEIVE to this app; extras "method" = "method_bind", "error_msg" (int error code, 0 = bound),
// "content" = bytes of {"response_params":{"appid","channel_id","user_id"}}), ids derived from the api key and device.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class PushManager {

    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

    /**
     * loginType is ignored and nothing goes over the network; Baidu's service contacts its servers
     * and answers later, with ids they assign.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("method", "method_bind");
        if (apiKey == null || apiKey.length() == 0) {
            intent.putExtra("error_msg", 1);
            intent.putExtra("content", new byte[0]);
        } else {
            String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            JSONObject params = new JSONObject();
            try {
                params.put("appid", id(apiKey));
                params.put("channel_id", id(device + "/" + context.getPackageName()));
                params.put("user_id", id(apiKey + "/" + device));
                intent.putExtra("error_msg", 0);
                intent.putExtra("content", new JSONObject().put("response_params", params).toString().getBytes());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        context.sendBroadcast(intent);
    }

    private static String id(String seed) {
        return Long.toString(UUID.nameUUIDFromBytes(seed.getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
    }
}
