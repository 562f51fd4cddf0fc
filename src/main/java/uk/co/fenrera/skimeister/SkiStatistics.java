/*
 * Keeps running figures for one ski track and carries them across Android Parcels. The figures are
 * total distance, top and average speed, altitude range, and top and latest slope. The constructor
 * calls reset to set the starting values. Each call to update then folds one location fix into
 * them. writeToParcel and the Parcel constructor must handle the seven doubles in the same order.
 */
package uk.co.fenrera.skimeister;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

public class SkiStatistics implements Parcelable {
	public static final String TAG = SkiStatistics.class.getSimpleName();
	/**
	 * Sum of every deltaDistance passed to update since the last reset, in whatever unit the
	 * caller uses.
	 */
	double distance;
	double maxSpeed;
	double avgSpeed;
	/**
	 * Starts at 10000 (set in reset), so the first altitude below that replaces it at once.
	 */
	double minAltitude;
	/**
	 * Starts at 0, so altitudes at or below zero never raise it. For example, fixes at 1200 and
	 * 1500 give a range of 1200 to 1500.
	 */
	double maxAltitude;
	double maxSlope;
	/**
	 * Latest slope given to update; maxSlope keeps the largest one seen.
	 */
	double slope;

	public SkiStatistics() {
		reset();
	}

	/**
	 * Reads the doubles in exactly the order writeToParcel writes them; changing the order on one
	 * side only would put values into the wrong fields.
	 */
	protected SkiStatistics(Parcel in) {
		distance = in.readDouble();
		maxSpeed = in.readDouble();
		avgSpeed = in.readDouble();
		minAltitude = in.readDouble();
		maxAltitude = in.readDouble();
		maxSlope = in.readDouble();
		slope = in.readDouble();
	}

	private void updateMaxSpeed(double speed) {
		maxSpeed = Math.max(maxSpeed, speed);
	}

	/**
	 * Elapsed time is now - startTime + pausedDuration, in ms. For example, 600000 -
	 * 100000 + 0 gives 500 s, and 1000 m over that is 2 m/s. A time of zero or less keeps the old
	 * average.
	 */
	private void updateAvgSpeed(double distance, long pausedDuration, long startTime, long now) {
		double timeInSeconds = (now - startTime + pausedDuration) / 1000D;
		if (timeInSeconds > 0) {
			avgSpeed = distance / timeInSeconds;
		}
	}

	private void updateMaxSlope(double slope) {
		maxSlope = Math.max(maxSlope, slope);
	}

	private void updateAltitudeRange(double altitude) {
		minAltitude = Math.min(minAltitude, altitude);
		maxAltitude = Math.max(maxAltitude, altitude);
	}

	public void reset() {
		distance = 0;
		maxSpeed = 0;
		avgSpeed = 0;
		minAltitude = 10000;
		maxAltitude = 0;
		maxSlope = 0;
		slope = 0;
	}

	public void update(Location location, double deltaDistance, double slope, long pausedDuration, long startTime, long now) {
		// Distance is added first so that updateAvgSpeed divides the new total, not the previous
		// one.
		distance += deltaDistance;
		// Location.getSpeed is in metres per second, which is the same unit updateAvgSpeed
		// produces.
		updateMaxSpeed(location.getSpeed());
		updateAvgSpeed(distance, pausedDuration, startTime, now);
		updateAltitudeRange(location.getAltitude());
		updateMaxSlope(slope);
		this.slope = slope;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(distance);
		dest.writeDouble(maxSpeed);
		dest.writeDouble(avgSpeed);
		dest.writeDouble(minAltitude);
		dest.writeDouble(maxAltitude);
		dest.writeDouble(maxSlope);
		dest.writeDouble(slope);
	}

	/**
	 * Android uses this CREATOR to rebuild objects; createFromParcel goes through parseParcel into
	 * the Parcel constructor.
	 */
	public static final Parcelable.Creator<SkiStatistics> CREATOR = new Parcelable.Creator<SkiStatistics>() {
		public SkiStatistics parseParcel(Parcel in) {
			return new SkiStatistics(in);
		}

		@Override
		public SkiStatistics createFromParcel(Parcel source) {
			return parseParcel(source);
		}

		@Override
		public SkiStatistics[] newArray(int size) {
			return createArray(size);
		}

		public SkiStatistics[] createArray(int size) {
			return new SkiStatistics[size];
		}
	};

}
