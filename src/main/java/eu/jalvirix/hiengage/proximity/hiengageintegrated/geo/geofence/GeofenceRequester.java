package eu.jalvirix.hiengage.proximity.hiengageintegrated.geo.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers geofences through GoogleApiClient. The PendingIntent must come from
 * setRequestPendingIntent, because createRequestPendingIntent never builds one.
 */
public class GeofenceRequester implements GoogleApiClient.OnConnectionFailedListener {
	private final static boolean DEBUG = false;
	private final static String TAG = "GeofenceRequester";


	private final Context cntx;
	private GoogleApiClient gApiClient;

	private PendingIntent mGeofencePendingIntent;

	public GeofenceRequester(Context context) {
		cntx = context;
		mGeofencePendingIntent = null;
		gApiClient = null;
	}

	public PendingIntent getRequestPendingIntent() {
		return createRequestPendingIntent(cntx);
	}

	public void setRequestPendingIntent(final PendingIntent pi) {
		mGeofencePendingIntent = pi;
	}

	/* //////////////////////////////
	 * 
	 * In-code Helpers for General Geofence Requests
	 * 
	 * //////////////////////////////
	 */
	public void replaceGeofences(
			final List<Geofence> geofences,
			final ResultCallback<Status> cb) {
		
		// Removes the geofences registered under the current intent, then adds the new ones. If
		// the removal call throws (gApiClient is still null on a fresh instance), it adds
		// directly.
		try
		{
		PendingResult<Status> res=LocationServices.GeofencingApi.removeGeofences(gApiClient, getRequestPendingIntent());
		res.setResultCallback(new ResultCallback<Status>() {

			@Override
			public void onResult(Status arg0) {
			addGeofences(geofences, cb);
				
			}

		});
		}
		catch (Exception e) {
			addGeofences(geofences, cb);
		}
	}
	
	public void addGeofences(final List<Geofence> geofences,
			final ResultCallback<Status> cb) {
			// The client is built once per instance. Its onConnected keeps the geofences and cb
			// from this first call; later calls made once it is connected add their own
			// directly.
			if(gApiClient==null){
			    gApiClient = new GoogleApiClient.Builder(cntx.getApplicationContext())
			    .addApi(LocationServices.API)
			    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks(){

					@Override
					public void onConnected(Bundle arg0) {
						Log.i(TAG, "GoogleApiClient connected");
						continueAddGeofences(geofences, cb);
						
					}

					@Override
					public void onConnectionSuspended(int arg0) {
						Log.e("requester"," google api ..connection suspended");
					}})
			    .addOnConnectionFailedListener(this)
			    .build();
			    gApiClient.connect();
			} else if(gApiClient.isConnected()){
				continueAddGeofences(geofences, cb);
			} else {
				gApiClient.connect();
			}

		
	}
			
	
	 private void continueAddGeofences(List<Geofence> geofences,ResultCallback<Status> cb)  {
			try {
			// Get the PendingIntent for the request
			mGeofencePendingIntent = createRequestPendingIntent(cntx);
			PendingResult<Status> result = LocationServices.GeofencingApi
					.addGeofences(gApiClient, geofences,
							mGeofencePendingIntent);
			result.setResultCallback(cb);

		} catch (Exception e) {
			// Any exception is reported through the same callback as a status with code 8 instead
			// of propagating.
			cb.onResult(new Status(8));
			}	

	}

	private void requestDisconnection() {
			gApiClient.disconnect();
	}

	/**
	 * Returns the PendingIntent set for geofence transitions, or null if none
	 * has been set.
	 */
	private PendingIntent createRequestPendingIntent(Context cntx) {

		// If the PendingIntent already exists
		if (mGeofencePendingIntent != null) {

			// Return the existing intent
			return mGeofencePendingIntent;

			// If no PendingIntent exists
		} else {
			return null;
		}

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	    // Refer to the javadoc for ConnectionResult to see what error codes might be returned in
	    // onConnectionFailed.
	    Log.e(TAG, "gapi onConnectionFailed");

	}
	/**
	 * A JsonSyntaxException from parsing reaches the caller before any connection is attempted.
	 */
	public  static  void addGeofences(Context cntx, final PendingIntent pi, String jsonArrayString, final ResultCallback<Status> statusCallback){
		final GeofenceRequester gr = new GeofenceRequester(cntx);
		gr.setRequestPendingIntent(pi);
		ArrayList<Geofence> fromJsonArray = SimpleGeofence.fromJsonArray(jsonArrayString);
		gr.addGeofences(fromJsonArray, new ResultCallback<Status>() {

			@Override
			public void onResult(Status status) {
				gr.requestDisconnection();
				statusCallback.onResult(status);
			}

		});
	}
}
