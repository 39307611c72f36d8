// Stand-in for the analytics library's in-app result receiver.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

public interface L_2 {
    void a(Bundle result);
}
