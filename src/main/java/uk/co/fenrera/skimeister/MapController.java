/*
 * Drives a Google Maps view that shows markers and polylines for runs, lifts, pauses and a moving
 * position. It also runs the map-type buttons, the bottom navigation, a colour bar and a
 * runs/lifts filter bar. The map can only be used after findMapView, loadMap and the onMapReady
 * call that follows them. The bind methods must run before any method that touches the buttons or
 * bars they look up. Display and filter changes go to the owner through MapCallbacks, often only
 * after a 100 ms slide has finished. cameraMode decides how each new position moves the camera,
 * and none means the camera is left where it is.
 */
package uk.co.fenrera.skimeister;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import uk.co.fenrera.skimeister.AppConfig.DisplayMode;
import uk.co.fenrera.skimeister.AppConfig.VisibilityState;

public class MapController implements OnClickListener, OnMapReadyCallback, BottomNavigation.OnItemSelectedListener {

    public static final String TAG = MapController.class.getSimpleName();
    private SkimeisterDbHelper database;
    private MapCallbacks callbacks;
    private MapView mapView;
    private GoogleMap googleMap;
    /**
     * True once extendBounds has added a point since the last resetBounds.
     */
    private boolean boundsIncluded;
    private boolean suppressInfoWindows;
    /**
     * Null until resetBounds or moveCamera creates it; extendBounds assumes it already exists.
     */
    private LatLngBounds.Builder boundsBuilder;
    private BitmapDescriptor startIcon;
    private BitmapDescriptor positionIcon;
    private Marker positionMarker;
    private Marker locationMarker;
    /**
     * The last position given to setPosition, or the constructor's value until then;
     * moveCameraToCentre aims at it.
     */
    private LatLng centre;
    private int mapType;
    private int boundsPadding;
    private ImageButton mapTypeButton;
    private ImageButton normalMapButton;
    private ImageButton terrainButton;
    private ImageButton satelliteButton;
    private ImageButton centreButton;
    private ImageButton boundsButton;
    private Context context;
    private BottomNavigation bottomNavigation;
    /**
     * toCentre or toBounds makes setPosition follow the position, and none leaves the camera
     * alone; lastCameraMode holds the mode that setFollowLocation(true) restores.
     */
    private CameraMode cameraMode;
    private CameraMode lastCameraMode;
    /**
     * In pixels, from a dimension resource; translating a container down by its own height puts it
     * out of view, and a translation of 0 puts it in place.
     */
    private float colourBarHeight;
    private FrameLayout colourBarContainer;
    private ImageView colourBarImage;
    private FrameLayout runsLiftsBarContainer;
    private float runsLiftsBarHeight;
    private CheckBox runCheckBox;
    private CheckBox liftCheckBox;
    private CheckBox labelCheckBox;
    /**
     * Remembers the active bottom navigation item, so onItemSelected can choose the slides needed
     * to get from the previous item to the new one.
     */
    private ColourMode colourMode = ColourMode.none;
    private boolean showRuns = true;
    private boolean showLifts = true;
    private boolean showLabels = true;
    /**
     * Set only by setRunsLiftsVisible; while it is false, every slide of the filter bar is
     * skipped.
     */
    private boolean runsLiftsVisible = false;

    /**
     * The constructor only stores settings; the map, markers and bounds builder are created later,
     * by onMapReady, the add and set methods, and resetBounds.
     */
    public MapController(MapCallbacks callbacks, int mapType, LatLng centre,
                         SkimeisterDbHelper database, Context context) {
        this.callbacks = callbacks;
        this.mapType = mapType;
        this.centre = centre;
        this.boundsIncluded = false;
        positionMarker = null;
        locationMarker = null;
        suppressInfoWindows = false;
        boundsBuilder = null;

        this.database = database;
        this.context = context;

        cameraMode = CameraMode.toCentre;
        lastCameraMode = cameraMode;

        // 30 dp in pixels for this screen, for example 90 px at density 3; it is the margin kept
        // around fitted bounds.
        boundsPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
    }

