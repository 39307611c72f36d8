// Stand-in for the media library's track output.
package y1;

public class G_2 {
}
