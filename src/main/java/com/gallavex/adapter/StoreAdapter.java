/*
 * Turns a list of Store objects into rows for the store locator, reusing recycled row views
 * through a ViewHolder kept in each view's tag. setList and setListView must be called before the
 * list is shown. The list is held by reference, so rows follow the caller's list after
 * notifyDataSetChanged.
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
import com.gallavex.model.Store;

import java.util.ArrayList;

/**
 * Rows of the store locator's list: address and distance of each store, in the list's order.
 */
public class StoreAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<Store> list = new ArrayList<Store>();
	private ListView listView;
	private String input = "";

	public StoreAdapter(Activity activity) {
		this.mInflater = activity.getLayoutInflater();
	}

	/**
	 * No copy is made, and a null list makes getCount throw NullPointerException.
	 */
	public void setList(ArrayList<Store> list) {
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
			// listView only supplies layout params because attachToRoot is false. With a null
			// listView, the root layout params of store_item are ignored.
			convertView = mInflater.inflate(R.layout.store_item, listView, false);
			holder = new ViewHolder();
			holder.storeAddress = (TextView) convertView.findViewById(R.id.storeAddress);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position comes from the ListView within 0 to getCount()-1, so the index stays inside
		// the list as long as the list is not shrunk before notifyDataSetChanged.
		Store store = list.get(position);
		holder.storeAddress.setText(store.getAddress());
		// Distances come in km, shown as on the detail screen.
		holder.distance.setText(store.getDistance() + "km");
		return convertView;
	}

	static class ViewHolder {
		TextView storeAddress;
		TextView distance;
	}
}
