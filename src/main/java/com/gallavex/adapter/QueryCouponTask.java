/*
 * Requests a coupon list from the address given by RequestModel.toString and checks the JSON
 * status. Each data entry is decoded into a Coupon and appended to the coupons field. If a
 * listener is set, it receives that field on the UI thread under model "coupon" and action "get".
 * Start it with run(rm).
 */
package com.gallavex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.gallavex.bitmap.util.Util;
import com.gallavex.model.Coupon;
import com.gallavex.model.RequestModel;
import com.gallavex.util.Caller;
import com.gallavex.util.Utils;
import com.gallavex.util.WSError;
import com.gallavex.util.WebServiceEmptyDataException;
import com.gallavex.util.WebServiceWrongStatusException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券列表
 * */
public class QueryCouponTask extends AsyncTask<RequestModel, WSError, ArrayList<Coupon>> {

	public static final String TAG = "QueryCouponTask";
	/**
	 * Stays null with the no-argument constructor, in which case results are dropped.
	 */
	private AsyncTaskFinish<Coupon> asyncTaskFinish = null;
	/**
	 * Filled in place by decodeData and handed to the listener; after a failure it can be empty or
	 * hold the entries decoded before the error.
	 */
	private ArrayList<Coupon> coupons = new ArrayList<Coupon>();
	private Context mContext;

	public QueryCouponTask() {
	}

	public QueryCouponTask(Context mContext, AsyncTaskFinish<Coupon> asyncTaskFinish) {
		this.asyncTaskFinish = asyncTaskFinish;
		this.mContext = mContext;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@SuppressLint("NewApi")
	public AsyncTask<RequestModel, WSError, ArrayList<Coupon>> run(RequestModel rm) {
		return Util.hasHoneycomb() ? executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rm) : execute(rm);
	}

	@Override
	protected ArrayList<Coupon> doInBackground(RequestModel... params) {

		try {
			String requestAddress = params[0].toString();
			String result = Caller.doGet(requestAddress);
			JSONObject obj;
			obj = new JSONObject(result);
			int status = obj.getInt("status");
			// A status other than 1 and an empty data array both count as failures and end in a
			// null result after the stack trace is printed.
			if (status != 1) {
				Log.e(TAG, requestAddress);
				throw new WebServiceWrongStatusException("Staus = 0 (Wrong Query).");
			}
			JSONArray array = obj.getJSONArray("data");
			if (array.length() != 0) {
				return decodeData(array);
			} else {
				throw new WebServiceEmptyDataException("no coupon is returned");
			}
		} catch (com.gallavex.util.WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WebServiceWrongStatusException e) {
			e.printStackTrace();
		} catch (WebServiceEmptyDataException e) {
			e.printStackTrace();
		}
		return null;
	}

	private ArrayList<Coupon> decodeData(JSONArray array) {
		Coupon coupon;
		try {
			int length = array.length();

			for (int i = 0; i < length; i++) {
				coupon = new Coupon();
				JSONObject jsonObject = array.getJSONObject(i);
				coupon.setRef(jsonObject.getString("ref"));
				coupon.setDescription(jsonObject.getString("description"));
				coupon.setSdate(jsonObject.getString("sdate"));
				coupon.setEdate(jsonObject.getString("edate"));
				coupon.setTitle(jsonObject.getString("title"));
				coupon.setCid(jsonObject.getString("cid"));
				coupon.setMdate(jsonObject.getString("mdate"));
				coupon.setUrl(jsonObject.getJSONArray("media").getJSONObject(0).getString("path").replaceAll("//", "/")
						.replace("http:/", "http://").replace("https:/", "https://"));
				// Check-in fields are read only when Utils.getIsWeiboAuth reports authorization
				// for mContext; otherwise they keep Coupon's defaults.
				if (Utils.getIsWeiboAuth(mContext)) {
					coupon.setCheckinable(jsonObject.getString("checkinable"));
					coupon.setCheckintime(jsonObject.getString("checkintime"));
				}
				coupons.add(coupon);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return coupons;
	}

	@Override
	protected void onProgressUpdate(WSError... progress) {
		super.onProgressUpdate(progress);
	}

	@Override
	protected void onPostExecute(ArrayList<Coupon> result) {
		super.onPostExecute(result);
		if (asyncTaskFinish != null) {
			// Passes the coupons field, not result, so the listener never receives null: a failed
			// request delivers an empty or partly filled list.
			asyncTaskFinish.onFinish("coupon", "get", coupons);
		}
	}
}
