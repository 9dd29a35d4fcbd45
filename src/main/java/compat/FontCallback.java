/*
 * Empty marker interface with no methods to implement.
 */
package compat;

public interface FontCallback {
}
