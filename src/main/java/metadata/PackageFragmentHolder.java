/*
 * Wraps a non-null package fragment for diagnostics. toString prints the fragment followed by the
 * keys of the map that ParcelUtil reads from its contents using the first property.
 */
package metadata;

import core.PackageFragment;
import fragments.FragmentKeys;
import runtime.Preconditions;
import app.jalvelia.ParcelUtil;

import java.util.Map;

public final class PackageFragmentHolder implements FragmentKeys {
    public final PackageFragment packageFragment;

    public PackageFragmentHolder(PackageFragment packageFragment) {
        super();

        Preconditions.checkParameterNotNull(packageFragment, "packageFragment");

        this.packageFragment = packageFragment;
    }

    @Override
    public String toString() {
        PackageFragment packageFragment = this.packageFragment;
        // The value read from the contents is cast to Map, so only its key set is printed.
        return packageFragment + ": " + ((Map) ParcelUtil.getValue(packageFragment.contents, PackageFragment.properties[0])).keySet();
    }
}
