// Stand-in for the media library's segment index of a streamed representation.
package d1;

import e1.j_2;

public interface h_2 {
    long t(long timeUs, long periodDurationUs);

    long b(long segmentNum);

    long e(long segmentNum, long periodDurationUs);

    j_2 i(long segmentNum);

    long F();

    long g(long periodDurationUs, long nowUnixTimeUs);

    long H(long periodDurationUs);

    long I(long periodDurationUs, long nowUnixTimeUs);

    long h(long periodDurationUs, long nowUnixTimeUs);

    boolean D();
}
