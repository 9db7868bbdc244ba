package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class ItemListParcelable implements Parcelable {
    public static final Parcelable.Creator<ItemListParcelable> CREATOR = new ItemListCreator(3);

    public final ArrayList strings;
    public final ArrayList items;

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * The read order must match writeToParcel, strings first and then ListItem entries, or the
     * fields are misread.
     */
    public ItemListParcelable(Parcel parcel) {
        this.strings = parcel.createStringArrayList();
        this.items = parcel.createTypedArrayList(ListItem.CREATOR);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeStringList(this.strings);
        parcel.writeTypedList(this.items);
    }
}
