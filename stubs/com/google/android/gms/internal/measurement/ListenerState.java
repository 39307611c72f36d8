// Stand-in for the services library's listener registration state.
package com.google.android.gms.internal.measurement;

import internal.ValueBox;

import measure.MeasureReporter;

public class ListenerState {
    public boolean pending;
    public ValueBox request;
    public MeasureReporter reporter;
}
