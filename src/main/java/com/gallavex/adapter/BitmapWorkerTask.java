/*
 * Downloads one image URL on a worker thread, then on the UI thread sets it as the background of
 * the target view. It then reports to an optional AsyncTaskFinish listener, whose arguments depend
 * on modelName. Start it with run(url) or run(url, imageId); the second parameter is kept so
 * onPostExecute can return it for coupons. bitmap2Bytes and write are separate helpers that encode
 * a bitmap as PNG and save it under /sdcard/subway.
 */
package com.gallavex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.gallavex.bitmap.util.AsyncTask;
import com.gallavex.bitmap.util.RecyclingBitmapDrawable;
import com.gallavex.bitmap.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * asnctask获取图片
 * */
public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

    private Context mContext;
    private View view;
    /**
     * The two-argument constructor leaves the listener and modelName null, so no callback is made.
     */
    private AsyncTaskFinish<?> asyncTaskFinish;
    private String modelName;
    /**
     * Set in doInBackground from the second parameter and read afterwards in onPostExecute; it
     * stays null when only a URL is given.
     */
    private String imageId;

    public BitmapWorkerTask(Context mContext, View v) {
        this(mContext, v, null, null);
    }

    public BitmapWorkerTask(Context mContext, View v, String modelName, AsyncTaskFinish<?> asyncTaskFinish) {
        this.mContext = mContext;
        this.view = v;
        this.asyncTaskFinish = asyncTaskFinish;
        this.modelName = modelName;
    }

    @SuppressLint("NewApi")
    public AsyncTask<String, Void, Bitmap> run(String... rm) {
        // Uses the project's AsyncTask THREAD_POOL_EXECUTOR when Util.hasHoneycomb() is true,
        // otherwise plain execute.
        return Util.hasHoneycomb() ? executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rm) : execute(rm);
    }

    @Override
    protected Bitmap doInBackground(String... params) {

        if (params.length > 1) {
            imageId = params[1];
        }

        return downloadBitmap(params[0]);
    }

    // The calling thread execute this function. In this case, it would
    // be UI thread.
    // Once complete, see if the view is still around and set bitmap.
    @SuppressLint("NewApi")
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // If the download failed, the view is left untouched and the listener is not called.
        if (bitmap != null && view != null) {
            if (view instanceof RelativeLayout) {
                // RelativeLayout targets get a RecyclingBitmapDrawable through
                // setBackgroundDrawable on every API level.
                view.setBackgroundDrawable(new RecyclingBitmapDrawable(mContext.getResources(),
                        bitmap));
            } else {
                Drawable bd = new BitmapDrawable(mContext.getResources(), bitmap);
                // setBackground exists only from Jelly Bean, so earlier versions need
                // setBackgroundDrawable.
                if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ){
                    view.setBackgroundDrawable(bd); // background
                }else{
                    view.setBackground(bd); // background
                }
            }

            if (asyncTaskFinish != null) {
                // Dispatch depends on modelName. Event and promotion receive the view, and coupon
                // receives the bitmap with imageId in the action slot. Other names receive empty
                // strings, and a null or empty name receives just the bitmap.
                if (modelName != null && !modelName.equals("")) {
                    if (modelName.equals("event")) {
                        asyncTaskFinish.onFinish(modelName, "", view);
                    } else if (modelName.equals("coupon")) {
                        Log.e("tag", "111111111111111111");
                        asyncTaskFinish.onFinish(modelName, imageId, bitmap);
                    } else if (modelName.equals("promotion")) {
                        asyncTaskFinish.onFinish(modelName, "", view);
                    } else {
                        asyncTaskFinish.onFinish(modelName, "", "");
                    }
                } else {
                    asyncTaskFinish.onFinish("", "", bitmap);
                }
            }
        }
    }

    /**
     * Any IOException, including a malformed URL, yields null; 5 s connect and 10 s read timeouts
     * apply, and the connection is always disconnected.
     */
    private Bitmap downloadBitmap(String imageUrl) {

        boolean isOkToRetry = true;
        HttpURLConnection con = null;

        Bitmap bitmap = null;

        try {
            Log.i("imageUrl", imageUrl);
            URL aURL = new URL(imageUrl);
            con = (HttpURLConnection) aURL.openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(10000);

            con.setDoInput(true);
            bitmap = BitmapFactory.decodeStream(con.getInputStream());
        } catch (SocketTimeoutException e) {
            // retry reading once after a timeout
            if (isOkToRetry) {
                // The second read uses the same connection; if it also throws, or BitmapFactory
                // cannot decode the data, the method returns null.
                try {
                    bitmap = BitmapFactory.decodeStream(con.getInputStream());
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } else {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return bitmap;
    }

    /**
     * Encodes the bitmap as PNG, which is lossless, so the quality value of 100 has no effect; bm
     * must be non-null.
     */
    public byte[] bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Creates /sdcard/subway/<dir> if needed and writes name plus ".png" there, replacing any
     * existing file; I/O errors are only logged.
     */
    public void write(byte[] data, String dir, String name) {
        try {
            File dirFile = new File("/sdcard/subway/" + dir);
            dirFile.mkdirs();
            FileOutputStream out = new FileOutputStream(new File("/sdcard/subway/" + dir + "/"
                    + name + ".png"));
            try {
                out.write(data);
                out.flush();
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
