// Stand-in for the analytics library's reference to its runtime.
package holder;

public class RuntimeRef {
    public final Object referent;

    public RuntimeRef(Object referent) {
        this.referent = referent;
    }
}
