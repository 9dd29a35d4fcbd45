/*
 * Resolves a class name within a source to a descriptor, and can clear state.
 */
package metadata;

import classes.ClassSource;
import classfile.ClassName;

public interface ClassResolver {
    ClassDescriptor resolveClass(ClassName className, ClassSource source);

    void clear();
}
