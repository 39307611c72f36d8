// Stand-in for one of the media library's data-source read errors.
package Y0;

import java.io.IOException;

public class t_2 extends IOException {
}
