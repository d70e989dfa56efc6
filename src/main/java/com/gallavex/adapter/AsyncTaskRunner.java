/*
 * Fetches one URL off the UI thread through Caller.doGet and handles the response according to the
 * model and action set at construction. It can return the raw text, check a check-in status,
 * download a bitmap, or parse store data, save its image and return share and map strings. The
 * result goes back on the UI thread to the optional listener, together with model and action so
 * the listener can tell which request finished. Start it with run(address).
 */
package com.gallavex.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.gallavex.bitmap.util.Util;
import com.gallavex.util.Caller;
import com.gallavex.util.WSError;
import com.gallavex.util.WebServiceEmptyDataException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步获取数据
 * */
public class AsyncTaskRunner extends AsyncTask<String, Void, Object> {

    /**
     * Compared against the action field in doInBackground: GET selects the store branch, CHECKIN
     * the status check, and GET_IMAGE the bitmap download.
     */
    public static final String GET = "get";//:get-查询列表
    public static final String CHECKIN=  "checkin";
    public static final String GET_IMAGE = "get-image";

    private AsyncTaskFinish<?> asyncTaskFinish;
    /**
     * Together these pick the branch in doInBackground and are passed back to the listener; both
     * must be non-null because equals is called on them.
     */
    private String model,action;

    public AsyncTaskRunner() {
        this("", "", null);
    }

    public AsyncTaskRunner(String model, String action, AsyncTaskFinish<?> asyncTaskFinish) {
        this.asyncTaskFinish = asyncTaskFinish;
        this.model = model;
        this.action = action;
    }


    // The calling thread (probably the UI thread) executes the
    // asynchronous task code.

    @SuppressLint("NewApi")
    public AsyncTask<String, Void, Object> run(String rm) {
        // On Honeycomb and later, executeOnExecutor with the thread pool lets several runners work
        // in parallel; older versions fall back to execute.
        return Util.hasHoneycomb() ? executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rm) : execute(rm);
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    // Auto-managed
    protected Object doInBackground(String... params) {

        try {

            String requestAddress = params[0];
            Log.i("request address", requestAddress);
            // Every branch fetches this response first, including GET_IMAGE, which then downloads
            // the same address again as an image.
            String result = Caller.doGet(requestAddress);
            Object obj = result;

            // A check-in response with status 1 is returned unchanged as text; any other status
            // turns err.msg into a WebServiceEmptyDataException.
            if((model.equals("coupon") && action.equals(CHECKIN)) || (model.equals("event") && action.equals(CHECKIN))){
                Log.i("result",result);
                JSONObject object = null;
                object = new JSONObject(result);
                int status = object.getInt("status");
                if(status != 1){
                    JSONObject errObj = object.getJSONObject("err");
                    throw new WebServiceEmptyDataException(errObj.getString("msg"));
                }
            }else if(model.equals("event") && action.equals(GET_IMAGE)){
                obj = downloadBitmap(requestAddress);
            }else if(model.equals("store") && action.equals(GET)){
                JSONObject object = null;
                object = new JSONObject(result);
                int status = object.getInt("status");
                if(status != 1){
                    JSONObject errObj = object.getJSONObject("err");
                    throw new WebServiceEmptyDataException(errObj.getString("msg"));
                }
                JSONObject data = object.getJSONObject("data");
                // A failed image download gives null, so the file write is skipped, but the share
                // content and map link are still returned.
                Bitmap bitmap = downloadBitmap(data.getString("image"));
                if (bitmap != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    // The path is fixed, so each store request replaces the previous image.
                    FileOutputStream out = new FileOutputStream(new File("/sdcard/store.png"));
                    try {
                        out.write(baos.toByteArray());
                        out.flush();
                    } finally {
                        out.close();
                    }
                }
                String shareContent = data.getString("sharecontent");
                String  mapLink = data.getString("maplink");
                // The store action delivers a two-element array: share content first, map link
                // second.
                obj = new String[] {shareContent,mapLink};
            }
            return obj;
        } catch (com.gallavex.util.WSError e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (WebServiceEmptyDataException e) {
            // This exception is returned as the result object so the listener can show its
            // message; WSError, JSON and I/O failures all end with null.
            Log.i(model+","+action,e.getMessage());
            return e;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Auto-managed
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Without a listener the result is discarded.
        if( asyncTaskFinish!=null){
            asyncTaskFinish.onFinish(model, action,result);
        }
    }

    /**
     * Returns null on any exception or undecodable data; allows 5 s to connect and 10 s per read,
     * and disconnects in every case.
     */
    private Bitmap downloadBitmap(String url) {
        HttpURLConnection con =  null;
        Bitmap bitmap = null;
        try {
            Log.i("imageUrl", url);
            URL aURL = new URL(url);
            con = (HttpURLConnection) aURL.openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(10000);

            con.setDoInput(true);
            bitmap = BitmapFactory.decodeStream(con.getInputStream());
        } catch (Exception e) {
            Log.e("imageUrl", url);
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return bitmap;
    }
}
