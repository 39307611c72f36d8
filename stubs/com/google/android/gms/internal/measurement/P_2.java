// Stand-in for the event-editing engine's error.
package com.google.android.gms.internal.measurement;

public class P_2 extends Exception {
    public P_2(String message) {
        super(message);
    }
}
