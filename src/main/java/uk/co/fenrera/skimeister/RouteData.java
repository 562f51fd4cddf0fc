package uk.co.fenrera.skimeister;

import com.google.android.gms.maps.model.LatLng;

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
	private com.google.android.gms.maps.model.PolylineOptions polylineOptions = new com.google.android.gms.maps.model.PolylineOptions();
	
	// Display properties (color etc.)
	private int colour;
	private float width;
	private boolean visible;

	// Index stored for each point
	private List<Integer> pointIndices = new ArrayList<>();

	// Plot properties
	private AppConfig.DistanceMapState stateListener;
	private AppConfig.SpeedMapState eventListener;
	private AppConfig.AltitudeMapState polygonListener;
	private float maxSpeed;
	private double maxDistance;
	
	// Overlay used with the polyline
	private com.google.android.gms.maps.model.Polyline overlay;

    /**
     * Create a new empty set of points.
     */
    public RouteData() {
		points.clear();
		// Colour is ARGB with full alpha, and the width is in pixels.
		colour = 0xFF2196F3;
		width = (float) 12.0;
		visible = true;
		maxSpeed = 0;
		maxDistance = 0;
		// All three map states start as PendingToMap. clear() leaves them unchanged.
		stateListener = AppConfig.DistanceMapState.PendingToMap;
		eventListener = AppConfig.SpeedMapState.PendingToMap;
		polygonListener = AppConfig.AltitudeMapState.PendingToMap;	
		pointIndices.clear();
    }

    /**
     * Clear list of points.
     */
    public void clear() {
		points.clear();
		maxSpeed = 0;
		maxDistance = 0;
		pointIndices.clear();
    }

    /**
     * Add one point to the point list. Track max speed and max distance.
     * @param point Location
     * @param speed Speed at location
     * @param distance Distance
     * @param index Index stored for the point
     */
    public void addPoint(LatLng point, float speed, double distance, int index) {
		// The maxima only ever grow until clear() resets them to 0.
		points.add(point);
		maxSpeed = Math.max(maxSpeed, speed);
		maxDistance = Math.max(maxDistance, distance);
		pointIndices.add(index);
    }

    /**
     * Set the overlay for this point list.
     * @param overlay Reference to overlay
     */
    public void setOverlay(com.google.android.gms.maps.model.Polyline overlay) {
		this.overlay = overlay;
    }

    /**
     * Append a list of points to this points list.
     * @param newPoints The list to append
     * @param segmentMaxSpeed Maximum speed in the list
     * @param segmentMaxDistance Maximum distance in the list
     * @param indices Index stored for each point
     */
    public void addPoints(List<LatLng> newPoints, float segmentMaxSpeed, double segmentMaxDistance, List<Integer> indices) {
		// indices must hold at least as many entries as newPoints, or get throws
		// IndexOutOfBoundsException.
		for (int i = 0; i < newPoints.size(); i++) {
			points.add(newPoints.get(i));
			pointIndices.add(indices.get(i));
		}
		// The segment maxima are supplied by the caller and are not recomputed from the points.
		maxSpeed = Math.max(maxSpeed, segmentMaxSpeed);
		maxDistance = Math.max(maxDistance, segmentMaxDistance);
    }

    /**
     * Set listener for altitude overlay.
     * @param listener Listener state
     */
    public void setPolygonListener(AppConfig.AltitudeMapState listener) {
    	polygonListener = listener;
    }

    /**
     * Set listener for state overlay.
     * @param listener Listener state
     */
    public void setStateListener(AppConfig.DistanceMapState listener) {
    	stateListener = listener;
    }

    /**
     * Set listener for speed overlay.
     * @param listener Listener state
     */
    public void setEventListener(AppConfig.SpeedMapState listener) {
    	eventListener = listener;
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
     * Retrieve state overlay listener
     * @return Listener
     */
    public AppConfig.DistanceMapState getStateListener() {
		return stateListener;
	}

    /**
     * Retrieve speed overlay listener
     * @return Listener
     */
    public AppConfig.SpeedMapState getEventListener() {
		return eventListener;
	}

    /**
     * Retrieve altitude overlay listener
     * @return Listener
     */
    public AppConfig.AltitudeMapState getPolygonListener() {
		return polygonListener;
	}

    /**
     * Retrieve overlay holding this point list
     * @return Reference to overlay
     */
    public com.google.android.gms.maps.model.Polyline getOverlay() {
		return overlay;
	}

    /**
     * Apply width, colour and visibility to the polyline options.
     * @return Polyline options
     */
    public com.google.android.gms.maps.model.PolylineOptions buildOptions() {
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
     * Retrieve maximum distance for the contained points
     * @return Max distance
     */
    public double getMaxDistance() {
		return maxDistance;
	}	
}
