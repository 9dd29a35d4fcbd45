package metadata;

import classes.ClassSource;
import classfile.ClassName;

public interface ClassResolver {
    ClassDescriptor resolveClass(ClassName cn, ClassSource source);

    void clear();
}
