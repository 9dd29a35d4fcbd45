/*
 * Empty marker interface with no declared methods.
 */
package providers;

public interface Provider {
}
