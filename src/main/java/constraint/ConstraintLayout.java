package constraint;

public class ConstraintLayout extends ConstraintChild {
    public int wrapWidth;
    public int wrapHeight;

    /**
     * Holds no child widgets, so there is nothing to rebuild.
     */
    public void updateHierarchy() {
    }
}
