// Stand-in for the services library's listener registration state.
package com.google.android.gms.internal.measurement;

public class K1_2 {
    public boolean b;
    public Object c;
    public Object d;
}
