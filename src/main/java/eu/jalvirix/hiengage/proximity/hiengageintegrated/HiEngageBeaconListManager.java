/*
 * Tracks the beacons seen in successive scans for one proximity UUID and major, and picks the
 * nearest one that passes a chain of filters. Each find method builds or updates beaconList from a
 * scan and then chooses a candidate. findNearest keeps entries across calls and ages out those no
 * longer seen. Its candidate must beat the runner-up in the native ratio test, come first on two
 * calls in a row, match the whitelists, and fall within the distance and proximity limits. The
 * whitelists come from readFile, which parses the text from CipheredFileReader.deChipherFile, or
 * from the setters used by HiEngageRegionListManager.
 */
package eu.jalvirix.hiengage.proximity.hiengageintegrated;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.Log;

import eu.jalvirix.hiengage.proximity.ibeacon.IBeacon;
import eu.jalvirix.hiengage.proximity.ibeacon.Region;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

@TargetApi(18)
public class HiEngageBeaconListManager extends FileReader{

	/**
	 * Default for ratio, the threshold handed to isValidNearer when the candidate is compared with
	 * the runner-up.
	 */
	private static final double MAX_RAP = ConstantsDecoder.MAX_RAP;
	/**
	 * Beacons kept between calls: findNearest updates and ages its entries, while both background
	 * finders clear it at the start of each call.
	 */
	protected ArrayList<HiEngageBeacon> beaconList = new ArrayList<HiEngageBeacon>();
	private String proximity_UIID="047A40BC-4D4D-4DBA-913F-0656DF1171E3";
	private Integer major = 1;
	private Integer minor = null;
	/**
	 * Candidates from the two latest isStable calls, newest at index 0; a candidate rejected
	 * earlier in findNearest never reaches isStable and leaves it unchanged.
	 */
	private HiEngageBeacon[] lastTwo = new HiEngageBeacon[2];
	private double ratio = MAX_RAP;
	private double distance = ConstantsDecoder.ACCEPTED_DISTANCE;
	private int proximity = ConstantsDecoder.ACCEPTED_PROXIMITY;
	/**
	 * Read by HiEngageRegionListManager to decide which managers take part in weak finding and
	 * region clearing.
	 */
	private boolean startedRanging= false;
	private Region rangingRegion;
	private static int accepted_proximity = 1000;

	/**
	 * Sorted whitelists searched with Arrays.binarySearch in isValid; while null or empty, isValid
	 * applies no restriction from them.
	 */
	private int[] minorList;

	private int[] majorList;

	private Context context;

	Region monitoringRegion;
	/**
	 * Copied once when the object is built; when true, isValid accepts every beacon.
	 */
	private boolean freeTest =HiEngageRegionListManager.isFreeTest();
	
	/**
	 * Sets FILE_NAME before processFile so the right file is read, and builds both regions
	 * afterwards so they use whatever proximity_UIID and major are in place then; both get a null
	 * minor and ids prefixed M or R followed by app name, user id and major.
	 */
	@Deprecated
	public HiEngageBeaconListManager (Context c){
		
		context = c;
		
		FILE_NAME=ConstantsDecoder.APP_NAME + "b_code_list.json";

		processFile(c);
		monitoringRegion = new Region("M"+ConstantsDecoder.APP_NAME+ConstantsDecoder.USER_ID+major, proximity_UIID, major,null );
		rangingRegion = new Region("R"+ConstantsDecoder.APP_NAME+ConstantsDecoder.USER_ID+major, proximity_UIID, major,null );
		
	}
	
	/**
	 * Takes the UUID and major from r but not its minor, so both regions built here have a null
	 * minor, and resets the filter limits to their defaults.
	 */
	public HiEngageBeaconListManager (Region r){
		proximity_UIID=r.getProximityUuid();
		major=r.getMajor();

		monitoringRegion = new Region("M"+ConstantsDecoder.APP_NAME+ConstantsDecoder.USER_ID+r.getMajor(), r.getProximityUuid(), r.getMajor(),null );
		rangingRegion = new Region("R"+ConstantsDecoder.APP_NAME+ConstantsDecoder.USER_ID+r.getMajor(), r.getProximityUuid(), r.getMajor(),null );	
		ratio = MAX_RAP;
		distance = ConstantsDecoder.ACCEPTED_DISTANCE;
		proximity = ConstantsDecoder.ACCEPTED_PROXIMITY;
	}
	
