/*
 * Builds one HiEngageBeaconListManager per configured region and routes each scan to the matching
 * manager. The Context constructor parses a deciphered JSON array and keeps entries of type master
 * whose expiry date is still ahead. Each kept entry gets a manager with its UUID, its major, and
 * sorted minor and major whitelists. The find methods log the scan, then pass it to the first
 * manager in hERLM whose UUID and major equal the region's, or whose UUID is null when the
 * region's is too. They return null if no manager matches.
 */
package eu.jalvirix.hiengage.proximity.hiengageintegrated;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import eu.jalvirix.hiengage.proximity.hiengageintegrated.logs.HiengageBeaconAliveLog;
import eu.jalvirix.hiengage.proximity.ibeacon.Region;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class HiEngageRegionListManager extends FileReader {

	/**
	 * Constant false; HiEngageBeaconListManager reads it through isFreeTest to decide whether to
	 * skip its whitelists.
	 */
	private static final boolean freeTest = false;

	private ArrayList <Region> monitoringRegions = new ArrayList<Region>();
	private ArrayList <Region> rangingRegions = new ArrayList<Region>();
	private ArrayList <Region> bkmonitoringRegions = new ArrayList<Region>();
	private ArrayList <Region> bkrangingRegions = new ArrayList<Region>();
	private Context mContext;

	/**
	 * Managers are tried in insertion order, so when two share a UUID and major the find methods
	 * only ever use the first.
	 */
	public ArrayList<HiEngageBeaconListManager> hERLM = new ArrayList<HiEngageBeaconListManager>();



	/**
	 * FILE_NAME must be set before processFile; mContext is assigned afterwards and is still null
	 * while the file is processed.
	 */
	public HiEngageRegionListManager(Context c){
		
		FILE_NAME=ConstantsDecoder.APP_NAME + "b_code_list.json";
		
		processFile(c);
		mContext = c;

	}

	/**
	 * Skips the file and tracks just the given region, using the default filter limits.
	 */
	public HiEngageRegionListManager(Context c, Region single){

		mContext=c;
		hERLM.add(new HiEngageBeaconListManager(single));
	}

	/**
	 * setMinor narrows the manager's ranging region to the minor; with no whitelists set, isValid
	 * adds no further restriction.
	 */
	public void addSingleMinorMonitoring(String uuid, int major, int minor) {


		HiEngageBeaconListManager h = new HiEngageBeaconListManager(new Region("single",uuid, major,minor));
		h.setMinor(minor);
		hERLM.add(h);

	}

	@Override
	protected void readFile(Context c) throws Exception{

		// The trimmed text is parsed by Gson into HiEngageRegion objects, whose private fields
		// Gson fills by reflection.
		String f = CipheredFileReader.deChipherFile(c,FILE_NAME).trim();

		Gson gson = new Gson();
		Type collectionType = new TypeToken<Collection<HiEngageRegion>>(){}.getType();
		Collection<HiEngageRegion> hiEngageRegionList = gson.fromJson(f, collectionType);

		String dfs = "dd/MM/yyyy";
		SimpleDateFormat df = new SimpleDateFormat(dfs);
		
		for(HiEngageRegion her : hiEngageRegionList){
			// Expired entries and entries whose date fails to parse are dropped without logging; a
			// malformed number raises NumberFormatException, which is not caught here.
			if(her.getType().equals("master")){

				try {
					Date expDate = df.parse(her.expiration);

					Date today = new Date();
					if(today.before(expDate)){

						ArrayList<Integer> a = new ArrayList<Integer>();

						// A missing major stays null, which makes the manager check majorList
						// rather than minorList in isValid.
						Integer mj = null;
						if(her.major!=null){
							mj = Integer.parseInt(her.major);
						}

						HiEngageBeaconListManager heBLM =new  HiEngageBeaconListManager(new Region("",her.uuid, mj,null ));

						String values = her.minors;
						// minors and majors share one format: a comma list, an inclusive range
						// such as 10-12 giving 10, 11 and 12, or a single number.
						if(values!=null){
							if(values.contains(",")){
								String [] latlon =values.split(",");
								for(String current: latlon){
									a.add(Integer.parseInt(current.trim()));
								}
							}else if(values.contains("-")){

								int start = Integer.parseInt(values.split("-")[0].trim());
								int stop =  Integer.parseInt(values.split("-")[1].trim());
								for(int ff = start; ff<=stop;ff++){
									int key = ff;
									a.add(key);
								}
							}else{
								a.add(Integer.parseInt(values.trim()));
							}
						}
						heBLM.setMinorList(a);
						values = her.majors;
						// Clearing a is possible here because setMinorList has already copied its
						// values into its own array.
						a.clear();
						if(values!=null){
							if(values.contains(",")){
								String [] latlon =values.split(",");
								for(String current: latlon){
									a.add(Integer.parseInt(current.trim()));
								}
							}else if(values.contains("-")){

								int start = Integer.parseInt(values.split("-")[0].trim());
								int stop =  Integer.parseInt(values.split("-")[1].trim());
								for(int ff = start; ff<=stop;ff++){
									int key = ff;
									a.add(key);
								}
							}else{
								a.add(Integer.parseInt(values.trim()));
							}
						}


						heBLM.setMajorList(a);
						hERLM.add(heBLM);

					}

				} catch (ParseException e) {
				}

			}

		}

	}


	/**
	 * Gson maps JSON keys onto these field names; readFile reads only type, expiration, uuid,
	 * major, minors and majors.
	 */
	private class HiEngageRegion{
		
		private String type = "";
		
		private String minors;
		
		private String expiration;
		
		private String uuid;
		
		private String major;

		private boolean bkMonitoring;

		private String bkMinors;

		private String majors;
		
		private double distance;

		private int proximity;

		private double ratio;


		public String getType() {
			return type;
		}

		public void setType(String string) {
			this.type = string;
		}

		public String getMinors() {
			return minors;
		}


		public void setMinors(String string) {
			this.minors = string;
		}


		public String getExpiration() {
			return expiration;
		}


		public void setExpiration(String string) {
			this.expiration = string;
		}


		public String getUuid() {
			return uuid;
		}


		public void setUuid(String string) {
			this.uuid = string;
		}


		public String getMajor() {
			return major;
		}


		public void setMajor(String major) {
			this.major = major;
		}


		public boolean isBkMonitoring() {
			return bkMonitoring;
		}


		public void setBkMonitoring(boolean bkMonitoring) {
			this.bkMonitoring = bkMonitoring;
		}


		public String getBkMinors() {
			return bkMinors;
		}


		public void setBkMinors(String bkMinors) {
			this.bkMinors = bkMinors;
		}


		public String getMajors() {
			return majors;
		}


		public void setMajors(String majors) {
			this.majors = majors;
		}

		public double getDistance() {
			return distance;
		}

		public void setDistance( int distance) {
			this.distance =  distance;
		}
		public int getProximity() {
			return proximity;
		}

		public void setProximity(int proximity) {
			this.proximity = proximity;
		}
		public double getRatio() {
			return ratio;
		}

		public void setRatio(double ratio) {
			this.ratio = ratio;
		}

		
	}

	public boolean isLicenseValid (){

		 LicenseManager lm = new LicenseManager(mContext);
		return lm.checkValidity();
	}



	/**
	 * A null major matches only a region with a null major, and a manager with a null UUID matches
	 * only a region with a null UUID; the first match's findNearest result is returned.
	 */
	public HiEngageBeacon findNearest (Collection iBeacons, Region region){

		HiengageBeaconAliveLog.addBeacons(iBeacons);
		for(HiEngageBeaconListManager heblm : hERLM){

			if(heblm.getProximity_UIID()!=null&&heblm.getProximity_UIID().equals(region.getProximityUuid())&&(heblm.getMajor()==null ? region.getMajor()==null : heblm.getMajor().equals(region.getMajor()))){

				return heblm.findNearest(iBeacons);
			
			}else if(heblm.getProximity_UIID()==null&&region.getProximityUuid()==null){
				
				return heblm.findNearest(iBeacons);
				
			}
		}



		return null;
	}

	/**
	 * Concatenates the tracked beacons of all managers, in hERLM order.
	 */
	public HiEngageBeacon[] getHiEngageBeaconList() {
		ArrayList<HiEngageBeacon> bl = new ArrayList<HiEngageBeacon>();

		for(HiEngageBeaconListManager heblm : hERLM){

			HiEngageBeacon[] taxi = heblm.getHiEngageBeaconList();
			for(HiEngageBeacon beacon : taxi){
				bl.add(beacon);
			}
		}

		HiEngageBeacon [] taxi = new HiEngageBeacon[bl.size()];
		return bl.toArray(taxi);
	}


	/**
	 * Unlike the find methods, this updates every matching manager rather than stopping at the
	 * first.
	 */
	public void setStartedRanging(Region region, boolean s) {
		for(HiEngageBeaconListManager heblm : hERLM){
		
			if(heblm.getProximity_UIID()!=null&&heblm.getProximity_UIID().equals(region.getProximityUuid())&&(heblm.getMajor()==null ? region.getMajor()==null : heblm.getMajor().equals(region.getMajor()))){
			
				heblm.setStartedRanging(s);
			}else if(heblm.getProximity_UIID()==null&&region.getProximityUuid()==null){
				
				heblm.setStartedRanging(s);
				
			}
			
		}
		
	}
	
	public static boolean isFreeTest(){

		return freeTest;
	}

	public HiEngageBeacon findNearestInBackGround(Collection iBeacons, Region region) {

		HiengageBeaconAliveLog.addBeacons(iBeacons);
		for(HiEngageBeaconListManager heblm : hERLM){

			if(heblm.getProximity_UIID()!=null&&heblm.getProximity_UIID().equals(region.getProximityUuid())&&(heblm.getMajor()==null ? region.getMajor()==null : heblm.getMajor().equals(region.getMajor()))){
				
				return heblm.findNearestInBackGround (iBeacons);
			
			}else if(heblm.getProximity_UIID()==null&&region.getProximityUuid()==null){
				
				return heblm.findNearestInBackGround (iBeacons);
				
			}
		}
		return null;
	}

	public HiEngageBeacon findWeakNearestInBackGround(Collection iBeacons, Region region) {

		HiengageBeaconAliveLog.addBeacons(iBeacons);
		for(HiEngageBeaconListManager heblm : hERLM){



			// The UUID-and-major branch here also requires the manager to have started ranging;
			// the null-UUID branch has no such condition.
			if(heblm.getProximity_UIID()!=null&&heblm.getProximity_UIID().equals(region.getProximityUuid())&&(heblm.getMajor()==null ? region.getMajor()==null : heblm.getMajor().equals(region.getMajor()))&&(heblm.isStartedRanging())){


				return heblm.findWeakNearestInBackGround (iBeacons);

			}else if(heblm.getProximity_UIID()==null&&region.getProximityUuid()==null){

				return heblm.findWeakNearestInBackGround (iBeacons);

			}
		}
		return null;
	}

	/**
	 * Empties only matching managers that have started ranging; their lastTwo history is left in
	 * place.
	 */
	public void clearRegion (Region region){
		for(HiEngageBeaconListManager heblm : hERLM){
			
			if(heblm.getProximity_UIID()!=null&&heblm.getProximity_UIID().equals(region.getProximityUuid())&&(heblm.getMajor()==null ? region.getMajor()==null : heblm.getMajor().equals(region.getMajor())) && heblm.isStartedRanging()){
			
				heblm.clean();
			}
		}
		
	}

	private boolean isSameRegion(Region r1, Region r2) {
		return true;
	}


	
}
