/*
 * Tracks one trip's start and end and derives distance, vertical, average and peak speed and slope
 * from them. setStart fixes the start, setEndState moves the end, and update recomputes the
 * figures from both. A backup set serves a tentative end: saveBackup stores that end,
 * updateSnapshot fills backup figures against it, and restoreSnapshot copies them over the live
 * fields unless setEndState or a reset cleared the backup flag first. Only live fields are
 * parcelled and copied, so the backup set is lost in both.
 */
package uk.co.fenrera.skimeister;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class TripState implements Parcelable {

    public static final String TAG = TripState.class.getSimpleName();

    public static final Parcelable.Creator<TripState> CREATOR = new Parcelable.Creator<TripState>() {

        public TripState create(Parcel parcel) {
            return new TripState(parcel);
        }

        public TripState[] createArray(int i) {
            return new TripState[i];
        }

        @Override
        public TripState createFromParcel(Parcel parcel) {
            return create(parcel);
        }

        @Override
        public TripState[] newArray(int i) {
            return createArray(i);
        }
    };
    /**
     * The backup fields mirror the live ones and are read back only by restoreSnapshot.
     */
    private double backupPeakSpeed;
    private double backupSlope;
    private double backupSpeed;
    private double backupDistance;
    private double backupVertical;
    /**
     * Set by saveBackup and cleared by setEndState, reset and resetTrackingState; restoreSnapshot
     * does nothing while it is false.
     */
    private boolean hasBackup;
    private double backupEndAltitude;
    private LatLng backupEndPoint;
    private long backupEndTime;
    private double backupEndDistance;
    private double backupPeakSpeedRecorded;
    private double backupMaxSlope;
    private long backupElapsed;

    double startAltitude;
    double endAltitude;
    LatLng startPoint;
    LatLng endPoint;
    long startTime;
    long endTime;
    double startDistance;
    double endDistance;
    /**
     * Whole seconds from startTime as of the last update.
     */
    long elapsedSeconds;
    double peakSpeed;
    double speed;
    double slope;
    double distance;
    public double vertical;
    /**
     * resetTrackingState does not clear peakSpeedRecorded or maxSlope, so they keep the highest
     * values across snapshot restarts until reset.
     */
    double peakSpeedRecorded;
    double maxSlope;
    int tripCount;

    public TripState(){}

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to either must be
     * mirrored in the other.
     */
    protected TripState(Parcel parcel) {
        this.startAltitude = parcel.readDouble();
        this.endAltitude = parcel.readDouble();
        this.startPoint = parcel.readParcelable(LatLng.class.getClassLoader());
        this.endPoint = parcel.readParcelable(LatLng.class.getClassLoader());
        this.startTime = parcel.readLong();
        this.endTime = parcel.readLong();
        this.startDistance = parcel.readDouble();
        this.endDistance = parcel.readDouble();
        this.elapsedSeconds = parcel.readLong();
        this.peakSpeed = parcel.readDouble();
        this.speed = parcel.readDouble();
        this.slope = parcel.readDouble();
        this.distance = parcel.readDouble();
        this.vertical = parcel.readDouble();
        this.peakSpeedRecorded = parcel.readDouble();
        this.maxSlope = parcel.readDouble();
        this.tripCount = parcel.readInt();
    }

    /**
     * Zeroes the running figures and seeds the backup figures with the same zeros, so
     * updateSnapshot starts its maxima from 0; elapsedSeconds, peakSpeedRecorded and maxSlope are
     * left alone.
     */
    private void resetTrackingState() {
        this.peakSpeed = 0.0;
        this.speed = 0.0;
        this.slope = 0.0;
        this.distance = 0.0;
        this.vertical = 0.0;
        this.backupPeakSpeed = this.peakSpeed;
        this.backupSpeed = this.speed;
        this.backupSlope = this.slope;
        this.backupDistance = this.distance;
        this.backupVertical = this.vertical;
        this.hasBackup = false;
    }

    public void reset(){
        this.tripCount = 0;
        this.startAltitude = 0.0;
        this.endAltitude = 0.0;
        this.startPoint = new LatLng(0.0, 0.0);
        this.endPoint = new LatLng(0.0, 0.0);
        this.startTime = 0L;
        this.endTime = 0L;
        this.startDistance = 0.0;
        this.endDistance = 0.0;
        this.peakSpeedRecorded = 0.0;
        this.maxSlope = 0.0;
        this.backupEndAltitude = this.endAltitude;
        this.backupEndPoint = this.endPoint;
        this.backupEndTime = this.endTime;
        this.backupEndDistance = this.endDistance;
        this.backupPeakSpeedRecorded = this.peakSpeedRecorded;
        this.backupMaxSlope = this.maxSlope;
        this.hasBackup = false;
        resetTrackingState();
    }

    /**
     * Start and end coincide, so the next update sees no vertical and measures distance from this
     * startDistance; the running figures are not reset here.
     */
    public void setStart(double altitude, LatLng point, double distance, long timeMs) {
        this.startAltitude = altitude;
        this.endAltitude = this.startAltitude;
        this.startPoint = point;
        this.endPoint = this.startPoint;
        this.startTime = timeMs;
        this.endTime = this.startTime;
        this.startDistance = distance;
        this.endDistance = this.startDistance;
    }

    public void update(double distance, double speed, long timeMs) {
        // speed is the average: distance travelled per whole second.
        this.distance = distance - this.startDistance;
        // The absolute difference makes a 120 m climb and a 120 m descent both give 120;
        // endAltitude changes only through setEndState, reset or restoreSnapshot.
        this.vertical = Math.abs(this.startAltitude - this.endAltitude);
        // peakSpeed takes the raw speed argument, not the computed average.
        this.peakSpeed = Math.max(this.peakSpeed, speed);
        // Integer division drops part seconds: 2999 ms gives 2. Below one second the speed keeps
        // its previous value. For example, distance 250 with startDistance 50 over 4 s gives 200
        // and a speed of 50.
        this.elapsedSeconds = (timeMs - this.startTime) / 1000;
        if (this.elapsedSeconds > 0) {
            this.speed = this.distance / this.elapsedSeconds;
        }
        // Utils.slopeAngleBetween gets the vertical with both points; only the size of the result
        // is kept.
        this.slope = Math.abs(Utils.slopeAngleBetween(this.startPoint, this.endPoint, this.vertical));
        this.peakSpeedRecorded = Math.max(this.peakSpeedRecorded, this.peakSpeed);
        this.maxSlope = Math.max(this.maxSlope, this.slope);
    }

    /**
     * Moves the start but keeps the end, then zeroes the running figures and drops any saved
     * backup.
     */
    public void setSnapshotStart(double altitude, LatLng point, double distance, long timeMs) {
        this.startAltitude = altitude;
        this.startPoint = point;
        this.startTime = timeMs;
        this.startDistance = distance;
        resetTrackingState();
    }

    /**
     * Same sums as update but against the backup end; the peaks and max slope take the highest of
     * the backup, live and new values.
     */
    public void updateSnapshot(double distance, double speed, long timeMs) {
        this.backupDistance = distance - this.startDistance;
        // backupEndAltitude and backupEndPoint hold whatever saveBackup or reset stored last.
        this.backupVertical = Math.abs(this.startAltitude - this.backupEndAltitude);
        this.backupPeakSpeed = Math.max(Math.max(this.backupPeakSpeed, this.peakSpeed), speed);
        this.backupElapsed = (timeMs - this.startTime) / 1000;
        if (this.backupElapsed > 0) {
            this.backupSpeed = this.backupDistance / this.backupElapsed;
        }
        this.backupSlope = Math.abs(Utils.slopeAngleBetween(this.startPoint, this.backupEndPoint, this.backupVertical));
        this.backupPeakSpeedRecorded = Math.max(Math.max(this.backupPeakSpeedRecorded, this.peakSpeedRecorded), this.backupPeakSpeed);
        this.backupMaxSlope = Math.max(Math.max(this.backupMaxSlope, this.maxSlope), this.backupSlope);
    }

    public double getStartAltitude() {
        return startAltitude;
    }

    public double getEndAltitude() {
        return endAltitude;
    }

    /**
     * Clears hasBackup, so restoreSnapshot is ignored until saveBackup runs again.
     */
    public void setEndState(double altitude, LatLng point, double distance, long timeMs) {
        this.endAltitude = altitude;
        this.endPoint = point;
        this.endTime = timeMs;
        this.endDistance = distance;
        this.hasBackup = false;
    }

    /**
     * Replaces the end and the figures with the backup set; the start and tripCount are left as
     * they are.
     */
    public void restoreSnapshot() {
        if (hasBackup) {
            this.endAltitude = this.backupEndAltitude;
            this.endPoint = this.backupEndPoint;
            this.endTime = this.backupEndTime;
            this.endDistance = this.backupEndDistance;
            this.elapsedSeconds = this.backupElapsed;
            this.peakSpeed = this.backupPeakSpeed;
            this.speed = this.backupSpeed;
            this.slope = this.backupSlope;
            this.distance = this.backupDistance;
            this.vertical = this.backupVertical;
            this.peakSpeedRecorded = this.backupPeakSpeedRecorded;
            this.maxSlope = this.backupMaxSlope;
        }
    }

    /**
     * Stores only the end; the matching figures come from updateSnapshot.
     */
    public void saveBackup(double altitude, LatLng point, double distance, long timeMs) {
        this.backupEndAltitude = altitude;
        this.backupEndPoint = point;
        this.backupEndTime = timeMs;
        this.backupEndDistance = distance;
        hasBackup = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void incrementCount() {
        this.tripCount++;
    }

    public int getTripCount() {
        return tripCount;
    }

    /**
     * Only live fields are copied, so the copy's backup fields keep their defaults and hasBackup
     * is false; both LatLng points are shared by reference.
     */
    public TripState copy() {
        TripState copy = new TripState();
        copy.startAltitude = this.startAltitude;
        copy.endAltitude = this.endAltitude;
        copy.startPoint = this.startPoint;
        copy.endPoint = this.endPoint;
        copy.startTime = this.startTime;
        copy.endTime = this.endTime;
        copy.startDistance = this.startDistance;
        copy.endDistance = this.endDistance;
        copy.elapsedSeconds = this.elapsedSeconds;
        copy.peakSpeed = this.peakSpeed;
        copy.speed = this.speed;
        copy.slope = this.slope;
        copy.distance = this.distance;
        copy.vertical = this.vertical;
        copy.peakSpeedRecorded = this.peakSpeedRecorded;
        copy.maxSlope = this.maxSlope;
        copy.tripCount = this.tripCount;
        return copy;
    }

    /**
     * Writing order must match the parcel constructor; the flags are passed on to the LatLng
     * writes.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeDouble(this.startAltitude);
        parcel.writeDouble(this.endAltitude);
        parcel.writeParcelable(this.startPoint, i);
        parcel.writeParcelable(this.endPoint, i);
        parcel.writeLong(this.startTime);
        parcel.writeLong(this.endTime);
        parcel.writeDouble(this.startDistance);
        parcel.writeDouble(this.endDistance);
        parcel.writeLong(this.elapsedSeconds);
        parcel.writeDouble(this.peakSpeed);
        parcel.writeDouble(this.speed);
        parcel.writeDouble(this.slope);
        parcel.writeDouble(this.distance);
        parcel.writeDouble(this.vertical);
        parcel.writeDouble(this.peakSpeedRecorded);
        parcel.writeDouble(this.maxSlope);
        parcel.writeInt(this.tripCount);
    }
}
