// Stand-in for the media library's extractor input.
package y1;

import Y0.B_2;
import Y0.a_2;
import Y0.d_2;
import Y0.q_2;
import Y0.t_2;
import Y0.x_2;

public interface p_2 {
    int read(byte[] target, int offset, int length) throws B_2, a_2, d_2, q_2, t_2, x_2;

    void readFully(byte[] target, int offset, int length);

    boolean d(byte[] target, int offset, int length, boolean allowEndOfInput);

    int skip(int length);

    void C(int length);

    int k(int offset, int length, byte[] target);

    void a(int offset, int length, byte[] target);

    boolean n(byte[] target, int offset, int length, boolean allowEndOfInput);

    boolean m(int length, boolean allowEndOfInput);

    void r(int length);

    void B();

    long o();

    long getPosition();

    long getLength();
}
