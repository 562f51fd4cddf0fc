package uk.co.fenrera.skimeister;

import com.google.android.gms.maps.model.LatLng;

/**
 * Holds one run's totals kept as three sets of counters: a shared primary set plus the _alt and
 * _alt2 sets, each fed by its own accumulate method.
 */
public class RunStats {

    public static final String TAG = RunStats.class.getSimpleName();

    public double startHeading;
    public double endHeading;
    public LatLng startPoint;
    public LatLng endPoint;
    public long startTime;
    public long endTime;
    public double startAltitude;
    public double endAltitude;
    public double peakSpeed;
    public double avgSpeed;
    public double distance;
    public double totalDecel;
    public double peakAcceleration;
    public long totalTime_alt;
    private double minSpeed;
    private double maxSpeed;
    private double minSpeed_alt;
    private double maxSpeed_alt;
    private double maxSpeedAlt2;
    public double peakSpeed_alt;
    public double peakSpeed_alt2;
    public double avgSpeed_alt2;
    public double peakAcceleration_alt2;
    public double totalDecel_alt2;
    public double distance_alt2;
    public long secondaryCount;
    private double minSpeed_alt2;
    public double avgSpeed_alt;
    public double peakAcceleration_alt;
    public double totalDecel_alt;
    public double distance_alt;
    public long totalTime;

    public RunStats(){
        reset(System.currentTimeMillis());
    }

    /**
     * Adds one sample to the primary totals, so every call from accumulateAlt or accumulateAlt2
     * also counts here and both sets grow together.
     */
    private void accumulate(double v, double total_vd, double maxSpeed_sensor, double minSpeed_sensor, double maxSpeed_sensor1, double maxAccel_sensor, long tick){
        this.distance += v;
        this.totalDecel += total_vd;
        this.peakSpeed = Math.max(this.peakSpeed, maxSpeed_sensor);
        this.maxSpeed = Math.max(this.maxSpeed, maxSpeed_sensor1);
        this.minSpeed = Math.min(this.minSpeed, minSpeed_sensor);
        this.totalTime += tick;
        // The guard keeps avgSpeed at its last value while no time has passed, so a zero tick
        // never divides by zero.
        if (this.totalTime > 0) {
            // The average is the summed total_vd over summed ticks, for example 30.0 over 10 ticks
            // gives 3.0.
            this.avgSpeed = (this.totalDecel / this.totalTime);
        }
        this.peakAcceleration = Math.max(this.peakAcceleration, maxAccel_sensor);
    }

    private void resetPrimary(){
        this.peakSpeed = 0;
        this.avgSpeed = 0;
        this.peakAcceleration = 0;
        this.totalDecel = 0;
        this.distance = 0;
        // Double.MIN_VALUE is the smallest positive double, not the most negative one, so a max
        // below zero never replaces it; getMaxSpeed reads this value as empty and returns 0.0.
        this.maxSpeed = Double.MIN_VALUE;
        // MAX_VALUE marks the minimum as empty until a sample arrives; getMinSpeed returns 0.0
        // while it stands.
        this.minSpeed = Double.MAX_VALUE;
        this.totalTime = 0L;

        this.peakSpeed_alt = 0;
        this.avgSpeed_alt = 0;
        this.peakAcceleration_alt = 0;
        this.totalDecel_alt = 0;
        this.distance_alt = 0;
        this.maxSpeed_alt = Double.MIN_VALUE;
        this.minSpeed_alt = Double.MAX_VALUE;
        this.totalTime_alt = 0L;

        this.peakSpeed_alt2 = 0;
        this.avgSpeed_alt2 = 0;
        this.peakAcceleration_alt2 = 0;
        this.totalDecel_alt2 = 0;
        this.distance_alt2 = 0;
        this.maxSpeedAlt2 = Double.MIN_VALUE;
        this.minSpeed_alt2 = Double.MAX_VALUE;
        // secondaryCount is the tick total for the _alt2 set, used as the divisor for
        // avgSpeed_alt2.
        this.secondaryCount = 0L;
    }

