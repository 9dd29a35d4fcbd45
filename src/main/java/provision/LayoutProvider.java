/*
 * Supplies one object on each get call; the type of that object is not fixed here.
 */
package provision;

public interface LayoutProvider {
    Object get();
}
