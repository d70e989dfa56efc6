/*
 * Shows the current event, taken from the application singleton: its main image, title,
 * description and dates, plus a horizontal pager of video thumbnails and buttons that lead to the
 * map, photowall, official page, share and check-in. Tapping a thumbnail plays the matching video
 * if its file already exists under /sdcard/; otherwise VideoWorkerTask downloads it behind a
 * progress dialog and then plays it. Check-in waits for one accurate AMap location fix, stops the
 * updates, and posts the event id and coordinates through AsyncTaskRunner. onFinish receives both
 * that result and the main-image load, and mainImage is the bitmap that shareEvent attaches.
 */
package com.gallavex.event;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.model.LatLng;
import com.gallavex.R;
import com.gallavex.activity.MyApplication;
import com.gallavex.activity.WeiboShareActivity;
import com.gallavex.adapter.AsyncTaskFinish;
import com.gallavex.adapter.AsyncTaskRunner;
import com.gallavex.adapter.BitmapWorkerTask;
import com.gallavex.adapter.BouncePageChangeListener;
import com.gallavex.adapter.ViewPagerAdapter;
import com.gallavex.font.ApexNewHeavyItalic;
import com.gallavex.model.Event;
import com.gallavex.model.RequestModel;
import com.gallavex.model.Video;
import com.gallavex.util.Utils;
import com.gallavex.util.WebServiceEmptyDataException;
import com.gallavex.weibo.LoggedWeiboListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One object serves as the click listener for most layouts, as the AsyncTaskFinish target for both
 * BitmapWorkerTask and AsyncTaskRunner, and as the location listener for check-in.
 */
public class EventActivity extends WeiboShareActivity implements View.OnClickListener, AsyncTaskFinish, AMapLocationListener {

	private Event event;
	private LatLng myLocation;
	private List<String> videoThumbnails;
	private List<Video> videos;
	private ProgressDialog mProgressDialog;
	/**
	 * Stays null until the cached file decodes or onFinish receives the loaded ImageView;
	 * shareEvent sends nothing while it is null.
	 */
	private Bitmap mainImage;
	
