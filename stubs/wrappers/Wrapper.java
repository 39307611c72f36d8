// Stand-in for the analytics library's holder of an outer instance.
package wrappers;

public class Wrapper {
    public final Object owner;

    public Wrapper(Object owner) {
        this.owner = owner;
    }
}
