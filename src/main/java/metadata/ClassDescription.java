/*
 * Describes a class for diagnostics using the name ClassIdUtil finds for the class id's type. The
 * context argument is not stored.
 */
package metadata;

import classes.ClassId;
import diagnostics.DescribedItem;
import diagnostics.ItemContext;
import util.ClassIdUtil;

public final class ClassDescription implements DescribedItem {
    public final ClassId classId;

    public ClassDescription(ClassId classId, ItemContext context) {
        this.classId = classId;
    }

    @Override
    public String describe() {
        return "Class '" + ClassIdUtil.forType(classId.type).getName().asString() + "'";
    }

    @Override
    public String toString() {
        return ClassDescription.class.getSimpleName() + ": " + classId;
    }
}
