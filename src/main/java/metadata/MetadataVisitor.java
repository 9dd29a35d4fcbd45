/*
 * Callbacks for visiting class data, values and packages, for looking up a class descriptor, and
 * for finishing.
 */
package metadata;

import classfile.ClassData;
import classfile.ClassName;
import packages.PackageNode;

public interface MetadataVisitor {
    void visitClassData(ClassName className, ClassData data);

    void finish();

    ClassDescriptor findClass(ClassName className);

    void visitValue(Object value);

    void visitPackage(PackageNode packageNode);
}
