/*
 * Holds the app's display units, conversion factors, number formats and data-retention options in
 * static fields, so all instances share one set of values and any setter changes it for every
 * reader. Unit setters store the unit and recompute its factor by converting 1.0 through Utils.
 * Decimal setters store the count and rebuild the matching DecimalFormat.
 */
package uk.co.fenrera.skimeister;

import java.text.DecimalFormat;

public class DisplaySettings {

    public static String speedUnit ="";
    public static String distanceUnit ="";
    public static String altitudeUnit ="";
    public static String percentSymbol ="%";
    public static String degreesSymbol ="deg";
    public static String countUnit ="";
    public static String stateUnit ="";
    /**
     * Each factor stays 0 until its unit setter has run once.
     */
    public static double speedFactor =0;
    public static double distanceFactor =0;
    public static double altitudeFactor =0;

    public static int speedDecimals =1;
    public static int elevationDecimals =0;
    public static int distanceDecimals =1;
    public static int slopeDecimals =0;

    /**
     * Defaults before any setter runs: speed and distance show one decimal, elevation and slope
     * none.
     */
    public static DecimalFormat speedFormat = new DecimalFormat("0.0");
    public static DecimalFormat elevationFormat = new DecimalFormat("0");
    public static DecimalFormat distanceFormat = new DecimalFormat("0.0");
    public static DecimalFormat slopeFormat = new DecimalFormat("0");

    public static boolean allowDelete = false;

    public static int retainDays =0;

    /**
     * Creating an instance resets speed, elevation and distance formats to whole numbers for every
     * reader, while the stored decimal counts and slopeFormat stay as they were.
     */
    public DisplaySettings(){
        speedFormat = createFormat(0);
        elevationFormat = createFormat(0);
        distanceFormat = createFormat(0);
    }

    /**
     * Maps 0, 1 and 2 to the patterns "0", "0.0" and "0.00"; for example, 2 shows 3.14159 as
     * "3.14". Any other count gets a DecimalFormat with no pattern applied.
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



    public void setSpeedUnit(String unit){
        speedUnit = unit;
        // speedFactor holds Utils.convertSpeed(1.0), the converted value of one raw unit.
        speedFactor = Utils.convertSpeed(1.0);
    }
    public void setAllowDelete(boolean allowed){
        allowDelete = allowed;
    }

    public void setSpeedDecimals(int decimals) {
        speedDecimals = decimals;
        // Count and format are set together so the two never disagree.
        speedFormat = createFormat(decimals);
    }

    public void setAltitudeUnit(String unit){
        altitudeUnit = unit;
        altitudeFactor = Utils.convertAltitude(1.0);
    }
    public void setElevationDecimals(int decimals) {
        elevationDecimals = decimals;
        elevationFormat = createFormat(decimals);
    }
    public void setDistanceUnit(String unit){
        distanceUnit = unit;
        distanceFactor = Utils.convertDistance(1.0);
    }
    public void setDistanceDecimals(int decimals) {
        distanceDecimals = decimals;
        distanceFormat = createFormat(decimals);
    }
    public void setSlopeDecimals(int decimals) {
        slopeDecimals = decimals;
        slopeFormat = createFormat(decimals);
    }

    public void setRetainDays(int days) {
        retainDays = days;
    }
}
