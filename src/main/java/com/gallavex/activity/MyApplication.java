/*
 * Holds process-wide state that screens reach through the static getInstance(). onCreate stores
 * the instance, so getInstance() returns null until the Application has been created. Screens
 * register with addActivity and leave with removeActivity, and backHomePage finishes all that are
 * still registered. The event and promotion lists are shared by reference, so every reader sees
 * the same objects.
 */
package com.gallavex.activity;

import android.app.Activity;
import android.app.Application;

import com.gallavex.model.Event;
import com.gallavex.model.Promotion;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The application: keeps the open screens (all but the home screen, which removes itself), the
 * events and promotions the splash loaded, the event being shown, and whether the splash has
 * handed over in this process.
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	/**
	 * Membership goes by equals, and addActivity skips an activity that is already present, so
	 * each screen is held once.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();
	private ArrayList<Event> events = new ArrayList<Event>();
	private ArrayList<Promotion> promotions = new ArrayList<Promotion>();
	private Event currEvent;
	// False in a fresh process until SplashActivity hands over.
	private boolean isAppAlive = false;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * Finishes every kept screen, so the home screen below them shows again.
	 */
	public void backHomePage() {
		// The list is cleared after the loop instead of item by item, because removing inside a
		// for-each over the LinkedList would throw ConcurrentModificationException.
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}

	public ArrayList<Event> getEvents() {
		return events;
	}

	/**
	 * Replaces the reference without copying, so a caller that still holds the old list from
	 * getEvents() keeps reading the old contents.
	 */
	public void setEvents(ArrayList<Event> events) {
		this.events = events;
	}

	public ArrayList<Promotion> getPromotions() {
		return promotions;
	}

	public void setPromotions(ArrayList<Promotion> promotions) {
		this.promotions = promotions;
	}

	public Event getCurrEvent() {
		return currEvent;
	}

	public void setCurrEvent(Event currEvent) {
		this.currEvent = currEvent;
	}

	/**
	 * One-way: nothing in this class sets the flag back to false, so it stays true for the life of
	 * the process.
	 */
	public void setIsAppAlive() {
		this.isAppAlive = true;
	}

	public boolean isAppAlive() {
		return isAppAlive;
	}
}
