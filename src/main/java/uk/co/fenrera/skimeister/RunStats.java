package uk.co.fenrera.skimeister;

import com.google.android.gms.maps.model.LatLng;

/**
 * Holds one run's totals kept as three sets of counters: a shared primary set plus the run and
 * lift sets, each fed by its own accumulate method.
 */
public class RunStats {

    public static final String TAG = RunStats.class.getSimpleName();

    public double startAltitude;
    public double endAltitude;
    public LatLng startPoint;
    public LatLng endPoint;
    public long startTime;
    public long endTime;
    public double startDistance;
    public double endDistance;
    public double peakSpeed;
    public double avgSpeed;
    public double vertical;
    public double distance;
    public double maxSlope;
    public long runTotalTime;
    private double minAltitude;
    private double maxAltitude;
    private double runMinAltitude;
    private double runMaxAltitude;
    private double liftMaxAltitude;
    public double runPeakSpeed;
    public double liftPeakSpeed;
    public double liftAvgSpeed;
    public double liftMaxSlope;
    public double liftDistance;
    public double liftVertical;
    public long liftTotalTime;
    private double liftMinAltitude;
    public double runAvgSpeed;
    public double runMaxSlope;
    public double runDistance;
    public double runVertical;
    public long totalTime;

    public RunStats(){
        reset(System.currentTimeMillis());
    }

    /**
     * Adds one sample to the primary totals, so every call from accumulateRun or accumulateLift
     * also counts here and both sets grow together.
     */
    private void accumulate(double tripVertical, double tripDistance, double tripPeakSpeed, double tripMinAltitude, double tripMaxAltitude, double tripMaxSlope, long tick){
        this.vertical += tripVertical;
        this.distance += tripDistance;
        this.peakSpeed = Math.max(this.peakSpeed, tripPeakSpeed);
        this.maxAltitude = Math.max(this.maxAltitude, tripMaxAltitude);
        this.minAltitude = Math.min(this.minAltitude, tripMinAltitude);
        this.totalTime += tick;
        // The guard keeps avgSpeed at its last value while no time has passed, so a zero tick
        // never divides by zero.
        if (this.totalTime > 0) {
            // The average is the summed tripDistance over summed ticks, for example 30.0 over 10
            // ticks gives 3.0.
            this.avgSpeed = (this.distance / this.totalTime);
        }
        this.maxSlope = Math.max(this.maxSlope, tripMaxSlope);
    }

    private void resetTotals(){
        this.peakSpeed = 0;
        this.avgSpeed = 0;
        this.maxSlope = 0;
        this.distance = 0;
        this.vertical = 0;
        // Double.MIN_VALUE is the smallest positive double, not the most negative one, so a max
        // below zero never replaces it; getMaxAltitude reads this value as empty and returns 0.0.
        this.maxAltitude = Double.MIN_VALUE;
        // MAX_VALUE marks the minimum as empty until a sample arrives; getMinAltitude returns 0.0
        // while it stands.
        this.minAltitude = Double.MAX_VALUE;
        this.totalTime = 0L;

        this.runPeakSpeed = 0;
        this.runAvgSpeed = 0;
        this.runMaxSlope = 0;
        this.runDistance = 0;
        this.runVertical = 0;
        this.runMaxAltitude = Double.MIN_VALUE;
        this.runMinAltitude = Double.MAX_VALUE;
        this.runTotalTime = 0L;

        this.liftPeakSpeed = 0;
        this.liftAvgSpeed = 0;
        this.liftMaxSlope = 0;
        this.liftDistance = 0;
        this.liftVertical = 0;
        this.liftMaxAltitude = Double.MIN_VALUE;
        this.liftMinAltitude = Double.MAX_VALUE;
        // liftTotalTime is the tick total for the lift set, used as the divisor for
        // liftAvgSpeed.
        this.liftTotalTime = 0L;
    }

    /**
     * Clears every field and sets both start and end time to now, so a fresh run has zero
     * duration.
     */
    public void reset(long now){
        this.startAltitude = 0;
        this.endAltitude = 0;
        this.startPoint = new LatLng(0, 0);
        this.endPoint = new LatLng(0, 0);
        this.endTime = now;
        this.startTime = now;
        this.startDistance = 0;
        this.endDistance = 0;
        resetTotals();
    }

    /**
     * The end fields are set equal to the start fields, so a run with no later samples spans zero
     * time and distance.
     */
    public void setStart(double startAltitude, LatLng startPoint, double startDistance, long now){
        this.startAltitude = startAltitude;
        this.endAltitude = this.startAltitude;
        this.startPoint = startPoint;
        this.endPoint = this.startPoint;
        this.startTime = now;
        this.endTime = startTime;
        this.startDistance = startDistance;
        this.endDistance = startDistance;
    }

    public void accumulateRun(double tripVertical, double tripDistance, double tripPeakSpeed, double tripMinAltitude, double tripMaxAltitude, double tripMaxSlope, long tick, long now){
        // The vertical only ever grows, because the absolute value of tripVertical is added.
        this.runVertical += Math.abs(tripVertical);
        this.runDistance += tripDistance;
        this.runPeakSpeed = Math.max(this.runPeakSpeed, tripPeakSpeed);
        this.runMaxAltitude = Math.max(this.runMaxAltitude, tripMaxAltitude);
        this.runMinAltitude = Math.min(this.runMinAltitude, tripMinAltitude);
        this.runTotalTime += tick;
        this.endTime = now;
        if (this.runTotalTime > 0) {
            this.runAvgSpeed = (this.runDistance / this.runTotalTime);
        }
        this.runMaxSlope = Math.max(this.runMaxSlope, tripMaxSlope);
        // This passes the running runMaxSlope, not the raw sample, so the primary peak
        // tracks the run peak.
        accumulate(Math.abs(tripVertical),tripDistance,tripPeakSpeed,tripMinAltitude,tripMaxAltitude,runMaxSlope,tick);
    }

