package uk.co.fenrera.skimeister;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import java.util.LinkedList;

/**
 * Draws a recorded track as a fixed pool of 250 polyline segments, each coloured by speed or
 * altitude, merging older segments as the track grows so the segment count never exceeds the pool.
 */
public class MapTrackRenderer
{
	public static final String tag = MapTrackRenderer.class.getSimpleName();
	private Context context;
	private MapController mapController;

	private View rootView;

	/**
	 * Pool storage; segmentOrder holds these slot numbers in track order, so segments are always
	 * reached through segmentOrder, never by position.
	 */
	private RouteData segments[] = new RouteData[250];
	private LinkedList<Integer> segmentOrder = new LinkedList<Integer>();
	private int segmentCount = 0;

	/**
	 * Running index given to every added point; it keeps increasing across merges.
	 */
	private int pointIndex = 0;
	private int spacingCounter = 0;
	/**
	 * Number of counted speed changes a segment takes before the next recycle; doubles each time
	 * wrapIndex wraps, so segments grow coarser as the track lengthens.
	 */
	private int spacingLevel = 1;
	private int wrapIndex = 0;

	private int speedPalette[] = new int[128];
	private int altitudePalette[] = new int[128];
	private TextView maxLabel;
	private TextView minLabel;
	private TextView middleLabel;
	private TextView unitLabel;

	/**
	 * Map a value to a palette slot as (value - offset) * scale, giving 0..127 when the value lies
	 * within the current range.
	 */
	private float speedScale = 0;
	private float speedOffset = 0;
	private double altitudeScale = 0;
	private double altitudeOffset = 0;
	private float minSpeed;
	private float maxSpeed;
	private float middleSpeed;
	private double minAltitude;
	private double maxAltitude;
	private double middleAltitude;

	private TrackPoint currentSample = null;
	private TrackPoint previousSample = null;

	public MapTrackRenderer(Context context, MapController mapController, View rootView)
	{
		super();
		this.context = context;
		this.mapController = mapController;
		this.rootView = rootView;
		reset();
	}

	//Round up to a multiple of m; the unset maximum sentinel gives 0
	private double roundUp(double n, int m)
	{
		// Float/Double.MIN_VALUE is the smallest positive value, not the most negative, so this
		// only matches the unset sentinel from reset().
		if(n==Double.MIN_VALUE)
			return 0;
		return Math.ceil(n / m) * m;
	}

	private float roundUp(float n, int m)
	{
		if(n==Float.MIN_VALUE)
			return 0;
		return (float)(Math.ceil(n / m) * m);
	}


	private void updateAltitudeRange(double alt)
	{
		boolean maxSet = false;
		boolean minSet = false;

		if(alt > maxAltitude)
		{
			// Limits are widened to whole hundreds, e.g. 1234 becomes a max of 1300 or a min of
			// 1200, so the scale only changes when a value crosses a boundary.
			maxAltitude = roundUp(alt , 100);
			maxSet = true;
		}
		if(alt < minAltitude)
		{
			minAltitude = roundDown(alt , 100);
			minSet = true;
		}

		if(maxSet || minSet)
			applyAltitudeRange(minAltitude, maxAltitude);
	}

	private void applyAltitudeRange(double min, double max)
	{
	    // Midpoint for the middle label; with limits 1200 and 1300 this is 1250.
	    middleAltitude = minAltitude + (max - min) / 2;

		if(max == min)
			altitudeScale = 0;
		else
			altitudeScale = 127.0 / (max-min);
		altitudeOffset = min;

		//Map all available
		for(int i=0; i<250; i++)
			segments[segmentOrder.get(i)].setAltitudeState(AppConfig.AltitudeMapState.PendingToMap);
	}

	private void updateSpeedRange(float speed)
	{
		boolean maxSet = false;
		boolean minSet = false;

		if(speed > maxSpeed)
		{
			// Speed limits are widened to multiples of 5, e.g. 12.3 becomes a max of 15 or a min
			// of 10.
			maxSpeed = roundUp(speed, 5);
			maxSet = true;
		}
		if(speed < minSpeed)
		{
			minSpeed = roundDown(speed, 5);
			minSet = true;
		}

		if(maxSet || minSet)
			applySpeedRange(minSpeed, maxSpeed);
	}

