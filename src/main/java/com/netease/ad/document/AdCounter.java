/*
 * Counts ad show, click, download and startp events and reports them to a statistics endpoint.
 * Each event is sent on its own at first; if that fails, its counts are merged into the in-memory
 * counter table keyed by ad id and flight id. init starts a handler on a HandlerThread's looper,
 * or on the main looper if that fails. The handler runs 500 ms after init and then every
 * STATIC_SEND_INTERVAL: it moves the table into the "ntesadstat" preferences in batches and then
 * sends every stored batch. A batch is deleted only after its request succeeds. init must run
 * before any send fails, because checkSend uses the handler it creates.
 */
package com.netease.ad.document;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.netease.ad.AdManager;
import com.netease.ad.net.IAdResponseListener;
import com.netease.ad.net.SendStatisticInfoRequester;
import com.netease.ad.response.AdResponse;
import com.netease.ad.response.SendStatisticInfoReponse;
import com.netease.ad.tool.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AdCounter.
 */
public class AdCounter implements IAdResponseListener {
	/**
	 * Length of each event's count array; the *_INDEX constants are positions in that array, in
	 * the same order as AdEvent.KEYWORD.
	 */
	public static final int BOUND_SIZE = 4;

	public static final int SHOW_INDEX = 0;

	public static final int CLICK_INDEX = 1;

	public static final int DOWNLOAD_INDEX = 2;

	public static final int STARTP_INDEX = 3;

	/**
	 * 5 * 60 * 1000 = 300000 ms between runs of the send cycle.
	 */
	public static int STATIC_SEND_INTERVAL = 5 * 60 * 1000;
	
	private static final int MSG_SEND_DATA = 0;
	
	/**
	 * Largest number of counter entries written into one stored batch.
	 */
	private static final int MAX_SendCount = 30;
	
	private static AdCounter instance = new AdCounter();
	
	/**
	 * Each entry maps a millisecond timestamp string to a JSON array of event objects.
	 */
	private final String PREFERENCES = "ntesadstat";

	/**
	 * Holds events whose own send failed and that saveData has not yet moved to the preferences.
	 */
	Hashtable<String, AdEvent> counter = new Hashtable<String, AdEvent>();
	
	private HandlerThread handlerThread = null;
	
	private Handler handler = null;
	
	/**
	 * Non-null while a batch request is in flight; sendData does nothing until a completion clears
	 * it.
	 */
	SendStatisticInfoRequester requester = null;
	
	/**
	 * Key set captured by the last sendData; a completion deletes a stored batch only if its key
	 * is in this set.
	 */
	Set<String> sendingKeys = null;

	public AdCounter() {
	}
	
	public void OnAdRequestComplete(AdResponse response)
	{
		// Only a successful SendStatisticInfoReponse removes its batch. A failed batch stays
		// stored and is retried on a later cycle.
		if(response!=null && response.iResult==0 && response instanceof SendStatisticInfoReponse)
		{
			String sendKey = ((SendStatisticInfoReponse)response).getSendKey();
			if(sendingKeys.contains(sendKey))
			{
				SharedPreferences settings = AdManager.getInstance().getContent().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		        SharedPreferences.Editor editor = settings.edit();
		        editor.remove(sendKey);
		        editor.commit();
			}
			else
			{
				AppLog.w("wrong key:"+sendKey);
			}
		}
		// Cleared on every completion, successful or not, so the next sendData can run.
		requester = null;
	}

	public static AdCounter getInstance() {
		return instance;
	}
	
	public void init()
	{
		// The main looper is the fallback if the background thread cannot be started.
		Looper looper = Looper.getMainLooper();
		try {
			handlerThread = new HandlerThread("adconter.handler");
			handlerThread.start();
			looper = handlerThread.getLooper();
		} catch (Exception e) {
			handlerThread = null;
			AppLog.e("HandlerThread adconter.handler excep.", e);
		}	
		
		handler = new Handler(looper)
		{
			@Override
			public void dispatchMessage(Message msg) {
				switch(msg.what)
				{
				case MSG_SEND_DATA:
					{
						 AppLog.i("AdCounter MSG_SEND_DATA");
						 // Saving first puts failed events into stored batches before sendData
						 // sends them; checkSend then schedules the next run.
						 saveData();
						 sendData();
						 checkSend();
					}
					break;
				}
			}
		};
		
		handler.sendEmptyMessageDelayed(MSG_SEND_DATA,500);
	}
	
