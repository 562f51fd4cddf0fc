/*
 * Holds the app's shared settings as static fields and nested enums: tables that describe each
 * statistic, the rows of the statistics and detail screens, SQL column lists, and state and layout
 * enums. Most tables are parallel, so one position across several arrays describes one item, and
 * the int tables hold positions into statNames, whose 42 entries the group tables split into four
 * categories. Several fields, such as threshold, updateInterval, categoryCount and
 * detailSectionCount, are not final and can be changed at run time. Nothing here checks that
 * parallel arrays keep equal lengths, so an edit must change every array that shares the position.
 */
package uk.co.fenrera.skimeister;

public class AppConfig
{
    /**
     * One value per statistic category, used by categoryColours in statCategoryNames order; it is
     * a separate type from MapColourScheme despite the same constant names, so values of the two
     * can't be mixed.
     */
    public enum ColourBarScheme
    {
        SpeedColour,
        AltitudeColour,
        DistanceColour,
        OtherColour,
    }

    /**
     * Declared in the same order as updateModeNames and updateModeIndices, so ordinal 2,
     * v_every_n_seconds, is the one shown as "Every".
     */
    public enum UpdateMode
    {
        v_on_change,
        v_max_value,
        v_every_n_seconds,
    }

    /**
     * Eight kinds in the same order as defaultStatIndices, unitNames, reportUnitNames and
     * statIndexSequence; for example v_ski_speed has ordinal 3, which lines up with stat 7 "run
     * max speed" and the unit name "Run Speed".
     */
    public enum StatisticKind
    {
        v_speed,
        v_altitude,
        v_distance,
        v_ski_speed,
        v_lift_speed,
        v_vertical,
        v_ski_vertical,
        v_ski_distance,
    }

    public static boolean debugEnabled = false;
    /**
     * upgradePrice copies this reference when the class initialises, so assigning unknownText
     * later does not change upgradePrice.
     */
    public static String unknownText = "?";
    // Price of the full version; the billing service would supply it, so it stays unknown here.
    public static String upgradePrice = unknownText;

    /**
     * One entry per overview row, parallel to statDisplayKinds, statValueKinds and statTitles, 18
     * rows each; Run marks the "Current Run" rows and Lift the "Current Lift" rows, e.g. rows 2
     * and 3.
     */
    public static final ActivityFilter[] statActivityFilters = new ActivityFilter[]
    { ActivityFilter.None, ActivityFilter.None, ActivityFilter.Run, ActivityFilter.Lift, ActivityFilter.None,
      ActivityFilter.None, ActivityFilter.None, ActivityFilter.Run, ActivityFilter.Lift, ActivityFilter.None,
      ActivityFilter.None, ActivityFilter.Run, ActivityFilter.Lift, ActivityFilter.None, ActivityFilter.None,
      ActivityFilter.Run, ActivityFilter.Lift, ActivityFilter.None };

    /**
     * Starts at the same value as updateInterval; both are separate mutable statics, so changing
     * one leaves the other as it was.
     */
    public static int defaultUpdateInterval = 17;

    /**
     * Header rows at 0, 4, 9 and 13 carry the category titles in statTitles, and the WithDrop
     * kinds sit exactly on the rows that statActivityFilters marks Run or Lift.
     */
    public static final ValueRowKind[] statDisplayKinds = new ValueRowKind[]
    { ValueRowKind.Header, ValueRowKind.DoubleValues, ValueRowKind.DoubleValuesWithDrop,
      ValueRowKind.DoubleValuesWithDrop, ValueRowKind.Header, ValueRowKind.DoubleValues, ValueRowKind.DoubleValues,
      ValueRowKind.TripleValuesWithDrop, ValueRowKind.TripleValuesWithDrop, ValueRowKind.Header,
      ValueRowKind.DoubleValues, ValueRowKind.SingleValuesWithDrop, ValueRowKind.SingleValuesWithDrop,
      ValueRowKind.Header, ValueRowKind.SingleValues, ValueRowKind.SingleValuesWithDrop,
      ValueRowKind.SingleValuesWithDrop, ValueRowKind.DoubleValues, };

    /******************   Statistic table definitions & default values   *****************/