	private void applySpeedRange(float min, float max)
	{
	    middleSpeed = minSpeed + (max - min) / 2;

		if(max == min)
			speedScale = 0;
		else
			speedScale = 127.0F / (max-min);
		speedOffset = min;

		//Map all available
		for(int i=0; i<250; i++)
			segments[segmentOrder.get(i)].setSpeedState(AppConfig.SpeedMapState.PendingToMap);
	}

	private void initSegment(int targetIndex, LatLng position, TrackPoint firstPoint, float speed, double altitude)
	{
		// The previous sample is repeated as the first point so this segment joins the one before
		// it without a gap.
		if(firstPoint != null)
			segments[targetIndex].addPoint(firstPoint.position, firstPoint.speed, firstPoint.altitude, firstPoint.index);

		segments[targetIndex].addPoint(position, speed, altitude, pointIndex);

		// Update colour to match speed
		segments[targetIndex].setPointsState(AppConfig.DistanceMapState.PendingToMap);
		segments[targetIndex].setSpeedState(AppConfig.SpeedMapState.PendingToMap);
		segments[targetIndex].setAltitudeState(AppConfig.AltitudeMapState.PendingToMap);
	}

	/**
	 * Merges the segment after targetIndex into the one at targetIndex, empties the freed slot,
	 * restarts it at firstPoint and moves it to the end of segmentOrder as the newest segment.
	 */
	private void recycleSegment(int targetIndex, TrackPoint firstPoint)
	{
		int newIndex = segmentOrder.get(targetIndex);
		int oldIndex = segmentOrder.get(targetIndex + 1);

		//Associate all the old map datapoints with the new map object
		segments[newIndex].addPoints(segments[oldIndex].getPointsAfterFirst(), segments[oldIndex].getMaxSpeed(),
								segments[oldIndex].getMaxAltitude(), segments[oldIndex].getIndicesAfterFirst() );

		// Update colour to match speed
		segments[newIndex].setPointsState(AppConfig.DistanceMapState.PendingToMap);
		segments[newIndex].setSpeedState(AppConfig.SpeedMapState.PendingToMap);
		segments[newIndex].setAltitudeState(AppConfig.AltitudeMapState.PendingToMap );

		segments[oldIndex].clear();
		if(firstPoint != null)
		{
			// Speed and altitude are stored as 0 for this joining point.
			segments[oldIndex].addPoint(firstPoint.position, 0, 0, firstPoint.index);
		}
		// Moving the freed slot to the tail keeps segmentOrder.get(249) as the segment that is
		// still growing.
		segmentOrder.add(segmentOrder.remove(targetIndex + 1));
	}

	/**
	 * Builds a 128-entry linear blend from colourA at index 0 to colourB at index 127, truncating
	 * each channel to an int.
	 */
	private int[] buildGradient(int colourA, int colourB)
	{
		int[] colours = new int[128];

		double startRed = Color.red(colourA);
		double startGreen = Color.green(colourA);
		double startBlue = Color.blue(colourA);
		double endRed = Color.red(colourB);
		double endGreen = Color.green(colourB);
		double endBlue = Color.blue(colourB);
		double redStep = (endRed - startRed) / 127.0;
		double greenStep = (endGreen - startGreen) / 127.0;
		double blueStep = (endBlue - startBlue) / 127.0;
		double red = 0;
		double green = 0;
		double blue = 0;
		for(int i=0; i<128; i++)
		{
			colours[i] = Color.rgb((int)(red + startRed), (int)(green + startGreen), (int)(blue + startBlue));

			red += redStep;
			green += greenStep;
			blue += blueStep;
		}

		return colours;
	}

	//Round down to a multiple of m; the unset minimum sentinel gives 0
	private double roundDown(double n, int m)
	{
		if(n == Double.MAX_VALUE)
			return 0;
		return Math.floor(n / m) * m;
	}

	private float roundDown(float n, int m)
	{
		if(n == Float.MAX_VALUE)
			return 0;
		return (float) (Math.floor(n / m) * m);
	}

