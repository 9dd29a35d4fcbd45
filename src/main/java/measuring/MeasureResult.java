/*
 * Plain mutable fields that carry a measure call's behaviors and sizes, and its resulting size and
 * baseline.
 */
package measuring;

public final class MeasureResult {
    public int horizontalBehavior;
    public int verticalBehavior;
    public int width;
    public int height;
    public boolean measured;
    public boolean useCache;
    public int resultWidth;
    public int resultHeight;
    public int resultBaseline;
    public boolean resultHasBaseline;
}
