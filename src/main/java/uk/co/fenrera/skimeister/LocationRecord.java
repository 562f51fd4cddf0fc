/*
 * Pairs an Android Location fix with the SkiStatistics for its session in two public fields.
 */
package uk.co.fenrera.skimeister;

import android.location.Location;

public class LocationRecord {

    public SkiStatistics sessionData;
    public Location location;


}
