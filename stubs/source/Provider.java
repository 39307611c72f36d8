// Stand-in for the image loader's pool factory.
package source;

public interface Provider {
    Object create();
}
