/*
 * Empty marker interface; nothing is required of implementers.
 */
package metadata;

public interface MetadataHolder {
}
