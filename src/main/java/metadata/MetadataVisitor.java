package metadata;

import classfile.ClassData;
import classfile.ClassName;
import packages.PackageNode;

public interface MetadataVisitor {
    void visitClassData(ClassName cn, ClassData data);

    void finish();

    ClassDescriptor findClass(ClassName cl);

    void visitValue(Object value);

    void visitPackage(PackageNode packageNode);
}
