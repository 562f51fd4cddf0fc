package uk.co.fenrera.skimeister;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * Holds the state of one trip segment, with an unparcelled backup of end values that
 * restoreSnapshot can copy back.
 */
public class TripState implements Parcelable {

    public static final String TAG = TripState.class.getSimpleName();

    /**
     * createFromParcel and newArray pass straight through to create and createArray.
     */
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
    private double backupPeakSpeed;
    private double backupDistance;
    private double backupSpeed;
    private double backupElapsedAlt;
    private double backupPathLength;
    private boolean hasBackup;
    private double backupEndHeading;
    private LatLng backupEndPoint;
    private long backupEndTime;
    private double backupEndAltitude;
    private double backupPeakSpeedAlt;
    private double backupPeakDistance;
    private long backupElapsed;

    double startHeading;
    double endHeading;
    LatLng startPoint;
    LatLng endPoint;
    long startTime;
    long endTime;
    double startAltitude;
    double endAltitude;
    long elapsedSeconds;
    double peakSpeed;
    double speed;
    double distance;
    double altitudeChange;
    public double pathLength;
    double peakSpeedRecorded;
    double peakDistance;
    int pointCount;

    public TripState(){}

    /**
     * Fields must be read in the same order writeToParcel writes them; the backup fields are not
     * parcelled and stay at their defaults.
     */
    protected TripState(Parcel parcel) {
        this.startHeading = parcel.readDouble();
        this.endHeading = parcel.readDouble();
        this.startPoint = parcel.readParcelable(LatLng.class.getClassLoader());
        this.endPoint = parcel.readParcelable(LatLng.class.getClassLoader());
        this.startTime = parcel.readLong();
        this.endTime = parcel.readLong();
        this.startAltitude = parcel.readDouble();
        this.endAltitude = parcel.readDouble();
        this.elapsedSeconds = parcel.readLong();
        this.peakSpeed = parcel.readDouble();
        this.speed = parcel.readDouble();
        this.distance = parcel.readDouble();
        this.altitudeChange = parcel.readDouble();
        this.pathLength = parcel.readDouble();
        this.peakSpeedRecorded = parcel.readDouble();
        this.peakDistance = parcel.readDouble();
        this.pointCount = parcel.readInt();
    }

    /**
     * Clears the live totals and copies the zeros into the backup totals, so a later restore
     * cannot bring back old values.
     */
    private void resetTrackingState() {
        this.peakSpeed = 0.0;
        this.speed = 0.0;
        this.distance = 0.0;
        this.altitudeChange = 0.0;
        this.pathLength = 0.0;
        this.backupPeakSpeed = this.peakSpeed;
        this.backupSpeed = this.speed;
        this.backupDistance = this.distance;
        this.backupElapsedAlt = this.altitudeChange;
        this.backupPathLength = this.pathLength;
        this.hasBackup = false;
    }

    public void reset(){
        this.pointCount = 0;
        this.startHeading = 0.0;
        this.endHeading = 0.0;
        this.startPoint = new LatLng(0.0, 0.0);
        this.endPoint = new LatLng(0.0, 0.0);
        this.startTime = 0L;
        this.endTime = 0L;
        this.startAltitude = 0.0;
        this.endAltitude = 0.0;
        this.peakSpeedRecorded = 0.0;
        this.peakDistance = 0.0;
        this.backupEndHeading = this.endHeading;
        this.backupEndPoint = this.endPoint;
        this.backupEndTime = this.endTime;
        this.backupEndAltitude = this.endAltitude;
        this.backupPeakSpeedAlt = this.peakSpeedRecorded;
        this.backupPeakDistance = this.peakDistance;
        this.hasBackup = false;
        resetTrackingState();
    }

    public void setStart(double heading, LatLng point, double altitude, long timeMs) {
        this.startHeading = heading;
        this.endHeading = this.startHeading;
        this.startPoint = point;
        this.endPoint = this.startPoint;
        this.startTime = timeMs;
        this.endTime = this.startTime;
        this.startAltitude = altitude;
        this.endAltitude = this.startAltitude;
    }

    public void update(double altitude, double speed, long timeMs) {
        // speed is this altitude change per whole second, not a ground speed.
        this.altitudeChange = altitude - this.startAltitude;
        this.pathLength = Math.abs(this.startHeading - this.endHeading);
        this.peakSpeed = Math.max(this.peakSpeed, speed);
        // Integer division to whole seconds: 1999 ms gives 1 s, so speed is left unchanged for the
        // first second.
        this.elapsedSeconds = (timeMs - this.startTime) / 1000;
        if (this.elapsedSeconds > 0) {
            this.speed = this.altitudeChange / this.elapsedSeconds;
        }
        this.distance = Math.abs(Utils.bearingBetween(this.startPoint, this.endPoint, this.pathLength));
        // These maxima are never reset by resetTrackingState, so they last across snapshots until
        // reset().
        this.peakSpeedRecorded = Math.max(this.peakSpeedRecorded, this.peakSpeed);
        this.peakDistance = Math.max(this.peakDistance, this.distance);
    }