	public void destroy()
	{
		try
		{
			// Stops the periodic cycle. The in-flight request is cancelled and cleared so that the
			// final sendData below is not skipped.
			handler.removeMessages(MSG_SEND_DATA);
			if (requester!=null) {
				requester.cancel(true);
			}
			requester = null;
			saveData();
			sendData();
			if(handlerThread!=null)
			{
				boolean b = handlerThread.quit();
				AppLog.d("handlerThread quit b:"+b);
			}
		} catch(Exception ex) {
			AppLog.e("AdCounter destroy.",ex);
		} 
	}
	
	/**
	 * Reads every stored batch and starts one request per batch key.
	 */
	final void sendData()
	{
		if(requester==null)
		{
			Map<String,?> map =(Map<String, ?>) AdManager.getInstance().getContent().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getAll();
			sendingKeys = map.keySet();
			if(sendingKeys!=null && sendingKeys.size()!=0)
			{
				HashMap<String,AdEvent> newMap = new HashMap<String,AdEvent>();
				for(String key : sendingKeys)
				{
					Object val = map.get(key);
					if(val!=null)
					{
						// The map is reused for each key, so events are merged only within a
						// single batch. Example: {a,f,show 1} and {a,f,click 2} in one batch
						// become a single event with show 1 and click 2.
						newMap.clear();
						List<AdEvent> events = parseFromJson(val.toString());
						for(AdEvent ev:events)
						{
							AdEvent outEvent = newMap.get(ev.ad_id+"_"+ev.flight_id);
							if(outEvent==null)
							{
								newMap.put(ev.ad_id+"_"+ev.flight_id, ev);
							}
							else
							{
								outEvent.Add(ev);
							}
						}
						
						// Each call replaces requester, so it refers only to the last request
						// started.
						sendOneKeySet(key, newMap);
					}
				}
			}
		}
	}

	private void sendOneKeySet(String key,HashMap<String,AdEvent> map)
	{
		// An empty map starts no request and leaves requester unchanged.
		if(map.size()==0)
		{
			return;
		}
		AdEvent[] events = new AdEvent[map.size()];
		map.values().toArray(events);
		requester = new SendStatisticInfoRequester(key,events);
		requester.StartRequest(this);
		map.clear();
	}
	
	public synchronized void AddEvent(String id,String flight_id, int index) {
		// Creates a count of 1 at the given index; an index outside 0..3 gives an event with all
		// counts at zero.
		AdEvent ev = new AdEvent(id,flight_id,index,1);
		sendAdEvent(ev);
	}
	
	public synchronized void sendAdEvent(final AdEvent event)
	{
		final String ad_id = event.ad_id;
		final String flight_id = event.flight_id;
		final AdEvent[] events = {event};
		// The request key is the ad id and flight id joined by "_", the same form used for the
		// counter keys.
		new SendStatisticInfoRequester(ad_id+"_"+flight_id,events).StartRequest(new IAdResponseListener()
		{
			public void OnAdRequestComplete(AdResponse reponse) {
				if(reponse!=null && reponse.iResult==0)
				{
					if(reponse instanceof SendStatisticInfoReponse)
					{
						((SendStatisticInfoReponse)reponse).getSendKey();
					}
				}
				else
				{
					AppLog.w(ad_id+"_"+flight_id+" sendAdEvent failed, write to memory.");
					// Merges the failed counts with any earlier failures for the same ad id and
					// flight id.
					AdEvent outEvent = counter.get(ad_id+"_"+flight_id);
					if(outEvent==null)
					{
						outEvent = new AdEvent(ad_id,flight_id);
						counter.put(ad_id+"_"+flight_id, outEvent);
					}
					outEvent.Add(event);
					checkSend();
				}
			}
		});
	}
	
