/*
 * Finds the device location in one of two ways. getLastLocationFromDevice returns a cached fix at
 * once. getLocation instead listens to the GPS and network providers and hands the first fix to
 * the LocationResult callback, falling back after 5 seconds to the newer last-known fix from those
 * providers. The fields hold state shared by getLocation, both listeners and the timer task, so a
 * second call replaces the callback and timer of the first.
 */
package utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyLocation {
	LocationManager lm;
	Timer timer;
	LocationResult locationResult;
	boolean gps_enabled = false;
	boolean network_enabled = false;
	private String TAG = this.getClass().getName();

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

	/**
	 * Providers are tried from the end of the enabled list: with A, B, C, C is asked first, and B
	 * only if C has no cached fix. Returns null when no enabled provider has one.
	 */
	public Location getLastLocationFromDevice(Context context) {
		Location locationFound;

		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// Take the last known location of the first enabled provider that has one, starting from the end
		List<String> matchingProviders = locationManager.getProviders(true);
		locationFound = null;
		int i = matchingProviders.size() - 1;
		while (i >= 0 && locationFound == null) {
			locationFound = locationManager.getLastKnownLocation(matchingProviders.get(i));
			i--;
		}
		return locationFound;
	}

	/**
	 * Returns false, without calling the callback, when neither provider is enabled. Updates are
	 * requested at most every 5000 ms with no minimum distance, and the listeners run on the
	 * calling thread's looper, which that thread must have.
	 */
	public boolean getLocation(Context context, LocationResult result) {
		// The LocationResult callback passes the location from MyLocation to the caller.
		locationResult = result;
		if (lm == null) {
			lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
		// Exceptions will be thrown if provider is not permitted.
		try {
			// An exception leaves the flag at its value from the previous call, false on the first
			// one.
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		try {
			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
			Log.d(TAG, ex.toString());
		}

		if (!gps_enabled && !network_enabled) {
			return false;
		}

		Log.d(TAG, "Start of requestLocationUpdates GPS_PROVIDER: " + Calendar.getInstance().getTime().toString());

		if (gps_enabled) {
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, locationListenerGps);
		}

		if (network_enabled) {
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0, locationListenerNetwork);
		}

		// Starts a new timer on each call, after cancelling the one an earlier call left.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new GetLastLocation(), 5000);
		return true;
	}

	LocationListener locationListenerGps = new LocationListener() {
		// The first GPS fix stops the fallback timer, is delivered, and removes both listeners so
		// the network listener does not deliver a second result.
		public void onLocationChanged(Location location) {
			Log.d(TAG, "Found location: locationListenerGps" + Calendar.getInstance().getTime().toString());
			{
				timer.cancel();
				locationResult.gotLocation(location);
				lm.removeUpdates(this);
				lm.removeUpdates(locationListenerNetwork);
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	LocationListener locationListenerNetwork = new LocationListener() {
		public void onLocationChanged(Location location) {
			Log.d(TAG, "Found location: locationListenerNetwork" + Calendar.getInstance().getTime().toString());
			{

				timer.cancel();
				locationResult.gotLocation(location);
				lm.removeUpdates(this);
				lm.removeUpdates(locationListenerGps);
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Runs on the Timer's own thread, so in this case the callback is called from there and not
	 * from the thread that called getLocation.
	 */
	class GetLastLocation extends TimerTask {
		@Override
		public void run() {
			Log.d(TAG, "GetLastLocation" + Calendar.getInstance().getTime().toString());
			// Ends the timer's thread, as a fix would.
			timer.cancel();
			lm.removeUpdates(locationListenerGps);
			lm.removeUpdates(locationListenerNetwork);

			Location net_loc = null, gps_loc = null;
			if (gps_enabled) {
				gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (network_enabled) {
				net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}

			// If there are both values, use the latest one.
			if (gps_loc != null && net_loc != null) {
				// Newer means a larger fix time: a GPS fix at 1000 ms and a network fix at 2000 ms
				// delivers the network fix, and equal times also deliver the network fix.
				if (gps_loc.getTime() > net_loc.getTime()) {
					locationResult.gotLocation(gps_loc);
				} else {
					locationResult.gotLocation(net_loc);
				}
				return;
			}

			if (gps_loc != null) {
				locationResult.gotLocation(gps_loc);
				return;
			}
			if (net_loc != null) {
				locationResult.gotLocation(net_loc);
				return;
			}
			// Neither provider has a cached fix, so the caller gets null.
			locationResult.gotLocation(null);
		}
	}
}
