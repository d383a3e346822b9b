/*
 * Reads the app-private geofence list file into one string kept for callers. The constructor names
 * the file before handing the context to the inherited processFile, and the overridden readFile
 * joins all lines of that file into geoFenceString, which otherwise keeps its earlier value,
 * initially empty.
 */
package eu.jalvirix.hiengage.proximity.hiengageintegrated.geo.geofence;

import android.content.Context;
import android.util.Log;

import eu.jalvirix.hiengage.proximity.hiengageintegrated.ConstantsDecoder;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.FileReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GeoFenceConfigurationFileReader extends FileReader{

	private String geoFenceString = "";
	private Context mContext;

	public GeoFenceConfigurationFileReader(Context context) {
		super();
		FILE_NAME = ConstantsDecoder.APP_NAME+"geofencelist.json";
		processFile(context);
		mContext = context;
	}
	
	@Override
	protected void readFile(Context c) throws Exception{

		StringBuilder text = new StringBuilder();

	    try (InputStream filein = c.openFileInput(FILE_NAME);
			BufferedReader br = new BufferedReader(new InputStreamReader(filein))) {

	        String line;
	        while ((line = br.readLine()) != null) {
	           // Line breaks are dropped, so a file holding the lines "[{" and "}]" gives "[{}]".
	           text.append(line);
	        }
	        
	        // Assigned only after the whole file is read, so an IOException partway leaves the
	        // earlier string in place.
	        geoFenceString = text.toString();
	        
	    } catch (IOException e) {
	    	Log.e(ConstantsDecoder.LOGTAG,"Error reading FILE_NAME ");
	    }
		
	}
	
	public String getGeoFenceString() {
		return geoFenceString;
	}

	public void setGeoFenceString(String string) {
		this.geoFenceString = string;
	}

}
