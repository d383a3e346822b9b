package eu.jalvirix.hiengage.proximity.hiengageintegrated.geo.geofence;

import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

/**
 * Gson maps JSON keys to these field names, including final fields. Absent keys stay 0 or null.
 */
public class SimpleGeofence {

	public int getLoitering() {
		return loitering;
	}

	public int getResponsiveness() {
		return responsiveness;
	}

	private String comment;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	// Instance variables
	private final String geofenceId;
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final long expiration;
	private final int transition;
	private final int loitering;
	/**
	 * Responsiveness is in minutes; toGeofence multiplies it by 60000, so 5 gives 300000 ms. The
	 * int product overflows above 35791 minutes.
	 */
	private final int responsiveness;
	

	public SimpleGeofence(String geofenceId, double latitude,
			double longitude, float radius, long expiration, int transition, int loitering,int responsiveness) {
		this.geofenceId = geofenceId;
		
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.expiration = expiration;
		this.transition = transition;
		this.loitering = loitering;
		this.responsiveness = responsiveness;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return geofenceId;
	}

	/**
	 * @return the latitude
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * @return the longitude
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * @return the radius
	 */
	public float getRadius() {
		return radius;
	}

	/**
	 * @return the expiration duration
	 */
	public long getExpirationDuration() {
		return expiration;
	}

	/**
	 * @return the transition type
	 */
	public int getTransitionType() {
		return transition;
	}
	
	public Location toLocation() {
		Location targetLocation = new Location("GeofenceDummyProvider");
		targetLocation.setLatitude(latitude);
		targetLocation.setLongitude(longitude);
		return targetLocation;
	}

	/**
	 * Creates a Location Services Geofence object from a
	 * SimpleGeofence.
	 * 
	 * @return A Geofence object
	 */
	public Geofence toGeofence() {
		// Build a new Geofence object; responsiveness is given in minutes
		Geofence.Builder gfb = new Geofence.Builder()
		.setRequestId(getId())
		.setTransitionTypes(transition)
		.setCircularRegion(getLatitude(), getLongitude(), getRadius())
		.setExpirationDuration(expiration)
		.setNotificationResponsiveness(responsiveness*60*1000)
		;
				
				// Loitering is passed on as is; 0 or less leaves the builder's default.
				if (loitering>0) {
					gfb.setLoiteringDelay(loitering);
				}

		return gfb.build();
	}

	public static Geofence fromJsonElement(String jsonString) {
		Gson gson = new Gson();
		// Gson returns null for empty input, and the following call then throws
		// NullPointerException. A missing geofenceId or transition makes build() throw.
		SimpleGeofence sig = gson.fromJson(jsonString, SimpleGeofence.class);
		return sig.toGeofence();
	}

	public static ArrayList<Geofence> fromJsonArray(String jsonString) throws JsonSyntaxException{
		// Create a new Gson instance
		Gson gson = new Gson();

		// Parse the JSON array and convert each entry to a Geofence
		SimpleGeofence[] myFances = gson.fromJson(jsonString,SimpleGeofence[].class);
		ArrayList<Geofence> mCurrentGeofences = new ArrayList<Geofence>();
		// One invalid entry aborts the whole list, and a null array from empty input throws here.
		for(SimpleGeofence place : myFances){
			mCurrentGeofences.add(place.toGeofence());
		}
		return mCurrentGeofences;
	}
	public static SimpleGeofence[] simpleGeofenceFromJsonArray(String jsonString) {
		// Create a new Gson instance
		Gson gson = new Gson();

		SimpleGeofence[] geoList = gson.fromJson(jsonString,
				SimpleGeofence[].class);
		return geoList;
	}

	
}
