// Stand-in for the media library's chunk index.
package y1;

public final class k_2 {
    public final int a;
    public final int[] b;
    public final long[] c;
    public final long[] d;
    public final long[] e;

    public k_2(int[] sizes, long[] offsets, long[] durationsUs, long[] timesUs) {
        this.a = sizes.length;
        this.b = sizes;
        this.c = offsets;
        this.d = durationsUs;
        this.e = timesUs;
    }
}