    public static final String[] statNames = new String[]
    { "speed", "max speed", "avg speed", "ski max speed", "ski avg speed", "climb max speed", "climb avg speed",
      "run max speed", "run avg speed", "lift max speed", "lift avg speed", "altitude", "max altitude", "min altitude",
      "vertical", "ski max altitude", "ski min altitude", "ski vertical", "climb stop altitude", "climb start altitude",
      "climb ascent", "run start altitude", "run stop altitude", "run vertical", "lift start altitude",
      "lift stop altitude", "lift ascent", "distance", "ski distance", "climb distance", "run distance",
      "lift distance", "slope", "max slope", "ski max slope", "climb max slope", "run slope", "lift slope", "ski runs",
      "lifts", "gps accuracy", "ski state", };

    /**
     * Four categories; categoryColours, statGroupSizes, statGroupStarts, statGroupEnds and
     * categoryColumnCounts are indexed the same way, and categoryCount holds the same count.
     */
    public static final String[] statCategoryNames = new String[]
    { "Speed", "Altitude", "Distance", "Other", };

    public static final ColourBarScheme[] categoryColours = new ColourBarScheme[]
    { ColourBarScheme.SpeedColour, ColourBarScheme.AltitudeColour, ColourBarScheme.DistanceColour,
      ColourBarScheme.OtherColour, };

    /**
     * How many statNames entries fall in each category; the sizes sum to 42, the length of
     * statNames, and each equals end minus start, e.g. Altitude is 27 - 11 = 16.
     */
    public static final int[] statGroupSizes = new int[]
    { 11, 16, 5, 10, };

