/*
 * Contract for measuring one ConstraintChild into a MeasureResult.
 */
package measurer;

import constraint.ConstraintChild;

import measuring.MeasureResult;

public interface Measurer {
    void measure(ConstraintChild child, MeasureResult result);
}
