/*
 * Builds a pager of slides from the Event passed under the "event" argument. Each thumbnail
 * address gets a RecyclingImageView, which is handed to BitmapWorkerTask. The views then go to a
 * ViewPagerAdapter in array order. The fragment must be created with an arguments Bundle that
 * holds a serialized Event, or onCreate throws.
 */
package com.gallavex.event;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallavex.R;
import com.gallavex.adapter.BitmapWorkerTask;
import com.gallavex.adapter.ViewPagerAdapter;
import com.gallavex.model.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * The event's official slides, one page each, loaded from their addresses.
 */
public class EventOfficialFragment extends Fragment {

	private Event event;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		event = (Event) getArguments().getSerializable("event");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.event_official, container, false);

		List<View> slides = new ArrayList<View>();
		String[] thumbnails = event.getEventMediaThumbnails();
		// A null thumbnail array gives an empty pager instead of an error.
		if (thumbnails != null) {
			for (String thumbnail : thumbnails) {
				ImageView imageView = new RecyclingImageView(getActivity());
				// Each view is added right after its load is started, so slide order always
				// matches the array order, whenever the pictures arrive.
				new BitmapWorkerTask(getActivity(), imageView).run(thumbnail);
				slides.add(imageView);
			}
		}
		ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		viewPager.setAdapter(new ViewPagerAdapter(slides));
		return view;
	}
}