	/**
	 * Runs the single-region constructor first, then overrides the ratio, distance and proximity
	 * limits that findNearest applies.
	 */
	public HiEngageBeaconListManager (Region r, double pratio, double pdistance, int pproximity){
		this(r);
		ratio = pratio;
		distance = pdistance;
		proximity = pproximity;
	}
	
	/**
	 * Only the ranging region is rebuilt with the minor; the monitoring region keeps its null
	 * minor.
	 */
	public void setMinor (Integer m){
		minor = m;
		rangingRegion = new Region("R"+ConstantsDecoder.APP_NAME+ConstantsDecoder.USER_ID+major, proximity_UIID, major,minor );
	}
	
	
	/**
	 * Merges a scan into beaconList and returns the nearest beacon that passes every filter, or
	 * null if one of them rejects it.
	 */
	public HiEngageBeacon findNearest (Collection iBeacons){
		
		IBeacon[] bl = new IBeacon[iBeacons.size()];
		bl= (IBeacon[]) iBeacons.toArray(bl);
		
		for(int i = 0; i <bl.length; i++){
			
			
			// An entry already in the list is matched by equals and refreshed; an unmatched beacon
			// is added as a new HiEngageBeacon.
			int index = beaconList.indexOf(bl[i]);
			if(index>-1){
				//update existing
				beaconList.get(index).updateData(bl[i]);
			}else{
				
				HiEngageBeacon beac = new HiEngageBeacon(bl[i]);
				beaconList.add(beac);
				
			}
		}
		
		
		// Entries missing from this scan are aged with updateLastSeen, and once getLast_seen drops
		// below zero the entry is removed; i-- keeps the loop from skipping the element that
		// shifts into slot i.
		for (int i = 0; i < beaconList.size(); i++) {
			
			boolean found = false;
			for(int k = 0; k <bl.length; k++){
				
				if (beaconList.get(i).equals(bl[k])){
					found=true;
				}	
				
			}
			

			if(!found){
				beaconList.get(i).updateLastSeen();
			}
			
			if(beaconList.get(i).getLast_seen()<0){
				beaconList.remove(i);
				i--;
			}
		
		}
		
		double value = 0;
		// The order comes from HiEngageBeacon's natural ordering; the code then treats index 0 as
		// the candidate and index 1 as its runner-up.
		Collections.sort(beaconList);
		
		HiEngageBeacon nearest = null;
		
		// With a valid runner-up, the candidate must pass isValidNearer against the ratio limit;
		// otherwise index 0 is taken without that test and value stays 0.
		if(beaconList.size()>1&&beaconList.get(1).isValid()){

			// Relative gap between the two averages: with 1.0 for the first and 2.0 for the
			// second, (2.0 - 1.0) / 2.0 gives 0.5, which is stored on the candidate.
			value = (beaconList.get(1).getAccuracy_average()-beaconList.get(0).getAccuracy_average())/beaconList.get(1).getAccuracy_average();
			Log.d(ConstantsDecoder.LOGTAG ,"VALORE "+value+"MAX_RAP "+MAX_RAP);

			if(isValidNearer(beaconList.get(0).getAccuracy_average(), beaconList.get(1).getAccuracy_average(),ratio)>0){
				nearest = beaconList.get(0);
				((HiEngageBeacon)nearest).value = value;
			}
		}else{
			nearest = beaconList.get(0);
			((HiEngageBeacon)nearest).value = value;
		}
		
		// The filters run in this order and each later one is skipped once nearest is null, so
		// isStable, which records history, sees only candidates that got past the ratio step.
		if(nearest!=null){
			if(!isStable((HiEngageBeacon) nearest)){
				nearest = null;
			}
		}
		
		if(nearest!=null){
			if(!isValid((HiEngageBeacon) nearest, beaconList.size())){
				nearest = null;
			}
			
		}
		if(nearest!=null){
			if(!isAccepted((HiEngageBeacon) nearest)){
				nearest = null;
			}
		}
		
		
		
		
		return nearest;
		
	}
	
	

	private boolean isAccepted(HiEngageBeacon nearest) {
		
		// Both limits are inclusive: an accuracy average exactly equal to distance is still
		// accepted.
		return nearest.getProximity_max()<=proximity&&nearest.getAccuracy_average()<=distance;
		
	}

