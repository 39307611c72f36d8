// Stand-in for the media library's extractor output.
package y1;

public interface q_2 {
    G_2 E(int id, int type);

    void v();

    void j(z_2 seekMap);
}