	@Override
	protected void initView() {
		setContentView(R.layout.event);
		event = MyApplication.getInstance().getCurrEvent();

		// setBackgroundFromPath returns false when no cached image was applied; the image is then
		// fetched from event.getImage(), and passing this activity makes onFinish receive the
		// ImageView when loading ends.
		if(!Utils.setBackgroundFromPath((ImageView)findViewById(R.id.eventMainImage)
				, "event", event.getEid()+"")) {
			new BitmapWorkerTask(mContext, (ImageView)findViewById(R.id.eventMainImage)
			, "event"
			, this).run(event.getImage());
		} else {
			// When the cached file was applied, it is decoded a second time here so sharing has a
			// Bitmap without waiting for any callback.
			mainImage = BitmapFactory.decodeFile("/sdcard/subway/event/"+event.getEid()+".png");
		}
		
		((TextView)findViewById(R.id.eventTitle)).setText(event.getTitle());

		TextView eventDescription = (TextView)findViewById(R.id.eventDescription);
		eventDescription.setTypeface(ApexNewHeavyItalic.getInstance(mContext).getTypeFace());
		eventDescription.setText(event.getDescription());
		
		((TextView)findViewById(R.id.eventStartDate)).setText(getString(R.string.event_from)
				+ "  " + Utils.formatDateString(event.getSdate(), Utils.getLocale(this)));
		((TextView)findViewById(R.id.eventEndDate)).setText(getString(R.string.event_to)
				+ "  " + Utils.formatDateString(event.getEdate(), Utils.getLocale(this)));

		findViewById(R.id.eventContactUsLayout).setOnClickListener(this);
		findViewById(R.id.eventShareLayout).setOnClickListener(this);
		findViewById(R.id.eventCheckinLayout).setOnClickListener(this);

		// Thumbnail i is paired with videos.get(i) in the click handlers below, so both lists must
		// line up by index.
		videoThumbnails = event.getVideoThumbnails();
		videos = event.getVideos();
		
		LinearLayout backBtn = (LinearLayout)findViewById(R.id.back);
		backBtn.setOnClickListener(this);
		findViewById(R.id.photowall).setOnClickListener(this);

		LinearLayout showOnMapLayout = ((LinearLayout)findViewById(R.id.eventShowOnMapLayout));
		showOnMapLayout.setOnClickListener(this);
		// Only when Utils.isCnLocale is true are the second children of the map layout and the
		// back button passed to updateButton.
		if(Utils.isCnLocale(mContext)){
			Utils.updateButton(mContext,(LinearLayout)showOnMapLayout.getChildAt(1), (TextView)backBtn.getChildAt(1));
		}

		LinearLayout official = (LinearLayout)findViewById(R.id.official);
		official.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EventActivity.this, EventOfficialActivity.class);
				// EventOfficialActivity stores this serialized event in EventDataManager slot 0.
				intent.putExtra("event", event);
				startActivity(intent);
			}
		});
		
		initVideosAdapter();
	}
	
	/**
	 * Builds the pager pages as a blank View, one inflated video_item per thumbnail, then another
	 * blank View; with three thumbnails the list holds five pages and thumbnail k sits on page
	 * k+1.
	 */
	private void initVideosAdapter() {
		ViewPager videoItemViewPager = (ViewPager)findViewById(R.id.videoViewPagerLayout);
		LayoutInflater mInflater = getLayoutInflater();
		View videoItemLayout = null;
		List<View> mListViews = new ArrayList<View>();
		mListViews.add(new View(mContext));
		
		Iterator<String> itr = event.getVideoThumbnails().iterator();
		int index = 0;
		while(itr.hasNext()) {
			String thumbnail = itr.next();
			// A final copy taken on each pass, so each click handler keeps its own position while
			// index keeps counting.
			final int currIndex = index;
			videoItemLayout = mInflater.inflate(R.layout.video_item, null);
			ImageView imageView = (ImageView)videoItemLayout.findViewById(R.id.image);
			// No callback is passed here, so thumbnail loads never reach onFinish.
			new BitmapWorkerTask(mContext, imageView).run(thumbnail);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Video video = videos.get(currIndex);
					File file;
					try {
						// videoFile throws for a name that resolves outside /sdcard/, and the tap
						// is then dropped after only a stack trace.
						file = videoFile(video.getVideoName());
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
					// An existing file is treated as a complete earlier download and played at
					// once; otherwise it is fetched first.
					if(file.exists() ) {
						startEventVideoActivity(video.getVideoName());
					} else {
						new VideoWorkerTask().execute(video);
					}
				}
			});
			index++;
			mListViews.add(videoItemLayout);
		}
		
		mListViews.add(new View(mContext));
		
		videoItemViewPager.setAdapter(new ViewPagerAdapter(mListViews
				, 0.33F));
		// Opens on page 1, the first real thumbnail, rather than on the leading blank page.
		videoItemViewPager.setCurrentItem(1);
		
		// The bounce listener is attached only with more than two thumbnails; with two or fewer,
		// the pager keeps its default paging.
		if(event.getVideoThumbnails().size()>2) {
			videoItemViewPager.setOnPageChangeListener(new BouncePageChangeListener(videoItemViewPager
					, mListViews, 3));
		}
		// Built once and shared by every VideoWorkerTask; a maximum of 100 matches the percentage
		// that doInBackground publishes.
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage("Downloading the video...");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	}
	
	@Override
	public void onClick(View v) {
		// Map and contact both open EventShowOnMapActivity with the event; share and check-in go
		// through loginOrOut with a listener whose onComplete does the work.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.eventShowOnMapLayout:
		case R.id.eventContactUsLayout:
			Intent intent = new Intent(this, EventShowOnMapActivity.class);
			intent.putExtra("event", event);
			startActivity(intent);
			break;
		case R.id.eventShareLayout:
			loginOrOut(new ShareListener(), false);	
			break;
		case R.id.eventCheckinLayout:
			loginOrOut(new CheckInListener(), false);
			break;
		case R.id.photowall:
			intent = new Intent(this, EventPhotowallActivity.class);
			intent.putExtra("event", event);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The callback handed to loginOrOut for sharing; its onComplete runs shareEvent.
	 */
	class ShareListener implements LoggedWeiboListener{

		@Override
		public void onComplete() {
			shareEvent();
		}
		
	}
	
	class CheckInListener implements LoggedWeiboListener {

		@Override
		public void onComplete() {
			prepareEventCheckin();
		}
		
	}
	
	/**
	 * Nothing happens, and no message is shown, unless getIsWeiboAuth and the network check both
	 * pass; updates come from the "lbs" provider with a minimum time of 100 and a minimum distance
	 * of 10.
	 */
	private void prepareEventCheckin() {
		if(Utils.getIsWeiboAuth(mContext)) {
			if(Utils.isNetworkAvailable(mContext)) {
				LocationManagerProxy.getInstance(this).requestLocationUpdates("lbs",
			            100, 10, this);
			}
		}
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Fixes without accuracy are ignored while updates keep running; the first accurate fix is
		// stored, and updates are removed before the request so only one check-in goes out.
		if (aLocation != null && aLocation.hasAccuracy()) {
			myLocation = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
			if(LocationManagerProxy.getInstance(this) != null)
				LocationManagerProxy.getInstance(this).removeUpdates(this);
			processEventCheckin();
		}
	}
	
	private void processEventCheckin() {
		RequestModel rm = new RequestModel("event", "checkin");
		// For example, eid 12 at latitude 31.2 and longitude 121.4 yields
		// eid=12&locale=…&lat=31.2&lon=121.4&screen_size=…&weiboid=….
		String param = "eid="+event.getEid()+"&locale="+Utils.getLocale(mContext)
				+"&lat="+myLocation.latitude+"&lon="+myLocation.longitude+"&screen_size="
				+Utils.getScreenSize(mContext)+"&weiboid="+Utils.getWeiboId(mContext);
		rm.setParameters(param);
		// The "event" and "checkin" labels come back in onFinish, where they tell this result
		// apart from image loads.
		new AsyncTaskRunner("event", "checkin", this).execute(rm.toString());
	}
	
	@Override
	public void onFinish(String model, String action, Object callback) {
		// A null callback is ignored. An ImageView callback is the main image from
		// BitmapWorkerTask, and its drawing cache becomes mainImage. For event/checkin, a
		// WebServiceEmptyDataException shows its message, and any other callback counts as
		// success.
		if(callback!=null) { 
			if(callback instanceof ImageView) {
				mainImage = ((ImageView)callback).getDrawingCache();
			} else if(null!=model && null!=action && model.equals("event") && action.equals("checkin")) {
				if(callback instanceof WebServiceEmptyDataException){
					Toast.makeText(mContext, ((WebServiceEmptyDataException)callback).getMessage(), Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(mContext, "Event checked in successfully.", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * Downloads a video to videoFile(name) while updating mProgressDialog. The dialog is dismissed
	 * when the task ends; only on success is the player started.
	 */
	class VideoWorkerTask extends AsyncTask<Video, Integer, Boolean> {

		/**
		 * Set in doInBackground and read in onPostExecute, so the finished download can be played
		 * by name.
		 */
		Video video;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before doInBackground starts, so the dialog is visible for
			// the whole download.
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Video... params) {
			InputStream input = null;
			OutputStream output = null;
			File file = null;
			try {
				video = params[0];
				URL url = new URL(video.getVideoPath());
				// This first connection only supplies the content length; the bytes are read from
				// a second stream that url.openStream opens.
				URLConnection connection = url.openConnection();
				connection.connect();

				int fileLength = connection.getContentLength();

				input = new BufferedInputStream(url.openStream());
				file = videoFile(video.getVideoName());
				output = new FileOutputStream(file);

				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;

					// Progress is a percentage of the reported length. With 4,096 bytes, the first
					// 1,024-byte read gives 1,024*100/4,096 = 25. total is a long, so total*100 is
					// computed before the int cast.
					publishProgress((int) (total * 100 / fileLength));

					output.write(data, 0, count);
				}

				output.flush();
				// On success the streams are closed here; on an IOException the catch block closes
				// whichever was opened.
				output.close();
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
				try {
					if (output != null) output.close();
					if (input != null) input.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// A partly written file would otherwise play as if complete on the next tap.
				if (file != null) file.delete();
				return false;
			}
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			mProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog closes whether the download succeeded or failed.
			mProgressDialog.dismiss();
			if (result) {
				startEventVideoActivity(video.getVideoName());
			} else {
				Toast.makeText(mContext, "The video could not be downloaded.", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Resolves the name against the canonical /sdcard/ and keeps it only if the result lies
	 * strictly inside that folder; "clip.mp4" gives a file directly under the base, while "../x"
	 * resolves outside it and throws IOException.
	 */
	private File videoFile(String videoName) throws IOException {
		File base = new File("/sdcard/").getCanonicalFile();
		File file = new File(base, videoName).getCanonicalFile();
		if (!file.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Invalid video name: " + videoName);
		}
		return file;
	}

	/**
	 * Only the file name is passed, in the "videoName" extra; EventVideoActivity must resolve it
	 * to the same file.
	 */
	private void startEventVideoActivity(String videoName) {
		Intent intent = new Intent();
		intent.putExtra("videoName", videoName);
		intent.setClass(this, EventVideoActivity.class);
		startActivity(intent);
	}
	
	/**
	 * With mainImage still null, the share is skipped without any message.
	 */
	private void shareEvent() {
		String content = "Check out this great Event on the Subway Application : "+event.getTitle();	
		if(null!=mainImage) {
			Utils.sendMessage(content, mainImage, mWeiboShareAPI, mContext);
		}
		
	}
	
	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return videoThumbnails.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View retval = LayoutInflater.from(
					parent.getContext()).inflate(
					R.layout.video_item, null);

			ImageView imageView = (ImageView)retval.findViewById(R.id.image);
			new BitmapWorkerTask(mContext, imageView).run(videoThumbnails.get(position));
			return retval;
		}
	};
}