	/**
	 * majorList is consulted only when major is null, and minorList only when major is set to
	 * something other than 1 or 2.
	 */
	private boolean isValid (HiEngageBeacon nearest, int listSize) {


		if (!freeTest) {
			if (major == null && (majorList != null && majorList.length > 0)) {

				if (Arrays.binarySearch(majorList, nearest.getMajor()) < 0) {
					return false;
				}
			} else if (major != null && major != 1 && major != 2 && (minorList != null && minorList.length > 0)) {

				if (Arrays.binarySearch(minorList, nearest.getMinor()) < 0) {

					return false;
				}
			}
		}
		return true;
	}


	/**
	 * Clears the list first, so no history or aging carries over between calls, and only isValid
	 * filters the first entry after sorting.
	 */
	public HiEngageBeacon findNearestInBackGround (Collection iBeacons){


		beaconList.clear();
		IBeacon[] bl = new IBeacon[iBeacons.size()];
		bl= (IBeacon[]) iBeacons.toArray(bl);

		for(int i = 0; i <bl.length; i++){


			int index = beaconList.indexOf(bl[i]);
			if(index>-1){
				//update existing
				beaconList.get(index).updateData(bl[i]);
			}else{

				HiEngageBeacon beac = new HiEngageBeacon(bl[i]);
				beaconList.add(beac);

			}
		}


		for (int i = 0; i < beaconList.size(); i++) {

			boolean found = false;
			for(int k = 0; k <bl.length; k++){

				if (beaconList.get(i).equals(bl[k])){
					found=true;
				}

			}


			if(!found){
				beaconList.get(i).updateLastSeen();
			}

			if(beaconList.get(i).getLast_seen()<0){
				beaconList.remove(i);
				i--;
			}

		}


		Collections.sort(beaconList);

		HiEngageBeacon nearest = null;


		nearest = beaconList.get(0);

		if(nearest!=null){
			if(!isValid((HiEngageBeacon) nearest, beaconList.size())){
				nearest = null;
			}

		}



		return nearest;

	}

	/**
	 * Builds one entry per scanned beacon with no merging or sorting and keeps the smallest raw
	 * getAccuracy; on a tie the earlier entry wins because the comparison is strict.
	 */
	public HiEngageBeacon findWeakNearestInBackGround (Collection iBeacons){


		beaconList.clear();
		IBeacon[] bl = new IBeacon[iBeacons.size()];
		bl= (IBeacon[]) iBeacons.toArray(bl);

		for(int i = 0; i <bl.length; i++){

			HiEngageBeacon beac = new HiEngageBeacon(bl[i]);
			beaconList.add(beac);
		}

		HiEngageBeacon nearest = null;


		nearest = beaconList.get(0);

		for(HiEngageBeacon heb : beaconList){

			if(heb.getAccuracy()<nearest.getAccuracy()){
				nearest = heb;
			}
		}

		if(nearest!=null){
			if(!isValid((HiEngageBeacon) nearest, beaconList.size())){
				nearest = null;
			}

		}
		return nearest;

	}


	/**
	 * Returns a new array, so later additions to or removals from beaconList do not change it,
	 * though it holds the same beacon objects.
	 */
	public HiEngageBeacon[] getHiEngageBeaconList() {
		HiEngageBeacon [] taxi = new HiEngageBeacon[beaconList.size()];
		return beaconList.toArray(taxi);
	}
	
	/**
	 * Records nearer and reports whether it equals the previous candidate, so a beacon counts as
	 * stable only after coming out on top in two consecutive calls.
	 */
	public boolean isStable (HiEngageBeacon nearer){
		
		
		updateLastTwo(nearer);
		return (lastTwo[0].equals(lastTwo[1]));	
		

		
	}
	
	private void updateLastTwo (HiEngageBeacon nearer){
		
		lastTwo[1] = 	lastTwo[0];	
		lastTwo[0] = 	nearer;	
		
	}


	public String getProximity_UIID() {
		return proximity_UIID;
	}


	public Region getMonitoringRegion() {
		return monitoringRegion;
	}


	public void setMonitoringRegion(Region monitoringRegion) {
		this.monitoringRegion = monitoringRegion;
	}
	
	public boolean isLicenseValid (){

		 LicenseManager lm = new LicenseManager(context);
		return lm.checkValidity();
	}