	private void reset()
	{
		segmentOrder.clear();
		segmentCount = 0;
		pointIndex = 0;
		spacingCounter = 0;
		spacingLevel = 1;
		wrapIndex = 0;

		speedScale = 0;
		speedOffset = 0;
		altitudeScale = 0;
		altitudeOffset = 0;
		minSpeed = Float.MAX_VALUE;
		maxSpeed = Float.MIN_VALUE;
		middleSpeed = 0;
		minAltitude = Double.MAX_VALUE;
		maxAltitude = Double.MIN_VALUE;
		middleAltitude = 0;
		previousSample = null;
		currentSample = null;
	}

	private void updateLastSegment(LatLng point, float speed, double altitude)
	{
		int targetIndex = segmentOrder.get(249);
		segments[targetIndex].addPoint(point, speed, altitude, pointIndex);

		// Update colour to match speed
		segments[targetIndex].setPointsState(AppConfig.DistanceMapState.PendingToMap);
		segments[targetIndex].setSpeedState(AppConfig.SpeedMapState.PendingToMap);
		segments[targetIndex].setAltitudeState(AppConfig.AltitudeMapState.PendingToMap);
	}

	public int getSpeedColour(int index)
	{
		// speedIndex is only within 0..127 while the segment's maximum speed stays inside the
		// current range; a value outside it throws ArrayIndexOutOfBoundsException.
		int speedIndex = (int)((segments[index].getMaxSpeed() - speedOffset) * speedScale);
		return speedPalette[speedIndex];
	}

	/**
	 * Must run before addPoint or a range update; it fills all 250 slots and segmentOrder, which
	 * both loops depend on.
	 */
	public void init()
	{
		reset();

		for(int i=0; i< 250; i++)
		{
			segmentOrder.add(i);
			segments[i]  = new RouteData();
		}

		speedPalette = buildGradient(ContextCompat.getColor(context,R.color.colorMapMinSpeed),ContextCompat.getColor(context,R.color.colorMapMaxSpeed ));
		altitudePalette = buildGradient(ContextCompat.getColor(context,R.color.colorMapMinAltitude),ContextCompat.getColor(context,R.color.colorMapMaxAltitude));

		minLabel = (TextView)rootView.findViewById(R.id.map_colour_bar_min_value);
		maxLabel = (TextView)rootView.findViewById(R.id.map_colour_bar_max_value);
		middleLabel = (TextView)rootView.findViewById(R.id.map_colour_bar_middle_value);
		unitLabel = (TextView)rootView.findViewById(R.id.map_colour_bar_display_unit);
	}

	public void addPoint(LatLng p, float speed, double altitude)
	{
		updateSpeedRange(speed);
		updateAltitudeRange(altitude);

		// Add location to list
		currentSample = new TrackPoint(p, speed, altitude, pointIndex);
		if( segmentCount < 250)
		{
			initSegment(segmentCount, p, previousSample, speed, altitude);
			segmentCount++;
			// Setting the counter to the level makes the first point after the pool fills trigger
			// a recycle at once.
			spacingCounter = spacingLevel;  //Don't merge or aggregate until list is full
		}
		else
		{
			// If a merge has just occurred, move to next segment
			if(spacingCounter >= spacingLevel)
			{
				//recycle a segment
				recycleSegment(wrapIndex, previousSample);
				//Move next pointer forwards
				wrapIndex++;

				// If wrapping list pointer, increase frequency
				// Reset wrap counter
				if(wrapIndex == 249)
				{
					wrapIndex = 0;
					spacingLevel *= 2;
				}
				//Restart merge sequence
				spacingCounter = 0;
			}

			//Always update last segment while new points are being added
			updateLastSegment(p, speed, altitude);


			// Aggregation stats
			if(spacingCounter == 0)
			{
				//First point after a recycle, simply add another point
				spacingCounter = 1;
			}
			else
			{
				// Only points whose speed differs from the last one count toward the merge
				// threshold, so runs of constant speed stay in the current segment.
				if(speed != previousSample.speed)
				{
					//Increment aggregation counter
					spacingCounter++;
				}
			}
		}

		pointIndex++;
		previousSample = currentSample;
	}