    /**
     * Category of each statNames entry by position, 42 entries, repeating the ranges of
     * statGroupStarts and statGroupEnds; e.g. position 27 "distance" is 2, the Distance category.
     */
    public static final int[] statCategoryIndex = new int[]
    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3,
      3, 3, 3, 3, };

    /**
     * Unit of each statNames entry by position; 40 "gps accuracy" uses Altitude, 38 and 39 ("ski
     * runs", "lifts") use noUnit, and 41 "ski state" uses none, so noUnit and none are separate
     * values.
     */
    public static final UnitKind[] statUnits = new UnitKind[]
    { UnitKind.Speed, UnitKind.Speed, UnitKind.Speed, UnitKind.Speed, UnitKind.Speed, UnitKind.Speed, UnitKind.Speed,
      UnitKind.Speed, UnitKind.Speed, UnitKind.Speed, UnitKind.Speed, UnitKind.Altitude, UnitKind.Altitude,
      UnitKind.Altitude, UnitKind.Altitude, UnitKind.Altitude, UnitKind.Altitude, UnitKind.Altitude, UnitKind.Altitude,
      UnitKind.Altitude, UnitKind.Altitude, UnitKind.Altitude, UnitKind.Altitude, UnitKind.Altitude, UnitKind.Altitude,
      UnitKind.Altitude, UnitKind.Altitude, UnitKind.Distance, UnitKind.Distance, UnitKind.Distance, UnitKind.Distance,
      UnitKind.Distance, UnitKind.Degree, UnitKind.Degree, UnitKind.Degree, UnitKind.Degree, UnitKind.Degree,
      UnitKind.Degree, UnitKind.noUnit, UnitKind.noUnit, UnitKind.Altitude, UnitKind.none, };

    /**
     * Not final and not derived from the arrays, so it must be kept equal to the length of the
     * four-entry category arrays by hand.
     */
    public static int categoryCount = 4;

    public static final int[] categoryColumnCounts = new int[]
    { 4, 5, 4, 5, };

    /**
     * Inclusive start of each category in statNames; with the exclusive ends in statGroupEnds,
     * category i covers positions start[i] to end[i] - 1, and each end equals the next start.
     */
    public static final int[] statGroupStarts = new int[]
    { 0, 11, 27, 32, };

    /**
     * The last end is 42, the length of statNames, so a loop up to it stays in bounds.
     */
    public static final int[] statGroupEnds = new int[]
    { 11, 27, 32, 42, };

    /**
     * Per overview row, how many values the row shows; it is non-None exactly where
     * statDisplayKinds has a WithDrop kind, e.g. rows 7 and 8 are TripleValues here and
     * TripleValuesWithDrop there.
     */
    public static final StatValueLayout[] statValueKinds = new StatValueLayout[]
    { StatValueLayout.None, StatValueLayout.None, StatValueLayout.DoubleValues, StatValueLayout.DoubleValues,
      StatValueLayout.None, StatValueLayout.None, StatValueLayout.None, StatValueLayout.TripleValues,
      StatValueLayout.TripleValues, StatValueLayout.None, StatValueLayout.None, StatValueLayout.SingleValues,
      StatValueLayout.SingleValues, StatValueLayout.None, StatValueLayout.None, StatValueLayout.SingleValues,
      StatValueLayout.SingleValues, StatValueLayout.None, };

    /**
     * Titles for the 18 overview rows: the Header rows carry the category names, and the others
     * name the scope of their values, such as Session, Current Run, Current Lift or Runs.
     */
    public static final String[] statTitles = new String[]
    { "Speed", "Session", "Current Run", "Current Lift", "Altitude", "Session", "Session", "Current Run",
      "Current Lift", "Distance", "Session", "Current Run", "Current Lift", "Other", "Session", "Current Run",
      "Current Lift", "Runs", };

    /**
     * Parallel to overviewStatIndices, 29 entries each: label i goes with
     * statNames[overviewStatIndices[i]], e.g. label 3 "Maximum: " with 7 "run max speed" and label
     * 11 "Lift Ascent: " with 20 "climb ascent".
     */
    public static final String[] statLabels = new String[]
    { "Current: ", "Maximum: ", "Average: ", "Maximum: ", "Average: ", "Maximum: ", "Average: ", "Current: ",
      "Maximum: ", "Minimum: ", "Ski Vertical: ", "Lift Ascent: ", "Start: ", "Finish: ", "Vertical: ", "Start: ",
      "Finish: ", "Ascent: ", "Total: ", "Ski Total: ", "Climb  Total: ", "Distance: ", "Distance: ", "Slope: ",
      "Max Slope: ", "Slope: ", "Slope: ", "Ski Runs: ", "Lifts: ", };

    /**
     * Adding a statistic here means adding its label at the same position in statLabels, or every
     * later pairing shifts by one.
     */
    public static final int[] overviewStatIndices = new int[]
    { 0, 1, 2, 7, 8, 9, 10, 11, 12, 13, 17, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 36, 37, 38, 39, };

    /**
     * Paired by position with runDetailStatIndices, which point only at run statistics, e.g.
     * "Vertical: " with 23 "run vertical".
     */
    public static final String[] runDetailLabels = new String[]
    { "Maximum: ", "Average: ", "Start: ", "Finish: ", "Vertical: ", "Distance: ", "Slope: ", };

    public static final int[] runDetailStatIndices = new int[]
    { 7, 8, 21, 22, 23, 30, 36, };

    /**
     * Same pairing for lift statistics with liftDetailStatIndices, e.g. "Ascent: " with 26 "lift
     * ascent".
     */
    public static final String[] liftDetailLabels = new String[]
    { "Maximum: ", "Average: ", "Start: ", "Finish: ", "Ascent: ", "Distance: ", "Slope: ", };

    public static final int[] liftDetailStatIndices = new int[]
    { 9, 10, 24, 25, 26, 31, 37, };

    /**
     * Four sections of four rows each, per detailSectionSizes, give the 16 rows of the detail row
     * tables; it is not final, so keep it in step with them by hand.
     */
    public static int detailSectionCount = 4;

    /**
     * Uses MapColourScheme rather than ColourBarScheme, though its order matches categoryColours.
     */
    public static final MapColourScheme[] detailSectionColours = new MapColourScheme[]
    { MapColourScheme.SpeedColour, MapColourScheme.AltitudeColour, MapColourScheme.DistanceColour,
      MapColourScheme.OtherColour, };

    public static final int[] detailSectionSizes = new int[]
    { 4, 4, 4, 4, };

    /**
     * Per detail row, parallel to detailActivityFilters, detailCategoryNames and
     * detailDisplayKinds; the section header rows 0, 4, 8 and 12 are None here.
     */
    public static final DetailValueLayout[] detailValueKinds = new DetailValueLayout[]
    { DetailValueLayout.None, DetailValueLayout.None, DetailValueLayout.DoubleValues, DetailValueLayout.DoubleValues,
      DetailValueLayout.None, DetailValueLayout.None, DetailValueLayout.TripleValues, DetailValueLayout.TripleValues,
      DetailValueLayout.None, DetailValueLayout.None, DetailValueLayout.SingleValues, DetailValueLayout.SingleValues,
      DetailValueLayout.None, DetailValueLayout.None, DetailValueLayout.SingleValues, DetailValueLayout.SingleValues, };

    /**
     * The "Ski" rows (2, 6, 10, 14) filter as Run and the "Climb" rows (3, 7, 11, 15) as Lift.
     */
    public static final ActivityFilter[] detailActivityFilters = new ActivityFilter[]
    { ActivityFilter.None, ActivityFilter.None, ActivityFilter.Run, ActivityFilter.Lift, ActivityFilter.None,
      ActivityFilter.None, ActivityFilter.Run, ActivityFilter.Lift, ActivityFilter.None, ActivityFilter.None,
      ActivityFilter.Run, ActivityFilter.Lift, ActivityFilter.None, ActivityFilter.None, ActivityFilter.Run,
      ActivityFilter.Lift, };

    public static final String[] detailCategoryNames = new String[]
    { "Speed", "Session", "Ski", "Climb", "Altitude", "Session", "Ski", "Climb", "Distance", "Session", "Ski", "Climb",
      "Slope", "Session", "Ski", "Climb", };

    /**
     * Paired by position with detailStatIndices, 21 entries each.
     */
    public static final String[] detailLabels = new String[]
    { "Maximum: ", "Average: ", "Maximum: ", "Average: ", "Maximum: ", "Average: ", "Max: ", "Min: ", "Vertical: ",
      "Max: ", "Min: ", "Vertical: ", "Max: ", "Min: ", "Ascent: ", "Total Distance: ", "Ski Total: ",
      "Climb Total: ", "Maximum: ", "Maximum: ", "Maximum: ", };

    /**
     * A Header starts each four-row section; as in statDisplayKinds, the WithDrop rows are the
     * ones filtered as Run or Lift.
     */
    public static final ValueRowKind[] detailDisplayKinds = new ValueRowKind[]
    { ValueRowKind.Header, ValueRowKind.DoubleValues, ValueRowKind.DoubleValuesWithDrop,
      ValueRowKind.DoubleValuesWithDrop, ValueRowKind.Header, ValueRowKind.TripleValues,
      ValueRowKind.TripleValuesWithDrop, ValueRowKind.TripleValuesWithDrop, ValueRowKind.Header,
      ValueRowKind.SingleValues, ValueRowKind.SingleValuesWithDrop, ValueRowKind.SingleValuesWithDrop,
      ValueRowKind.Header, ValueRowKind.SingleValues, ValueRowKind.SingleValuesWithDrop,
      ValueRowKind.SingleValuesWithDrop, };

    /**
     * Its length matches the value slots in the non-header rows of detailDisplayKinds, counting
     * Single, Double and Triple rows as 1, 2 and 3: 6 + 9 + 3 + 3 = 21; e.g. the altitude Session
     * row's "Max: ", "Min: ", "Vertical: " take 12, 13 and 14.
     */
    public static final int[] detailStatIndices = new int[]
    { 1, 2, 3, 4, 5, 6, 12, 13, 14, 15, 16, 17, 18, 19, 20, 27, 28, 29, 33, 34, 35, };

    /**
     * Same labels, and in detailRunStatIndices the same positions, as runDetailLabels and
     * runDetailStatIndices, but held in separate arrays, so editing one pair leaves the other
     * unchanged.
     */
    public static final String[] detailRunLabels = new String[]
    { "Maximum: ", "Average: ", "Start: ", "Finish: ", "Vertical: ", "Distance: ", "Slope: ", };

    public static final int[] detailRunStatIndices = new int[]
    { 7, 8, 21, 22, 23, 30, 36, };

    /**
     * Likewise separate arrays holding the same values as liftDetailLabels and
     * liftDetailStatIndices.
     */
    public static final String[] detailLiftLabels = new String[]
    { "Maximum: ", "Average: ", "Start: ", "Finish: ", "Ascent: ", "Distance: ", "Slope: ", };

    public static final int[] detailLiftStatIndices = new int[]
    { 9, 10, 24, 25, 26, 31, 37, };

    /**
     * Eight positions into statNames in StatisticKind order: speed, altitude, distance, run max
     * speed, lift max speed, vertical, ski vertical, ski distance.
     */
    public static final int[] defaultStatIndices = new int[]
    { 0, 11, 27, 7, 9, 14, 17, 28, };

    public static final String[] updateModeNames = new String[]
    { "On change", "Max Value", "Every", };

    public static final int[] updateModeIndices = new int[]
    { 0, 1, 2, };

    public static final String[] unitNames = new String[]
    { "Speed", "Altitude", "Distance", "Run Speed", "Lift Speed", "Vertical", "Ski Vertical", "Ski Distance", };

    /**
     * Differs from unitNames only at positions 3 and 4, "Run Max Speed" and "Lift Max Speed".
     */
    public static final String[] reportUnitNames = new String[]
    { "Speed", "Altitude", "Distance", "Run Max Speed", "Lift Max Speed", "Vertical", "Ski Vertical", "Ski Distance", };

    public static double defaultThreshold = 70.0;
    /**
     * Starts equal to defaultThreshold; both are mutable, so neither follows changes made to the
     * other.
     */
    public static double threshold = 70.0;
    public static int updateInterval = 17;

    // Database column sets
    public static final String[] sessionColumns = new String[]
    { "sessionID", "start", "end" };

    public static final String[] locationColumns = new String[]
    { "sessionID", "country", "admin", "locality", "feature", "description", "date" };

    public static final String[] segmentColumns = new String[]
    { "sessionID", "type", "start", "end", "maxSpeed", "avgSpeed", "slope", "minAltitude", "maxAltitude", "distance",
      "elevation", "startLatitude", "startLongitude", "endLatitude", "endLongitude", "description" };

    public static final String[] sampleColumns = new String[]
    { "sessionID", "time", "valid", "latitude", "longitude", "altitude", "speed", "bearing", "accuracy", "distance",
      "filterAltitude", "kalmanAltitude", "systemTime" };

    public static final String[] eventColumns = new String[]
    { "sessionID", "systemTime", "eventType", "sampleCount", "latitude", "longitude" };

    public static final String[] imageColumns = new String[]
    { "sessionID", "systemTime", "image", "description" };

    public static final String[] markerColumns = new String[]
    { "sessionID", "systemTime", "altitude", "speed", "latitude", "longitude", "skiing", "time", "description" };

    public static final String[] deletedRangeColumns = new String[]
    { "sessionID", "systemTime", "start", "end", "deletedTime", "deleted", "description" };

    // Query projections
    public static final String[] positionQueryColumns = new String[]
    { "systemTime", "latitude", "longitude", "valid" };

    public static final String[] speedQueryColumns = new String[]
    { "systemTime", "latitude", "longitude", "valid", "speed" };

    public static final String[] altitudeQueryColumns = new String[]
    { "systemTime", "latitude", "longitude", "valid", "altitude" };

    public static final String[] fullQueryColumns = new String[]
    { "systemTime", "latitude", "longitude", "valid", "speed", "altitude", "distance" };

    public static final String[] chartQueryColumns = new String[]
    { "systemTime", "valid", "altitude", "speed" };

    public static final String[] eventQueryColumns = new String[]
    { "sessionID", "systemTime", "eventType", "sampleCount", "latitude", "longitude" };

    /**
     * A single aggregate projection, so the query yields one row whose value is null when no rows
     * match.
     */
    public static final String[] lastSampleTimeQuery = new String[]
    { "MAX(systemTime)" };

    /**
     * Same array object as sampleColumns, not a copy; final only fixes the reference, so writing
     * an element through either name changes both, and the same holds for the other AppConfig.*
     * aliases below.
     */
    public static final String[] sampleQueryColumns = AppConfig.sampleColumns;

    /**
     * Six aggregates in one row; the projection order fixes the result column positions, so
     * MAX(speed) is column 0 and COUNT(*) is column 5.
     */
    public static final String[] summaryQueryColumns = new String[]
    { "MAX(speed)", "MIN(speed)", "MAX(altitude)", "MIN(altitude)", "TOTAL(distance)", "COUNT(*)" };

    public static final String[] locationQueryColumns = AppConfig.locationColumns;

    public static final String[] sessionQueryColumns = AppConfig.sessionColumns;

    public static final String[] sessionIdQueryColumns = new String[]
    { "sessionID" };

    public static final String[] segmentQueryColumns = AppConfig.segmentColumns;

    /**
     * Includes "_id", which segmentColumns does not list, so this projection can't reuse that
     * array.
     */
    public static final String[] segmentTypeQueryColumns = new String[]
    { "_id", "sessionID", "type" };

    public static final String[] imageQueryColumns = AppConfig.imageColumns;

    public static final String[] markerQueryColumns = AppConfig.markerColumns;

    public static final String[] systemTimeQueryColumns = new String[]
    { "systemTime" };

    /**
     * Same content as lastSampleTimeQuery but a separate array; the table the query runs against
     * decides which time it returns.
     */
    public static final String[] lastEventTimeQuery = new String[]
    { "MAX(systemTime)" };

    public static final String[] deletedRangeQueryColumns = AppConfig.deletedRangeColumns;

    public static final String[] startQueryColumns = new String[]
    { "start" };

    public enum VisibilityState
    {
        Visible, Invisible,
    }

    public static final int[] statIndexSequence = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, };

    public enum RecordingState
    {
        START,
        PAUSE,
        RESUME,
        STOP,
        RECOVER
    }

    public enum TrackCommand
    {
        START,
        STOP,
        DISCARD,
        RECOVER
    }

    public enum OverlapKind
    {
        contained,
        before,
        after,
        nodata
    }

    public enum SkiDetectionState
    {
        initial,
        resuming,
        recovering,
        deciding,
        climbing,
        skiing
    }

    /**
     * MapTrackRenderer recolours segments and updates range labels only for Speed and Altitude;
     * Normal falls to default branches that change no colours or labels.
     */
    public enum DisplayMode
    {
        Speed,
        Altitude,
        Normal
    }

    public enum TrackSegmentState
    {
        SplitPendingToMap,
        ColourChangePendingToMap,
        NoChangePendingToMap,
        Active,
        Inactive,
        InactiveSplit
    }

    /**
     * In MapTrackRenderer, PendingToMap marks a segment whose altitude colour still has to be set
     * on its polyline; updateLabels sets OnMap once it is done, and a range change marks every
     * slot PendingToMap again.
     */
    public enum AltitudeMapState
    {
        PendingToMap,
        OnMap
    }

    /**
     * Same cycle as AltitudeMapState, for the speed colour.
     */
    public enum SpeedMapState
    {
        PendingToMap,
        OnMap
    }

    /**
     * Tracks a segment's point list rather than a distance value: PendingToMap means
     * polyline.setPoints is still due.
     */
    public enum DistanceMapState
    {
        PendingToMap,
        OnMap
    }

    public enum MapColourScheme
    {
        SpeedColour,
        AltitudeColour,
        DistanceColour,
        OtherColour
    }

    public enum BackupAction
    {
        Backup,
        Restore,
        RestoreToSD
    }

    /**
     * Same four constants as StatValueLayout but a different type, used by detailValueKinds while
     * statValueKinds uses the other.
     */
    public enum DetailValueLayout
    {
        None,
        SingleValues,
        DoubleValues,
        TripleValues
    }

    public enum StatValueLayout
    {
        None,
        SingleValues,
        DoubleValues,
        TripleValues
    }

    /**
     * Each value count comes in a plain form and a WithDrop form; both the stat and the detail row
     * tables use this one type.
     */
    public enum ValueRowKind
    {
        Header,
        SingleValues,
        DoubleValues,
        TripleValues,
        SingleValuesWithDrop,
        DoubleValuesWithDrop,
        TripleValuesWithDrop
    }

    public enum ActivityFilter
    {
        None,
        Run,
        Lift,
        Both
    }

    public enum UnitKind
    {
        Speed,
        Distance,
        Altitude,
        Percent,
        Degree,
        noUnit,
        none
    }

    public enum EdgeSelection
    {
        all,
        top,
        bottom,
        topAndBottom
    }

    public enum Alignment
    {
        right,
        left,
        centreHorizontal,
        top,
        bottom,
        centreVertical,
        none
    }
}
