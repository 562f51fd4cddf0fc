/*
 * Plain holder for one marker segment's color, width and alignment.
 */
package uk.co.fenrera.skimeister;

public class LineSegment {
    public int color;
    public float width;
    public AppConfig.Alignment alignment;
}