	@Override
	protected void readFile(Context c) throws Exception {


		// The first line of the text is the UUID and the second the major, which is replaced by 12
		// under manual configuration; every later line has the form date:values.
		String f = CipheredFileReader.deChipherFile(c, FILE_NAME) ;
		String[] lines = f.split(System.getProperty("line.separator"));

		String date = "";
		Integer key = 0;
		String values = "";

		proximity_UIID = lines[0].trim();
		if(!ConstantsDecoder.MANUAL_CONFIGURATION) {
			major = Integer.parseInt(lines[1].trim());
		}else{
			major = 12;
		}
		ArrayList<Integer> a = new ArrayList<Integer>();

		// Only the first two colon-separated parts of a line are used; any further parts are
		// ignored.
		for(int k = 2; k<lines.length;k++){

			String element =lines[k];
			int i = 0;
			String [] elements = element.split(":");
			for(String item : elements){
				if(i == 0) {
					date=item.trim();
				}
				else if(i ==1){

					values = item.trim();
				}
				i++;
			}

			String dfs = "dd/MM/yyyy";
			SimpleDateFormat df = new SimpleDateFormat(dfs);

			try {
				Date expDate = df.parse(date);

				Date today = new Date();
				// A line counts only while today is before its dd/MM/yyyy expiry date; a date that
				// fails to parse is logged and that line is skipped.
				if(today.before(expDate)){
					// values is a comma list, an inclusive range or a single number, so 3-5 adds
					// 3, 4 and 5; the comma test comes first, so a value holding both is split on
					// commas.
					if(values.contains(",")){
						String [] latlon =values.split(",");
						for(String current: latlon){

							key = Integer.parseInt(current.trim());
							a.add(key);
						}
					}else if(values.contains("-")){

						int start = Integer.parseInt(values.split("-")[0].trim());
						int stop =  Integer.parseInt(values.split("-")[1].trim());
						for(int ff = start; ff<=stop;ff++){

							key= ff;
							a.add(key);
						}

					}else{
						key = Integer.parseInt(values.trim());
						a.add(key);
					}
					Log.d(ConstantsDecoder.LOGTAG,  "CodeMap.readFile() key and value " + key + " " + date);

				}

			} catch (ParseException e) {
				e.printStackTrace();
				Log.e(ConstantsDecoder.LOGTAG,  "CodeMap.readFile()"+date);
			}



		}
		// Every valid line feeds one merged minorList, which is sorted so isValid can use
		// binarySearch.
		minorList = new int[a.size()];
		for(int i = 0; i <a.size();i++){
			minorList[i]=a.get(i);
		}
		Arrays.sort(minorList);
	}


	public static int getAccepted_proximity() {
		return accepted_proximity;
	}

	public static void setAccepted_proximity(int accepted_proximity) {
		HiEngageBeaconListManager.accepted_proximity = accepted_proximity;
	}

	public Region getRangingRegion() {
		return rangingRegion;
	}

	void setRangingRegion(Region rangingRegion) {
		this.rangingRegion = rangingRegion;
	}

	int[] getMinorList() {
		return minorList;
	}

	/**
	 * Copies the values into a new sorted array, so the caller may reuse or clear a afterwards.
	 */
	void setMinorList(ArrayList<Integer> a) {
		minorList = new int[a.size()];
		for(int i = 0; i <a.size();i++){
			minorList[i]=a.get(i);
		}
		Arrays.sort(minorList);
	}

	public Integer getMajor() {
		return major;
	}

	public boolean isStartedRanging() {
		return startedRanging;
	}

	public void setStartedRanging(boolean startedRanging) {
		this.startedRanging = startedRanging;
	}

	public void setMajorList(ArrayList<Integer> a) {
		majorList = new int[a.size()];
		for(int i = 0; i <a.size();i++){
			majorList[i]=a.get(i);
		}
		Arrays.sort(majorList);
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	/**
	 * Drops all tracked beacons together with their aging state, but leaves lastTwo as it was.
	 */
	public void clean() {
		beaconList.clear();
		
	}
	
	/**
	 * Implemented in native code; findNearest accepts the candidate only when it returns a
	 * positive value.
	 */
	native int isValidNearer (double nearerAccuracy, double fartherAccuracy, double maxRatio);

}
