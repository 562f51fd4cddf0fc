/*
 * Holds one recorded point, its altitude, time and map position, all set once by the constructor
 * and read through package-private fields.
 */
package uk.co.fenrera.skimeister;

import com.google.android.gms.maps.model.LatLng;

public class TrackPoint {

    public TrackPoint(float alt, long time, LatLng latlng){
        altitude = alt;
        timestamp = time;
        location = latlng;
    }
    float altitude;
    long timestamp;
    LatLng location;

}
