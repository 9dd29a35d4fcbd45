/*
 * Empty marker interface; it declares no methods for implementers.
 */
package descriptors;

public interface ClassifierDescriptor {
}
