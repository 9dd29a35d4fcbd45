/*
 * Empty marker interface with nothing for implementers to provide.
 */
package descriptors;

public interface ScopeHolder {
}
