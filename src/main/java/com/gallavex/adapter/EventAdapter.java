/*
 * Turns a list of event Location objects into rows, reusing recycled row views through a
 * ViewHolder kept in each view's tag. The caller supplies the data with setList and the parent
 * with setListView before the list is shown. The list is used by reference, so changes the caller
 * makes to it appear after notifyDataSetChanged.
 */
package com.gallavex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallavex.R;
import com.gallavex.model.Location;

import java.util.ArrayList;

/**
 * Rows of the event map list: address and distance of each event location, in the list's order.
 */
public class EventAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<Location> list = new ArrayList<Location>();
	private ListView listView;
	private String input = "";

	public EventAdapter(Activity activity) {
		this.mInflater = activity.getLayoutInflater();
	}

	/**
	 * Stores the reference, not a copy; a null list makes getCount throw NullPointerException.
	 */
	public void setList(ArrayList<Location> list) {
		this.list = list;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setInput(String input) {
		this.input = input;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// attachToRoot false lets listView supply the row's layout params without adding the
			// row to it. If setListView was never called, the root is null and the row's own root
			// layout params are dropped.
			convertView = mInflater.inflate(R.layout.event_location_item, listView, false);
			holder = new ViewHolder();
			holder.eventAddress = (TextView) convertView.findViewById(R.id.eventAddress);
			holder.eventDistance = (TextView) convertView.findViewById(R.id.eventDistance);
			// Caching the two TextViews in the tag lets a recycled row skip findViewById on later
			// calls.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Location location = list.get(position);
		holder.eventAddress.setText(location.getAddress());
		// Distances come in km, shown as on the detail screen.
		holder.eventDistance.setText(location.getDistance() + "km");
		return convertView;
	}

	static class ViewHolder {
		TextView eventAddress;
		TextView eventDistance;
	}
}
