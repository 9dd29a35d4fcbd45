/*
 * Empty marker interface; implementers take on no methods at all.
 */
package arguments;

public interface ArgumentRange {
}
