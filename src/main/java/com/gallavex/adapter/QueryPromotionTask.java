/*
 * Fetches promotions on a background thread and turns each JSON entry into a Promotion kept in the
 * promotions list. run chooses the executor, doInBackground checks the reply's status and data
 * array, and decodeData fills the list. doInBackground returns null on every path, so the result
 * string carries nothing; onPostExecute passes the list itself to the callback. On any failure the
 * list is empty, or holds the entries decoded before the failing one.
 */
package com.gallavex.adapter;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import com.gallavex.bitmap.util.Util;
import com.gallavex.model.Promotion;
import com.gallavex.model.RequestModel;
import com.gallavex.util.Caller;
import com.gallavex.util.WSError;
import com.gallavex.util.WebServiceEmptyDataException;
import com.gallavex.util.WebServiceWrongStatusException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryPromotionTask extends AsyncTask<RequestModel, WSError, String> {
    public static final String TAG = "QueryPromotionTask";

    private AsyncTaskFinish<Promotion> asyncTaskFinish = null;

    /**
     * Filled by decodeData on the background thread and passed to the callback in onPostExecute.
     */
    private ArrayList<Promotion> promotions = new ArrayList<Promotion>();

    /**
     * Leaves asyncTaskFinish null, while onPostExecute calls it unconditionally.
     */
    public QueryPromotionTask() {}

    public QueryPromotionTask(AsyncTaskFinish<Promotion> asyncTaskFinish) {
        this.asyncTaskFinish = asyncTaskFinish;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Runs the task on the thread pool executor on Honeycomb and later,
     * otherwise via execute().
     * @param rm
     * @return the executed task
     */
    @SuppressLint("NewApi")
	public AsyncTask<RequestModel, WSError, String> run(RequestModel rm) {
        if(Util.hasHoneycomb()) {
            return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rm);
        } else {
            return execute(rm);
        }
    }

    /**
     * Doing request via GET method and decode the return as JSON Object
     */
    @Override
    protected String doInBackground(RequestModel... params) {
        try {
            String requestAddress = params[0].toString();
            // do the GET request
            String result = Caller.doGet(requestAddress);
            // decode the result, and convert all results to Object
            JSONObject obj = new JSONObject(result);
            // check the status code to see if it is the case we expect
            if(obj.getInt("status") == 1) {
                // Unlike the product reply, "data" here is an array of promotion objects.
                JSONArray data = obj.getJSONArray("data");
                // check if the promotion exist
                if(data.length() == 0) {
                    throw new WebServiceEmptyDataException("no promotion is returned");
                }
                // decode JSON data
                return decodeData(data);
            } else {
                // The request address is logged to show which query returned the wrong status.
                Log.e(TAG, requestAddress);
                throw new WebServiceWrongStatusException("Staus = 0 (Wrong Query).");
            }
        } catch (WSError e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (WebServiceWrongStatusException e) {
            e.printStackTrace();
        } catch (WebServiceEmptyDataException e) {
            e.printStackTrace();
        }
        // Every caught failure ends here, giving the same null result as a successful decode.
        return null;
    }

    /**
     * Convert the JSON promotion array into Promotion Objects
     * @param data
     * @return always null
     */
    private String decodeData(JSONArray data) {
        try {
            int count = data.length();
            for(int i = 0; i < count; i++) {
                Promotion promotion = new Promotion();
                JSONObject jsonObject = data.getJSONObject(i);
                promotion.setPoid(jsonObject.getString("poid"));
                promotion.setTitle(jsonObject.getString("title"));
                promotion.setStatus(jsonObject.getString("status"));
                promotion.setDescription(jsonObject.getString("description"));
                promotion.setCdate(jsonObject.getString("cdate"));
                promotion.setMdate(jsonObject.getString("mdate"));
                promotion.setWeight(jsonObject.getString("weight"));
                promotion.setImage(jsonObject.getJSONArray("media")
                        .getJSONObject(0).getString("path")
                        .replaceAll("//", "/")
                        .replace("http:/", "http://")
                        .replace("https:/", "https://"));
                // Added only after every field parsed, so a failing entry is left out and the loop
                // stops there.
                promotions.add(promotion);
            } 
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(WSError... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        asyncTaskFinish.onFinish("promotion", "", promotions);
    }
}