    /**
     * Slides the view's vertical offset from yStart to yStop over 100 ms and notifies no one.
     */
    private void animateTranslationY(final View view, float yStart, float yStop) {
        ValueAnimator animation = ValueAnimator.ofFloat(yStart, yStop);
        animation.setDuration(100);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setTranslationY((float) animation.getAnimatedValue());
            }
        });
        animation.start();
    }

    /**
     * The same 100 ms slide as animateTranslationY, but onDisplayModeChanged is called only when
     * the animation ends, so the map changes after the bar has arrived.
     */
    private void slideThenNotify(final View view, final float yStart, final float yStop, final DisplayMode displayMode) {
        ValueAnimator animation = ValueAnimator.ofFloat(yStart, yStop);
        animation.setDuration(100);

        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setTranslationY((float) animation.getAnimatedValue());
            }
        });

        // animatorset to move, then notify once the slide has ended
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                callbacks.onDisplayModeChanged(displayMode);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animation);
        animatorSet.start();
    }

    private void hideMapTypeOptions() {
        normalMapButton.setVisibility(View.INVISIBLE);
        terrainButton.setVisibility(View.INVISIBLE);
        satelliteButton.setVisibility(View.INVISIBLE);
    }

    private void configureUiSettings() {
        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setCompassEnabled(true);
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
    }

    public MapView findMapView(View v, int resId) {
        mapView = (MapView) v.findViewById(resId);
        return mapView;
    }

    public Marker addRunMarker(VisibilityState visibility, LatLng position, int index, String info) {
        // The run drawable is labelled with index and anchored at its bottom centre, so the pin's
        // tip sits on the position.
        return addMarker(visibility, "Skiing", info, BitmapDescriptorFactory.fromBitmap(Utils.createLabelledBitmap(R.drawable.mapicon_run, Integer.toString(index), context)),
                new LatLng(position.latitude, position.longitude), 0.5f, 1.0f);
    }

    public Marker addStartMarker(VisibilityState visibility, LatLng position, String info) {
        return addMarker(visibility, "Start", info, BitmapDescriptorFactory.fromResource(R.drawable.mapicon_start),
                new LatLng(position.latitude, position.longitude), 0.5f, 1.0f);
    }

    public Marker addRunEndMarker(VisibilityState visibility, LatLng position, String runName, String endMarkerInfo) {
        // Anchored at the icon's centre, unlike the start, run, lift, pause and finish pins, which
        // are anchored at their bottom centre.
        return addMarker(visibility, runName, endMarkerInfo, BitmapDescriptorFactory.fromResource(R.drawable.mapicon_runend),
                position, 0.5f, 0.5f);
    }

    public Marker addMarker(VisibilityState visibility, String title, String snippet, BitmapDescriptor icon,
                            LatLng position, float anchorU, float anchorV) {
        // Needs onMapReady to have run; the marker is created hidden unless visibility is Visible,
        // so fadeMarker can bring it in later.
        return googleMap.addMarker(new MarkerOptions().position(position).title(title).snippet(snippet).icon(icon).anchor(anchorU, anchorV).visible(visibility == VisibilityState.Visible));
    }

    public Polyline addPolyline(PolylineOptions polyLineOptions) {
        return googleMap.addPolyline(polyLineOptions);
    }

    public void loadMap() {
        // onMapReady runs later, asynchronously; until then googleMap is null and every method
        // that uses it would fail.
        mapView.getMapAsync(this);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        googleMap.setPadding(left, top, right, bottom);
    }

    @Override
    public void onItemSelected(int index, boolean reselected) {
        // index zero-based from left
        if (index >= 0 && index <= 2) {
            // Reselecting the item that is already active matches no inner case, so only the
            // gradient image is set, nothing slides and no callback fires.
            switch (index) {
                case 0:         // colour speed
                    // The gradient is swapped before any slide, so the bar already shows the new
                    // colours as it comes into view.
                    colourBarImage.setBackground(ContextCompat.getDrawable(context, R.drawable.map_colour_speed_gradient));

                    switch (colourMode) {
                        // Moving between speed and altitude, the colour bar is already in place,
                        // so the callback fires at once.
                        case colourAltitude:    // switch map display type then notify
                            callbacks.onDisplayModeChanged(DisplayMode.Speed);
                            break;

                        case none:    // slide up colour bar then notify
                            slideThenNotify(colourBarContainer, colourBarHeight, 0.0f, DisplayMode.Speed);
                            break;

                        // Coming from runs and lifts, the filter bar slides out (only if shown)
                        // while the colour bar slides in; the mode is reported when the colour bar
                        // arrives.
                        case runsLifts: // hide filters, slide colour bar then notify
                            if (runsLiftsVisible)
                                animateTranslationY(runsLiftsBarContainer, 0.0f, runsLiftsBarHeight);

                            slideThenNotify(colourBarContainer, colourBarHeight, 0.0f, DisplayMode.Speed);
                            break;
                    }

                    colourMode = ColourMode.colourSpeed;
                    break;

                case 1:    // colour altitude
                    colourBarImage.setBackground(ContextCompat.getDrawable(context, R.drawable.map_colour_altitude_gradient));
                    switch (colourMode) {
                        case colourSpeed:    // switch map display type then notify
                            callbacks.onDisplayModeChanged(DisplayMode.Altitude);
                            break;

                        case none:
                            slideThenNotify(colourBarContainer, colourBarHeight, 0.0f, DisplayMode.Altitude);
                            break;

                        case runsLifts: // hide filters, slide colour bar then notify
                            if (runsLiftsVisible)
                                animateTranslationY(runsLiftsBarContainer, 0.0f, runsLiftsBarHeight);

                            slideThenNotify(colourBarContainer, colourBarHeight, 0.0f, DisplayMode.Altitude);
                            break;
                    }

                    colourMode = ColourMode.colourAltitude;
                    break;

                case 2:    // runs and lifts
                    switch (colourMode) {
                        case colourSpeed:   // slide down colour bar then notify, slide up filters
                            // Leaving a colour mode slides the colour bar down out of view and
                            // reports Normal when it is done, while the filter bar slides back in
                            // if it is shown.
                            slideThenNotify(colourBarContainer, 0.0f, colourBarHeight, DisplayMode.Normal);
                            if (runsLiftsVisible)
                                animateTranslationY(runsLiftsBarContainer, runsLiftsBarHeight, 0.0f);
                            break;

                        case colourAltitude:    // slide down colour bar then notify, slide up filters
                            slideThenNotify(colourBarContainer, 0.0f, colourBarHeight, DisplayMode.Normal);
                            if (runsLiftsVisible)
                                animateTranslationY(runsLiftsBarContainer, runsLiftsBarHeight, 0.0f);
                            break;

                        // colourMode is none only before bindBottomNavigation assigns runsLifts;
                        // no colour bar is showing then, so Normal is reported at once.
                        case none:  // slide up filters then notify
                            if (runsLiftsVisible)
                                animateTranslationY(runsLiftsBarContainer, runsLiftsBarHeight, 0.0f);
                            callbacks.onDisplayModeChanged(DisplayMode.Normal);
                            break;
                    }

                    colourMode = ColourMode.runsLifts;
                    break;
            }
        }
    }

    public void bindMapButtons(View rootView) {
        // Each button moves the camera once and then sets the matching follow mode; the
        // setCameraMode methods leave none unchanged, so a press does not restart following.
        boundsButton = (ImageButton) rootView.findViewById(R.id.btnBounds);
        boundsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveCameraToBounds();
                setCameraModeBounds();
            }
        });

        centreButton = (ImageButton) rootView.findViewById(R.id.btnCentre);
        centreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveCameraToCentre(true);
                setCameraModeCentre();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.setMapType(mapType);
        configureUiSettings();
        // The initial zoom level is taken from AppConfig.defaultUpdateInterval.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centre, AppConfig.defaultUpdateInterval));

        // onMapSetUp fires once the map type, UI settings and camera are set, but before the
        // listeners and the info window adapter below are attached.
        callbacks.onMapSetUp(); // notify map is loaded

        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            public void onCameraIdle() {
                callbacks.onCameraIdle();
            }
        });

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() { // OnMarkerClickListener
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes the click, so no info window opens; false lets the map's
                // default click handling run as well.
                if (suppressInfoWindows)
                    return true;
                else {
                    marker.showInfoWindow();
                    return false;
                }
            }
        });

        // Every info window's contents come from MarkerInfoAdapter.
        googleMap.setInfoWindowAdapter(new MarkerInfoAdapter((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)));
    }

    public void extendBounds(LatLng p) {
        boundsBuilder.include(p);
        boundsIncluded = true;
    }

    public void updateLocationMarker(LatLng position, String name, String info) {
        // update location
        if (locationMarker == null) {
            // Created on the first call using startIcon, so setStartIcon should be called before
            // it; a zIndex of 1 draws it above markers at the default 0.
            locationMarker = googleMap.addMarker(new MarkerOptions()
                            .position(position)
                            .icon(startIcon)
                            .title(name)
                            .snippet(info)
                            .zIndex(1.0f)
                            .anchor(0.5f, 0.5f)
            );
        } else {
            locationMarker.setPosition(position);
            locationMarker.setTitle(name);
            locationMarker.setSnippet(info);
            // Hides a shown info window, so the new title and snippet appear when it is opened again.
            locationMarker.hideInfoWindow();
        }
    }

    public void setPosition(LatLng p, boolean updateCamera) {
        if (positionMarker == null) {    // set up position marker
            // Created on the first call with positionIcon, centred on the point; later calls only
            // move it.
            positionMarker = googleMap.addMarker(new MarkerOptions()
                            .position(p)
                            .title("")
                            .snippet("")
                            .icon(positionIcon)
                            .anchor(0.5f, 0.5f) // position anchor
            );
        } else
            positionMarker.setPosition(p); // move

        // save centre
        centre = p;

        // move camera
        if (updateCamera)
            switch (cameraMode) {
                // No case handles none, so in that mode the marker moves but the camera stays put.
                case toCentre:
                    moveCameraToCentre(false);
                    break;

                case toBounds:
                    moveCameraToBounds();
                    break;
            }
    }

    public void setStartIcon(BitmapDescriptor icon) {
        startIcon = icon;
    }

    public void fadeMarker(Marker marker, boolean visible) {
        // Acts only when the requested state differs from the current one; for example, a hidden
        // marker asked to be visible fades from 0 to 1, while an already visible one is left as it
        // is.
        if ((!marker.isVisible() & visible) || (!visible & marker.isVisible()))
            animateMarkerAlpha(marker, visible, visible ? 0.0f : 1.0f, visible ? 1.0f : 0.0f);
    }

    public void animateMarkerAlpha(final Marker marker, final boolean visible, float alphaStart, float alphaFinish) {
        ValueAnimator animator = ValueAnimator.ofFloat(alphaStart, alphaFinish);
        animator.setDuration(200);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                marker.setAlpha((Float) valueAnimator.getAnimatedValue());
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Showing the marker at the start lets the fade-in be seen, and hiding it only at
                // the end lets the fade-out play in full.
                if (visible)
                    marker.setVisible(true);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!visible)
                    marker.setVisible(false);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        animator.start();
    }

    public void setButtonsVisible(boolean visible) {
        if (visible) {
            boundsButton.setVisibility(View.VISIBLE);
            centreButton.setVisibility(View.VISIBLE);
        } else {
            boundsButton.setVisibility(View.INVISIBLE);
            centreButton.setVisibility(View.INVISIBLE);
        }
    }

    public int getMapType() {
        return mapType;
    }

    public Marker addPauseMarker(VisibilityState visibility, LatLng position, String markerInfo) {
        return addMarker(visibility, "Pause", markerInfo, BitmapDescriptorFactory.fromResource(R.drawable.mapicon_pause),
                new LatLng(position.latitude, position.longitude), 0.5f, 1.0f);
    }

    public Marker addLiftEndMarker(VisibilityState visibility, LatLng position, String liftName, String endMarkerInfo) {
        return addMarker(visibility, liftName, endMarkerInfo, BitmapDescriptorFactory.fromResource(R.drawable.mapicon_liftend),
                position, 0.5f, 0.5f);
    }

    public Marker addLiftMarker(VisibilityState visibility, LatLng position, int index, String info) {
        return addMarker(visibility, "Lift", info, BitmapDescriptorFactory.fromBitmap(Utils.createLabelledBitmap(R.drawable.mapicon_lift, Integer.toString(index), context)),
                new LatLng(position.latitude, position.longitude), 0.5f, 1.0f);
    }

    public void bindMapTypeButtons(View rootView) {
        // The main button's icon follows mapType; a type other than normal, hybrid or terrain
        // leaves the icon set in the layout.
        mapTypeButton = (ImageButton) rootView.findViewById(R.id.btnMapType);
        normalMapButton = (ImageButton) rootView.findViewById(R.id.btnMapNormal);
        satelliteButton = (ImageButton) rootView.findViewById(R.id.btnMapSatellite);
        terrainButton = (ImageButton) rootView.findViewById(R.id.btnMapTerrain);

        // display appropriate icon
        if (mapType == GoogleMap.MAP_TYPE_NORMAL)
            mapTypeButton.setImageResource(R.drawable.ic_map_24dp);
        else if (mapType == GoogleMap.MAP_TYPE_HYBRID)
            mapTypeButton.setImageResource(R.drawable.ic_satellite_24dp);
        else if (mapType == GoogleMap.MAP_TYPE_TERRAIN)
            mapTypeButton.setImageResource(R.drawable.ic_terrain_24dp);

        // attach actions
        mapTypeButton.setOnClickListener(new OnClickListener() {
            // Only the normal button is checked, because the three options are always shown and
            // hidden together.
            public void onClick(View view) {
                // show options
                if (normalMapButton.getVisibility() == View.INVISIBLE) {
                    normalMapButton.setVisibility(View.VISIBLE);
                    terrainButton.setVisibility(View.VISIBLE);
                    satelliteButton.setVisibility(View.VISIBLE);
                } else
                    hideMapTypeOptions();
            }
        });

        normalMapButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                hideMapTypeOptions();
                mapTypeButton.setImageResource(R.drawable.ic_map_24dp);
                // setMapType is called only when the choice differs, so picking the current type
                // just closes the options.
                if (mapType != GoogleMap.MAP_TYPE_NORMAL) {
                    mapType = GoogleMap.MAP_TYPE_NORMAL;
                    googleMap.setMapType(mapType);
                }
            }
        });

        satelliteButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                hideMapTypeOptions();
                mapTypeButton.setImageResource(R.drawable.ic_satellite_24dp);
                if (mapType != GoogleMap.MAP_TYPE_HYBRID) {
                    mapType = GoogleMap.MAP_TYPE_HYBRID;
                    googleMap.setMapType(mapType);
                }
            }
        });

        terrainButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                hideMapTypeOptions();
                mapTypeButton.setImageResource(R.drawable.ic_terrain_24dp);
                if (mapType != GoogleMap.MAP_TYPE_TERRAIN) {
                    mapType = GoogleMap.MAP_TYPE_TERRAIN;
                    googleMap.setMapType(mapType);
                }
            }
        });
    }

    public void setPositionIcon(BitmapDescriptor icon) {
        positionIcon = icon;
    }

    public void setMapTypeVisible(boolean visible) {
        if (visible) {
            mapTypeButton.setVisibility(View.VISIBLE);
        } else {
            // Hiding the main button also closes any open options, so they cannot stay on screen
            // without it.
            mapTypeButton.setVisibility(View.INVISIBLE);
            hideMapTypeOptions();
        }
    }

    public Marker addFinishMarker(VisibilityState visibility, LatLng position, String finishMarkerInfo) {
        return addMarker(visibility, "Finish", finishMarkerInfo, BitmapDescriptorFactory.fromResource(R.drawable.mapicon_finish),
                new LatLng(position.latitude, position.longitude), 0.5f, 1.0f);
    }

    public void setCameraModeBounds() {
        // While not following (none), the mode is kept, and setFollowLocation decides what happens
        // when following resumes.
        if (cameraMode != CameraMode.none)
            cameraMode = CameraMode.toBounds;
    }

    public void bindBottomNavigation(View rootView) {
        bottomNavigation = (BottomNavigation) rootView.findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnItemSelectedListener(this);

        bottomNavigation.addItem(context.getDrawable(R.drawable.speedometer), "Speed");
        bottomNavigation.addItem(context.getDrawable(R.drawable.ic_mountain_altitude_black_24dp), "Altitude");
        bottomNavigation.addItem(context.getDrawable(R.drawable.ic_runslifts_black_24px), "Runs & Lifts");
        // Item 2, runs and lifts, is made current to match the colourMode of runsLifts assigned
        // below.
        bottomNavigation.setCurrent(2);

        colourBarContainer = (FrameLayout) rootView.findViewById(R.id.map_colour_bar_container);
        colourBarImage = (ImageView) rootView.findViewById(R.id.map_colour_bar_image);
        colourBarHeight = context.getResources().getDimension(R.dimen.map_colour_bar_height);
        // The colour bar starts pushed down by its own height, out of view, until speed or
        // altitude slides it to 0.
        colourBarContainer.setTranslationY(colourBarHeight);
        colourBarContainer.setVisibility(View.VISIBLE);

        runsLiftsBarContainer = (FrameLayout) rootView.findViewById(R.id.map_runslifts_bar_container);
        runsLiftsBarHeight = context.getResources().getDimension(R.dimen.map_runslifts_bar_height);
        runsLiftsBarContainer.setVisibility(View.VISIBLE);

        colourMode = ColourMode.runsLifts;
        showRuns = true;
        showLifts = true;
        showLabels = true;

        runCheckBox = (CheckBox) rootView.findViewById(R.id.map_runslifts_run_checkBox);
        liftCheckBox = (CheckBox) rootView.findViewById(R.id.map_runslifts_lift_checkBox);
        labelCheckBox = (CheckBox) rootView.findViewById(R.id.map_runslifts_label_checkBox);
        // All three check boxes share this object's onClick, which tells them apart by view id.
        runCheckBox.setOnClickListener(this);
        liftCheckBox.setOnClickListener(this);
        labelCheckBox.setOnClickListener(this);
    }

    public void setBottomNavigationVisible(boolean visible) {
        bottomNavigation.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setCameraModeCentre() {
        if (cameraMode != CameraMode.none)
            cameraMode = CameraMode.toCentre;
    }

    public void setRunsLiftsVisible(boolean visible) {
        if (!visible) {
            runsLiftsBarContainer.setTranslationY(runsLiftsBarHeight);
            runsLiftsBarContainer.setVisibility(View.INVISIBLE);
            runsLiftsVisible = false;
            // With the bar hidden, everything is reported as shown, but the stored check box
            // choices are kept for when the bar returns.
            callbacks.onFilterChanged(true, true, true);
        } else {
            runsLiftsBarContainer.setVisibility(View.VISIBLE);
            runsLiftsVisible = true;
            callbacks.onFilterChanged(showRuns, showLifts, showLabels);

            // The bar is snapped into place without animation only while runs and lifts is the
            // active item; otherwise it keeps its offset until that item is chosen.
            if (colourMode == ColourMode.runsLifts)
                runsLiftsBarContainer.setTranslationY(0);
        }
    }

    public void clearMarkers() {
        // clear removes every marker and polyline from the map; nulling the two references makes
        // setPosition and updateLocationMarker create new markers next time.
        googleMap.clear();
        positionMarker = null;
        locationMarker = null;
    }

    public void setGesturesEnabled(boolean enabled) {
        googleMap.getUiSettings().setAllGesturesEnabled(enabled);
    }

    public void setFollowLocation(boolean follow) {
        if (follow) {
            // lastCameraMode is saved only when leaving a following mode, so a second call with
            // false still keeps the mode from before the first call.
            cameraMode = lastCameraMode;
        } else if (cameraMode != CameraMode.none) {
            lastCameraMode = cameraMode;
            cameraMode = CameraMode.none;
        }
    }

    /**
     * The camera is not moved here: the point is added to the bounds, and the builder is created
     * on first use, ready for a later moveCameraToBounds.
     */
    public void moveCamera(LatLng p) {
        if (boundsBuilder == null)
            resetBounds();
        extendBounds(p);
    }

    public void setCompassEnabled(boolean enabled) {
        googleMap.getUiSettings().setCompassEnabled(enabled);
    }

    public void resetBounds() {
        // A fresh builder with boundsIncluded false makes moveCameraToBounds fall back to the
        // centre until a point is added.
        boundsBuilder = new LatLngBounds.Builder();
        boundsIncluded = false;
    }

    /**
     * Read by the marker click listener set in onMapReady.
     */
    public void setSuppressInfoWindows(boolean setting) {
        suppressInfoWindows = setting;
    }

    /**
     * LatLngBounds.Builder.build throws when no point has been included, so with no points the
     * camera animates to the centre instead.
     */
    public void moveCameraToBounds() {
        if (boundsIncluded)
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), boundsPadding));
        else
            moveCameraToCentre(true);
    }

    /**
     * Both branches animate; the true one also sets the zoom from AppConfig.updateInterval, while
     * the false one pans to the centre at the current zoom.
     */
    public void moveCameraToCentre(boolean animated) {
        if (animated)
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(centre, AppConfig.updateInterval));
        else
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(centre));
    }

    @Override
    public void onClick(View v) {
        // Only the three filter check boxes register this listener, so the cast holds for every
        // call.
        boolean checked = ((CheckBox) v).isChecked();
        switch (v.getId()) {
            case R.id.map_runslifts_run_checkBox:
                showRuns = checked;
                break;

            case R.id.map_runslifts_lift_checkBox:
                showLifts = checked;
                break;

            case R.id.map_runslifts_label_checkBox:
                showLabels = checked;
                break;

            default:
                break;
        }

        // runs and lifts cannot both be unchecked; labels only while either is checked
        labelCheckBox.setEnabled(!(!runCheckBox.isChecked() & !liftCheckBox.isChecked()));
        // For example, with both boxes checked, unchecking lifts disables the run box, so runs
        // stays on until lifts is checked again.
        runCheckBox.setEnabled(liftCheckBox.isChecked());
        liftCheckBox.setEnabled(runCheckBox.isChecked());

        callbacks.onFilterChanged(showRuns, showLifts, showLabels);
        // Every filter change also reports Normal display mode.
        callbacks.onDisplayModeChanged(DisplayMode.Normal);
    }

    private enum CameraMode {
        toBounds, toCentre, none
    }

    private enum ColourMode {
        none, colourSpeed, colourAltitude, runsLifts
    }

    /**
     * onDisplayModeChanged and onFilterChanged carry the navigation and filter choices,
     * onCameraIdle passes on the map's camera idle events, and onMapSetUp marks the end of the
     * initial map setup.
     */
    public interface MapCallbacks {
        void onDisplayModeChanged(DisplayMode displayMode);

        void onFilterChanged(boolean showRuns, boolean showLifts, boolean showLabels);

        void onCameraIdle();

        void onMapSetUp();
    }

}
