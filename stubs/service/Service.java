// Stand-in for the services library's parcelable call target.
package service;

import android.os.Parcel;
import android.os.Parcelable;

public class Service implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
