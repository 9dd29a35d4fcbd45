/*
 * Singleton function that wraps type names as descriptors: "java/lang/String" becomes
 * "Ljava/lang/String;", while "I" passes through unchanged.
 */
package metadata;

import functions.UnaryFunction;
import runtime.LambdaBase;
import runtime.Preconditions;

public final class DescriptorMapper extends LambdaBase implements UnaryFunction {
    public static final DescriptorMapper INSTANCE = new DescriptorMapper();

    DescriptorMapper() {
        super(1);
    }

    // Names longer than one character are wrapped as object type descriptors.
    @Override
    public final Object invoke(Object obj) {
        String name = (String) obj;
        // A null name is rejected here.
        Preconditions.checkParameterNotNull(name, "it");
        return name.length() > 1 ? "L" + name + ";" : name;
    }
}
