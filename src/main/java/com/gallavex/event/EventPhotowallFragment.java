/*
 * Shows the event's user photo thumbnails in a grid. onCreate reads the Event from the "event"
 * argument and creates the single PhotoAdapter. The adapter reads the fragment's event field on
 * every call, so update(Event) only has to swap the field and call notifyDataSetChanged for the
 * grid to rebuild. Every position gets a newly inflated view whose picture is handed to
 * BitmapWorkerTask.
 */
package com.gallavex.event;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.gallavex.R;
import com.gallavex.adapter.BitmapWorkerTask;
import com.gallavex.model.Event;

/**
 * The users' photos of an event in a grid; update(Event) shows the photos the service sent.
 */
public class EventPhotowallFragment extends Fragment {

	private Event event;
	private PhotoAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		event = (Event) getArguments().getSerializable("event");
		mAdapter = new PhotoAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.event_photowall, container, false);
		GridView gridView = (GridView) view.findViewById(R.id.gridView);
		gridView.setAdapter(mAdapter);
		return view;
	}

	/**
	 * Needs onCreate to have run first, because mAdapter is null until then.
	 */
	public void update(Event event) {
		this.event = event;
		mAdapter.notifyDataSetChanged();
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The thumbnails stay null until the service's photos arrive.
			String[] thumbnails = event.getUserMediaThumbnails();
			return thumbnails == null ? 0 : thumbnails.length;
		}

		@Override
		public Object getItem(int position) {
			// The position lies between 0 and getCount()-1, read from the same field, so the array
			// index stays in range.
			return event.getUserMediaThumbnails()[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row per call, so a late download cannot land in a reused row.
			View photoLayout = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.event_photowall_photo, parent, false);
			ImageView photo = (ImageView) photoLayout.findViewById(R.id.photo);
			// Every getView call starts another BitmapWorkerTask, so a row scrolled out and back
			// in gets a new task for its position.
			new BitmapWorkerTask(getActivity(), photo).run(event.getUserMediaThumbnails()[position]);
			return photoLayout;
		}
	}
}