	public void refreshDisplay(AppConfig.DisplayMode displayMode)
	{
		updateLabels(displayMode);

	}

	public void updateHighlight(boolean redraw, AppConfig.DisplayMode displayMode)
	{
		// Show or hide each segment currently on the map
		for(int i = 0; i< segmentCount; i++)
		{
			int index = segmentOrder.get(i);

			//Get map object
			Polyline polyline = segments[index].getOverlay();
			if( polyline == null)
			{
				polyline = mapController.addPolyline(segments[index].buildOptions());
				segments[index].setOverlay(polyline);
			}

			// Each segment is drawn lazily: a polyline is created the first time it is needed,
			// then reused.
			polyline.setVisible(redraw);
		}

		if(redraw)
		{
			switch(displayMode)
			{
			case Speed:
				for(int i=0; i<segmentCount; i++)
					segments[segmentOrder.get(i)].setSpeedState(AppConfig.SpeedMapState.PendingToMap);
				updateLabels(AppConfig.DisplayMode.Speed);
				break;
			case Altitude:
				for(int i=0; i< segmentCount; i++)
					segments[segmentOrder.get(i)].setAltitudeState(AppConfig.AltitudeMapState.PendingToMap);
					updateLabels(AppConfig.DisplayMode.Altitude);
				break;
			default:
					//No colour changes needed
				break;
			}
		}
	}

	public int getAltitudeColour(int index)
	{
		int altitudeIndex = (int)((segments[index].getMaxAltitude() - altitudeOffset) * altitudeScale);
		return altitudePalette[altitudeIndex];
	}

	public void updateLabels(AppConfig.DisplayMode displayMode)
	{
		// Draw each segment currently on the map
		for(int i=0; i<segmentCount; i++)
		{
			int index = segmentOrder.get(i);
			RouteData data = segments[index];

			//Get map object
			Polyline polyline = data.getOverlay();
			if( polyline == null)
			{
				polyline = mapController.addPolyline(data.buildOptions());
				data.setOverlay(polyline);
			}

			// The falls-through into the default case is harmless because default only breaks.
			switch(data.getPointsState())
			{
			case PendingToMap:
				polyline.setPoints(data.getPoints());
				data.setPointsState(AppConfig.DistanceMapState.OnMap);
			default:
				break;
			}


			//Colour speed segments
			switch(displayMode)
			{
			case Speed:
				switch(data.getSpeedState())
				{
				case PendingToMap:
					polyline.setColor(getSpeedColour(index));
					data.setSpeedState(AppConfig.SpeedMapState.OnMap);

					//Update range labels
					minLabel.setText(DisplaySettings.speedFormat.format(minSpeed * DisplaySettings.speedFactor));
					maxLabel.setText(DisplaySettings.speedFormat.format(maxSpeed * DisplaySettings.speedFactor));
					middleLabel.setText(DisplaySettings.speedFormat.format(middleSpeed * DisplaySettings.speedFactor));
					unitLabel.setText(DisplaySettings.speedUnit);
					break;
				default:
				break;
				}
				break;
			case Altitude:
				switch(data.getAltitudeState())
				{
				case PendingToMap:
					polyline.setColor(getAltitudeColour(index));
					data.setAltitudeState(AppConfig.AltitudeMapState.OnMap);
					// Update range labels
					minLabel.setText(DisplaySettings.elevationFormat.format(minAltitude * DisplaySettings.altitudeFactor));
					maxLabel.setText(DisplaySettings.elevationFormat.format(maxAltitude * DisplaySettings.altitudeFactor));
					middleLabel.setText(DisplaySettings.elevationFormat.format(middleAltitude * DisplaySettings.altitudeFactor));
					unitLabel.setText(DisplaySettings.altitudeUnit);
					break;
				default:
				break;
				}
				break;
			default:
				//No colour changes needed
				break;
			}
		}
	}

	private class TrackPoint
	{
	    LatLng    position;
	    float speed;
	    double altitude;
	    int index;

	    public TrackPoint(LatLng position, float speed, double altitude, int index)
	    {
	        this.position = position;
	        this.speed = speed;
	        this.altitude = altitude;
	        this.index = index;
	    }
	}
}
