/*
 * A lazily created, process-wide singleton around a SparseArray that maps integer slots to Event
 * objects. addEvent overwrites whatever the slot held, and getEvent returns null for a slot that
 * was never filled.
 */
package com.gallavex.util;

import android.util.SparseArray;

import com.gallavex.model.Event;

/**
 * Keeps events by slot for the event screens, so a screen started without its event extra finds
 * the one stored before.
 */
public class EventDataManager {

    private static EventDataManager instance = null;
    /**
     * SparseArray keys by int without boxing. Slots need not be contiguous: slot 0 and slot 7 can
     * be filled with nothing in between.
     */
    private SparseArray<Event> events = new SparseArray<Event>();

    private EventDataManager() {
    }

    public static EventDataManager getInstance() {
        if (instance == null) {
            instance = new EventDataManager();
        }
        return instance;
    }

    /**
     * Stores the event in the slot, replacing the one there.
     */
    public void addEvent(Event event, int index) {
        events.put(index, event);
    }

    /**
     * The event of the slot, or null.
     */
    public Event getEvent(int index) {
        return events.get(index);
    }
}
