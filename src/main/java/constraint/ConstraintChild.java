/*
 * Holds one widget's layout inputs: dimension and match-constraint settings for each axis, a ratio
 * and a baseline, plus the measured width and height behind getters and setters.
 */
package constraint;

public class ConstraintChild {
    // horizontal and vertical dimension behaviour
    public int[] dimensions = new int[2];
    public int[] matchConstraints = new int[2];
    public float ratio;
    public boolean hasBaseline;
    public int baseline;
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
