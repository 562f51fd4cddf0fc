/*
 * Static helpers shared across the app. They convert metric measurements into the units chosen in
 * DisplaySettings and give the matching labels, spoken names and decimal patterns. They also
 * format times, map state and activity codes to text and drawable ids, and compute slope distance
 * and angle between map points. The chain runs as convertValue dispatching to the per-unit
 * converters, unitLabel feeding unitName, and decimalPlaces feeding decimalPattern, so all of them
 * follow the same DisplaySettings fields. Code lookups return 0 or an empty string when a value
 * has no case.
 */
package uk.co.fenrera.skimeister;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Utils {
	public static final String TAG = Utils.class.getSimpleName();

    /**
     * Converts a speed in metres per second to the unit named in DisplaySettings.speedUnit,
     * e.g. 10 m/s gives 22.37 mph or 36 kph. Any other unit string returns the value unchanged.
     */
    public static double convertSpeed(double value) {
        String unit = DisplaySettings.speedUnit;

        switch (unit) {
            case "mph":
                value = value * 2.236936;
                break;
            case "kph":
                value = value * 3.6;
                break;
            case "m/s":
                break;
        }
        return value;
    }

    /**
     * Only the angle of the computeDistance result is used. It is in degrees and is negative when
     * elevationDifference is negative.
     */
    public static double slopeAngleBetween(LatLng start, LatLng finish, double elevationDifference)
    {
        return computeDistance(start.latitude, start.longitude, finish.latitude, finish.longitude, elevationDifference).angle;
    }

    /**
     * Percent, Degree and the unitless kinds have no case here, so their values come back
     * unchanged.
     */
    public static double convertValue(AppConfig.UnitKind unitKind, double value) {
        double result = value;
        switch(unitKind) {
            case Speed:
                result = convertSpeed(value);
                break;
            case Distance:
                result = convertDistance(value);
                break;
            case Altitude:
                result = convertAltitude(value);
                break;
        }
        return result;
    }

    public static float dpToPx(Context context, float dp) {

        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel. For example, 11 dp at density
     * 2.625 gives 28.875 + 0.5, which becomes 29.
     */
    private static int dpToPxInt(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    public static Bitmap createLabelledBitmap(int resourceId, String label, Context context) {
        Bitmap baseMap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        // A bitmap decoded from resources may be immutable, and Canvas needs a mutable one. The
        // ARGB_8888 copy provides it.
        Bitmap bmp = baseMap.copy(Bitmap.Config.ARGB_8888, true);

        // Set up the text paint
        Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);
        Paint textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setTypeface(tf);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(Utils.dpToPxInt(context, 11));

        Rect textRect = new Rect();
        // The bounds are measured at the 11 dp size and are used both for the fit test and for the
        // vertical offset below.
        textPaint.getTextBounds(label, 0, label.length(), textRect);

        Canvas canvasTemp = new Canvas(bmp);

        if (textRect.width() >= (canvasTemp.getWidth() - 2))
            textPaint.setTextSize(Utils.dpToPxInt(context, 7)); // Smaller text when it would not fit the canvas

        // The text is centred horizontally near width/2. Its baseline sits at the same half-width
        // plus half the text height, which centres it vertically only when the icon is square.
        canvasTemp.drawText(label, canvasTemp.getWidth() / 2 - 2, (canvasTemp.getWidth() / 2 - 2) + textRect.height() / 2, textPaint);
        return bmp;
    }

    /**
     * Codes 1 to 3 are the same activity codes used by the activity icon helpers further down.
     */
    public static String activityName(int activity) {
        String result = "";
        switch (activity) {
            case 1:
                result = "Run";
                break;
            case 2:
                result = "Lift";
                break;
            case 3:
                result = "Stationary";
                break;
        }
        return result;
    }

    /**
     * SimpleDateFormat here, and in the other format helpers without a time zone, uses the
     * device's default locale and time zone.
     */
    public static String formatDateTime(long msTime) {
        Date d = new Date(msTime);
        final String dateFormat = "yyyy/MM/dd HH:mm";
        return  new SimpleDateFormat(dateFormat).format(d);
    }

    public static String stateName(AppConfig.SkiDetectionState state) {
        String name = "";
        switch (state) {
            case initial:
                name = "Initial";
                break;
            case resuming:
                name = "Resuming";
                break;
            case recovering:
                name = "Recovering";
                break;
            case deciding:
                name = "Deciding";
                break;
            case climbing:
                name = "Lift";
                break;
            case skiing:
                name = "Skiing";
                break;
        }

        return name;
    }

    /**
     * The none and noUnit kinds take their labels from separate DisplaySettings fields. Any kind
     * without a case gives an empty label.
     */
    public static String unitLabel(AppConfig.UnitKind unitKind) {
        String unit = "";
        switch(unitKind) {
            case Speed:
                unit = DisplaySettings.speedUnit;
                break;
            case Distance:
                unit = DisplaySettings.distanceUnit;
                break;
            case Altitude:
                unit = DisplaySettings.altitudeUnit;
                break;
            case Percent:
                unit = DisplaySettings.percentSymbol;
                break;
            case Degree:
                unit =  DisplaySettings.degreesSymbol;
                break;
            case none:
                unit = DisplaySettings.stateUnit;
                break;
            case noUnit:
                unit = DisplaySettings.countUnit;
                break;
        }
        return unit;
    }

    /**
     * For example, moving 0.001 degrees north gives a central angle of about 1.745e-5 rad and a
     * horizontal distance of about 111.19 m. With an elevation difference of -20, the distance is
     * sqrt(111.19² + 20²) ≈ 112.97, the gradient is about -0.18 and the angle is about -10.2
     * degrees.
     */
    public static GeoResult computeDistance(double initialLat, double initialLong, double finalLat, double finalLong, double elevationDifference) {
        // Haversine distance in meters between two points, combined with the elevation difference, plus gradient and angle
        GeoResult result = new GeoResult();

        Double latDistance = Math.toRadians(finalLat - initialLat);
        Double lonDistance = Math.toRadians(finalLong - initialLong);
        Double a = Math.sin(latDistance / 2.0) * Math.sin(latDistance / 2.0) +
                Math.cos(Math.toRadians(initialLat)) * Math.cos(Math.toRadians(finalLat)) *
                        Math.sin(lonDistance / 2.0) * Math.sin(lonDistance / 2.0);
        Double c = 2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a));

        Double earthRadius = 6371.0;

        Double horizDistanceInMeter = c * earthRadius * 1000.0;

        result.distance = Math.sqrt(Math.pow(horizDistanceInMeter, 2) + Math.pow(elevationDifference, 2));

        // When both points share the same position, the gradient is set to 0 to avoid dividing by
        // zero, and the angle is then 0 as well.
        result.gradient = (horizDistanceInMeter != 0.0) ? (elevationDifference/horizDistanceInMeter) : 0.0;

        result.angle = Math.atan(result.gradient) * (180.0 / Math.PI);

        return result;
    }

    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        String locationProviders;

        // From KitKat on, the single location mode setting is read, and a missing setting counts
        // as disabled. Earlier versions list the allowed providers, where a null or empty list
        // means disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        }else{
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }

    }

    /**
     * Converts metres to the unit named in DisplaySettings.distanceUnit, e.g. 1500 m gives 0.93 mi
     * or 1.5 km.
     */
    public static double convertDistance(double value) {
        String unit = DisplaySettings.distanceUnit;

        switch (unit) {
            case "mi":
                value = value * 0.000621371;
                break;
            case "km":
                value = value * 0.001;
                break;
            case "m":
                break;
        }
        return value;
    }

    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Only Speed, Distance and Altitude take decimal counts from DisplaySettings. Every other kind
     * gives 0 places.
     */
    public static int decimalPlaces(AppConfig.UnitKind unitKind) {
        int places = 0;
        switch (unitKind) {
            case Speed:
                places = DisplaySettings.speedDecimals;
                break;
            case Distance:
                places = DisplaySettings.distanceDecimals;
                break;
            case Altitude:
                places = DisplaySettings.elevationDecimals;
                break;
            case Percent:
                break;
            case Degree:
                break;
            case none:
                break;
        }
        return places;
    }

    /**
     * Codes 1 and 7 both show START. Unknown codes give an empty label.
     */
    public static String eventLabel(int eventType) {
        String label = "";

        switch (eventType) {
            case 1:
                label = "START";
                break;
            case 2:
                label = "PAUSE";
                break;
            case 8:
                label = "Resume";
                break;
            case 7:
                label = "START";
                break;

            case 3:
                label = "FINISH";
                break;
        }
        return label;
    }

    public static String formatDateLong(long msTime) {
        Date d = new Date(msTime);
        final String dateFormat = "EEE MMM dd yyyy";
        return  new SimpleDateFormat(dateFormat).format(d);
    }

    /**
     * Joins four string resources in the order part 2, part 4, part 1, part 3 and Base64-decodes
     * the result. Each byte is XORed with the low byte of an integer resource, and the bytes are
     * re-encoded as Base64 with no line breaks.
     */
    static public String buildApiKey(Context context) {
        String keyBits = context.getResources().getString(R.string.keyPart2) +
                context.getResources().getString(R.string.keyPart4) +
                context.getResources().getString(R.string.keyPart1) +
                context.getResources().getString(R.string.keyPart3);

        byte xOrKey = (byte) context.getResources().getInteger(R.integer.xor);
        byte keyXord[] = Base64.decode(keyBits, Base64.DEFAULT);

        for (int i = 0; i < keyXord.length; i++) {
            keyXord[i] = (byte) (keyXord[i] ^ xOrKey);
        }

        keyBits = Base64.encodeToString(keyXord, Base64.NO_WRAP);

        return keyBits;
    }

    /**
     * Only "ft" changes the value, so 1000 m becomes 3280.84 ft. Any other label returns metres
     * unchanged.
     */
    public static double convertAltitude(double value) {
        String unit = DisplaySettings.altitudeUnit;

        switch (unit) {
            case "ft":
                value = value * 3.28084;
                break;
            case "m":
                break;
        }
        return value;
    }

    /**
     * Codes 7 and 1 share the start drawable. Unlisted codes return 0, meaning no resource.
     */
    public static int stateIconLayered(int state) {
        int icon = 0;
        switch (state) {
            case 7:
            case 1:
                icon = R.drawable.start_icon_layered;
                break;
            case 2:
                icon = R.drawable.pause_icon_layered;
                break;

            case 3:
                icon = R.drawable.stop_icon_layered;
                break;
        }

        return icon;
    }

    public static String formatIsoTimestamp(long msTime) {
        Date d = new Date(msTime);
        final String dateFormat = "yyyy-MM-dd'T'HH:mm:ss";
        return  new SimpleDateFormat(dateFormat).format(d);
    }

    /**
     * The spoken name comes from the display abbreviation returned by unitLabel, so it always
     * matches the unit shown on screen. An abbreviation with no case gives an empty string.
     */
    public static String unitName(AppConfig.UnitKind unitKind) {
        String name = "";
        switch(unitLabel(unitKind)) {
            case "m/s":
                name = "meters per second";
                break;
            case "mph":
                name = "miles per hour";
                break;
            case "kph":
                name = "kilometers per hour";
                break;
            case "ft":
                name = "feet";
                break;
            case "m":
                name = "meters";
                break;
            case "km":
                name = "kilometers";
                break;
            case "mi":
                name = "miles";
                break;
            case "deg":
                name = "degrees";
                break;
            case "%":
                name = "percent";
                break;
        }

        return name;
    }

    /**
     * This uses the same code mapping as stateIconLayered but returns the plain white control
     * drawables.
     */
    public static int controlIcon(int state) {
        int icon = 0;
        switch (state) {
            case 7:
            case 1:
                icon = R.drawable.ic_play_arrow_white_24dp;
                break;
            case 2:
                icon = R.drawable.ic_pause_white_24dp;
                break;
            case 3:
                icon = R.drawable.ic_stop_white_24dp;
                break;
        }

        return icon;
    }

    public static String formatTime(long msTime) {
        Date d = new Date(msTime);
        final String dateFormat = "HH:mm";
        return (new SimpleDateFormat(dateFormat)).format(d);
    }

    /**
     * The number of zeros follows decimalPlaces. For example, 2 places gives "0.00" and 0 places
     * gives "0". UnitKind.none returns the empty pattern at once.
     */
    public static String decimalPattern(AppConfig.UnitKind unitKind) {
        String pattern = "";
        if (unitKind == AppConfig.UnitKind.none) return pattern;
        for (int i = 0; i < decimalPlaces(unitKind); i++) pattern += "0";
        if (pattern.equals("")) pattern = "0";
        else pattern = "0." + pattern;
        return pattern;
    }

    /**
     * Code 3 and unknown codes give 0, so no layered icon exists for them.
     */
    public static int activityIconLayered(int activity) {
        int icon = 0;
        switch (activity) {
            case 1:
                icon = R.drawable.run_icon_layered;
                break;
            case 2:
                icon = R.drawable.lift_icon_layered;
                break;
            case 3:
                break;
        }
        return icon;
    }

    public static String formatMonthYear(long msTime) {
        Date d = new Date(msTime);
        final String dateFormat = "MMM yyyy";
        return  new SimpleDateFormat(dateFormat).format(d);
    }

    public static int activityIcon(int activity) {
        int icon = 0;
        switch (activity) {
            case 1:
                icon = R.drawable.ic_skiman_white_24dp;
                break;
            case 2:
                icon = R.drawable.ic_skilift_white_24dp;
                break;
            case 3:
                break;
        }

        return icon;
    }

    /**
     * The duration is formatted as a UTC time so the millisecond count reads as elapsed time, with
     * no time zone offset added. Under one hour it shows mm:ss, and from 3600000 ms it shows
     * HH:mm:ss. For example, 3725000 ms gives 01:02:05.
     */
    public static String formatDuration(long msTime) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = msTime < 3600000 ? new SimpleDateFormat("mm:ss") : new SimpleDateFormat("HH:mm:ss");
        df.setTimeZone(tz);
        Date d = new Date(msTime);
        return df.format(d);
    }

    /**
     * Now is rounded down to a whole number of days since the epoch, which is UTC midnight. Times
     * from that point on are "Today", times within the 24 hours before it are "Yesterday", and
     * times within the 10 days before it are "Last 10 days". Anything older shows its month and
     * year.
     */
    public static String formatRelativeDate(long msTime) {
        long now = System.currentTimeMillis();
        now = now - now % (1000 * 60 * 60 * 24);
        String formatDate = "Today";
        if (msTime >= now) return formatDate;
        formatDate = "Yesterday";
        if (msTime >= now - (1000 * 60 * 60 * 24)) return formatDate;
        formatDate = "Last 10 days";
        if (msTime >= now - ((1000 * 60 * 60 * 24) * 10)) return formatDate;
        formatDate = formatMonthYear(msTime);
        return formatDate;
    }

    /**
     * The fields are package-private and filled only by computeDistance: distance in metres,
     * gradient as rise over horizontal run, and angle in degrees.
     */
    public static class GeoResult {
        double distance;
        double gradient;
        double angle;
    }
}
