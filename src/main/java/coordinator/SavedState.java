/*
 * Parcelable state that adds per-child behavior states, keyed by int id, on top of BaseState.
 * writeToParcel writes the count, then all keys as one int array, then all values as one
 * Parcelable array in the same order. The parcel constructor reads them back in that order and
 * pairs key i with value i.
 */
package coordinator;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import savedstate.BaseState;
import savedstate.StateCreator;

public final class SavedState extends BaseState {
    public static final Parcelable.Creator<SavedState> CREATOR = new StateCreator(8);

    public SparseArray behaviorStates;

    public SavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        int readInt = parcel.readInt();
        int[] iArr = new int[readInt];
        parcel.readIntArray(iArr);
        Parcelable[] readParcelableArray = parcel.readParcelableArray(classLoader);
        // Keys come back in the ascending order keyAt wrote them, so append can add each one at
        // the end.
        this.behaviorStates = new SparseArray(readInt);
        for (int i8 = 0; i8 < readInt; i8++) {
            this.behaviorStates.append(iArr[i8], readParcelableArray[i8]);
        }
    }

    public SavedState(Parcelable parcelable) {
        super(parcelable);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i8) {
        super.writeToParcel(parcel, i8);
        SparseArray sparseArray = this.behaviorStates;
        int i9 = 0;
        // A null behaviorStates is written as zero entries, so reading it back gives an empty,
        // non-null array.
        int size = sparseArray != null ? sparseArray.size() : 0;
        parcel.writeInt(size);
        int[] iArr = new int[size];
        Parcelable[] parcelableArr = new Parcelable[size];
        while (i9 < size) {
            iArr[i9] = this.behaviorStates.keyAt(i9);
            parcelableArr[i9] = (Parcelable) this.behaviorStates.valueAt(i9);
            i9++;
        }
        parcel.writeIntArray(iArr);
        parcel.writeParcelableArray(parcelableArr, i8);
    }
}
