// Stand-in for the services library's parcel codec.
package parcels;

import android.os.Parcel;
import android.os.Parcelable;

public class Codec {
    public static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
            return;
        }
        parcel.writeInt(1);
        value.writeToParcel(parcel, 0);
    }
}
