package uk.co.fenrera.skimeister;

import java.text.DecimalFormat;

/**
 * Global, static display preferences. Factors start at 0 until the setters run, so reading them
 * earlier multiplies values to zero.
 */
public class DisplaySettings {

    public static String distanceUnit ="";
    public static String altitudeUnit ="";
    public static String speedUnit ="";
    public static String percentSymbol ="%";
    public static String degreesSymbol ="deg";
    public static String timeUnit ="";
    public static String heightUnit ="";
    public static double distanceFactor =0;
    public static double altitudeFactor =0;
    public static double speedFactor =0;

    public static int distanceDecimals =1;
    public static int elevationDecimals =0;
    public static int speedDecimals =1;
    public static int timeDecimals =0;

    public static DecimalFormat distanceFormat = new DecimalFormat("0.0");
    public static DecimalFormat elevationFormat = new DecimalFormat("0");
    public static DecimalFormat speedFormat = new DecimalFormat("0.0");
    public static DecimalFormat timeFormat = new DecimalFormat("0");

    public static boolean metric = false;

    public static int displayMode =0;

    /**
     * Any new instance resets all three formats to whole numbers, whatever decimal counts are
     * stored.
     */
    public DisplaySettings(){
        distanceFormat = createFormat(0);
        elevationFormat = createFormat(0);
        speedFormat = createFormat(0);
    }

    /**
     * Only 0, 1 or 2 decimals are handled. Any other count gets a default DecimalFormat with no
     * pattern applied.
     */
    public DecimalFormat createFormat(int decimals){
        DecimalFormat myFormat = new DecimalFormat();
        switch (decimals)
        {
            case 0:
                myFormat.applyPattern("0");
                break;
            case 1:
                myFormat.applyPattern("0.0");
                break;
            case 2:
                myFormat.applyPattern("0.00");
        }
        return myFormat;
    }



    public void setDistanceUnit(String unit){
        distanceUnit = unit;
        // The distance* fields hold the speed setting (StatsFragment passes speed_units here), so
        // the factor comes from Utils.convertSpeed. The setters below are rotated the same way.
        distanceFactor = Utils.convertSpeed(1.0);
    }
    public void setMetric(boolean isMetric){
        metric = isMetric;
    }

    public void setDistanceDecimals(int decimals) {
        distanceDecimals = decimals;
        distanceFormat = createFormat(decimals);
    }

    public void setSpeedUnit(String unit){
        speedUnit = unit;
        speedFactor = Utils.convertAltitude(1.0);
    }
    public void setElevationDecimals(int decimals) {
        elevationDecimals = decimals;
        elevationFormat = createFormat(decimals);
    }
    public void setAltitudeUnit(String unit){
        altitudeUnit = unit;
        altitudeFactor = Utils.convertDistance(1.0);
    }
    public void setSpeedDecimals(int decimals) {
        speedDecimals = decimals;
        speedFormat = createFormat(decimals);
    }
    public void setTimeDecimals(int decimals) {
        timeDecimals = decimals;
        timeFormat = createFormat(decimals);
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }
}