    /**
     * Clears every field and sets both start and end time to now, so a fresh run has zero
     * duration.
     */
    public void reset(long now){
        this.startHeading = 0;
        this.endHeading = 0;
        this.startPoint = new LatLng(0, 0);
        this.endPoint = new LatLng(0, 0);
        this.endTime = now;
        this.startTime = now;
        this.startAltitude = 0;
        this.endAltitude = 0;
        resetPrimary();
    }

    /**
     * The end fields are set equal to the start fields, so a run with no later samples spans zero
     * time and distance.
     */
    public void setStart(double startHeading, LatLng startPoint, double startAltitude, long now){
        this.startHeading = startHeading;
        this.endHeading = this.startHeading;
        this.startPoint = startPoint;
        this.endPoint = this.startPoint;
        this.startTime = now;
        this.endTime = startTime;
        this.startAltitude = startAltitude;
        this.endAltitude = startAltitude;
    }

    public void accumulateAlt(double v, double total_vd, double maxSpeed_sensor, double minSpeed_sensor, double maxSpeed_sensor1, double maxAccel_sensor, long tick, long now){
        // Distance only ever grows, because the absolute value of v is added.
        this.distance_alt += Math.abs(v);
        this.totalDecel_alt += total_vd;
        this.peakSpeed_alt = Math.max(this.peakSpeed_alt, maxSpeed_sensor);
        this.maxSpeed_alt = Math.max(this.maxSpeed_alt, maxSpeed_sensor1);
        this.minSpeed_alt = Math.min(this.minSpeed_alt, minSpeed_sensor);
        this.totalTime_alt += tick;
        this.endTime = now;
        if (this.totalTime_alt > 0) {
            this.avgSpeed_alt = (this.totalDecel_alt / this.totalTime_alt);
        }
        this.peakAcceleration_alt = Math.max(this.peakAcceleration_alt, maxAccel_sensor);
        // This passes the running peakAcceleration_alt, not the raw sample, so the primary peak
        // tracks the _alt peak.
        accumulate(Math.abs(v),total_vd,maxSpeed_sensor,minSpeed_sensor,maxSpeed_sensor1,peakAcceleration_alt,tick);
    }

    /**
     * Restores only the primary counters and the end points; the _alt and _alt2 sets keep their
     * current values. totalTime is not stored, so it is taken back from the total and the average.
     */
    public void restoreState(long savedStartTime, long savedEndTime, double savedPeakSpeed, double savedAvgSpeed, double savedPeakAcceleration, double savedMinSpeed, double savedMaxSpeed, double savedTotalDecel, double savedDistance, double startLat, double startLon, double endLat, double endLon) {
        this.startTime = savedStartTime;
        this.endTime = savedEndTime;
        this.peakSpeed = savedPeakSpeed;
        this.avgSpeed = savedAvgSpeed;
        this.peakAcceleration = savedPeakAcceleration;
        // A stored 0.0 is an empty minimum (getMinSpeed), not a minimum of 0.
        this.minSpeed = savedMinSpeed == 0.0 ? Double.MAX_VALUE : savedMinSpeed;
        this.maxSpeed = savedMaxSpeed;
        this.totalDecel = savedTotalDecel;
        this.totalTime = savedAvgSpeed > 0 ? Math.round(savedTotalDecel / savedAvgSpeed) : 0L;
        this.distance = savedDistance;
        this.startPoint = new LatLng(startLat, startLon);
        this.endPoint = new LatLng(endLat, endLon);
    }

    public double getMinSpeed() {
        // Returns 0.0 while no minimum has been recorded, rather than MAX_VALUE.
        return minSpeed == Double.MAX_VALUE ? 0.0 : minSpeed;
    }

    public double getMaxSpeed() {
        return maxSpeed == Double.MIN_VALUE ? 0.0 : maxSpeed;
    }

