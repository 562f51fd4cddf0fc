/*
 * Builds the list of marker segments for a graph. Each addSegments call appends count segments
 * with one color and width. The edge style decides which segments keep the given alignment and
 * which get none, so alignment marks only the top, bottom or both ends of the run.
 */
package uk.co.fenrera.skimeister;

import java.util.ArrayList;
import java.util.List;

public class MarkerSet {
    public static final String logTag = MarkerSet.class.getSimpleName();

    boolean hasSegments = false;
    boolean ready = false;
    List<LineSegment> segments = new ArrayList<>();
    List<LineSegment> pendingSegments = new ArrayList<>();

    public MarkerSet() {
        hasSegments = false;
        ready = false;

        segments.clear();
        pendingSegments.clear();
    }

    /**
     * With count 3 and style top, segments 0 and 1 get none and segment 2 keeps gravity; bottom
     * keeps only segment 0; topAndBottom keeps 0 and 2. Any other style keeps gravity on every
     * segment. A single segment counts as first and last, so with topAndBottom it keeps gravity. A
     * null style throws in the switch.
     */
    public void addSegments(int count, AppConfig.EdgeSelection style, AppConfig.Alignment gravity, int color, float width) {
        for (int i = 0; i < count; i++) {
            LineSegment segment = new LineSegment();

            segment.color = color;
            segment.width = width;
            segment.alignment = gravity;

            switch (style) {
                case top:
                    if (i != count - 1) {
                        segment.alignment = AppConfig.Alignment.none;
                    }
                    break;

                case bottom:
                    if (i != 0) {
                        segment.alignment = AppConfig.Alignment.none;
                    }
                    break;

                case topAndBottom:
                    boolean notFirst = i != 0;
                    boolean notLast = i != count - 1;
                    if (notFirst & notLast) {
                        segment.alignment = AppConfig.Alignment.none;
                    }
                    break;
            }

            segments.add(segment);
        }

        // A count of 0 or less adds nothing and leaves hasSegments unchanged.
        if (count > 0) {
            hasSegments = true;
        }
    }
}
