// Stand-in for the camera library's function.
package mapping;

public interface Mapper {
    Object map(Object input);
}
