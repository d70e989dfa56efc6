/*
 * Shows an event's photo wall. It takes the Event from the intent extra, or from slot 0 of the
 * shared EventDataManager when the extra is absent, and attaches a photo-wall fragment that starts
 * with an empty user-media array. It then starts a background task that requests the event's data
 * with the screen size. The task fills the event's user-media paths and 213x213 thumbnails from
 * data.user_media and hands the same event object to the fragment on the main thread. The frag
 * field is shared by initView and the task, so the fragment must exist before the task finishes.
 */
package com.gallavex.event;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.gallavex.activity.WeiboLoginFragmentActivity;
import com.gallavex.model.Event;
import com.gallavex.model.RequestModel;
import com.gallavex.util.Caller;
import com.gallavex.util.EventDataManager;
import com.gallavex.util.Utils;
import com.gallavex.util.WSError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventPhotowallActivity extends WeiboLoginFragmentActivity {
    private static final String TAG = "EventPhotowallActivity";
    private static final String EXTRA_EVENT = "event";
    private Event event;
    private EventDataManager eventDataManager;

    @Override
    protected void initView(){
        // Get the event object from intent
        event =(Event) getIntent().getSerializableExtra(EXTRA_EVENT);
        eventDataManager = EventDataManager.getInstance();
        if(event != null){
            // The extra is passed to the manager at index 0, which is the same index read back
            // below when the activity is started without an extra.
            eventDataManager.addEvent(event,0);
        }else{
            event = eventDataManager.getEvent(0);
        }
        // A fragment is added only when none with this tag exists, so only one photo-wall fragment
        // is attached. A recreated activity takes the fragment it kept.
        frag = (EventPhotowallFragment) getSupportFragmentManager().findFragmentByTag(TAG);
        if (frag == null) {
            final Bundle b = new Bundle();
            // The fragment starts with no user media, and the task below fills it in. A retained
            // fragment skips this and keeps what it had.
            event.setUserMedia(new String[0]);
            b.putSerializable(EXTRA_EVENT, event);
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            frag = new EventPhotowallFragment();
            frag.setArguments(b);
            ft.add(android.R.id.content,frag,TAG);
            ft.commit();
        }

        RequestModel rm = new RequestModel("event", String.valueOf(event.getEid()), "screen_size="+ Utils.getScreenSize(this));
        new QueryUserMediaTask().execute(rm);
    }

    private EventPhotowallFragment frag;
    /**
     * Runs once per initView. It mutates the activity's event field in the background and then
     * pushes it to frag in onPostExecute.
     */
    class QueryUserMediaTask extends AsyncTask<RequestModel, WSError, String> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(RequestModel... params) {
            try {
                String requestAddress = params[0].toString();
                String result = Caller.doGet(requestAddress);

                JSONObject obj = new JSONObject(result);
                JSONObject data = obj.getJSONObject("data");

                JSONArray userMedia = data.getJSONArray("user_media");
                int userMediaCount = userMedia.length();
                String[] userMediaData = new String[userMediaCount];
                String[] userMediaThumbnailsData = new String[userMediaCount];
                // Path and thumbnail are read from the same element into the same index, so the
                // two arrays stay parallel. For example, 3 elements give two arrays of length 3.
                for (int userMediaIndex = 0; userMediaIndex < userMediaCount; userMediaIndex++) {
                    JSONObject um = userMedia.getJSONObject(userMediaIndex);
                    userMediaData[userMediaIndex] = um.getString("path");
                    userMediaThumbnailsData[userMediaIndex] = um.getString("thumbnail_213_213");
                }

                // Reached only if every element parsed. Any failure, such as a missing
                // "thumbnail_213_213" key, leaves the user media as it was before the task.
                event.setUserMedia(userMediaData);
                event.setUserMediaThumbnails(userMediaThumbnailsData);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (WSError e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
            // The result is always null, and onPostExecute does not use it.
            return null;
        }

        protected void onProgressUpdate(WSError... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(final String result) {
            // Runs whether or not the fetch succeeded, so the fragment always gets an update,
            // possibly with unchanged media.
            frag.update(event);
            super.onPostExecute(result);
        }
    }
}
