/*
 * Extends IBeacon with a five-reading history for each beacon to smooth rssi, accuracy and
 * proximity, and uses the smoothed values to rank beacons nearest first. updateData feeds in each
 * sighting: it stores the raw rssi, shifts a value into each of the three histories, and raises
 * last_seen up to a cap, while updateLastSeen lowers it. isNearer, isEqual and compareTo rank
 * beacons by their most frequent proximity class and then by mean accuracy, with class 0 and
 * accuracy -1 meaning unknown. checkAntiSpoofing ties the number of valid beacons needed to four
 * minor-value thresholds kept in a static list.
 */
package eu.jalvirix.hiengage.proximity.hiengageintegrated;

import android.annotation.TargetApi;

import eu.jalvirix.hiengage.proximity.ibeacon.IBeacon;

import java.util.ArrayList;

/**
 * Filtered beacon implementation (IBeacon extension)
 */
@TargetApi(18)
public class HiEngageBeacon extends IBeacon implements Comparable<HiEngageBeacon> {

    /**
     * Static and shared by every instance; only the first two constructors clear it and refill it
     * with LEVEL1 to LEVEL4 in ascending order.
     */
    private static final ArrayList<Integer> antiSpoofingMap = new ArrayList<Integer>();

    private static final Integer LEVEL1 = 16000;
    private static final Integer LEVEL2 = 32000;
    private static final Integer LEVEL3 = 48000;
    private static final Integer LEVEL4 = 62000;

    private static final double MAX_RAP = 0.3;

    /**
     * History length for all three arrays; slot 0 holds the newest reading.
     */
    private final int NUMBER = 5;
    private final int LAST_SEEN_VALUE = ConstantsDecoder.LAST_SEEN_VALUE;
    private int[] rssi_values = new int[ NUMBER ];
    private double[] accuracy_values = new double[ NUMBER ];
    private double accuracy_average = -1;
    /**
     * -200 marks "no rssi reading"; it is also the value set when the history holds no nonzero
     * value.
     */
    private int rssi_average= -200;
    /**
     * Counts up by one per updateData to LAST_SEEN_VALUE and down by one per updateLastSeen.
     */
    private int last_seen=5;
    private int[] proximity_values = new int[ NUMBER ];
    private int proximity_max=1000;
    private int total;
    public double value;

    /**
     * HEBeacon constructor
     */
    public HiEngageBeacon() {
        super();
        initAntiSpoofing();
    }

    /**
     * HEBeacon constructor
     */
    public HiEngageBeacon( IBeacon otherIBeacon ) {
        super( otherIBeacon );
        this.battLevel = otherIBeacon.getBattLevel();
        initAntiSpoofing();
        // Seeds the average with the sighting's rssi so the beacon has a value before its first
        // updateData.
        this.rssi_average = otherIBeacon.getRssi();
    }

    /**
     * HEBeacon constructor
     *
     * @param proximityUuid
     * @param major
     * @param minor
     */
    public HiEngageBeacon(String proximityUuid, int major, int minor ) {
        super( proximityUuid, major, minor );
    }

    /**
     * HEBeacon constructor
     *
     * @param proximityUuid
     * @param major
     * @param minor
     * @param txPower
     * @param rssi
     */
    public HiEngageBeacon(String proximityUuid, int major, int minor, int txPower, int rssi) {
        super( proximityUuid, major, minor, txPower, rssi );
    }

    /**
     * Initialises anti spoofing values
     */
    private void initAntiSpoofing() {
        antiSpoofingMap.clear();
        antiSpoofingMap.add( LEVEL1 );
        antiSpoofingMap.add( LEVEL2 );
        antiSpoofingMap.add( LEVEL3 );
        antiSpoofingMap.add( LEVEL4 );
    }

    @Override
    public boolean equals(Object that) {
        if(!(that instanceof IBeacon)){
            return false;
        }

        IBeacon thatIBeacon = (IBeacon)that;

        return thatIBeacon.getMajor() == this.getMajor() && thatIBeacon.getMinor() == this.getMinor() && thatIBeacon.getProximityUuid().equals(this.getProximityUuid());
    }

    public void updateData( IBeacon b ) {

        // The raw rssi is stored first because getAccuracy falls back to this.rssi when there is
        // no running average, so the accuracy pushed below uses this reading.
        this.rssi = b.getRssi();

        this.updateRSSIHistory( b.getRssi());
        this.updateProximityHistory( b.getProximity() );
        this.updateAccuracyHistory( this.getAccuracy() );

        if ( last_seen<LAST_SEEN_VALUE ) last_seen++;
    }

    private void updateRSSIHistory( int rssi ) {

        for( int i=NUMBER-1; i>0; i-- ) {
            rssi_values[ i ] = rssi_values[ i-1 ];
        }
        rssi_values[0] = rssi;

        rssi_average = 0;
        int total = 0;
        for( int i=0; i<NUMBER; i++ ) {
            // Zero slots are still empty, so the mean covers real readings only: after -61 and -70
            // the sum is -131 and total 2, giving -65 because integer division truncates toward
            // zero.
            if (rssi_values[i] == 0) continue;
            rssi_average += rssi_values[i];
            total++;
        }

        if ( rssi_average != 0 ) {
            rssi_average = rssi_average/total;
        }
        else {
            rssi_average = -200;
        }
    }

