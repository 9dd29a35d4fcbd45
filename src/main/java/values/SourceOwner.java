/*
 * Marker interface with no members; implementers can be named as the owner of a ValueSource.
 */
package values;

public interface SourceOwner {
}
