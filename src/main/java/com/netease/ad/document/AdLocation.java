/*
 * Wraps the Android LocationManager to deliver position updates as text. reqLocation chooses the
 * best enabled provider for a high-accuracy criteria and registers this object for updates.
 * onLocationChanged turns the latitude and longitude into strings and passes them to the optional
 * AdLocationListener. stopReq unregisters the object, and it should be called to end the updates
 * that reqLocation started.
 */
package com.netease.ad.document;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.netease.ad.tool.AppLog;

/** 地理信息定位*/
public class AdLocation implements LocationListener {
	private LocationManager manager = null;

	AdLocationListener listener = null;
	
	public AdLocation(Context context) {
		manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	}
	
	
	public void setLocationListener(AdLocationListener listener){
		this.listener = listener;
	}
	
	public void reqLocation() {
		if(manager != null){
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setCostAllowed(true); 
			criteria.setPowerRequirement(Criteria.POWER_HIGH);
			criteria.setSpeedRequired(true);
			criteria.setAltitudeRequired(true);
			// Passing true restricts the choice to enabled providers. When none matches, the
			// method only logs a warning and no updates are requested.
			String bestProvider = manager.getBestProvider(criteria, true);
			if(bestProvider == null) {
				AppLog.w("none bestProvider!");
			} else{
				AppLog.d("bestProvider:"+bestProvider);
				// Updates are requested at most every 6000 ms and 100 m. This overload delivers
				// callbacks on the calling thread's Looper, so it must be called from a thread
				// that has one.
				manager.requestLocationUpdates(bestProvider, 6000, 100, this);
			}
		}
	}
	
	public void stopReq() {
		if(manager != null){
			manager.removeUpdates(this);
		}	
	}


	@Override
	public void onLocationChanged(Location location) {
		float accuracy = location.getAccuracy();//获取精度信息
		// Coordinates are turned into text by string concatenation, which keeps the full double
		// precision of Double.toString.
		String la = location.getLatitude()+"";
		String lo = location.getLongitude()+"";
		AppLog.d("Accuracy:"+accuracy+" la:"+la+" lo:"+lo);
		
		if (null != listener ) {
			listener.locationChanged(la, lo);
		}
	}
	
	
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	
	
	@Override
	public void onProviderEnabled(String provider) {
		
	}

	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	public interface AdLocationListener {
		public void locationChanged(String la,String lo);
	}
}
