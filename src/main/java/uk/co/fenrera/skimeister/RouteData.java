package uk.co.fenrera.skimeister;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds polyline points, with one stored index per point, along with running maxima and
 * per-overlay map states for a route.
 */
public class RouteData {

	public static final String TAG = RouteData.class.getSimpleName();

	// Points for polyline
	private List<LatLng> points = new ArrayList<>();

	// Options for polyline layer
	private PolylineOptions polylineOptions = new PolylineOptions();
	
	// Display properties (color etc.)
	private int colour;
	private float width;
	private boolean visible;

	// Index stored for each point
	private List<Integer> pointIndices = new ArrayList<>();

	// Plot properties
	private AppConfig.DistanceMapState pointsState;
	private AppConfig.SpeedMapState speedState;
	private AppConfig.AltitudeMapState altitudeState;
	private float maxSpeed;
	private double maxAltitude;
	
	// Overlay used with the polyline
	private Polyline overlay;

    /**
     * Create a new empty set of points.
     */
    public RouteData() {
		points.clear();
		// Colour is ARGB with full alpha, and the width is in pixels.
		colour = 0xFF2196F3;
		width = 12.0F;
		visible = true;
		maxSpeed = 0;
		maxAltitude = 0;
		// All three map states start as PendingToMap. clear() leaves them unchanged.
		pointsState = AppConfig.DistanceMapState.PendingToMap;
		speedState = AppConfig.SpeedMapState.PendingToMap;
		altitudeState = AppConfig.AltitudeMapState.PendingToMap;	
		pointIndices.clear();
    }

    /**
     * Clear list of points.
     */
    public void clear() {
		points.clear();
		maxSpeed = 0;
		maxAltitude = 0;
		pointIndices.clear();
    }

    /**
     * Add one point to the point list. Track max speed and max altitude.
     * @param point Location
     * @param speed Speed at location
     * @param altitude Altitude
     * @param index Index stored for the point
     */
    public void addPoint(LatLng point, float speed, double altitude, int index) {
		// The maxima only ever grow until clear() resets them to 0.
		points.add(point);
		maxSpeed = Math.max(maxSpeed, speed);
		maxAltitude = Math.max(maxAltitude, altitude);
		pointIndices.add(index);
    }

    /**
     * Set the overlay for this point list.
     * @param overlay Reference to overlay
     */
    public void setOverlay(Polyline overlay) {
		this.overlay = overlay;
    }

    /**
     * Append a list of points to this points list.
     * @param newPoints The list to append
     * @param segmentMaxSpeed Maximum speed in the list
     * @param segmentMaxAltitude Maximum altitude in the list
     * @param indices Index stored for each point
     */
    public void addPoints(List<LatLng> newPoints, float segmentMaxSpeed, double segmentMaxAltitude, List<Integer> indices) {
		// indices must hold at least as many entries as newPoints, or get throws
		// IndexOutOfBoundsException.
		for (int i = 0; i < newPoints.size(); i++) {
			points.add(newPoints.get(i));
			pointIndices.add(indices.get(i));
		}
		// The segment maxima are supplied by the caller and are not recomputed from the points.
		maxSpeed = Math.max(maxSpeed, segmentMaxSpeed);
		maxAltitude = Math.max(maxAltitude, segmentMaxAltitude);
    }

    /**
     * Set the map state of the altitude colouring.
     * @param state Map state
     */
    public void setAltitudeState(AppConfig.AltitudeMapState state) {
    	altitudeState = state;
    }

    /**
     * Set the map state of the points.
     * @param state Map state
     */
    public void setPointsState(AppConfig.DistanceMapState state) {
    	pointsState = state;
    }

    /**
     * Set the map state of the speed colouring.
     * @param state Map state
     */
    public void setSpeedState(AppConfig.SpeedMapState state) {
    	speedState = state;
    }

    /**
     * Retrieve complete point list.
     * @return The point list
     */
    public List<LatLng> getPoints() {
		// Returns the live list, so changes made by the caller affect this route directly.
		return points;
	}

    /**
     * Retrieve point list, without the first point in the list
     * @return Point list without first point
     */
    public List<LatLng> getPointsAfterFirst() {
		// This is a view backed by the list, not a copy. On an empty route it throws
		// IndexOutOfBoundsException.
		return points.subList(1, points.size());
	}

    /**
     * Retrieve index list, without the first entry
     * @return Index list as described
     */
    public List<Integer> getIndicesAfterFirst() {
		// Same backing-view and empty-list behaviour as getPointsAfterFirst. It stays aligned with
		// that list as long as both lists are the same length.
		return pointIndices.subList(1, pointIndices.size());
	}

    /**
     * Retrieve the map state of the points
     * @return Map state
     */
    public AppConfig.DistanceMapState getPointsState() {
		return pointsState;
	}

    /**
     * Retrieve the map state of the speed colouring
     * @return Map state
     */
    public AppConfig.SpeedMapState getSpeedState() {
		return speedState;
	}

    /**
     * Retrieve the map state of the altitude colouring
     * @return Map state
     */
    public AppConfig.AltitudeMapState getAltitudeState() {
		return altitudeState;
	}

    /**
     * Retrieve overlay holding this point list
     * @return Reference to overlay
     */
    public Polyline getOverlay() {
		return overlay;
	}

    /**
     * Apply width, colour and visibility to the polyline options.
     * @return Polyline options
     */
    public PolylineOptions buildOptions() {
		// Applies the settings to the same stored options object and returns it, so every call
		// returns that one instance.
		return polylineOptions.width(width).color(colour).visible(visible);
	}

    /**
     * Retrieve maximum speed for the contained points
     * @return Max speed
     */
    public float getMaxSpeed() {
		return maxSpeed;
	}

    /**
     * Retrieve maximum altitude for the contained points
     * @return Max altitude
     */
    public double getMaxAltitude() {
		return maxAltitude;
	}	
}
