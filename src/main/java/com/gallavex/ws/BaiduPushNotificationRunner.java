/*
 * Handles two kinds of broadcast intents off the UI thread. For a successful push-service bind
 * response, it registers the device's user id with a web service once and stores the bind details
 * in the default shared preferences. For an app message, it pretty-prints the JSON payload, which
 * onPostExecute then shows in a cancelable dialog. An empty string from doInBackground means there
 * is nothing to show.
 */
package com.gallavex.ws;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.gallavex.util.Caller;
import com.gallavex.util.WSError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BaiduPushNotificationRunner extends AsyncTask<Intent, Void, String> {

    private Context mContext;
    /**
     * Holds the isDeviceRegistered flag, which stops the device from being registered again after
     * the first success.
     */
    private SharedPreferences sp;

    public BaiduPushNotificationRunner(Context context) {
        mContext = context;
        sp = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @Override
    public String doInBackground(Intent... params) {

        Intent intent = params[0];
        String action = intent.getAction();
        try {
            if ("bccsclient.action.RESPONSE".equals(action)) {
                String method = intent.getStringExtra("method");
                // Register the device with the server only once, after a successful bind
                if ("method_bind".equals(method) &&
                        intent.getIntExtra("errcode", 0) == 0 &&
                        !sp.getBoolean("isDeviceRegistered", false)) {
                    String content = intent.getStringExtra("content");
                    // The content must be JSON with a response_params object holding user_id,
                    // appid and channel_id; a missing key throws JSONException, which is caught
                    // below, so nothing is stored.
                    JSONObject response_params = new JSONObject(content).getJSONObject("response_params");
                    String userId = response_params.getString("user_id");
                    // The host comes from the ws.url system property, with a fallback. The user id
                    // is URL-encoded so reserved characters cannot break the query string.
                    String result = Caller.doGet(System.getProperty("ws.url", "http://203.0.113.1:8081") + "/device/add?device=android&token=" + URLEncoder.encode(userId, "UTF-8"));
                    // Only an empty reply counts as failure; the flag then stays false, so a later
                    // bind tries again.
                    if (!"".equals(result)) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("appid", response_params.getString("appid"));
                        editor.putString("channel_id", response_params.getString("channel_id"));
                        editor.putString("user_id", userId);
                        editor.putBoolean("isDeviceRegistered", true);
                        // commit writes synchronously, which is acceptable because this runs on
                        // the background thread.
                        editor.commit();
                    }
                }
            } else if ("com.gallavex.action.MESSAGE".equals(action)) {
                String message = intent.getStringExtra("message");
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("Receive message from server:\n");
                showMsg.append("\t");
                JSONObject contentJson = new JSONObject(message);
                // toString(4) indents each nesting level by four spaces.
                showMsg.append(contentJson.toString(4));
                return showMsg.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (WSError e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Unmatched actions, non-bind responses and every caught exception all end here with the
        // empty result.
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        // Neither return in doInBackground yields null, so an empty string is the only signal to
        // skip the dialog.
        if (!result.equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(result);
            builder.setCancelable(true);
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

}