    private void updateAccuracyHistory( double accuracy ) {

        for( int i=NUMBER-1; i>0; i-- ) {
            accuracy_values[ i ] = accuracy_values[ i-1 ];
        }
        accuracy_values[0] = accuracy;

        accuracy_average = 0;
        total = 0;
        for( int i=0; i<NUMBER; i++ ) {
            // As with rssi, zero slots are skipped; if no nonzero accuracy is present the average
            // becomes -1.
            if ( accuracy_values[i] == 0) continue;
            accuracy_average += accuracy_values[i];
            total++;
        }


        if ( accuracy_average != 0.0 ) {
            accuracy_average /= total;
        }
        else {
            accuracy_average = -1;
        }
    }

    private void updateProximityHistory() {
        if ( accuracy_average<0 )
            proximity_max = 0;
        else if (accuracy_average<0.5)
            proximity_max = 1;
        else if (accuracy_average<=4.0)
            proximity_max = 2;
        else
            proximity_max = 3;
    }

    // keeps the most frequent proximity of the last readings
    private void updateProximityHistory( int newProximity ) {

        for( int i=NUMBER-1; i>0; i-- ) {
            proximity_values[ i ] = proximity_values[ i-1 ];
        }
        proximity_values[0] = newProximity;


        // Starting zeros count as class 0, so after three readings of class 2 the counts are 2 for
        // class 0 and 3 for class 2, giving 2. Ties go to the lower class because only a strictly
        // greater count replaces max. Values must lie in 0 to 3 to index repeat.
        proximity_max = 3;
        int [] repeat = new int[4];
        for( int i=0; i<NUMBER; i++ ) {
            repeat[ proximity_values[ i ] ]++;
        }

        int max=0;
        for( int i=0; i<4; i++ ) {
            if( repeat[ i ] > max ) {
                max = repeat[ i ];
                proximity_max = i;
            }
        }
    }

    public int getRssi_average() {
        return rssi_average;
    }

    public int getLast_seen() {
        return last_seen;
    }

    public void updateLastSeen( ) {
        // There is no floor, so this can go below zero.
        last_seen--;
    }

    public int getProximity_max() {
        return proximity_max;
    }

    public double getAccuracy_average() {
        return accuracy_average;
    }





    /// tiene que devolver true si éste es más cercano

    public boolean isNearer( HiEngageBeacon otherBeacon ) {
        boolean isNearer = false;

        // Class 0 counts as unknown and is never nearer; with equal classes, the lower average
        // accuracy wins unless it is -1.
        if ( getProximity_max()<otherBeacon.getProximity_max() && getProximity_max()!=0 )
            isNearer = true;
        if ( getProximity_max()==otherBeacon.getProximity_max() && getProximity_max()!=0 )
            if ( getAccuracy_average()<otherBeacon.getAccuracy_average() && getAccuracy_average()!=-1 )
                isNearer = true;
        return isNearer;
    }

    public boolean isEqual( HiEngageBeacon otherBeacon ) {
        boolean returnV = false;

        // Accuracy averages are compared with exact double equality.
        if ( getProximity_max()==otherBeacon.getProximity_max() )
            if ( getAccuracy_average()==otherBeacon.getAccuracy_average() )
                returnV = true;
        return returnV;
    }

    private int getProximtyCount() {
        int [] repeat = new int[4];
        for (int i = 0; i < NUMBER; i++) {
            repeat[proximity_values[i]]++;
        }
        return repeat[proximity_max];
    }

    @Override
    public double getAccuracy(){
        // Recomputed on every call from txPower and runningAverageRssi when present, otherwise
        // from the raw rssi.
        this.accuracy = calculateAccuracy(this.txPower, this.runningAverageRssi != null?this.runningAverageRssi.doubleValue():(double)this.rssi);
        return this.accuracy;
    }

    @Override
    public int getProximity() {
        this.proximity = calculateProximity( this.getAccuracy() );
        return  this.proximity;
    }

    @Override
    public int compareTo ( HiEngageBeacon otherBeacon ) {

        // c stays 0 whenever neither beacon is nearer, so for example two beacons of class 0
        // compare as equal.
        int c = 0;
        if ( this.isNearer( otherBeacon ) )
            c = -1;
        else if ( otherBeacon.isNearer( this ) )
            c = 1;
        else if ( otherBeacon.isEqual( this ) ) {
            c = 0;
        }
        return c;
    }

    public boolean isValid() {
        // Valid means a known proximity class and at least one nonzero accuracy reading.
        return ( this.getProximity_max()!=0 && this.getAccuracy_average()!=-1);
    }

    public boolean checkAntiSpoofing( int validBeacons ) {

        for ( int i=0; i<antiSpoofingMap.size(); i++ ) {
            // A minor below threshold i+1 needs at least i+1 valid beacons: minor 20000 fails
            // against 16000 but passes against 32000 when validBeacons is 2 or more.
            if ( this.getMinor() < antiSpoofingMap.get( i ) && validBeacons >= (i+1) ) {
                return true;
            }
        }

        // Minors of 62000 or more need at least five valid beacons.
        if ( this.getMinor() >= antiSpoofingMap.get( antiSpoofingMap.size()-1 ) && validBeacons >= (antiSpoofingMap.size()+1) ) {
            return true;
        }

        return false;
    }
}
