// Stand-in for the analytics library's value flag.
package measurement;

public class Flag {
    public volatile Object value;

    public Flag(Object value) {
        this.value = value;
    }

    public Object get(Object unused) {
        return value;
    }
}
