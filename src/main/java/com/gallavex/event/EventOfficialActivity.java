/*
 * Hosts EventOfficialFragment for an event kept in EventDataManager slot 0: an event passed in the
 * intent overwrites that slot, and without one the stored event is reused. The fragment is added,
 * with the event as its argument, only when no fragment tagged TAG exists, so a recreated activity
 * keeps the restored fragment.
 */
package com.gallavex.event;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.gallavex.activity.WeiboLoginFragmentActivity;
import com.gallavex.model.Event;
import com.gallavex.util.EventDataManager;

public class EventOfficialActivity extends WeiboLoginFragmentActivity {
	
	private EventDataManager eventDataManager;
	private Event event;

	@Override
	protected void initView() {
		event = (Event) getIntent().getSerializableExtra("event");
		eventDataManager = EventDataManager.getInstance();
		if(null!=event) {
			eventDataManager.addEvent(event, 0);
		} else {
			event = eventDataManager.getEvent(0);
		}
		if (getSupportFragmentManager().findFragmentByTag(TAG) == null) { 
			Bundle bundle = new Bundle();
            bundle.putSerializable("event", event);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            EventOfficialFragment frag = new EventOfficialFragment();
            frag.setArguments(bundle);
            ft.add(android.R.id.content, frag,TAG);
            ft.commit(); 
		}
	}
	
}