    /**
     * Moves only the start; the end fields and the peak maxima are kept.
     */
    public void setSnapshotStart(double heading, LatLng point, double altitude, long timeMs) {
        this.startHeading = heading;
        this.startPoint = point;
        this.startTime = timeMs;
        this.startAltitude = altitude;
        resetTrackingState();
    }

    /**
     * Computes the backup totals from the backup end values, keeping the greater of the backup and
     * live peaks.
     */
    public void updateSnapshot(double altitude, double speed, long timeMs) {
        this.backupElapsedAlt = altitude - this.startAltitude;
        this.backupPathLength = Math.abs(this.startHeading - this.backupEndHeading);
        this.backupPeakSpeed = Math.max(Math.max(this.backupPeakSpeed, this.peakSpeed), speed);
        this.backupElapsed = (timeMs - this.startTime) / 1000;
        if (this.backupElapsed > 0) {
            this.backupSpeed = this.backupElapsedAlt / this.backupElapsed;
        }
        this.backupDistance = Math.abs(Utils.bearingBetween(this.startPoint, this.backupEndPoint, this.backupPathLength));
        this.backupPeakSpeedAlt = Math.max(Math.max(this.backupPeakSpeedAlt, this.peakSpeedRecorded), this.backupPeakSpeed);
        this.backupPeakDistance = Math.max(Math.max(this.backupPeakDistance, this.peakDistance), this.backupDistance);
    }

    public double getStartHeading() {
        return startHeading;
    }

    public double getEndHeading() {
        return endHeading;
    }

    public void setEndState(double heading, LatLng point, double altitude, long timeMs) {
        this.endHeading = heading;
        this.endPoint = point;
        this.endTime = timeMs;
        this.endAltitude = altitude;
        // A new end state drops any pending backup, so restoreSnapshot then does nothing.
        this.hasBackup = false;
    }

    /**
     * Copies the backup back only when saveBackup has run since the last reset or setEndState.
     */
    public void restoreSnapshot() {
        if (hasBackup) {
            this.endHeading = this.backupEndHeading;
            this.endPoint = this.backupEndPoint;
            this.endTime = this.backupEndTime;
            this.endAltitude = this.backupEndAltitude;
            this.elapsedSeconds = this.backupElapsed;
            this.peakSpeed = this.backupPeakSpeed;
            this.speed = this.backupSpeed;
            this.distance = this.backupDistance;
            this.altitudeChange = this.backupElapsedAlt;
            this.pathLength = this.backupPathLength;
            this.peakSpeedRecorded = this.backupPeakSpeedAlt;
            this.peakDistance = this.backupPeakDistance;
        }
    }

    public void saveBackup(double heading, LatLng point, double altitude, long timeMs) {
        this.backupEndHeading = heading;
        this.backupEndPoint = point;
        this.backupEndTime = timeMs;
        this.backupEndAltitude = altitude;
        hasBackup = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void incrementCount() {
        this.pointCount++;
    }

    public int getPointCount() {
        return pointCount;
    }

    /**
     * The copy shares the same LatLng objects and leaves out all backup fields.
     */
    public TripState copy() {
        TripState copy = new TripState();
        copy.startHeading = this.startHeading;
        copy.endHeading = this.endHeading;
        copy.startPoint = this.startPoint;
        copy.endPoint = this.endPoint;
        copy.startTime = this.startTime;
        copy.endTime = this.endTime;
        copy.startAltitude = this.startAltitude;
        copy.endAltitude = this.endAltitude;
        copy.elapsedSeconds = this.elapsedSeconds;
        copy.peakSpeed = this.peakSpeed;
        copy.speed = this.speed;
        copy.distance = this.distance;
        copy.altitudeChange = this.altitudeChange;
        copy.pathLength = this.pathLength;
        copy.peakSpeedRecorded = this.peakSpeedRecorded;
        copy.peakDistance = this.peakDistance;
        copy.pointCount = this.pointCount;
        return copy;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeDouble(this.startHeading);
        parcel.writeDouble(this.endHeading);
        parcel.writeParcelable(this.startPoint, i);
        parcel.writeParcelable(this.endPoint, i);
        parcel.writeLong(this.startTime);
        parcel.writeLong(this.endTime);
        parcel.writeDouble(this.startAltitude);
        parcel.writeDouble(this.endAltitude);
        parcel.writeLong(this.elapsedSeconds);
        parcel.writeDouble(this.peakSpeed);
        parcel.writeDouble(this.speed);
        parcel.writeDouble(this.distance);
        parcel.writeDouble(this.altitudeChange);
        parcel.writeDouble(this.pathLength);
        parcel.writeDouble(this.peakSpeedRecorded);
        parcel.writeDouble(this.peakDistance);
        parcel.writeInt(this.pointCount);
    }
}