    public void accumulateAlt2(double v, double total_vd, double maxSpeed_sensor, double minSpeed_sensor, double maxSpeed_sensor1, double maxAccel_sensor, long tick, long now){
        this.distance_alt2 += Math.abs(v);
        this.totalDecel_alt2 += total_vd;
        this.peakSpeed_alt2 = Math.max(this.peakSpeed_alt2, maxSpeed_sensor);
        this.maxSpeedAlt2 = Math.max(this.maxSpeedAlt2, maxSpeed_sensor1);
        this.minSpeed_alt2 = Math.min(this.minSpeed_alt2, minSpeed_sensor);
        this.secondaryCount += tick;
        this.endTime = now;
        if (this.secondaryCount > 0) {
            this.avgSpeed_alt2 = (this.totalDecel_alt2 / this.secondaryCount);
        }
        this.peakAcceleration_alt2 = Math.max(this.peakAcceleration_alt2, maxAccel_sensor);
        // As in accumulateAlt, the running _alt2 peak goes into the primary peak.
        accumulate(Math.abs(v),total_vd,maxSpeed_sensor,minSpeed_sensor,maxSpeed_sensor1,peakAcceleration_alt2,tick);
    }

    public void setEndTime(long now) {
        this.endTime = now;
    }

    /**
     * Sets the shared start and end times and points too, so calling this after restoreState
     * overwrites the times and points it set.
     */
    public void restoreAltState(long savedStartTime, long savedEndTime, double peakSpeed, double avgSpeed, double peakAcceleration, double minSpeed, double maxSpeed, double totalDecel, double distance, double startLat, double startLon, double endLat, double endLon) {
        this.startTime = savedStartTime;
        this.endTime = savedEndTime;
        this.peakSpeed_alt = peakSpeed;
        this.avgSpeed_alt = avgSpeed;
        this.peakAcceleration_alt = peakAcceleration;
        this.minSpeed_alt = minSpeed == 0.0 ? Double.MAX_VALUE : minSpeed;
        this.maxSpeed_alt = maxSpeed;
        this.totalDecel_alt = totalDecel;
        this.totalTime_alt = avgSpeed > 0 ? Math.round(totalDecel / avgSpeed) : 0L;
        this.distance_alt = distance;
        this.startPoint = new LatLng(startLat, startLon);
        this.endPoint = new LatLng(endLat, endLon);
    }

    public void restoreAlt2State(long savedStartTime, long savedEndTime, double peakSpeed, double avgSpeed, double peakAcceleration, double minSpeed, double maxSpeed, double totalDecel, double distance, double startLat, double startLon, double endLat, double endLon) {
        this.startTime = savedStartTime;
        this.endTime = savedEndTime;
        this.peakSpeed_alt2 = peakSpeed;
        this.avgSpeed_alt2 = avgSpeed;
        this.peakAcceleration_alt2 = peakAcceleration;
        this.minSpeed_alt2 = minSpeed == 0.0 ? Double.MAX_VALUE : minSpeed;
        this.maxSpeedAlt2 = maxSpeed;
        this.totalDecel_alt2 = totalDecel;
        this.secondaryCount = avgSpeed > 0 ? Math.round(totalDecel / avgSpeed) : 0L;
        this.distance_alt2 = distance;
        this.startPoint = new LatLng(startLat, startLon);
        this.endPoint = new LatLng(endLat, endLon);
    }

    public double getMaxSpeedAlt() {
        return maxSpeed_alt == Double.MIN_VALUE ? 0.0 : maxSpeed_alt;
    }

    public double getMinSpeedAlt() {
        return minSpeed_alt == Double.MAX_VALUE ? 0.0 : minSpeed_alt;
    }

    public double getMaxSpeedAlt2() {
        return maxSpeedAlt2 == Double.MIN_VALUE ? 0.0 : maxSpeedAlt2;
    }

    public double getMinSpeedAlt2() {
        return minSpeed_alt2 == Double.MAX_VALUE ? 0.0 : minSpeed_alt2;
    }
}