	final void checkSend() {
		// Schedules a run only when none is pending, so repeated calls neither stack nor move the
		// pending run earlier.
		if (!handler.hasMessages(MSG_SEND_DATA)) {
			handler.sendEmptyMessageDelayed(MSG_SEND_DATA,
					STATIC_SEND_INTERVAL);
		}
	}

	final synchronized void saveData() {
		if (counter.size() == 0) {
			return;
		}

		Iterator<String> iter = counter.keySet().iterator();
		while(iter.hasNext())
		{
			JSONArray list = new JSONArray();
			int sendCount = 0;
			try {
				// Adds at most 30 entries to each batch. When sendCount reaches 31 the loop breaks
				// before calling next(), so that key goes into the next batch. Example: 65 entries
				// become batches of 30, 30 and 5.
				while(iter.hasNext())
				{
					sendCount++;
					if(sendCount>MAX_SendCount)
					{
						break;
					}
					String key = iter.next();
					list.put(counter.get(key).toJSONObject());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			if(list.length()==0)
			{
				continue;
			}
			
			String sendjson = list.toString();
			
	        SharedPreferences settings = AdManager.getInstance().getContent().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = settings.edit();
			// The batch key is the current time in milliseconds.
			editor.putString(System.currentTimeMillis()+"", sendjson);
			editor.commit();
		}

		// Cleared only after every batch has been written.
		counter.clear();
	}
	
	private List<AdEvent> parseFromJson(String json)
	{
		List<AdEvent> array = new ArrayList<AdEvent>();
		
		try {
			JSONArray objarray = new JSONArray(json);
			// If an element fails to parse, the events read before it are still returned.
			for(int i=0;i<objarray.length();i++)
			{
				JSONObject jobj = objarray.getJSONObject(i);
				AdEvent ev = new AdEvent(jobj);
				array.add(ev);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return array;
	}

	public class AdEvent {

		public String ad_id;
		
		public String flight_id;

		/**
		 * Counts indexed by SHOW_INDEX..STARTP_INDEX.
		 */
		public int eventTime[];// 0:show 1:click 2:download 3:startp

		public final String KEYWORD[] = { "show", "click", "download", "startp" };

		public AdEvent(String ad_id,String flight_id) {
			eventTime = new int[AdCounter.BOUND_SIZE];
			this.ad_id = ad_id;
			this.flight_id = flight_id;
		}
		
		public AdEvent(String ad_id,String flight_id, int index, int num) {
			eventTime = new int[AdCounter.BOUND_SIZE];
			this.ad_id = ad_id;
			this.flight_id = flight_id;
			// 非法值保护
			if (index >= 0 && index < AdCounter.BOUND_SIZE)
				eventTime[index] = num;
		}

		public AdEvent(JSONObject jobj) {
			eventTime = new int[AdCounter.BOUND_SIZE];
			
			this.ad_id = jobj.optString("id");
			this.flight_id = jobj.optString("flight_id");
			for (int i = 0; i < AdCounter.BOUND_SIZE; ++i) {
				// optInt reads a missing count as 0.
				eventTime[i] = jobj.optInt(KEYWORD[i]);
			}
		}

		/**
		 * Adds the other event's counts position by position; its ids are ignored.
		 */
		public void Add(AdEvent event) {
			for (int i = 0; i < AdCounter.BOUND_SIZE; ++i) {
				eventTime[i] += event.eventTime[i];
			}
		}
		
		public JSONObject toJSONObject()
		{
			JSONObject obj = new JSONObject();
			try {
				obj.put("id", ad_id);
				obj.put("flight_id", flight_id);
				for (int i = 0; i < AdCounter.BOUND_SIZE; ++i) {
					// Zero counts are left out; the JSON constructor reads them back as 0, so a
					// round trip keeps the values.
					if(eventTime[i]>0)
						obj.put(KEYWORD[i], eventTime[i]);
				}
			} catch (JSONException e) {
			}
			return obj;
		}
		
	}
}
