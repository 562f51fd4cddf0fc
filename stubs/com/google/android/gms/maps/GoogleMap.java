// Stand-in for Google Play services (not served by any registry): a map that keeps the markers, lines, camera and listeners it is given and draws nothing.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.internal.IMarkerDelegate;
import com.google.android.gms.maps.model.internal.IPolylineDelegate;
import com.google.android.gms.maps.model.internal.MarkerDelegateStub;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws nothing: map type, padding and UI switches are only stored.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public final List<MarkerState> markers = new ArrayList<>();
    public final List<PolylineState> polylines = new ArrayList<>();
    public final int[] padding = new int[4];
    public int mapType = MAP_TYPE_NORMAL;
    public LatLng cameraTarget;
    public float cameraZoom;
    public LatLngBounds cameraBounds;
    public View infoWindow;
    private final UiSettings uiSettings = new UiSettings();
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        MarkerState marker = new MarkerState(this, options);
        markers.add(marker);
        return new Marker(MarkerDelegateStub.asInterface(marker.asBinder()));
    }

    public Polyline addPolyline(PolylineOptions options) {
        PolylineState polyline = new PolylineState(options);
        polylines.add(polyline);
        return new Polyline(IPolylineDelegate.Stub.asInterface(polyline.asBinder()));
    }

    public void clear() {
        for (MarkerState marker : markers)
            marker.removed = true;
        for (PolylineState polyline : polylines)
            polyline.removed = true;
        markers.clear();
        polylines.clear();
        infoWindow = null;
    }

    /**
     * Sets the camera at once and calls the idle listener inside this call, and a move to bounds
     * keeps the old zoom; the real map picks a zoom to fit the bounds and reports idle once the
     * camera settles.
     */
    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        if (!Float.isNaN(update.zoom))
            cameraZoom = update.zoom;
        cameraBounds = update.bounds;
        if (cameraIdleListener != null)
            cameraIdleListener.onCameraIdle();
    }

    /**
     * Jumps like moveCamera, with no animation, unlike the real map, which moves the camera over
     * time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /**
     * A tap on a marker: the click listener first, then the info window unless the listener took the click.
     */
    public void performMarkerClick(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker))
            marker.showInfoWindow();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public static final class MarkerState extends MarkerDelegateStub {
        private final GoogleMap map;
        public LatLng position;
        public String title;
        public String snippet;
        public BitmapDescriptor icon;
        public boolean visible;
        public float alpha = 1.0f;
        public boolean infoShown;
        public boolean removed;

        /**
         * Copies position, texts, icon and visibility only; the options' anchor and zIndex are
         * dropped, though the real map places and stacks markers by them.
         */
        MarkerState(GoogleMap map, MarkerOptions options) {
            attachInterface(this, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
            this.map = map;
            position = options.position;
            title = options.title;
            snippet = options.snippet;
            icon = options.icon;
            visible = options.visible;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public void setAlpha(float value) {
            if (!removed)
                alpha = value;
        }

        @Override
        public void setPosition(LatLng value) {
            if (!removed)
                position = value;
        }

        @Override
        public void setTitle(String text) {
            if (!removed)
                title = text;
        }

        @Override
        public void setVisible(boolean flag) {
            if (!removed)
                visible = flag;
        }

        @Override
        public boolean equalsRemote(IMarkerDelegate other) {
            return other == this;
        }

        @Override
        public String getSnippet() {
            return snippet;
        }

        @Override
        public void setSnippet(String text) {
            if (!removed)
                snippet = text;
        }

        @Override
        public void showInfoWindow() {
            if (removed || !visible)
                return;
            infoShown = true;
            Marker marker = new Marker(this);
            View view = null;
            // With no adapter the view stays null, and contents are kept unframed; the real map
            // draws its default window with title and snippet, or frames the contents.
            if (map.infoWindowAdapter != null) {
                view = map.infoWindowAdapter.getInfoWindow(marker);
                if (view == null)
                    view = map.infoWindowAdapter.getInfoContents(marker);
            }
            map.infoWindow = view;
        }

        @Override
        public void hideInfoWindow() {
            if (infoShown)
                map.infoWindow = null;
            infoShown = false;
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        @Override
        public int hashCodeRemote() {
            return System.identityHashCode(this);
        }
    }

    public static final class PolylineState extends IPolylineDelegate.Stub {
        public List<LatLng> points = new ArrayList<>();
        public float width;
        public int color;
        public boolean visible;
        public boolean removed;

        PolylineState(PolylineOptions options) {
            attachInterface(this, "com.google.android.gms.maps.model.internal.IPolylineDelegate");
            width = options.width;
            color = options.color;
            visible = options.visible;
        }

        @Override
        public int getColor() {
            return color;
        }

        @Override
        public void setWidth(float value) {
            if (!removed)
                width = value;
        }

        @Override
        public void setColor(int value) {
            if (!removed)
                color = value;
        }

        @Override
        public void setPoints(List<LatLng> value) {
            if (!removed)
                points = new ArrayList<>(value);
        }

        @Override
        public void setVisible(boolean flag) {
            if (!removed)
                visible = flag;
        }

        @Override
        public boolean equalsRemote(IPolylineDelegate other) {
            return other == this;
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        @Override
        public int hashCodeRemote() {
            return System.identityHashCode(this);
        }
    }
}
