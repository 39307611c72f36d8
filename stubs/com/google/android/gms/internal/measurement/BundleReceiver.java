// Stand-in for the analytics library's in-app result receiver.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

public interface BundleReceiver {
    void send(Bundle result);
}