    /**
     * Restores only the primary counters and the end points; the run and lift sets keep their
     * current values. totalTime is not stored, so it is taken back from the total and the average.
     */
    public void restoreState(long savedStartTime, long savedEndTime, double savedPeakSpeed, double savedAvgSpeed, double savedMaxSlope, double savedMinAltitude, double savedMaxAltitude, double savedDistance, double savedVertical, double startLat, double startLon, double endLat, double endLon) {
        this.startTime = savedStartTime;
        this.endTime = savedEndTime;
        this.peakSpeed = savedPeakSpeed;
        this.avgSpeed = savedAvgSpeed;
        this.maxSlope = savedMaxSlope;
        // A stored 0.0 is an empty minimum (getMinAltitude), not a minimum of 0.
        this.minAltitude = savedMinAltitude == 0.0 ? Double.MAX_VALUE : savedMinAltitude;
        this.maxAltitude = savedMaxAltitude;
        this.distance = savedDistance;
        this.totalTime = savedAvgSpeed > 0 ? Math.round(savedDistance / savedAvgSpeed) : 0L;
        this.vertical = savedVertical;
        this.startPoint = new LatLng(startLat, startLon);
        this.endPoint = new LatLng(endLat, endLon);
    }

    public double getMinAltitude() {
        // Returns 0.0 while no minimum has been recorded, rather than MAX_VALUE.
        return minAltitude == Double.MAX_VALUE ? 0.0 : minAltitude;
    }

    public double getMaxAltitude() {
        return maxAltitude == Double.MIN_VALUE ? 0.0 : maxAltitude;
    }

    public void accumulateLift(double tripVertical, double tripDistance, double tripPeakSpeed, double tripMinAltitude, double tripMaxAltitude, double tripMaxSlope, long tick, long now){
        this.liftVertical += Math.abs(tripVertical);
        this.liftDistance += tripDistance;
        this.liftPeakSpeed = Math.max(this.liftPeakSpeed, tripPeakSpeed);
        this.liftMaxAltitude = Math.max(this.liftMaxAltitude, tripMaxAltitude);
        this.liftMinAltitude = Math.min(this.liftMinAltitude, tripMinAltitude);
        this.liftTotalTime += tick;
        this.endTime = now;
        if (this.liftTotalTime > 0) {
            this.liftAvgSpeed = (this.liftDistance / this.liftTotalTime);
        }
        this.liftMaxSlope = Math.max(this.liftMaxSlope, tripMaxSlope);
        // As in accumulateRun, the running lift peak goes into the primary peak.
        accumulate(Math.abs(tripVertical),tripDistance,tripPeakSpeed,tripMinAltitude,tripMaxAltitude,liftMaxSlope,tick);
    }

    public void setEndTime(long now) {
        this.endTime = now;
    }

    /**
     * Sets the shared start and end times and points too, so calling this after restoreState
     * overwrites the times and points it set.
     */
    public void restoreRunState(long savedStartTime, long savedEndTime, double peakSpeed, double avgSpeed, double maxSlope, double minAltitude, double maxAltitude, double distance, double vertical, double startLat, double startLon, double endLat, double endLon) {
        this.startTime = savedStartTime;
        this.endTime = savedEndTime;
        this.runPeakSpeed = peakSpeed;
        this.runAvgSpeed = avgSpeed;
        this.runMaxSlope = maxSlope;
        this.runMinAltitude = minAltitude == 0.0 ? Double.MAX_VALUE : minAltitude;
        this.runMaxAltitude = maxAltitude;
        this.runDistance = distance;
        this.runTotalTime = avgSpeed > 0 ? Math.round(distance / avgSpeed) : 0L;
        this.runVertical = vertical;
        this.startPoint = new LatLng(startLat, startLon);
        this.endPoint = new LatLng(endLat, endLon);
    }

    public void restoreLiftState(long savedStartTime, long savedEndTime, double peakSpeed, double avgSpeed, double maxSlope, double minAltitude, double maxAltitude, double distance, double vertical, double startLat, double startLon, double endLat, double endLon) {
        this.startTime = savedStartTime;
        this.endTime = savedEndTime;
        this.liftPeakSpeed = peakSpeed;
        this.liftAvgSpeed = avgSpeed;
        this.liftMaxSlope = maxSlope;
        this.liftMinAltitude = minAltitude == 0.0 ? Double.MAX_VALUE : minAltitude;
        this.liftMaxAltitude = maxAltitude;
        this.liftDistance = distance;
        this.liftTotalTime = avgSpeed > 0 ? Math.round(distance / avgSpeed) : 0L;
        this.liftVertical = vertical;
        this.startPoint = new LatLng(startLat, startLon);
        this.endPoint = new LatLng(endLat, endLon);
    }

    public double getRunMaxAltitude() {
        return runMaxAltitude == Double.MIN_VALUE ? 0.0 : runMaxAltitude;
    }

    public double getRunMinAltitude() {
        return runMinAltitude == Double.MAX_VALUE ? 0.0 : runMinAltitude;
    }

    public double getLiftMaxAltitude() {
        return liftMaxAltitude == Double.MIN_VALUE ? 0.0 : liftMaxAltitude;
    }

    public double getLiftMinAltitude() {
        return liftMinAltitude == Double.MAX_VALUE ? 0.0 : liftMinAltitude;
    }
}
