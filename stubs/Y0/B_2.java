// Stand-in for one of the media library's data-source read errors.
package Y0;

import java.io.IOException;

public class B_2 extends IOException {
}
