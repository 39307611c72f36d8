// Stand-in for the event-editing engine's error.
package com.google.android.gms.internal.measurement;

public class EesException extends Exception {
    public EesException(String message) {
        super(message);
    }
}
