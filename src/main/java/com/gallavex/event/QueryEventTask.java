/*
 * Fetches events in the background and reports them to an AsyncTaskFinish callback. doInBackground
 * issues a GET request and requires status 1 and a non-empty data array. decodeData then turns
 * each element into an Event with videos, main image, slide media and locations, appending it to
 * the events list. onPostExecute always passes that list, tagged "event", to the callback, so a
 * failure yields an empty or partial list rather than an error.
 */
package com.gallavex.event;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import com.gallavex.adapter.AsyncTaskFinish;
import com.gallavex.bitmap.util.Util;
import com.gallavex.model.Event;
import com.gallavex.model.Location;
import com.gallavex.model.RequestModel;
import com.gallavex.model.Video;
import com.gallavex.util.Caller;
import com.gallavex.util.WSError;
import com.gallavex.util.WebServiceEmptyDataException;
import com.gallavex.util.WebServiceWrongStatusException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryEventTask extends AsyncTask<RequestModel, WSError, String> {

	public static final String TAG = "QueryEventTask";
	private AsyncTaskFinish<Event> asyncTaskFinish=null;
	/**
	 * Filled by decodeData and read in onPostExecute. The task's String result carries no data.
	 */
	private List<Event> events = new ArrayList<Event>();
	public QueryEventTask(){

	}

	public QueryEventTask(AsyncTaskFinish<Event>asyncTaskFinish){
		this.asyncTaskFinish=asyncTaskFinish;
	}

	@SuppressLint("NewApi")
	public AsyncTask<RequestModel,WSError,String>run(RequestModel rm){
		// On Honeycomb and later, plain execute runs tasks one at a time, so the thread-pool
		// executor is used there to let tasks run in parallel.
		return Util.hasHoneycomb() ?executeOnExecutor(AsyncTask. THREAD_POOL_EXECUTOR,rm):execute(rm);

	}


	protected void onPreExecute() {
		super.onPreExecute();
	}

	protected void onProgressUpdate(WSError... progress) {
		super.onProgressUpdate(progress);
	}

	@Override
	protected String doInBackground(RequestModel... params) {
		String requestAddress = params[0].toString();
		try {
			String result = Caller.doGet(requestAddress);
			JSONObject obj = new JSONObject(result);

			// Any status other than 1 is logged with the request address and handled as a failure,
			// which leaves events empty.
			if (obj.getInt("status") != 1) {
				Log.e(TAG, requestAddress);
				throw new WebServiceWrongStatusException("Staus = 0 (Wrong Query).");
			}
			JSONArray data = obj.getJSONArray("data");
			if (data.length() == 0) {
				throw new WebServiceEmptyDataException("no event is returned");
			}
			return decodeData(data);
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			Log.e("requestAddress", requestAddress);
			e.printStackTrace();
		} catch (WebServiceWrongStatusException e) {
			e.printStackTrace();
		} catch (WebServiceEmptyDataException e) {
			// An empty data array is logged only at debug level, and the callback then gets an
			// empty list.
			Log.d("Query Event Task", "NO EVENTS");
		}
		return null;
	}

	private String decodeData(JSONArray data) throws JSONException {
		int n = data.length();
		for (int i = 0; i < n; i++) {
			Event event = new Event();
			JSONObject jsonObject = data.getJSONObject(i);
			event.setEid(jsonObject.getInt("eid"));
			event.setTitle(jsonObject.getString("title"));
			event.setStatus(jsonObject.getString("status"));
			event.setDescription(jsonObject.getString("description"));
			event.setSdate(jsonObject.getString("sdate"));
			event.setEdate(jsonObject.getString("edate"));

			// The media object and its main, teaser and slide members must all exist. Otherwise a
			// JSONException stops decoding, and only events added earlier are reported.
			JSONObject media = jsonObject.getJSONObject("media");
			JSONObject main = media.getJSONObject("main");

			// video
			JSONArray teaser = media.getJSONArray("teaser");
			int teaserLength = teaser.length();

			for (int t = 0; t < teaserLength; t++) {
				Video video = new Video();
				JSONObject tObj = teaser.getJSONObject(t);
				video.setVideoPath(tObj.getString("path"));
				video.setVideoName(tObj.getString("filename"));
				// The "thumbnail_110_90" image becomes the thumbnail path, and "thumbnail" becomes
				// the teaser path.
				video.setThumbnailPath(tObj.getString("thumbnail_110_90"));
				video.setTeaserPath(tObj.getString("thumbnail"));
				event.addVideo(video);
			}

			// length() counts keys, so an empty main object leaves the event without an image.
			if (main.length() > 0) {
				event.setImage(main.getString("path"));
			}

			JSONArray eventMedia = media.getJSONArray("slide");
			int eventMediaCount = eventMedia.length();
			String[] eventMediaData = new String[eventMediaCount];
			for (int eventMediaIndex = 0; eventMediaIndex < eventMediaCount; eventMediaIndex++) {
				JSONObject obj = eventMedia.getJSONObject(eventMediaIndex);
				eventMediaData[eventMediaIndex] = obj.getString("path");
			}
			event.setEventMedia(eventMediaData);
			// The same slide path array is stored as both the media and the thumbnails.
			event.setEventMediaThumbnails(eventMediaData);

			JSONArray location = jsonObject.getJSONArray("location");
			int locationCount = location.length();
			for (int locationIndex = 0; locationIndex < locationCount; locationIndex++) {
				JSONObject obj = location.getJSONObject(locationIndex);
				// All seven fields are read as strings, including latitude and longitude, which
				// the map screen later parses.
				Location loc = new Location(obj.getString("address"), obj.getString("zipcode"), obj.getString("city"), obj.getString("latitude"), obj.getString("longitude"), obj.getString("phone"),
						obj.getString("distance"));
				event.addLocation(loc);
			}
			events.add(event);
		}
		// Always returns null, because the decoded events are delivered through the events field.
		return null;
	}

	@Override
	protected void onPostExecute(final String result) {
		super.onPostExecute(result);
		// Called with whatever events were collected, even when the request or decoding failed.
		asyncTaskFinish.onFinish("event", "", events);
	}
}
